/*
 * Drives the app's login flows through Robolectric against StubServer. Each test starts logged out
 * with the mine tab open, then builds every screen the app asks to start from the intent it
 * queued, so extras reach it as they would on a phone. Results between screens are handed over
 * with receiveResult, and asynchronous sign-ins are waited for with Await.until. ProfileHandlers
 * changes some server answers for a single test and also reports the nickname and the switch the
 * server side holds.
 */
package com.youdao.cet.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.youdao.cet.R;
import com.youdao.cet.activity.CETChooseActivity;
import com.youdao.cet.activity.MainActivity;
import com.youdao.cet.activity.setting.AccountActivity;
import com.youdao.cet.activity.SplashActivity;
import com.youdao.cet.model.UserInfo;
import com.youdao.cet.wxapi.WXEntryActivity;
import com.youdao.tools.PreferenceUtil;
import com.youdao.ydaccount.activity.ThirdPartyWebLoginActivity;
import com.youdao.ydaccount.login.YDLoginManager;
import com.netease.pushservice.core.ServiceManager;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ProfileHandlers;
import stubs.server.StubServer;
import testsupport.Apps;
import testsupport.Await;

/**
 * The mine tab's login: the third-party buttons on a phone without and with those apps, mail login
 * with its messages, the user's status and nickname after it, and logout from the account page.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * The mail account used by every mail sign-in here; the part before the @ is the nickname the
     * tests expect after login.
     */
    private static final String USER = "reader@163.com";

    /**
     * Kept as a controller, not as an activity, so tests can pause and resume the main screen to
     * make the tab refresh, and tearDown can destroy it.
     */
    private ActivityController<MainActivity> main;

    /**
     * Runs before every test, so no test depends on the login state another one left behind.
     */
    @Before
    public void setUp() {
        StubServer.start();
        // A throwaway Activity only supplies a context for the login manager's instance.
        YDLoginManager.getInstance(Robolectric.buildActivity(Activity.class).get()).logout();
        // Clears the cached user as well, since logging out of the manager alone is not shown to
        // reset UserInfo.
        UserInfo.getInstance().clear();
        // setup() takes the activity through create, start and resume, so the tab views exist and
        // respond to clicks.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.tab_mine).performClick();
        // Runs the work that the tab switch posted to the main looper, so the mine tab's views
        // hold their logged-out state before any assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        // Puts back the server's default for the weixin switch that
        // weixinButtonHiddenWhenTheServerSaysSo sets to true.
        ProfileHandlers.setWeixinHidden(null);
        // Closed as the phone would, so its home tab stops observing the next test's sign-in.
        main.pause().stop().destroy();
    }

    /**
     * One long walk through mail login: the logged-out tab, the login screen's buttons with no
     * third-party app installed, the address suggestions and the empty-password message, then the
     * signed-in tab.
     */
    @Test
    public void mailLoginFromTheMineTabShowsTheUser() throws Exception {
        // The logged-out prompt is the nickname field's text before sign-in.
        assertEquals("未登录，点击登录", text(main.get(), R.id.mine_nick_name));
        assertEquals(View.GONE, main.get().findViewById(R.id.mine_view_message).getVisibility());

        LoginActivity login = openLogin();
        login.findViewById(R.id.login_qq).performClick();
        // With no QQ app installed, the button starts no screen at all.
        assertNull(shadowOf(login).getNextStartedActivity());
        login.findViewById(R.id.login_weixin).performClick();
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.license).performClick();
        // next consumes the queued intent, so this check also clears the license page from the
        // queue before the mail screen opens.
        assertEquals("http://cet.example/page/license", next(login).getStringExtra("url"));

        LoginNetEaseActivity mail = openMail(login);
        AutoCompleteTextView name = (AutoCompleteTextView) mail.findViewById(R.id.edit_text_mail);
        name.setText("reader");
        // Typing only the name offers 8 address completions, and the first one is USER; typing
        // "reader@1" narrows the list to the 3 that match it.
        assertEquals(8, name.getAdapter().getCount());
        assertEquals(USER, name.getAdapter().getItem(0));
        name.setText("reader@1");
        assertEquals(3, name.getAdapter().getCount());
        mail.findViewById(R.id.login_netease_confirm_btn).performClick();
        // Sending with a name but no password stays on the screen and asks for the password.
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

        signIn(mail, USER, "listen4cet");
        // The mail screen finishes once the sign-in has come back, which can happen after the
        // click returns, so the test waits instead of asserting at once.
        Await.until("the user's status", mail::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(mail).getResultCode());
        // After a sign-in the app sends the user to choose an exam.
        assertEquals(CETChooseActivity.class.getName(), next(mail).getComponent().getClassName());
        assertEquals("reader", UserInfo.getInstance().getNickname());
        // The nickname is also written to the server side, asynchronously, so it is awaited
        // separately.
        Await.until("the nickname set", () -> "reader".equals(ProfileHandlers.nicknameOf(USER)));

        // Robolectric does not pass results between screens it built on its own, so the mail
        // screen's RESULT_OK is delivered to the login screen by hand.
        shadowOf(login).receiveResult(new Intent(login, LoginNetEaseActivity.class), Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());
        // Pausing and resuming the main screen makes the tab read the new login state in onResume.
        main.pause().resume();
        assertEquals("reader", text(main.get(), R.id.mine_nick_name));
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.mine_view_message).getVisibility());
        // With no exam chosen yet, the tab shows CET-4.
        assertEquals(main.get().getString(R.string.cet4), text(main.get(), R.id.tv_mine_exam));
        main.get().findViewById(R.id.btn_mine_switch_exam).performClick();
        assertEquals(CETChooseActivity.class.getName(), next(main.get()).getComponent().getClassName());
        main.get().findViewById(R.id.mine_view_message).performClick();
        assertTrue(next(main.get()).getStringExtra("url").endsWith("/wenda/reply_msg.html"));
    }

    /**
     * Weibo without its app installed signs in through the account library's web page.
     */
    @Test
    public void weiboSignsInOnItsWebPage() throws Exception {
        LoginActivity login = openLogin();
        login.findViewById(R.id.login_weibo).performClick();
        // Built from the intent the login screen queued, so the web screen gets the same extras
        // the app sent.
        ThirdPartyWebLoginActivity web = Robolectric.buildActivity(ThirdPartyWebLoginActivity.class, next(login)).setup().get();
        WebView page = (WebView) web.findViewById(com.youdao.ydaccountshare.R.id.third_party_webview);
        // The page address is set from the activity's own code, and the test polls until the
        // WebView shadow has recorded it.
        Await.until("the sign-in page", () -> shadowOf(page).getLastLoadedUrl() != null);

        // The user signs in on the page, which ends on the success address.
        HttpURLConnection browser = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl()).openConnection();
        // Redirects are not followed, so the 302 and its Location header can be read instead of
        // loading the target.
        browser.setInstanceFollowRedirects(false);
        assertEquals(302, browser.getResponseCode());
        // Robolectric's WebView loads nothing, so the page's end on the success address is
        // reported to the screen's WebViewClient by hand.
        shadowOf(page).getWebViewClient().onPageFinished(page, browser.getHeaderField("Location"));

        Await.until("the login", login::isFinishing);
        assertTrue(web.isFinishing());
        assertTrue(YDLoginManager.getInstance(web).isLogin());
        // After a web sign-in the nickname is expected to be the account id.
        assertEquals(UserInfo.getInstance().getId(), UserInfo.getInstance().getNickname());
    }

    /**
     * With the QQ app installed, the same button hands the sign-in to that app instead of a web
     * page.
     */
    @Test
    public void qqAppApprovesTheSignInAndTheMineTabShowsTheAccount() throws Exception {
        LoginActivity login = signInThrough("com.tencent.mobileqq", "8.9.0", R.id.login_qq);
        assertEquals(YDLoginManager.LoginType.QQ, YDLoginManager.getInstance(login).getLoginType());
        main.pause().resume();
        // A QQ account's nickname starts with "qq_".
        assertTrue(text(main.get(), R.id.mine_nick_name).startsWith("qq_"));
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.mine_view_message).getVisibility());
    }

    /**
     * With the weixin app installed, the reply comes back through WXEntryActivity.
     */
    @Test
    public void weixinReplyOnItsEntryScreenSignsIn() throws Exception {
        Apps.install("com.tencent.mm", "6.5.8");
        LoginActivity login = openLogin();
        login.findViewById(R.id.login_weixin).performClick();
        // The reply screen is queued on the application, not on the login screen, so it is read
        // from the application's shadow.
        Intent reply = shadowOf(login.getApplication()).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), reply.getComponent().getClassName());
        // Building the entry screen delivers the reply; it finishes straight after handing it on.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, reply).setup().get().isFinishing());
        Await.until("the login", login::isFinishing);
        assertTrue(YDLoginManager.getInstance(login).isLogin());
        assertTrue(UserInfo.getInstance().getNickname().startsWith("weixin_"));
    }

    /**
     * With the weibo app installed the login skips the web page, and afterwards only the exam
     * choice is started.
     */
    @Test
    public void weiboAppSignsInWithoutTheWebPage() throws Exception {
        LoginActivity login = signInThrough("com.sina.weibo", "5.4.0", R.id.login_weibo);
        assertEquals(YDLoginManager.LoginType.WEIBO, YDLoginManager.getInstance(login).getLoginType());
        assertEquals(CETChooseActivity.class.getName(), next(login).getComponent().getClassName());
        // Each next call takes one intent off the queue, so null here shows that nothing else was
        // started after the exam choice.
        assertNull(next(login));
    }

    /**
     * A wrong password leaves the user logged out and shows the server's error message.
     */
    @Test
    public void wrongPasswordStaysLoggedOutWithItsMessage() throws Exception {
        LoginNetEaseActivity mail = openMail(openLogin());
        signIn(mail, USER, "listen6cet");

        // signIn cleared the toasts, so any toast now is the answer to this attempt.
        Await.until("the error", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        // The mail screen stays open so the user can try again.
        assertFalse(mail.isFinishing());
        assertFalse(YDLoginManager.getInstance(mail).isLogin());
        main.pause().resume();
        assertEquals("未登录，点击登录", text(main.get(), R.id.mine_nick_name));
    }

    /**
     * When the server says so, the weixin button is hidden, and the answer is kept in preferences.
     */
    @Test
    public void weixinButtonHiddenWhenTheServerSaysSo() throws Exception {
        ProfileHandlers.setWeixinHidden(true);
        LoginActivity login = openLogin();
        View weixin = login.findViewById(R.id.login_weixin);
        // The switch arrives asynchronously; INVISIBLE, not GONE, is what the screen sets.
        Await.until("the switch", () -> weixin.getVisibility() == View.INVISIBLE);
        // The key is spelled as the app spells it.
        assertTrue(PreferenceUtil.getBoolean("wexin_login_hide", false));
    }

    /**
     * Logout from the account page returns the tab to logged out and unbinds the push account.
     */
    @Test
    public void logoutReturnsTheTabToLoggedOut() throws Exception {
        LoginNetEaseActivity mail = openMail(openLogin());
        signIn(mail, USER, "listen4cet");
        Await.until("the login", mail::isFinishing);
        // The push service binds the signed-in user at the next start.
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The push service keys the bound account by the package name.
        String domain = main.get().getPackageName();
        // The binding happens after SplashActivity's start, so it is polled until USER is the
        // bound account.
        Await.until("the push binding", () -> USER.equals(ServiceManager.getInstance().getAccount(domain)));
        main.pause().resume();

        // When signed in, the avatar opens the account page.
        main.get().findViewById(R.id.mine_avatar).performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(AccountActivity.class.getName(), intent.getComponent().getClassName());
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class, intent).setup().get();
        assertEquals(USER, text(account, R.id.account_name));
        assertEquals("reader", text(account, R.id.account_nick_name));

        account.findViewById(R.id.account_logout).performClick();
        // Logging out closes the account page at once; the push unbinding is awaited because it
        // happens later.
        assertTrue(account.isFinishing());
        assertFalse(YDLoginManager.getInstance(account).isLogin());
        Await.until("the push unbinding", () -> ServiceManager.getInstance().getAccount(domain) == null);
        main.pause().resume();
        assertEquals("未登录，点击登录", text(main.get(), R.id.mine_nick_name));
        assertEquals(View.GONE, main.get().findViewById(R.id.mine_view_message).getVisibility());
    }

    /**
     * Clicking the logged-out nickname opens the login screen, which is checked by class and built
     * from that same intent.
     */
    private LoginActivity openLogin() {
        main.get().findViewById(R.id.mine_nick_name).performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    /** With the given app on the phone, its button on the login screen signs in there. */
    private LoginActivity signInThrough(String packageName, String versionName, int button) throws Exception {
        // Registers the package at that version, so the login screen finds the app installed.
        Apps.install(packageName, versionName);
        LoginActivity login = openLogin();
        login.findViewById(button).performClick();
        // Waits because the sign-in through the app finishes after the click returns.
        Await.until("the login", login::isFinishing);
        return login;
    }

    /**
     * Opens mail login from the login screen's mail button; the mail screen is not checked by
     * class here.
     */
    private static LoginNetEaseActivity openMail(LoginActivity login) {
        login.findViewById(R.id.login_netease).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        return Robolectric.buildActivity(LoginNetEaseActivity.class, intent).setup().get();
    }

    /**
     * Fills the name and the password, then sends; callers wait for the outcome themselves.
     */
    private static void signIn(LoginNetEaseActivity mail, String name, String password) {
        ((EditText) mail.findViewById(R.id.edit_text_mail)).setText(name);
        ((EditText) mail.findViewById(R.id.edit_text_pass)).setText(password);
        // Cleared just before the click, so a later toast check sees only this attempt's toasts.
        ShadowToast.reset();
        mail.findViewById(R.id.login_netease_confirm_btn).performClick();
    }

    /**
     * Takes the next intent the activity started off its queue, or null when there is none left.
     */
    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Reads a TextView's text by id; a view that is not a TextView throws ClassCastException.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
