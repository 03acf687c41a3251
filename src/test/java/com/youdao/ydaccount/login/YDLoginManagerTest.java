/*
 * Logs in through testsupport.Login against StubServer and checks what YDUserManager and
 * YDLoginManager hold afterwards. Both managers are reached through getInstance, with a fresh
 * Activity on each call. AccountHandlers.endSessions makes the server drop its sessions, so that a
 * refresh fails.
 */
package com.youdao.ydaccount.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.youdao.ydaccount.internet.LoginException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.AccountHandlers;
import stubs.server.StubServer;
import testsupport.Await;
import testsupport.Login;

/** Mail-and-password login, cookie refresh and logout against the account server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class YDLoginManagerTest {
    private static final String USER = "reader@163.com";
    private static final String PASSWORD = "listen4cet";

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Test
    public void mailAndPasswordLoginStoresTheUserAndBothCookies() throws Exception {
        Object result = login(USER, PASSWORD);

        YDUserManager user = YDUserManager.getInstance(activity());
        assertTrue(user.isLogin());
        assertEquals(USER, user.getUserId());
        assertEquals("urstoken", user.getType());
        // On success the result is the server's reply as a JSON string, and its DICT-PC field must
        // equal the stored persist cookie.
        assertEquals(new JSONObject((String) result).getString("DICT-PC"), user.getPersistCookie());
        // The header joins both cookies in a fixed order, session first: DICT_SESS=<session>;
        // DICT_LOGIN=<login>.
        assertEquals("DICT_SESS=" + user.getSessionCookie() + "; DICT_LOGIN=" + user.getLoginCookie(),
                user.getCookieHeader().get("Cookie"));
    }

    @Test
    public void wrongPasswordGivesThePasswordError() throws Exception {
        // Logging out first means the final isLogin check reflects this failed attempt alone.
        YDLoginManager.getInstance(activity()).logout();

        Object result = login(USER, "listen6cet");

        // A failed login returns the LoginException instead of throwing it, and its code is
        // compared as a string.
        assertEquals(LoginException.ERROR_CODE.PASSWORD_ERROR.toString(),
                ((LoginException) result).getLoginErrorCode());
        assertFalse(YDLoginManager.getInstance(activity()).isLogin());
    }

    @Test
    public void refreshKeepsALiveLoginAndClearsADeadOne() throws Exception {
        login(USER, PASSWORD);
        YDLoginManager manager = YDLoginManager.getInstance(activity());

        assertEquals("success", refresh(manager));
        assertTrue(manager.isLogin());

        // Once the server drops its sessions, the refresh reports failure, and both the login and
        // its persist cookie are cleared.
        AccountHandlers.endSessions();
        assertEquals("failure", refresh(manager));
        assertFalse(manager.isLogin());
        assertNull(YDUserManager.getInstance(activity()).getPersistCookie());
    }

    @Test
    public void logoutClearsTheUser() throws Exception {
        login(USER, PASSWORD);

        YDLoginManager.getInstance(activity()).logout();

        assertFalse(YDLoginManager.getInstance(activity()).isLogin());
        assertNull(YDUserManager.getInstance(activity()).getUserId());
    }

    private static Activity activity() {
        // Builds and sets up a new Activity on every call, which getInstance receives as its
        // context.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The login's result: the server's reply on success, else the LoginException. */
    private static Object login(String name, String password) throws InterruptedException {
        return Login.as(name, password);
    }

    private static String refresh(YDLoginManager manager) throws InterruptedException {
        final List<String> results = new ArrayList<>();
        // The first argument is null. Each of the three listener outcomes adds its own word, and
        // the method waits for the first one and returns it.
        manager.refreshCookie(null, new YDLoginManager.CookieListener() {
            @Override
            public void onFailure() {
                results.add("failure");
            }

            @Override
            public void onFailureAndLoggedIn() {
                results.add("failure, still logged in");
            }

            @Override
            public void onSuccess() {
                results.add("success");
            }
        });
        Await.until("the refresh result", () -> !results.isEmpty());
        return results.get(0);
    }
}
