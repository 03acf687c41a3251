/*
 * Follows the licence link on the login screen into WebviewActivity. The test checks the action
 * bar title and the URL loaded from the intent extras. WebView's shadow does not load pages, so
 * the test pushes history entries and fires the client's page-load callbacks itself. It then
 * checks that back steps through the history before it finishes the screen.
 */
package com.youdao.cet.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.youdao.cet.R;
import com.youdao.cet.activity.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

/** A web page of the app: the title and page of its extras, and back through the page's history. */
@RunWith(RobolectricTestRunner.class)
public class WebviewTest {

    @Test
    public void licencePageShowsItsTitleAndGoesBackThroughItsHistory() {
        StubServer.start();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.license).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        WebviewActivity page = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
        WebView web = (WebView) page.findViewById(R.id.webview);

        assertEquals("用户协议", page.getSupportActionBar().getTitle());
        assertEquals("http://cet.example/page/license", shadowOf(web).getLastLoadedUrl());
        // the page loads, as WebView would
        shadowOf(web).pushEntryToHistory("http://cet.example/page/license");
        // The title set from the extras must survive the page-load callbacks.
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        assertEquals("用户协议", page.getSupportActionBar().getTitle());

        // a link followed inside the page
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://cet.example/page/reading?type=cet4"));
        shadowOf(web).pushEntryToHistory("http://cet.example/page/reading?type=cet4");
        // With two entries, back returns to the previous page. With one entry left, back finishes
        // the activity.
        page.onBackPressed();
        assertFalse(page.isFinishing());
        assertEquals("http://cet.example/page/license", web.getUrl());
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }
}
