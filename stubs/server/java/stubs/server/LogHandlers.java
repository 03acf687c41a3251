/*
 * Stands in for the log servers (logstats): keeps every batchLog form POST so tests can count
 * them, and answers 200 with the number of logs it read, or 503 while a test has it failing.
 */
package stubs.server;

import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class LogHandlers implements StubServer.Handlers {
    public static final String HOST = "log.example";

    private static final List<Map<String, String>> BATCHES = Collections.synchronizedList(new ArrayList<>());
    private static volatile boolean failing;

    @Override
    public void register(StubServer.Routes routes) {
        routes.add(HOST, "/", LogHandlers::batchLog);
    }

    /** The form fields of every batchLog POST so far, with its "path" and the "status" answered. */
    public static List<Map<String, String>> batches() {
        synchronized (BATCHES) {
            return new ArrayList<>(BATCHES);
        }
    }

    /** While set, uploads are refused with 503 (still kept, with status 503). */
    public static void setFailing(boolean fail) {
        failing = fail;
    }

    private static Response batchLog(Request request) {
        if (!"POST".equals(request.method) || !"batchLog".equals(request.form.get("method"))
                || request.form.get("batchLog") == null) {
            return Response.text("batchLog POST expected").status(400);
        }
        Map<String, String> batch = new LinkedHashMap<>(request.form);
        batch.put("path", request.path);
        batch.put("status", failing ? "503" : "200");
        BATCHES.add(batch);
        if (failing) {
            return Response.text("log server unavailable").status(503);
        }
        int received = new JsonParser().parse(request.form.get("batchLog")).getAsJsonArray().size();
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("received", received);
        return Response.json(reply);
    }
}
