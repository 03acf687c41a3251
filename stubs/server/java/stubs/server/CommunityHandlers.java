/*
 * Stands in for the community servers: posts and replies (addpost, addreply, delete post, and the
 * posts list the pages read, with their replies), channels, the message count and notice
 * (message/faxian, markread), and the files server of the page bundle (files/list, files/get).
 * Posts start from community/posts.json and keep what is sent; the user is the one whose
 * DICT_SESS cookie the account server knows.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class CommunityHandlers implements StubServer.Handlers {
    public static final String FORUM_HOST = "forum.community.example";
    public static final String POSTS_HOST = "posts.example";
    public static final String MESSAGE_HOST = "api.community.example";
    /** MainActivity asks the message count here. */
    public static final String DICT_HOST = "dict.youdao.com";
    public static final String FILES_HOST = "files.example";
    private static final int PAGE_SIZE = 10;

    public static final class Reply {
        public String id;
        public String replyTo;
        public String content;
        public String author;
    }

    public static final class Post {
        public String id;
        public String channel;
        public String title;
        public String content;
        public String author;
        public List<Reply> replies = new ArrayList<>();
    }

    private static List<Post> posts;
    private static int nextId;
    /** The message ids each user has marked read. */
    private static final Map<String, Set<String>> read = new ConcurrentHashMap<>();

    @Override
    public void register(StubServer.Routes routes) {
        routes.add(FORUM_HOST, "/wenda/action/addreply", CommunityHandlers::addReply);
        routes.add(POSTS_HOST, "/wenda/action/addpost", CommunityHandlers::addPost);
        routes.add(FORUM_HOST, "/wenda/action/delete/post", CommunityHandlers::deletePost);
        routes.add(FORUM_HOST, "/wenda/posts", CommunityHandlers::listPosts);
        routes.add(FORUM_HOST, "/wenda/channels", request -> pageAnswer(request, Response.text(text("/community/channels.json"), "application/json; charset=UTF-8")));
        routes.add(MESSAGE_HOST, "/message/faxian", CommunityHandlers::faxian);
        routes.add(DICT_HOST, "/message/faxian", CommunityHandlers::faxian);
        routes.add(MESSAGE_HOST, "/message/markread", CommunityHandlers::markRead);
        routes.add(FILES_HOST, "/files/list", CommunityHandlers::listFiles);
        routes.add(FILES_HOST, "/files/get", CommunityHandlers::getFile);
    }

    private static synchronized List<Post> posts() {
        if (posts == null) {
            posts = new Gson().fromJson(text("/community/posts.json"), new TypeToken<List<Post>>() { }.getType());
            for (Post post : posts) {
                nextId = Math.max(nextId, Integer.parseInt(post.id));
                for (Reply reply : post.replies) {
                    nextId = Math.max(nextId, Integer.parseInt(reply.id));
                }
            }
        }
        return posts;
    }

    private static synchronized Post post(String id) {
        for (Post post : posts()) {
            if (post.id.equals(id)) {
                return post;
            }
        }
        return null;
    }

    /** Anyone may post: the post editor's host gets no cookies, so a post may have no author. */
    private static Response addPost(Request request) throws Exception {
        Post post = new Post();
        post.title = request.param("title");
        post.channel = request.param("channel");
        post.content = request.param("content");
        if (!"POST".equals(request.method) || isEmpty(post.title) || isEmpty(post.content)) {
            return error(1);
        }
        post.author = AccountHandlers.userOf(request);
        synchronized (CommunityHandlers.class) {
            List<Post> all = posts();
            post.id = String.valueOf(++nextId);
            all.add(0, post);
        }
        return done(post.id);
    }

    private static Response addReply(Request request) throws Exception {
        String user = AccountHandlers.userOf(request);
        Post post = post(request.param("postId"));
        Reply reply = new Reply();
        reply.content = request.param("content");
        reply.replyTo = request.param("replyTo");
        if (!"POST".equals(request.method) || user == null || post == null || isEmpty(reply.content)) {
            return error(1);
        }
        reply.author = user;
        synchronized (CommunityHandlers.class) {
            reply.id = String.valueOf(++nextId);
            post.replies.add(reply);
        }
        return done(reply.id);
    }

    private static Response deletePost(Request request) throws Exception {
        String user = AccountHandlers.userOf(request);
        Post post = post(request.param("id"));
        if (!"POST".equals(request.method) || user == null || post == null || !user.equals(post.author)) {
            return error(1);
        }
        synchronized (CommunityHandlers.class) {
            posts().remove(post);
        }
        return done(post.id);
    }

    /**
     * Posts, newest first, a page (page=N, from 0) at a time, filtered by id, channel, author and
     * replier ("me" is the user); each tells whether it is the user's. Error 2 asks to log in.
     */
    private static Response listPosts(Request request) throws Exception {
        String user = AccountHandlers.userOf(request);
        String author = request.param("author");
        String replier = request.param("replier");
        if ((("me".equals(author)) || "me".equals(replier)) && user == null) {
            return pageAnswer(request, error(2));
        }
        author = "me".equals(author) ? user : author;
        replier = "me".equals(replier) ? user : replier;
        List<JsonObject> found = new ArrayList<>();
        synchronized (CommunityHandlers.class) {
            for (Post post : posts()) {
                if (matches(request.param("id"), post.id) && matches(request.param("channel"), post.channel)
                        && matches(author, post.author) && (replier == null || repliedBy(post, replier))) {
                    JsonObject item = new Gson().toJsonTree(post).getAsJsonObject();
                    item.addProperty("mine", user != null && user.equals(post.author));
                    found.add(item);
                }
            }
        }
        int page = request.param("page") == null ? 0 : Integer.parseInt(request.param("page"));
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("error", 0);
        reply.put("posts", found.subList(Math.min(page * PAGE_SIZE, found.size()), Math.min((page + 1) * PAGE_SIZE, found.size())));
        return pageAnswer(request, Response.json(reply));
    }

    /**
     * The user's unread messages (others' replies to the user's posts not marked read) and the
     * notice, unless the user marked it read.
     */
    private static Response faxian(Request request) throws Exception {
        String user = AccountHandlers.userOf(request);
        Set<String> seen = user == null ? new HashSet<>() : read.computeIfAbsent(user, key -> ConcurrentHashMap.newKeySet());
        int count = 0;
        synchronized (CommunityHandlers.class) {
            for (Post post : posts()) {
                for (Reply reply : post.replies) {
                    if (user != null && user.equals(post.author) && !user.equals(reply.author) && !seen.contains(reply.id)) {
                        count++;
                    }
                }
            }
        }
        JsonObject notice = new JsonParser().parse(text("/community/notice.json")).getAsJsonObject();
        Map<String, Object> forum = new LinkedHashMap<>();
        forum.put("count", count);
        if (!seen.contains(notice.get("textId").getAsString())) {
            forum.put("text", notice.get("text").getAsString());
            forum.put("textId", notice.get("textId").getAsString());
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("forum", forum);
        return pageAnswer(request, Response.json(reply));
    }

    private static Response markRead(Request request) throws Exception {
        String user = AccountHandlers.userOf(request);
        String messageId = request.param("messageid");
        if (user == null || !user.equals(request.param("userid")) || isEmpty(messageId)) {
            return error(1);
        }
        read.computeIfAbsent(user, key -> ConcurrentHashMap.newKeySet()).add(messageId);
        return done(messageId);
    }

    /**
     * The product's files and their versions, from community/files/list.txt lines
     * "product name version file"; a version also names its file for files/get.
     */
    private static Response listFiles(Request request) throws Exception {
        Map<String, Integer> files = new LinkedHashMap<>();
        for (String[] file : files()) {
            if (file[0].equals(request.param("product"))) {
                files.put(file[1], Integer.parseInt(file[2]));
            }
        }
        return Response.json(files);
    }

    private static Response getFile(Request request) throws Exception {
        for (String[] file : files()) {
            if (file[2].equals(request.param("version"))) {
                try (InputStream in = CommunityHandlers.class.getResourceAsStream("/community/files/" + file[3])) {
                    return Response.bytes(Request.readAll(in), "application/octet-stream");
                }
            }
        }
        return Response.text("no file of version " + request.param("version")).status(404);
    }

    private static List<String[]> files() throws Exception {
        List<String[]> files = new ArrayList<>();
        for (String line : text("/community/files/list.txt").split("\n")) {
            String[] file = line.trim().split("\\s+");
            if (!line.startsWith("#") && file.length == 4) {
                files.add(file);
            }
        }
        return files;
    }

    /** The pages read from file:// with their cookies: the answer names their origin. */
    private static Response pageAnswer(Request request, Response response) {
        String origin = request.header("Origin");
        return origin == null ? response
                : response.header("Access-Control-Allow-Origin", origin).header("Access-Control-Allow-Credentials", "true");
    }

    private static boolean matches(String wanted, String value) {
        return wanted == null || wanted.equals(value);
    }

    private static boolean repliedBy(Post post, String user) {
        for (Reply reply : post.replies) {
            if (user.equals(reply.author)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static Response done(String id) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("error", 0);
        reply.put("id", id);
        return Response.json(reply);
    }

    private static Response error(int code) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("error", code);
        return Response.json(reply);
    }

    private static String text(String resource) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                CommunityHandlers.class.getResourceAsStream(resource), StandardCharsets.UTF_8))) {
            StringBuilder text = new StringBuilder();
            for (String line; (line = in.readLine()) != null; ) {
                text.append(line).append('\n');
            }
            return text.toString();
        } catch (Exception e) {
            throw new IllegalStateException("no data file " + resource, e);
        }
    }
}
