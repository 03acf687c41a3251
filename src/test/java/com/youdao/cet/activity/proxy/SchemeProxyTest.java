/*
 * Follows ydcet links the way the system delivers them: each link is resolved through the package
 * manager as a browsable VIEW intent, checked to land on SchemeProxyActivity and then started
 * there. Logged out, a community post link goes to the login screen first and reaches the post
 * once the login result arrives. Other links are mapped to an http address, opened in the app when
 * they are app pages and left to the system otherwise.
 */
package com.youdao.cet.activity.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.youdao.cet.R;
import com.youdao.cet.activity.WebviewActivity;
import com.youdao.cet.activity.login.LoginActivity;
import com.youdao.cet.activity.login.LoginNetEaseActivity;
import com.youdao.community.activity.CommunityActivity;
import com.youdao.ydaccount.login.YDLoginManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;
import testsupport.Login;

/** Links of the ydcet scheme, as the system hands them to the app through the manifest's filter. */
@RunWith(RobolectricTestRunner.class)
public class SchemeProxyTest {
    /**
     * Post 12 of the community, which the proxy maps to /wenda/post_detail.html?id=12.
     */
    private static final String POST = "ydcet://xue.youdao.com/bbs/post_detail?id=12";

    @Before
    public void setUp() {
        StubServer.start();
        // Each test starts logged out; a throwaway Activity only supplies a context.
        YDLoginManager.getInstance(Robolectric.buildActivity(Activity.class).get()).logout();
    }

    @Test
    public void postLinkGoesThroughLoginToTheCommunityPage() throws Exception {
        Activity proxy = follow(POST);
        Intent login = shadowOf(proxy).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Logged out, the proxy hands off to login and closes without showing anything.
        assertTrue(proxy.isFinishing());

        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        screen.findViewById(R.id.login_netease).performClick();
        Intent mail = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginNetEaseActivity.class.getName(), mail.getComponent().getClassName());
        // Signs in directly, so the mail screen never has to be built.
        Login.as("reader@163.com", "listen4cet");
        // The login screen continues to the post only when the mail screen's RESULT_OK reaches it,
        // and Robolectric does not deliver that result by itself.
        shadowOf(screen).receiveResult(mail, Activity.RESULT_OK, null);
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(CommunityActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").endsWith("/wenda/post_detail.html?id=12"));

        // Now signed in, the same link goes straight to the community page without login.
        Intent direct = shadowOf(follow(POST)).getNextStartedActivity();
        assertEquals(CommunityActivity.class.getName(), direct.getComponent().getClassName());
    }

    @Test
    public void appPageOpensInTheAppAndOtherLinksInTheSystem() {
        Intent page = shadowOf(follow("ydcet://xue.youdao.com/cet/article?id=3")).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
        // An app page keeps its host and path and gets http in place of ydcet.
        assertEquals("http://xue.youdao.com/cet/article?id=3", page.getStringExtra("url"));

        Intent other = shadowOf(follow("ydcet://www.example.org/news")).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, other.getAction());
        assertEquals("http://www.example.org/news", other.getDataString());
        // Any other host becomes an implicit VIEW intent with no component, so the system picks
        // what opens it.
        assertEquals(null, other.getComponent());
    }

    /** The screen the system starts for a link, as the manifest resolves it. */
    private static Activity follow(String link) {
        // BROWSABLE is the category a link from a browser carries, so the manifest filter is
        // matched as it would be for a real link.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo target = Robolectric.buildActivity(Activity.class).get().getPackageManager().resolveActivity(intent, 0);
        assertEquals(SchemeProxyActivity.class.getName(), target.activityInfo.name);
        // Made explicit so the built activity gets exactly the intent the system would start.
        intent.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        return Robolectric.buildActivity(SchemeProxyActivity.class, intent).setup().get();
    }
}
