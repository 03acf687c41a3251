/*
 * Stands in for the user-profile servers: the signed-in user's status (study.example
 * user_status.jsonp), the profile's nickname and avatar (cet.example /profile/, LoginConsts), the
 * WeChat-login switch (cet.example /config/weixin, from profile/config.json) and the NPS scores
 * (api.example /nps/add). The user is the one of the DICT_SESS cookie (AccountHandlers' sessions);
 * nicknames and avatars are what the users set, and a nickname belongs to one user only.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ProfileHandlers implements StubServer.Handlers {
    private static final Map<String, String> nicknames = new ConcurrentHashMap<>();
    private static final Map<String, String> images = new ConcurrentHashMap<>();
    private static final List<Integer> npsScores = Collections.synchronizedList(new ArrayList<Integer>());
    private static volatile Boolean weixinHidden;

    @Override
    public void register(StubServer.Routes routes) {
        routes.add("study.example", "/api/user_status.jsonp", ProfileHandlers::userStatus);
        routes.add("cet.example", "/profile/nickname/my", ProfileHandlers::myNickname);
        routes.add("cet.example", "/profile/nickname/set", ProfileHandlers::setNickname);
        routes.add("cet.example", "/profile/image/set", ProfileHandlers::setImage);
        routes.add("cet.example", "/config/weixin", ProfileHandlers::weixinSwitch);
        routes.add("api.example", "/nps/add", ProfileHandlers::nps);
    }

    /** Overrides the switch of profile/config.json (null goes back to it). */
    public static void setWeixinHidden(Boolean hidden) {
        weixinHidden = hidden;
    }

    /** The NPS scores received, in order. */
    public static List<Integer> npsScores() {
        return new ArrayList<>(npsScores);
    }

    /** The nickname a user has set, or null. */
    public static String nicknameOf(String userId) {
        return nicknames.get(userId);
    }

    private static Response userStatus(Request request) {
        String user = AccountHandlers.userOf(request);
        Map<String, Object> reply = new LinkedHashMap<>();
        if (user != null) {
            reply.put("id", user);
            // Until one is set, the nickname is the mail name before its "@".
            reply.put("nickname", nicknames.containsKey(user) ? nicknames.get(user) : user.replaceAll("@.*", ""));
            reply.put("avatar", images.containsKey(user) ? images.get(user) : "http://images.example/avatar?user=" + user);
        }
        return Response.json(reply);
    }

    private static Response myNickname(Request request) {
        String user = AccountHandlers.userOf(request);
        if (user == null) {
            return notLoggedIn();
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        if (nicknames.containsKey(user)) {
            reply.put("nickname", nicknames.get(user));
        }
        return Response.json(reply);
    }

    private static Response setNickname(Request request) {
        String user = AccountHandlers.userOf(request);
        if (user == null) {
            return notLoggedIn();
        }
        String nickname = request.param("nickname");
        synchronized (nicknames) {
            for (Map.Entry<String, String> entry : nicknames.entrySet()) {
                if (entry.getValue().equals(nickname) && !entry.getKey().equals(user)) {
                    return error(1);
                }
            }
            nicknames.put(user, nickname);
        }
        return error(0);
    }

    private static Response setImage(Request request) {
        String user = AccountHandlers.userOf(request);
        if (user == null) {
            return notLoggedIn();
        }
        images.put(user, request.param("imageurl"));
        return error(0);
    }

    private static Response weixinSwitch(Request request) {
        Boolean hidden = weixinHidden;
        if (hidden == null) {
            JsonObject config = new Gson().fromJson(new InputStreamReader(
                    ProfileHandlers.class.getResourceAsStream("/profile/config.json"), StandardCharsets.UTF_8), JsonObject.class);
            hidden = config.get("hideWeixinLogin").getAsBoolean();
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("hideWeixinLogin", hidden);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("success", true);
        reply.put("result", result);
        return Response.json(reply);
    }

    private static Response nps(Request request) {
        int score;
        try {
            score = Integer.parseInt(request.param("score"));
        } catch (NumberFormatException e) {
            score = -1;
        }
        if (score < 0 || score > 10) {
            return error(1).status(400);
        }
        npsScores.add(score);
        return error(0);
    }

    private static Response notLoggedIn() {
        return error(401).status(401);
    }

    private static Response error(int code) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("error", code);
        return Response.json(reply);
    }
}
