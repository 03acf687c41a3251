/*
 * Stands in for the account server (YDAccountShareConfig.getAccountServer()): rp hands out RSA
 * public keys, login checks the RSA-encrypted name and MD5 password against account/users.txt or
 * (tp=tpac) signs in the third-party account of acc and opid (or the token where there is no
 * opid), made on its first sign-in; co/cq tells whether a DICT-PC cookie still belongs to a
 * session, poll ends the web sign-in.
 */
package stubs.server;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;

public final class AccountHandlers implements StubServer.Handlers {
    public static final String HOST = "account.example";
    /** The page the web sign-in ends on (LoginConsts.LOGIN_SUCCESS_URL). */
    private static final String WEB_SUCCESS_HOST = "cidian.example";

    private static final class Session {
        String username;
        String userid;
        String type;
        String persist;
        String sess;
        String login;
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final AtomicInteger nextKeyId = new AtomicInteger();
    /** Key pairs by pci, each for one login. */
    private static final Map<String, KeyPair> keys = new ConcurrentHashMap<>();
    /** Sessions by DICT-PC. */
    private static final Map<String, Session> sessions = new ConcurrentHashMap<>();
    /** Web sign-ins by the hex public key (pc) they were started with. */
    private static final Map<String, Session> webSignIns = new ConcurrentHashMap<>();
    /** Third-party account names by acc and opid (or token), e.g. "qq_1". */
    private static final Map<String, String> thirdPartyUsers = new ConcurrentHashMap<>();

    @Override
    public void register(StubServer.Routes routes) {
        routes.add(HOST, "/rp", this::rp);
        routes.add(HOST, "/login", this::login);
        routes.add(HOST, "/co/cq", this::cookieCheck);
        routes.add(HOST, "/poll", this::poll);
        routes.add(WEB_SUCCESS_HOST, "/", request -> Response.text("<html><body>ok</body></html>", "text/html"));
    }

    private Response rp(Request request) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        String pci = "pci" + nextKeyId.incrementAndGet();
        keys.put(pci, pair);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("pc", hex(pair.getPublic().getEncoded()));
        reply.put("pci", pci);
        return Response.json(reply);
    }

    private Response login(Request request) throws Exception {
        if ("tpac".equals(request.param("tp"))) {
            return thirdPartyLogin(request);
        }
        KeyPair pair = keys.remove(String.valueOf(request.param("pci")));
        if (pair == null) {
            return error("-1");
        }
        if (!"urstoken".equals(request.param("tp"))) {
            // The web sign-in page of a third party: signing in there is the stand-in's part.
            Session session = newSession(request.param("tp") + "_" + request.param("pci"), request.param("tp"));
            webSignIns.put(hex(pair.getPublic().getEncoded()), session);
            return Response.text("", "text/html").status(302)
                    .header("Location", "http://" + WEB_SUCCESS_HOST + "/weibo2cidian-success.html");
        }
        String lo = request.header("lo");
        if (lo == null) {
            return error("-1");
        }
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        String content = new String(cipher.doFinal(unhex(lo)), StandardCharsets.UTF_8);
        Map<String, String> fields = new HashMap<>();
        for (String field : content.split("&")) {
            int eq = field.indexOf('=');
            fields.put(field.substring(0, Math.max(eq, 0)), field.substring(eq + 1));
        }
        String[] user = findUser(fields.get("username"));
        if (user == null) {
            return error("420");
        }
        if (!user[2].equalsIgnoreCase(fields.get("password"))) {
            return error("460");
        }
        Session session = newSession(user[0], "urstoken");
        session.userid = user[1];
        return sessionReply(session, false);
    }

    /** A sign-in approved in a third party's app: its non-empty access token stands for the account. */
    private Response thirdPartyLogin(Request request) {
        String acc = request.param("acc");
        String token = request.param("access_token");
        if (acc == null || token == null || token.isEmpty()) {
            return error("-1");
        }
        String opid = request.param("opid");
        String key = acc + " " + (opid == null || opid.isEmpty() ? token : opid);
        String username = thirdPartyUsers.computeIfAbsent(key, k -> acc + "_" + (thirdPartyUsers.size() + 1));
        return sessionReply(newSession(username, acc), false);
    }

    private Response cookieCheck(Request request) {
        Session session = sessions.get(String.valueOf(request.header("DICT-PC")));
        if (session == null) {
            for (Session s : sessions.values()) {
                if (s.sess.equals(request.cookies.get("DICT_SESS"))) {
                    session = s;
                }
            }
        }
        if (session == null) {
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("login", false);
            return Response.json(reply);
        }
        return sessionReply(session, true);
    }

    private Response poll(Request request) {
        Session session = webSignIns.remove(String.valueOf(request.header("pc")));
        Map<String, Object> reply = new LinkedHashMap<>();
        if (session != null) {
            reply.put("DICT-PC", session.persist);
        }
        return Response.json(reply);
    }

    /** The user id of the session the request's DICT_SESS cookie belongs to, or null. */
    static String userOf(Request request) {
        for (Session session : sessions.values()) {
            if (session.sess.equals(request.cookies.get("DICT_SESS"))) {
                return session.userid;
            }
        }
        return null;
    }

    /** Ends every session, as when the account signs in elsewhere or its sessions expire. */
    public static void endSessions() {
        sessions.clear();
    }

    private static Session newSession(String username, String type) {
        Session session = new Session();
        session.username = username;
        session.userid = username;
        session.type = type;
        session.persist = token();
        session.sess = token();
        session.login = token();
        sessions.put(session.persist, session);
        return session;
    }

    private static Response sessionReply(Session session, boolean check) {
        Map<String, Object> reply = new LinkedHashMap<>();
        if (check) {
            reply.put("login", true);
            reply.put("from", session.type);
        }
        reply.put("username", session.username);
        reply.put("userid", session.userid);
        reply.put("DICT-PC", session.persist);
        return Response.json(reply).cookie("DICT_SESS", session.sess).cookie("DICT_LOGIN", session.login);
    }

    /** The error shape LoginVolley reads: a 4xx status and the code in "tpcode". */
    private static Response error(String code) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("tpcode", code);
        return Response.json(reply).status(400);
    }

    /** Lines of account/users.txt: username, userid, MD5 of the password. */
    private static String[] findUser(String username) throws Exception {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                AccountHandlers.class.getResourceAsStream("/account/users.txt"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                String[] user = line.trim().split("\\s+");
                if (!line.startsWith("#") && user.length == 3 && user[0].equals(username)) {
                    return user;
                }
            }
        }
        return null;
    }

    private static String token() {
        return new BigInteger(128, RANDOM).toString(16);
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static byte[] unhex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
