/*
 * Stands in for the speaking-practice server (HttpConsts.GET_SPEAKING_BUNDLE, GET_TOPIC_URL,
 * GET_SPEAKING_COLLECTION, ADD_SPEAKING_COLLECTION on cet.example/speaking/): the questions and
 * topics of speaking/speaking.json; a bundle is the next questions after lastId, each with the
 * signed-in user's collected score; the collection is kept per user (by DICT_SESS, seeded from the
 * file), newest first, in pages; a question's audio is a WAV tone as long as reading it takes.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class SpeakingHandlers implements StubServer.Handlers {
    public static final String HOST = "cet.example";
    static final int BUNDLE_SIZE = 5;
    static final int PAGE_SIZE = 10;
    private static final int RATE = 8000;

    private static final JsonObject DATA = new Gson().fromJson(new InputStreamReader(
            SpeakingHandlers.class.getResourceAsStream("/speaking/speaking.json"), StandardCharsets.UTF_8), JsonObject.class);
    /** Each user's collection, newest first: question id, score, score detail. */
    private static final Map<String, List<String[]>> collections = new HashMap<>();

    private static volatile boolean down;

    @Override
    public void register(StubServer.Routes routes) {
        routes.add(HOST, "/speaking/bundle", SpeakingHandlers::bundle);
        routes.add(HOST, "/speaking/topic", SpeakingHandlers::topic);
        routes.add(HOST, "/speaking/collection", SpeakingHandlers::collection);
        routes.add(HOST, "/speaking/collection/add", SpeakingHandlers::add);
        routes.add(HOST, "/speaking/audio/", SpeakingHandlers::audio);
    }

    /** While set, the bundle is refused with 503, as when the server cannot be reached. */
    public static void setDown(boolean isDown) {
        down = isDown;
    }

    private static Response bundle(Request request) {
        if (down) {
            return Response.text("speaking server unavailable").status(503);
        }
        JsonArray questions = DATA.getAsJsonArray("questions");
        long lastId = Long.parseLong(request.param("lastId"));
        int next = 0;
        for (int i = 0; i < questions.size(); i++) {
            if (id(questions.get(i)) == lastId) {
                next = i + 1;
            }
        }
        List<String[]> collection = collectionOf(AccountHandlers.userOf(request));
        List<Object> bundle = new ArrayList<>();
        // After the last question the bundle starts again from the first.
        for (int i = 0; i < Math.min(BUNDLE_SIZE, questions.size()); i++) {
            JsonElement question = questions.get((next + i) % questions.size());
            String[] entry = collection == null ? null : find(collection, id(question));
            bundle.add(full(question, entry));
        }
        Map<String, Object> answer = answer(true);
        answer.put("questions", bundle);
        return Response.json(answer);
    }

    /** The topic of the week, and its page. */
    private static Response topic(Request request) {
        JsonArray topics = DATA.getAsJsonArray("topics");
        if (request.path.equals("/speaking/topic")) {
            JsonElement topic = topics.get(LocalDate.now().getDayOfYear() / 7 % topics.size());
            Map<String, Object> answer = answer(true);
            answer.put("url", "http://" + HOST + "/speaking/topic/page?id=" + id(topic));
            return Response.json(answer);
        }
        for (JsonElement topic : topics) {
            if (String.valueOf(id(topic)).equals(request.param("id"))) {
                JsonObject t = topic.getAsJsonObject();
                return Response.text("<html><head><title>" + t.get("title").getAsString() + "</title></head><body><h3>"
                        + t.get("title").getAsString() + "</h3><p>" + t.get("text").getAsString() + "</p></body></html>",
                        "text/html; charset=UTF-8");
            }
        }
        return Response.text("no such topic").status(404);
    }

    private static Response collection(Request request) {
        List<String[]> collection = collectionOf(AccountHandlers.userOf(request));
        if (collection == null) {
            return Response.json(answer(false));
        }
        int start = Integer.parseInt(request.param("start"));
        List<Object> page = new ArrayList<>();
        synchronized (collections) {
            for (int i = start; i < Math.min(collection.size(), start + PAGE_SIZE); i++) {
                page.add(full(question(Long.parseLong(collection.get(i)[0])), collection.get(i)));
            }
        }
        Map<String, Object> answer = answer(true);
        answer.put("list", page);
        return Response.json(answer);
    }

    /** update=false collects the question or takes it out; update=true stores a collected one's new score. */
    private static Response add(Request request) {
        List<String[]> collection = collectionOf(AccountHandlers.userOf(request));
        long id = Long.parseLong(request.param("id"));
        if (collection == null || question(id) == null) {
            return Response.json(answer(false));
        }
        String[] sent = {String.valueOf(id), request.param("score"), request.param("detail")};
        synchronized (collections) {
            String[] entry = find(collection, id);
            if (Boolean.parseBoolean(request.param("update"))) {
                if (entry == null) {
                    return Response.json(answer(false));
                }
                collection.set(collection.indexOf(entry), sent);
            } else if (entry != null) {
                collection.remove(entry);
            } else {
                collection.add(0, sent);
            }
        }
        return Response.json(answer(true));
    }

    /** /speaking/audio/<id>.wav: a 16-bit mono tone, as long as reading the sentence takes. */
    private static Response audio(Request request) {
        String name = request.path.substring("/speaking/audio/".length());
        JsonElement question = name.matches("\\d+\\.wav") ? question(Long.parseLong(name.replace(".wav", ""))) : null;
        if (question == null) {
            return Response.text("no audio " + name).status(404);
        }
        int words = question.getAsJsonObject().get("question").getAsString().split(" ").length;
        int samples = (int) (words * ScoreHandlers.SECONDS_PER_WORD * RATE);
        double hertz = 200 + id(question) % 100 * 3;
        ByteBuffer wav = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(RATE).putInt(RATE * 2)
                .putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            wav.putShort((short) (8000 * Math.sin(2 * Math.PI * hertz * i / RATE)));
        }
        return Response.bytes(wav.array(), "audio/wav");
    }

    /** The user's collection, made from the file's seed on first use; null without a user. */
    private static List<String[]> collectionOf(String user) {
        if (user == null) {
            return null;
        }
        synchronized (collections) {
            List<String[]> collection = collections.get(user);
            if (collection == null) {
                collection = new ArrayList<>();
                JsonArray seed = DATA.getAsJsonObject("collections").getAsJsonArray(user);
                for (int i = 0; seed != null && i < seed.size(); i++) {
                    JsonObject entry = seed.get(i).getAsJsonObject();
                    collection.add(new String[] {entry.get("id").getAsString(),
                            entry.get("score").getAsString(), entry.get("scoreDetail").getAsString()});
                }
                collections.put(user, collection);
            }
            return collection;
        }
    }

    private static String[] find(List<String[]> collection, long id) {
        synchronized (collections) {
            for (String[] entry : collection) {
                if (Long.parseLong(entry[0]) == id) {
                    return entry;
                }
            }
            return null;
        }
    }

    private static JsonElement question(long id) {
        for (JsonElement question : DATA.getAsJsonArray("questions")) {
            if (id(question) == id) {
                return question;
            }
        }
        return null;
    }

    private static long id(JsonElement item) {
        return item.getAsJsonObject().get("id").getAsLong();
    }

    /** {questionInfo{id,question,audio},scoreInfo{score,scoreDetail},currentUserFavorite}; entry is the collected one or null. */
    private static Map<String, Object> full(JsonElement question, String[] entry) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("id", id(question));
        info.put("question", question.getAsJsonObject().get("question").getAsString());
        info.put("audio", "http://" + HOST + "/speaking/audio/" + id(question) + ".wav");
        Map<String, Object> score = new LinkedHashMap<>();
        if (entry != null) {
            score.put("score", entry[1]);
            score.put("scoreDetail", entry[2]);
        }
        Map<String, Object> full = new LinkedHashMap<>();
        full.put("questionInfo", info);
        full.put("scoreInfo", score);
        full.put("currentUserFavorite", entry != null);
        return full;
    }

    private static Map<String, Object> answer(boolean succ) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("succ", succ);
        return answer;
    }
}
