/*
 * Runs a page's chooseImage call through the bridge: the chooser dialog opens, a gallery picture
 * is picked and cropped, and the answer's localIds points to a file holding the cropped bytes.
 * That localId is then passed to uploadImage. The serverId it answers with is fetched over HTTP to
 * confirm the served bytes match the crop.
 */
package com.youdao.community.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.youdao.community.R;
import com.youdao.community.activity.CommunityActivity;
import com.youdao.jssdk.YDKManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import stubs.server.StubServer;
import testsupport.Await;

@RunWith(RobolectricTestRunner.class)
public class ChooseImageTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    /** What the page got for its call: the JSON after ydk._response("<id>", ... */
    private static JsonObject answer(WebView webView, String callbackId) {
        // Only the last evaluated script is read, so an answer is found only while no later script
        // has run; otherwise, or for another callback id, null is returned.
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        String head = "ydk._response(\"" + callbackId + "\",";
        if (script == null || !script.contains(head)) {
            return null;
        }
        // The JSON runs from just after the head to the last closing parenthesis; for
        // ydk._response("c1",{"localIds":["x"]}) it is {"localIds":["x"]}.
        String json = script.substring(script.indexOf(head) + head.length(), script.lastIndexOf(')'));
        return new JsonParser().parse(json).getAsJsonObject();
    }

    @Test
    public void aPictureChosenFromTheGalleryIsCroppedAnsweredAndUploaded() throws Exception {
        Activity activity = Robolectric.buildActivity(CommunityActivity.class,
                new Intent().putExtra("url", "file:///android_asset/page.html")).setup().get();
        WebView webView = CommunityScreens.webView(activity);
        YDKManager.Bridge bridge = CommunityScreens.bridge(activity);

        bridge.invoke("{\"name\":\"chooseImage\",\"callbackId\":\"c1\",\"data\":{}}");
        // Idling the main looper lets the call's work post the chooser dialog before it is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog chooser = ShadowDialog.getLatestDialog();
        assertTrue(chooser.isShowing());
        chooser.findViewById(R.id.select_photo).performClick();

        File picture = CommunityScreens.pickAndCrop(activity, "gallery.png");

        JsonObject chosen = answer(webView, "c1");
        assertNotNull(chosen);
        String localId = chosen.getAsJsonArray("localIds").get(0).getAsString();
        // The localId is a URI whose path names the cropped file on disk.
        byte[] cropped = Files.readAllBytes(new File(Uri.parse(localId).getPath()).toPath());
        assertArrayEquals(Files.readAllBytes(picture.toPath()), cropped);

        bridge.invoke("{\"name\":\"uploadImage\",\"callbackId\":\"c2\",\"data\":{\"localId\":\"" + localId + "\"}}");
        Await.until("the upload's answer", () -> answer(webView, "c2") != null);
        String url = answer(webView, "c2").get("serverId").getAsString();
        assertTrue(url, url.startsWith("http://upload.example/image/"));
        // Fetching the serverId with a plain OkHttpClient checks that the upload stored the exact
        // bytes, not only that a URL came back.
        byte[] served = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().bytes();
        assertArrayEquals(cropped, served);
    }
}
