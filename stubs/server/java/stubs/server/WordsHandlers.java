/*
 * Stands in for the word pronunciation server (HttpConsts.SOUND_US_A, http://cet.example/voice?type=2
 * &audio=<word>, played by the word test screen): it answers a short 16-bit mono WAV tone, longer
 * for a longer word, its pitch made from the word and the accent (type 1 or 2); a request without a
 * word answers 404.
 */
package stubs.server;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class WordsHandlers implements StubServer.Handlers {
    public static final String HOST = "cet.example";
    private static final int RATE = 8000;

    @Override
    public void register(StubServer.Routes routes) {
        routes.add(HOST, "/voice", WordsHandlers::voice);
    }

    private static Response voice(Request request) {
        String word = request.param("audio");
        String type = request.param("type");
        if (word == null || !word.matches("[A-Za-z][A-Za-z '-]*") || !("1".equals(type) || "2".equals(type))) {
            return Response.text("no sound for " + word).status(404);
        }
        // A third of a second, and a twentieth more for each letter.
        int millis = 330 + 50 * word.length();
        int pitch = 200 + (word.toLowerCase().hashCode() & 0xff) + ("1".equals(type) ? 0 : 100);
        return Response.bytes(tone(millis, pitch), "audio/wav");
    }

    /** A mono 16-bit PCM WAV file of a sine tone. */
    static byte[] tone(int millis, int pitch) {
        int samples = RATE * millis / 1000;
        ByteBuffer wav = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVE".getBytes());
        wav.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(RATE).putInt(RATE * 2).putShort((short) 2).putShort((short) 16);
        wav.put("data".getBytes()).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            wav.putShort((short) (Math.sin(2 * Math.PI * pitch * i / RATE) * 12000));
        }
        return wav.array();
    }
}
