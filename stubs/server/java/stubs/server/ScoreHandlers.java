/*
 * Stands in for the speech-scoring server (https://voice.example/m.a, NetworkScoreUtils): it takes
 * the posted form (method, orgData = the URL-encoded sentence, your_file = the recording as 16-bit
 * PCM WAV) and scores the recording's voiced time and loudness against the sentence's words.
 */
package stubs.server;

import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ScoreHandlers implements StubServer.Handlers {
    public static final String HOST = "voice.example";
    /** Worst to best, as the app's ScoreConstant.LEVELS. */
    static final String[] LEVELS = {"terrible", "just passable", "not bad", "well done", "excellent"};
    /** Seconds of voice one word takes when read out at an ordinary pace. */
    static final double SECONDS_PER_WORD = 0.4;
    /** A tenth of a second counts as voiced when louder than this share of the 16-bit range in dB. */
    static final double VOICED_VOLUME = 0.4;

    @Override
    public void register(StubServer.Routes routes) {
        routes.add(HOST, "/m.a", ScoreHandlers::score);
    }

    private static Response score(Request request) throws Exception {
        Request.Part audio = request.files.get("your_file");
        String method = request.param("method");
        String text = request.param("orgData");
        if (!"POST".equals(request.method) || audio == null || text == null
                || !("getFeedback".equals(method) || "getMKSTResult".equals(method))) {
            return Response.text("<html><body>bad request</body></html>", "text/html").status(400);
        }
        String[] words = URLDecoder.decode(text, "UTF-8").trim().split(" ");
        int covered = (int) Math.min(words.length, Math.round(voicedSeconds(audio.data) / SECONDS_PER_WORD));
        // Words past the voiced time were not heard: each is an error at its position.
        List<Map<String, Object>> errors = new ArrayList<>();
        for (int pos = covered; pos < words.length; pos++) {
            Map<String, Object> error = new LinkedHashMap<>();
            error.put("word", words[pos]);
            error.put("phonetic", "");
            error.put("pos", pos);
            errors.add(error);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("feedback", "");
        result.put("level", LEVELS[covered * (LEVELS.length - 1) / words.length]);
        result.put("error", errors);
        result.put("confusion", new ArrayList<>());
        return Response.json(result);
    }

    /** Tenths of a second of the WAV's 16-bit mono data that are loud enough to be voice. */
    static double voicedSeconds(byte[] wav) {
        ByteBuffer data = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        if (wav.length < 44 || data.getInt(0) != 0x46464952 /* RIFF */) {
            return 0;
        }
        int rate = data.getInt(24);
        int window = rate / 10;
        double maxDb = 20 * Math.log10(Short.MAX_VALUE);
        int voiced = 0;
        for (int start = 44; start + window * 2 <= wav.length; start += window * 2) {
            double sum = 0;
            for (int i = 0; i < window; i++) {
                double sample = data.getShort(start + i * 2);
                sum += sample * sample;
            }
            double rms = Math.sqrt(sum / window);
            if (rms >= 1 && 20 * Math.log10(rms) / maxDb >= VOICED_VOLUME) {
                voiced++;
            }
        }
        return voiced / 10.0;
    }
}
