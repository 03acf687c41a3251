/*
 * Part of the server replacement (see StubServer): one request as the handlers read it.
 */
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

public final class Request {
    /** A file sent in a multipart form. */
    public static final class Part {
        public final String filename;
        public final String contentType;
        public final byte[] data;

        Part(String filename, String contentType, byte[] data) {
            this.filename = filename;
            this.contentType = contentType;
            this.data = data;
        }
    }

    public final String method;
    /** The Host header without its port. */
    public final String host;
    public final String path;
    public final Map<String, String> query = new LinkedHashMap<>();
    /** First value of each header; names match in any case. */
    public final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    public final Map<String, String> cookies = new LinkedHashMap<>();
    public final byte[] body;
    /** Fields of a url-encoded or multipart form body. */
    public final Map<String, String> form = new LinkedHashMap<>();
    public final Map<String, Part> files = new LinkedHashMap<>();

    private Request(String method, String host, String path, byte[] body) {
        this.method = method;
        this.host = host;
        this.path = path;
        this.body = body;
    }

    static Request from(String method, URI uri, Map<String, String> headers, byte[] body) throws IOException {
        String host = String.valueOf(headers.get("Host")).replaceAll(":\\d+$", "");
        Request request = new Request(method, host, uri.getPath(), body);
        decodePairs(uri.getRawQuery(), request.query);
        request.headers.putAll(headers);
        String cookie = request.headers.get("Cookie");
        if (cookie != null) {
            for (String pair : cookie.split(";")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    request.cookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                }
            }
        }
        String type = String.valueOf(request.headers.get("Content-Type"));
        if (type.contains("application/x-www-form-urlencoded")) {
            decodePairs(new String(request.body, StandardCharsets.UTF_8), request.form);
        } else if (type.contains("multipart/form-data")) {
            request.readMultipart(type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
        }
        return request;
    }

    /** A query parameter, else a form field, else null. */
    public String param(String name) {
        return query.containsKey(name) ? query.get(name) : form.get(name);
    }

    public String header(String name) {
        return headers.get(name);
    }

    public String bodyText() {
        return new String(body, StandardCharsets.UTF_8);
    }

    private void readMultipart(String boundary) {
        // ISO-8859-1 keeps one char per byte, so offsets in the text are offsets in the body.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int start = text.indexOf(delimiter);
        while (start >= 0 && !text.startsWith("--", start + delimiter.length())) {
            int headersStart = start + delimiter.length() + 2;
            int headersEnd = text.indexOf("\r\n\r\n", headersStart);
            int next = text.indexOf("\r\n" + delimiter, headersEnd);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String partHeaders = text.substring(headersStart, headersEnd);
            String name = partHeaders.replaceAll("(?s).*[; ]name=\"([^\"]*)\".*", "$1");
            byte[] data = java.util.Arrays.copyOfRange(body, headersEnd + 4, next);
            if (partHeaders.contains("filename=\"")) {
                String filename = partHeaders.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
                String type = partHeaders.matches("(?is).*content-type:.*")
                        ? partHeaders.replaceAll("(?is).*content-type:\\s*([^\\r\\n]+).*", "$1") : null;
                files.put(name, new Part(filename, type, data));
            } else {
                form.put(name, new String(data, StandardCharsets.UTF_8));
            }
            start = next + 2;
        }
    }

    private static void decodePairs(String pairs, Map<String, String> into) throws UnsupportedEncodingException {
        if (pairs == null || pairs.isEmpty()) {
            return;
        }
        for (String pair : pairs.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            if (!into.containsKey(name)) {
                into.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
