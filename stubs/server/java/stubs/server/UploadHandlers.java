/*
 * Stands in for the upload servers of the community's pictures and voice clips: image upload
 * (upload.example, image-upload.example: a multipart POST is stored and answered with a 302 to
 * where it is then served), the NOS token server (token.example, nos-token.example: a token for
 * one object named after the file) and NOS itself (nos.netease.com: a POST with that token stores
 * the body under /<bucket>/<object>, a GET serves it back).
 */
package stubs.server;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class UploadHandlers implements StubServer.Handlers {
    public static final String NOS_HOST = "nos.netease.com";
    private static final String BUCKET = "community";

    /** Stored files by host and path: content type and bytes. */
    private static final Map<String, Object[]> files = new ConcurrentHashMap<>();
    /** The object path ("/bucket/object") each NOS token was given for. */
    private static final Map<String, String> tokens = new ConcurrentHashMap<>();
    private static final AtomicInteger nextId = new AtomicInteger();

    @Override
    public void register(StubServer.Routes routes) {
        for (String host : new String[] {"upload.example", "image-upload.example"}) {
            routes.add(host, "/upload", UploadHandlers::uploadImage);
            routes.add(host, "/image/", UploadHandlers::stored);
        }
        for (String host : new String[] {"token.example", "nos-token.example"}) {
            routes.add(host, "/token", UploadHandlers::token);
        }
        routes.add(NOS_HOST, "/", UploadHandlers::nos);
    }

    /** The stored bytes at url (http://host/path), or null. */
    public static byte[] storedAt(String url) {
        Object[] file = files.get(url.replaceFirst("^https?://", ""));
        return file == null ? null : (byte[]) file[1];
    }

    private static Response uploadImage(Request request) {
        if (!"POST".equals(request.method) || request.files.isEmpty()) {
            return Response.text("multipart POST with a file expected").status(400);
        }
        Request.Part part = request.files.values().iterator().next();
        String path = "/image/" + nextId.incrementAndGet() + "-" + part.filename;
        files.put(request.host + path, new Object[] {part.contentType, part.data});
        return Response.text("").status(302).header("Location", "http://" + request.host + path);
    }

    private static Response stored(Request request) {
        Object[] file = files.get(request.host + request.path);
        if (file == null) {
            return Response.text("no file " + request.path).status(404);
        }
        return Response.bytes((byte[]) file[1], file[0] != null ? (String) file[0] : "application/octet-stream");
    }

    private static Response token(Request request) {
        String name = request.param("name");
        Map<String, Object> reply = new LinkedHashMap<>();
        if (name == null || name.isEmpty()) {
            reply.put("code", 1);
            reply.put("msg", "name missing");
            return Response.json(reply);
        }
        String object = nextId.incrementAndGet() + "-" + name;
        String token = UUID.randomUUID().toString();
        tokens.put(token, "/" + BUCKET + "/" + object);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("token", token);
        data.put("Bucket", BUCKET);
        data.put("Expire", System.currentTimeMillis() / 1000 + 3600);
        data.put("Object", object);
        reply.put("code", 0);
        reply.put("msg", "ok");
        reply.put("data", data);
        return Response.json(reply);
    }

    private static Response nos(Request request) {
        if ("GET".equals(request.method) || "HEAD".equals(request.method)) {
            return stored(request);
        }
        String token = request.header("x-nos-token");
        if (token == null || !request.path.equals(tokens.get(token))) {
            return Response.text("token does not allow " + request.path).status(403);
        }
        files.put(request.host + request.path, new Object[] {request.header("Content-Type"), request.body});
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("requestID", token);
        reply.put("offset", request.body.length);
        return Response.json(reply);
    }
}
