/*
 * Part of the server replacement (see StubServer): what a handler answers.
 */
package stubs.server;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Response {
    int status = 200;
    final byte[] body;
    final Map<String, List<String>> headers = new LinkedHashMap<>();

    private Response(byte[] body, String contentType) {
        this.body = body;
        header("Content-Type", contentType);
    }

    /** A JSON body made with Gson from maps, lists, strings and numbers. */
    public static Response json(Object value) {
        return text(new Gson().toJson(value), "application/json; charset=UTF-8");
    }

    public static Response text(String text) {
        return text(text, "text/plain; charset=UTF-8");
    }

    public static Response text(String text, String contentType) {
        return new Response(text.getBytes(StandardCharsets.UTF_8), contentType);
    }

    public static Response bytes(byte[] data, String contentType) {
        return new Response(data, contentType);
    }

    public Response status(int status) {
        this.status = status;
        return this;
    }

    /** Adds a header; a name given twice is sent twice. */
    public Response header(String name, String value) {
        headers.computeIfAbsent(name, key -> new ArrayList<>()).add(value);
        return this;
    }

    public Response cookie(String name, String value) {
        return header("Set-Cookie", name + "=" + value + "; Path=/");
    }
}
