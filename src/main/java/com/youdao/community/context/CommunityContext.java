/*
 * Process-wide entry point for the community feature, built on the adapter wrapper so host hooks
 * run first. One eager singleton keeps the current launch source, debug flag, reply layout and
 * lifecycle listener. It also lazily creates shared objects: an OkHttpClient whose cookie handler
 * adds the user's login cookies for matching hosts, and DiscoveryData read from stored
 * preferences. URL helpers map online forum addresses to pages bundled under the resource path and
 * classify URLs as local or online. When the host does not handle startCommunity or startPost,
 * this class opens the built-in activities itself.
 */
package com.youdao.community.context;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.squareup.okhttp.OkHttpClient;
import com.youdao.community.R;
import com.youdao.community.activity.CommunityActivity;
import com.youdao.community.activity.CommunityPostActivity;
import com.youdao.community.context.observer.PlayerObserver;
import com.youdao.tools.PreferenceUtil;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class CommunityContext extends CommunityAdapterWrapper {

    /**
     * Intent extra keys; startCommunity writes the same "url" and "goBackUrl" keys as literals.
     */
    public static class Params {
        public static final String URL = "url";
        public static final String GOBACK_URL = "goBackUrl";
    }

    public static final String POST_ID = "post_id";

    public static final int REQUEST_CODE_SHARE = 2;

    /**
     * Created when the class loads, so getInstance never returns null. It forwards nothing to a
     * host until attach has been called on it.
     */
    static CommunityContext mContext = new CommunityContext();
    private boolean mDebug;
    /**
     * Last source passed to startCommunity or startPost; each launch overwrites it.
     */
    private String mSource;
    /**
     * Static and volatile so the double-checked creation in getOkHttpClient and getDiscoveryData
     * publishes a fully built object to every thread.
     */
    private volatile static OkHttpClient okHttpClient;
    private volatile static DiscoveryData sInstance;
    private int mReplyViewResource;
    private CookieHandler mCookieHandler;
    private LifeCycleListener mLifeCycleListener;

    public static CommunityContext getInstance() {
        return mContext;
    }

    public static String convertToLocalWebUrl(String url) {
        String ret = "", query = "";
        int index = url.lastIndexOf("/", url.contains("?") ? url.indexOf("?") : url.length());
        ret = url.substring(index);
        if (ret.contains("?")) {
            index = url.indexOf("?");
            query = url.substring(index);
            ret = ret.substring(0, ret.indexOf("?"));
        }
        // A fragment is kept after the page name, so "/detail#c5" becomes "/detail.html#c5". A
        // name that already ends in ".html" (any case) does not get the suffix twice.
        if (ret.contains("#")) {
            String[] as = ret.split("#");
            if (as[0].toLowerCase().endsWith(".html")) {
                ret = as[0] + "#";
            } else {
                ret = as[0] + ".html#";
            }
            if (as.length > 1) {
                ret += as[1];
            }
        } else {
            if (!ret.toLowerCase().endsWith(".html")) {
                ret += ".html";
            }
        }
        // Uses the trimmed resource path from the wrapper, so the result starts with the same
        // prefix that isLocalCommunityUrl tests for.
        ret = "file://" + CommunityContext.getInstance().getResourcePath() + "/wenda" + ret + query;
        return ret;
    }

    public Map<String, String> getCommonInfoMap() {
        // Only non-null fields become entries, so missing keys are absent rather than null-valued.
        // Each call builds a new map from the host's current CommonInfo.
        CommonInfo commonInfo = getCommonInfo();
        Map<String, String> ret = new HashMap<String, String>();
        if (commonInfo.getAbtest() != null) ret.put("abtest", commonInfo.getAbtest());
        if (commonInfo.getIMEI() != null) ret.put("imei", commonInfo.getIMEI());
        if (commonInfo.getKeyfrom() != null) ret.put("keyfrom", commonInfo.getKeyfrom());
        if (commonInfo.getMid() != null) ret.put("mid", commonInfo.getMid());
        if (commonInfo.getVendor() != null) ret.put("vendor", commonInfo.getVendor());
        if (commonInfo.getScreen() != null) ret.put("screen", commonInfo.getScreen());
        if (commonInfo.getModel() != null) ret.put("model", commonInfo.getModel());
        return ret;
    }

    public static boolean isOnlineCommunityUrl(String url) {

        // Plain prefix test on scheme and path; null or empty input gives false.
        return !TextUtils.isEmpty(url) && url
                .startsWith("http://xue.forum.example/bbs/");
    }

    public static boolean isLocalCommunityUrl(String url) {
        String resourcePath = CommunityContext.getInstance().getResourcePath();
        // Built from the current resource path on each call, so a path change takes effect at
        // once.
        String localCommunityUrl = String.format("file://%s/wenda", resourcePath);

        return url != null && url.startsWith(localCommunityUrl);
    }

    public static boolean isCommunityUrl(String url) {
        return isLocalCommunityUrl(url) || isOnlineCommunityUrl(url);
    }

    public void synCookies(WebView webView, String url) {
        UserInfo userInfo = getUserInfo();
        if (webView == null || TextUtils.isEmpty(url) || userInfo == null) {
            return;
        }
        String domain;
        if (url.length() > "http://".length() && url.startsWith("http://")) {
            String sub = url.substring("http://".length());
            if (sub.contains("/")) {
                domain = sub.substring(0, sub.indexOf("/"));
            } else {
                domain = sub;
            }
        } else {
            if (url.contains("/")) {
                domain = url.substring(0, url.indexOf("/"));
            } else {
                domain = url;
            }
        }

        // createInstance must come before CookieSyncManager.getInstance, which throws otherwise;
        // sync then flushes the cookies set below.
        CookieSyncManager.createInstance(webView.getContext());
        CookieManager cookieManager = CookieManager.getInstance();
        // Each cookie is written only when it is non-empty. Its Domain attribute makes it apply to
        // subdomains as well.
        if (!TextUtils.isEmpty(userInfo.getSessionCookie())) {
            cookieManager.setCookie(domain, "DICT_SESS=" + userInfo.getSessionCookie() + ";Domain=.forum.example");
        }
        if (!TextUtils.isEmpty(userInfo.getLoginCookie())) {
            cookieManager.setCookie(domain, "DICT_LOGIN=" + userInfo.getLoginCookie() + ";Domain=.forum.example");
        }
        CookieSyncManager.getInstance().sync();
    }

    public String getCookieString() {
        UserInfo userInfo = getUserInfo();
        if (userInfo != null) {
            // Joins the non-empty cookies as name=value pairs and appends the Domain attribute
            // only if at least one was added. A user with neither cookie gives an empty string, as
            // does a null user.
            StringBuilder sb = new StringBuilder();
            if (!TextUtils.isEmpty(userInfo.getSessionCookie())) {
                sb.append("DICT_SESS").append("=").append(userInfo.getSessionCookie()).append(";");
            }
            if (!TextUtils.isEmpty(userInfo.getLoginCookie())) {
                sb.append("DICT_LOGIN").append("=").append(userInfo.getLoginCookie());
            }
            if (sb.length() > 0) {
                sb.append(";").append("Domain=.forum.example");
            }
            return sb.toString();
        }
        return "";
    }

    public void setDebug(boolean debug) {
        this.mDebug = debug;
    }

    public boolean isDebug() {
        return mDebug;
    }

    /**
     * Bundled page addresses. get formats the template with the resource path on every call rather
     * than caching it, and toString returns the same text, so a constant can be concatenated
     * directly.
     */
    public static enum LocalUrl {

        MAIN("file://%s/wenda/activities.html"),
        CHANNEL("file://%s/wenda/channels.html"),
        MY_POSTS("file://%s/wenda/my_posts.html"),
        MY_REPLY("file://%s/wenda/my_replies.html"),
        REPLY_MSG("file://%s/wenda/reply_msg.html"),
        LIKE_MSG("file://%s/wenda/like_msg.html"),
        NOTIFICATION("file://%s/wenda/notification_msg.html"),
        HOMEPAGE("file://%s/wenda/ta_uc.html");

        private String urlTemplete;

        private LocalUrl(String templete) {
            urlTemplete = templete;
        }

        public String get() {
            return String.format(urlTemplete, CommunityContext
                    .getInstance().getResourcePath());
        }

        @Override
        public String toString() {
            return get();
        }
    }

    public boolean startCommunity(Context context, String source, String url, @Nullable String goBackUrl) {
        // The host gets the first chance; the built-in screen opens only when it returns false or
        // no host is attached. An online URL is rewritten to its bundled copy only when a resource
        // path is set.
        if (!super.startCommunity(context, source, url, goBackUrl)) {
            if (isOnlineCommunityUrl(url)
                    && !TextUtils.isEmpty(getResourcePath())) {
                url = convertToLocalWebUrl(url);
            }
            CommunityContext.getInstance().setSource(source);
            Intent intent = new Intent(context, CommunityActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("goBackUrl", goBackUrl);
            // Starting an activity from a non-Activity context, such as the application, requires
            // FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            context.startActivity(intent);
        }
        // True in both paths: either the host or this method has opened the screen.
        return true;
    }

    public boolean startPost(Context context, String source, @Nullable String url, String channel, int requestCode, @Nullable String title, @Nullable String content) {
        if (!super.startPost(context, source, url, channel, requestCode, title, content)) {
            getInstance().setSource(source);
            Intent i = new Intent(context, CommunityPostActivity.class);
            i.putExtra(CommunityPostActivity.Params.channel, channel);
            i.putExtra(CommunityPostActivity.Params.url, url);
            i.putExtra(CommunityPostActivity.Params.title, title);
            i.putExtra(CommunityPostActivity.Params.content, content);
            // A result comes back under requestCode only when launched from an Activity. From any
            // other context the post screen starts in a new task and no result is delivered.
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                activity.startActivityForResult(i, requestCode);
            } else {
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        }
        return true;
    }

    public DiscoveryData getDiscoveryData() {
        // Double-checked and locked on the DiscoveryData class, so the preference is read once per
        // process. If the stored text does not parse as a JSON object, the exception is ignored
        // and DiscoveryData is built with null.
        if (sInstance == null) {
            synchronized (DiscoveryData.class) {
                if (sInstance == null) {
                    JSONObject message = null;
                    try {
                        message = new JSONObject(PreferenceUtil.getString("community_message", ""));
                    } catch (JSONException e) {
                    }
                    sInstance = new DiscoveryData(message);
                }
            }
        }
        return sInstance;
    }

    public void setSource(String source) {
        mSource = source;
    }

    public String getSource() {
        return mSource;
    }

    public static interface LifeCycleListener {

        public void onPause();

        public void onResume();

    }


    public Map<String, String> getCookieHeader() {
        // Each call builds a new map; with no cookies it stays empty rather than holding a
        // "Cookie" entry with an empty value.
        Map<String, String> cookieMap = new HashMap<>();
        String cookieString = getCookieString();
        if (!TextUtils.isEmpty(cookieString)) {
            cookieMap.put("Cookie", cookieString);
        }
        return cookieMap;
    }

    public OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            // Locks on the OkHttpClient class. The default handler is built only if none was set
            // earlier through setCookieHandler.
            synchronized (OkHttpClient.class) {
                if (okHttpClient == null) {
                    okHttpClient = new OkHttpClient();
                    if (mCookieHandler == null) {
                        mCookieHandler = new CookieHandler() {
                            @Override
                            public Map<String, List<String>> get(
                                    URI uri,
                                    Map<String, List<String>> headers)
                                    throws IOException {
                                CommunityContext context = CommunityContext.getInstance();
                                Map<String, List<String>> result;
                                // Checked on every request: the header is added only while the
                                // user is logged in and the request host passes
                                // isCookieDomainHost. It is rebuilt from the current cookies each
                                // time, so login changes apply without recreating the client.
                                if (context.isLogin() && isCookieDomainHost(uri)) {
                                    result = Collections.singletonMap("Cookie",
                                            Collections.singletonList(CommunityContext.getInstance().getCookieString()));
                                } else {
                                    result = Collections.emptyMap();
                                }
                                return Collections.unmodifiableMap(result);
                            }

                            // Empty, so cookies in responses are not stored by this handler;
                            // outgoing cookies come only from get above.
                            @Override
                            public void put(URI uri,
                                            Map<String, List<String>> headers) throws IOException {

                            }
                        };
                    }

                    okHttpClient.setCookieHandler(mCookieHandler);
                    // Connect, read and write each time out after five seconds.
                    okHttpClient.setConnectTimeout(5, TimeUnit.SECONDS);
                    okHttpClient.setReadTimeout(5, TimeUnit.SECONDS);
                    okHttpClient.setWriteTimeout(5, TimeUnit.SECONDS);
                }
            }
        }
        return okHttpClient;
    }

    /**
     * Accepts an exact match or a dot-prefixed suffix, so "xforum.example" is not accepted.
     * Lowercasing with Locale.US avoids locale-specific case rules. The hosts replies and posts
     * go to (forum.community.example, posts.example) get the cookies too.
     */
    private static boolean isCookieDomainHost(URI uri) {
        String host = uri != null ? uri.getHost() : null;
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(Locale.US);
        return host.equals("forum.example") || host.endsWith(".forum.example")
                || host.endsWith(".community.example") || host.equals("posts.example");
    }

    public void setCookieHandler(CookieHandler cookieHandler) {
        // Creates the shared client first if needed, then swaps its handler. Because the client is
        // static, the new handler applies to every caller of getOkHttpClient.
        mCookieHandler = cookieHandler;
        getOkHttpClient().setCookieHandler(mCookieHandler);
    }

    public void setReplyViewResource(@LayoutRes int resId) {
        mReplyViewResource = resId;
    }

    public int getReplyViewResource() {
        // Any value of zero or below, including the unset default, selects the library's own reply
        // layout.
        return mReplyViewResource <= 0 ? R.layout.view_community_reply : mReplyViewResource;
    }

    public void setLifeCycleListener(LifeCycleListener listener) {
        mLifeCycleListener = listener;
    }

    public LifeCycleListener getLifeCycleListener() {
        return mLifeCycleListener;
    }

    public void notifyVoiceStopped() {
        // Only tells the shared PlayerObserver that playback stopped; no state in this class
        // changes.
        PlayerObserver.getInstance().onStop();
    }

}
