/*
 * Stands in for every server the app names (account, log, image, ... hosts): one HTTP server on
 * loopback port 80 and one HTTPS server on port 443, routing by Host header and path prefix to
 * one handler class per area. stubs/hosts points the hosts at this machine.
 */
package stubs.server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

    /** The one registration list: one handler class per area (see README.md). */
    private static Handlers[] areas() {
        return new Handlers[] {
                new AccountHandlers(),
                new LogHandlers(),
                new ImageHandlers(),
                new ScoreHandlers(),
                new UploadHandlers(),
                new CommunityHandlers(),
                new OldCommunityHandlers(),
                new HomeHandlers(),
                new ListeningHandlers(),
                new WordsHandlers(),
                new TaskHandlers(),
                new MorningPracticeHandlers(),
                new SpeakingHandlers(),
                new ForumHandlers(),
                new CourseHandlers(),
                new ProfileHandlers(),
                new PageHandlers(),
        };
    }

    /** A handler answers one request. */
    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    /** One class per area registers its routes here. */
    public interface Handlers {
        void register(Routes routes);
    }

    public static final class Routes {
        private final List<String[]> keys = new ArrayList<>();
        private final List<Handler> handlers = new ArrayList<>();

        /** host is a name from stubs/hosts or "*" for any host. */
        public void add(String host, String pathPrefix, Handler handler) {
            keys.add(new String[] {host, pathPrefix});
            handlers.add(handler);
        }

        Handler find(String host, String path) {
            Handler best = null;
            int bestLength = -1;
            for (int i = 0; i < keys.size(); i++) {
                String[] key = keys.get(i);
                boolean hostMatches = key[0].equals(host) || key[0].equals("*");
                // A longer prefix wins; at the same prefix a named host wins over "*".
                int length = key[1].length() * 2 + (key[0].equals("*") ? 0 : 1);
                if (hostMatches && path.startsWith(key[1]) && length > bestLength) {
                    best = handlers.get(i);
                    bestLength = length;
                }
            }
            return best;
        }
    }

    private static final String PASSWORD = "changeit";
    private static Routes routes;
    private static final ExecutorService CONNECTIONS = Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task, "stub-server");
        thread.setDaemon(true);
        return thread;
    });

    private StubServer() {
    }

    /** Starts both servers once per JVM; later calls do nothing. */
    public static synchronized void start() {
        if (routes != null) {
            return;
        }
        try {
            Routes r = new Routes();
            for (Handlers area : areas()) {
                area.register(r);
            }
            routes = r;
            File keystore = new File(System.getProperty("stubs.keystore", "target/stubs.jks"));
            makeKeystore(keystore);

            // Plain sockets, not com.sun.net.httpserver: that one sends "Set-cookie", and the
            // app's LoginLoader looks for the header name "Set-Cookie" exactly.
            InetAddress loopback = InetAddress.getLoopbackAddress();
            listen(new ServerSocket(80, 50, loopback));
            listen(sslContext(keystore).getServerSocketFactory().createServerSocket(443, 50, loopback));
        } catch (Exception e) {
            routes = null;
            throw new IllegalStateException("stub server did not start", e);
        }
    }

    private static void listen(ServerSocket server) {
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    Socket socket = server.accept();
                    CONNECTIONS.execute(() -> serve(socket));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }, "stub-server-" + server.getLocalPort());
        accept.setDaemon(true);
        accept.start();
    }

    /** One HTTP/1.1 exchange per connection, which is then closed. */
    private static void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            String[] requestLine = readLine(in).split(" ");
            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (String line; !(line = readLine(in)).isEmpty(); ) {
                int colon = line.indexOf(':');
                // A header named more than once keeps only its first value here, whereas HTTP lets
                // a server treat repeated fields as one comma-joined value, so a second value sent
                // under the same name never reaches a handler.
                headers.putIfAbsent(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
            }
            byte[] body = readBody(in, headers);
            Response response;
            try {
                Request request = Request.from(requestLine[0], URI.create(requestLine[1]), headers, body);
                Handler handler = routes.find(request.host, request.path);
                response = handler == null
                        ? Response.text("no stub for " + request.host + request.path).status(404)
                        : handler.handle(request);
            } catch (Exception e) {
                e.printStackTrace();
                response = Response.text(String.valueOf(e)).status(500);
            }
            // The reason phrase is "Stub" for every status, unlike a standard server's "OK" or
            // "Not Found"; HTTP lets clients ignore the phrase and go by the number alone.
            StringBuilder head = new StringBuilder("HTTP/1.1 " + response.status + " Stub\r\n");
            for (Map.Entry<String, List<String>> header : response.headers.entrySet()) {
                for (String value : header.getValue()) {
                    head.append(header.getKey()).append(": ").append(value).append("\r\n");
                }
            }
            // Each answer ends with Connection: close and the socket is closed after one exchange,
            // where an HTTP/1.1 server by default keeps the connection open for further requests.
            head.append("Content-Length: ").append(response.body.length).append("\r\nConnection: close\r\n\r\n");
            OutputStream out = s.getOutputStream();
            out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
            if (!"HEAD".equals(requestLine[0])) {
                out.write(response.body);
            }
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) {
                throw new EOFException("connection closed");
            }
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(headers.get("Transfer-Encoding"))) {
            for (int size; (size = Integer.parseInt(readLine(in).replaceAll(";.*", "").trim(), 16)) > 0; readLine(in)) {
                body.write(readFully(in, size));
            }
            while (!readLine(in).isEmpty()) {
                // trailer lines
            }
        } else if (headers.containsKey("Content-Length")) {
            body.write(readFully(in, Integer.parseInt(headers.get("Content-Length"))));
        }
        return body.toByteArray();
    }

    private static byte[] readFully(InputStream in, int size) throws IOException {
        byte[] data = new byte[size];
        for (int read = 0, n; read < size; read += n) {
            if ((n = in.read(data, read, size - read)) < 0) {
                throw new EOFException("body cut short");
            }
        }
        return data;
    }

    /**
     * A self-signed certificate for every host in stubs/hosts (and *.example), made with the JDK's
     * keytool; the test JVM trusts this same file through javax.net.ssl.trustStore. A keystore left
     * by an earlier run is kept while it covers every host, since the JVM may already trust it.
     */
    private static void makeKeystore(File keystore) throws Exception {
        List<String> hosts = Files.readAllLines(Paths.get(System.getProperty("jdk.net.hosts.file", "stubs/hosts")),
                StandardCharsets.UTF_8).stream()
                .map(line -> line.replaceAll("#.*", "").trim())
                .filter(line -> !line.isEmpty())
                .flatMap(line -> Arrays.stream(line.split("\\s+")).skip(1))
                .collect(Collectors.toList());
        hosts.add("*.example");
        if (keystore.isFile() && covers(keystore, hosts)) {
            return;
        }
        List<String> names = hosts.stream().map(name -> "dns:" + name).collect(Collectors.toList());
        File parent = keystore.getAbsoluteFile().getParentFile();
        parent.mkdirs();
        File made = File.createTempFile("stubs", ".p12", parent);
        made.delete();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "stubs", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=stubs", "-ext", "SAN=" + String.join(",", names),
                "-keystore", made.getPath(), "-storetype", "PKCS12", "-storepass", PASSWORD, "-keypass", PASSWORD)
                .redirectErrorStream(true).start();
        String output = new String(Request.readAll(keytool.getInputStream()), StandardCharsets.UTF_8);
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed: " + output);
        }
        // The certificate is also stored as a trusted entry, which is what a trust store reads.
        KeyStore store = load(made);
        store.setCertificateEntry("stubs-trusted", store.getCertificate("stubs"));
        try (FileOutputStream out = new FileOutputStream(made)) {
            store.store(out, PASSWORD.toCharArray());
        }
        Files.move(made.toPath(), keystore.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    private static boolean covers(File keystore, List<String> hosts) throws Exception {
        X509Certificate certificate = (X509Certificate) load(keystore).getCertificate("stubs");
        List<Object> names = new ArrayList<>();
        for (List<?> name : certificate.getSubjectAlternativeNames()) {
            names.add(name.get(1));
        }
        return names.containsAll(hosts) && certificate.getNotAfter().after(new Date());
    }

    private static KeyStore load(File keystore) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keystore)) {
            store.load(in, PASSWORD.toCharArray());
        }
        return store;
    }

    private static SSLContext sslContext(File keystore) throws Exception {
        KeyStore store = load(keystore);
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }
}
