/*
 * Opens the community pages the way WebFactory starts them, then plays the page's side of the JS
 * bridge. It hands JSON messages straight to the registered JsBridgeImpl and reads each answer
 * back from the last script the WebView evaluated. Each test first lists the APIs it will use in a
 * config call, then calls them by callback id and checks codes and fields. The user given in
 * initCommunity is what clientInfo and userInfo report back.
 */
package com.youdao.community.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.youdao.community.CommunityManager;
import com.youdao.community.R;
import com.youdao.community.activity.CommunityAppActivity;
import com.youdao.community.user.UserInterface;
import com.youdao.jssdk.jsbridge.JsBridge;
import com.youdao.jssdk.jsbridge.JsBridgeImpl;
import com.youdao.ydpublish.view.PublishReplyView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.server.StubServer;
import testsupport.Await;

/** The older community screens: a page opened with its bridge, and the page's calls on it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebAppTest {
    private static final String PAGE = "http://forum.community.example/wenda/post_detail.html?id=4";

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    /** What a host app does first: hands the module its user. */
    @Before
    public void initCommunity() {
        // Runs before each test, so both start with a logged-in user. These values come back
        // through the bridge: getImei's value as clientInfo's imei, and getNickname's as
        // userInfo's userName.
        CommunityManager.init(RuntimeEnvironment.getApplication(), false, new UserInterface() {
            public Map<String, String> getHeaders() {
                return new HashMap<String, String>();
            }

            public boolean isLogin() {
                return true;
            }

            public String getImageUrl() {
                return "http://images.example/reader.png";
            }

            public String getNickname() {
                return "reader";
            }

            public String getLoginCookie() {
                return "DICT_LOGIN";
            }

            public String getSessionCookie() {
                return "DICT_SESS";
            }

            public void goLogin() {
            }

            public String getImei() {
                return "imei-1";
            }
        }, "cet", "1.1.0", null);
    }

    @Test
    public void startCommunityOpensThePageWhoseBridgeAnswersItsCalls() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        WebFactory.startCommunity(host, PAGE, "from_test");
        Intent intent = shadowOf(host).getNextStartedActivity();
        CommunityAppActivity activity = Robolectric.buildActivity(CommunityAppActivity.class, intent).setup().get();
        WebView webView = (WebView) activity.findViewById(R.id.web_view);
        // The shadow WebView records loadUrl instead of loading, so this checks that the activity
        // handed the intent's page to its WebView.
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());

        // config comes first and lists every API this test calls afterwards; 1000 is the code each
        // accepted call answers with here.
        assertEquals(1000, call(webView, "1", "config",
                "{\"jsApiList\":[\"setTitle\",\"showUC\",\"showReplyEditor\",\"ajax\",\"clientInfo\"]}").getInt("code"));
        assertEquals(1000, call(webView, "2", "setTitle", "{\"title\":\"打卡第一天\"}").getInt("code"));
        // The title is applied after the bridge answers, so the test polls the action bar instead
        // of checking at once.
        Await.until("the title", () -> "打卡第一天".equals(String.valueOf(activity.getSupportActionBar().getTitle())));
        assertEquals(1000, call(webView, "3", "showUC", "{\"replyCount\":3}").getInt("code"));

        // Sent without a callbackId, so there is no answer to wait for; the editor's display
        // status and the visible mask show the call took effect.
        invoke(webView, "{\"name\":\"showReplyEditor\",\"data\":{\"postId\":\"4\",\"replyTo\":\"0\",\"silence\":false}}");
        PublishReplyView reply = (PublishReplyView) activity.findViewById(R.id.reply_view);
        Await.until("the reply editor", () -> reply.getDisplayStatus() == PublishReplyView.DISPLAY_STATUS_COMMENT_EDITOR);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mask_view).getVisibility());

        JSONObject ajax = call(webView, "4", "ajax",
                "{\"type\":\"GET\",\"url\":\"http://forum.community.example/wenda/posts\",\"data\":{\"id\":\"4\"}}");
        assertEquals(1000, ajax.getInt("code"));
        // The ajax answer carries the body as a string in data, so it is parsed a second time to
        // reach the first post's title.
        assertEquals("打卡第一天", new JSONObject(ajax.getString("data")).getJSONArray("posts").getJSONObject(0).getString("title"));
        // A host the phone can't reach at all answers the no-connection code.
        assertEquals(43008, call(webView, "5", "ajax",
                "{\"type\":\"GET\",\"url\":\"http://unreachable.invalid/wenda/posts\",\"data\":{}}").getInt("code"));

        JSONObject client = call(webView, "6", "clientInfo", "{}");
        assertEquals("cet", client.getString("productName"));
        assertEquals("1.1.0", client.getString("version"));
        assertEquals("imei-1", client.getString("imei"));
    }

    @Test
    public void webDefaultActivityOpensThePageWithTheBridgeOnBothSides() throws Exception {
        WebFactory.Options options = new WebFactory.Options(PAGE);
        options.hasInjectTransJS = true;
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        WebFactory.startWebDefaultActivity(host, options);
        Activity activity = Robolectric.buildActivity(WebDefaultActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        WebView webView = (WebView) activity.findViewById(R.id.web_base);
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());

        // The page side of the bridge goes into the page once it is loaded.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, PAGE);
        String script = shadowOf(webView).getLastLoadedUrl();
        // The failure message is the script itself, so a mismatch shows what was loaded instead.
        assertTrue(script, script.startsWith("javascript:") && script.contains("YDKBridge.invoke"));

        // Listing only userInfo is enough for the call that follows; login and userName come from
        // the user set in initCommunity.
        call(webView, "1", "config", "{\"jsApiList\":[\"userInfo\"]}");
        JSONObject user = call(webView, "2", "userInfo", "{}");
        assertTrue(user.getBoolean("login"));
        assertEquals("reader", user.getString("userName"));
    }

    /**
     * Calls the object registered under JsBridge.BRIDGE_NAME directly, as the page's script would.
     */
    private static void invoke(WebView webView, String json) {
        ((JsBridgeImpl) shadowOf(webView).getJavascriptInterface(JsBridge.BRIDGE_NAME)).invoke(json);
    }

    /** Makes the page's call and waits for the answer the bridge gives the page. */
    private static JSONObject call(WebView webView, String id, String name, String data) throws Exception {
        // data is spliced in raw, so it must already be valid JSON: for example, id "2" and
        // setTitle give {"name":"setTitle","data":{...},"callbackId":"2"}.
        invoke(webView, "{\"name\":\"" + name + "\",\"data\":" + data + ",\"callbackId\":\"" + id + "\"}");
        // Matching on this call's id keeps an earlier call's answer from being taken for this one.
        String prefix = "window.ydk && ydk._response(\"" + id + "\",";
        Await.until("the answer to " + name, () -> {
            String js = shadowOf(webView).getLastEvaluatedJavascript();
            return js != null && js.startsWith(prefix);
        });
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        // Drops the prefix and the closing parenthesis, so window.ydk &&
        // ydk._response("2",{"code":1000}) leaves {"code":1000}.
        return new JSONObject(js.substring(prefix.length(), js.length() - 1));
    }
}
