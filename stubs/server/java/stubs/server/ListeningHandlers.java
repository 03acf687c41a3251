/*
 * Stands in for the server of the listening papers' audio (the "url" of each entry of the app's
 * cet4content.txt / cet6content.txt): GET /listening/<level>/<id>.suf answers a WAV tone as long
 * as the paper's audio (resources/listening/audio.txt), its pitch made from the path; a paper it
 * does not know, or any paper while a test has it failing, answers 404.
 */
package stubs.server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class ListeningHandlers implements StubServer.Handlers {
    public static final String HOST = "cet.example";
    private static final String PREFIX = "/listening/";
    private static final int RATE = 8000;

    private static volatile boolean failing;

    @Override
    public void register(StubServer.Routes routes) {
        routes.add(HOST, PREFIX, ListeningHandlers::audio);
    }

    /** While set, every paper's audio answers 404. */
    public static void setFailing(boolean fail) {
        failing = fail;
    }

    private static Response audio(Request request) throws Exception {
        if (!"GET".equals(request.method)) {
            return Response.text("GET expected").status(405);
        }
        String paper = request.path.substring(PREFIX.length()).replaceAll("\\.suf$", "");
        Integer seconds = papers().get(paper);
        if (failing || seconds == null) {
            return Response.text("no audio for " + paper).status(404);
        }
        return Response.bytes(tone(seconds, 300 + (paper.hashCode() & 0x1ff)), "audio/wav");
    }

    private static Map<String, Integer> papers() throws Exception {
        Map<String, Integer> papers = new HashMap<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                ListeningHandlers.class.getResourceAsStream("/listening/audio.txt"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                String[] fields = line.trim().split("\\s+");
                if (fields.length == 2 && !line.startsWith("#")) {
                    papers.put(fields[0], Integer.parseInt(fields[1]));
                }
            }
        }
        return papers;
    }

    /** A mono 8-bit PCM WAV file of a sine tone. */
    static byte[] tone(int seconds, int hertz) {
        int samples = seconds * RATE;
        ByteBuffer wav = ByteBuffer.allocate(44 + samples).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(RATE).putInt(RATE)
                .putShort((short) 1).putShort((short) 8)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples);
        for (int i = 0; i < samples; i++) {
            wav.put((byte) (128 + 60 * Math.sin(2 * Math.PI * hertz * i / RATE)));
        }
        return wav.array();
    }
}
