/*
 * Signs in before every test, opens a community page and exercises writing through the bridge. The
 * cases are a text reply, a new post that is then deleted, voice playback and stop, a reply with a
 * picture and a recorded clip, and a clip recorded for the page. Results are read from toasts,
 * from scripts run in the WebView, from activity results and, for the picture-and-voice reply,
 * from the post fetched back over HTTP. Unlike the page tests, call() steps the main looper one
 * task at a time and returns every script the handling produced.
 */
package com.youdao.community.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.youdao.community.R;
import com.youdao.community.activity.CommunityPostActivity;
import com.youdao.jssdk.YDKManager;
import com.youdao.jssdk.common.util.YDKUtils;
import com.youdao.ydvoicescore.utils.IJKAudioPlayer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.server.StubServer;
import testsupport.Await;
import testsupport.Login;

/** Writing on community pages (reply, post, delete) and playing a voice clip, signed in against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class CommunityPublishTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Before
    public void signIn() throws Exception {
        // Runs before each test, so every page is opened as a signed-in reader.
        Login.as("reader@163.com", "listen4cet");
    }

    private Activity activity;
    private WebView webView;
    private YDKManager.Bridge bridge;

    private void open() {
        activity = CommunityScreens.openPage();
        webView = CommunityScreens.webView(activity);
        bridge = CommunityScreens.bridge(activity);
    }

    /** The scripts the app ran in the page while handling the call. */
    private List<String> call(String name, String data) {
        bridge.invoke("{\"name\":\"" + name + "\",\"callbackId\":\"" + name + "\",\"data\":" + data + "}");
        List<String> scripts = new ArrayList<>();
        // Running one task at a time lets each intermediate script be seen; idling in one go would
        // leave only the last.
        while (!shadowOf(Looper.getMainLooper()).isIdle()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            String script = shadowOf(webView).getLastEvaluatedJavascript();
            // A script is recorded when it is not the same object as the last one recorded, so one
            // evaluation seen across several tasks counts once.
            if (script != null && (scripts.isEmpty() || script != scripts.get(scripts.size() - 1))) {
                scripts.add(script);
            }
        }
        return scripts;
    }

    private String lastScript() {
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        // An empty string instead of null lets callers use contains directly.
        return script == null ? "" : script;
    }

    @Test
    public void aTextReplyIsSentToThePost() throws Exception {
        open();
        call("showReplyEditor", "{\"postId\":\"3\",\"replyTo\":\"0\"}");
        // The editor's views are looked up from the root view of the content group, which also
        // holds the text field and the publish button.
        View replyView = activity.findViewById(R.id.group_edit_content).getRootView();
        ((TextView) replyView.findViewById(R.id.edit_content)).setText("谢谢分享");
        replyView.findViewById(R.id.tv_publish).performClick();
        // Any toast ends the wait, and the assert that follows then requires it to be
        // reply_success.
        Await.until("the reply's answer", () -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.reply_success), ShadowToast.getTextOfLatestToast());
        assertTrue(lastScript(), lastScript().contains("ydk._event(\"onReply\""));
    }

    @Test
    public void aNewPostIsWrittenAndTheAuthorDeletesIt() throws Exception {
        open();
        call("postEditor", "{\"channel\":\"35\"}");
        ShadowActivity shadow = shadowOf(activity);
        // postEditor starts the editor for a result, and that intent is reused both to build the
        // editor activity and to hand the result back.
        Intent editor = shadow.getNextStartedActivityForResult().intent;
        Activity post = Robolectric.buildActivity(CommunityPostActivity.class, editor).setup().visible().get();
        ((TextView) post.findViewById(R.id.edit_title)).setText("六级翻译");
        ((TextView) post.findViewById(R.id.edit_content)).setText("每天译一段。");
        shadowOf(post).clickMenuItem(R.id.community_post);
        Await.until("the post's answer", () -> shadowOf(post).getResultIntent() != null);
        assertEquals(Activity.RESULT_OK, shadowOf(post).getResultCode());
        // The page activity receives the editor's result before the check that the page was told
        // the new postId.
        shadow.receiveResult(editor, Activity.RESULT_OK, shadowOf(post).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        String postId = shadowOf(post).getResultIntent().getStringExtra("post_id");
        assertTrue(lastScript(), lastScript().contains("\"postId\":\"" + postId + "\""));

        // Clearing toasts keeps an earlier toast from satisfying the wait for the deletion's
        // toast.
        ShadowToast.reset();
        call("showPostDelete", "{\"postId\":\"" + postId + "\"}");
        shadow.clickMenuItem(R.id.delete);
        Await.until("the deletion", () -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
        Await.until("the page's end", Duration.ofMillis(100), activity::isFinishing);
    }

    @Test
    public void aVoiceClipPlaysToItsEndAndStopsWhenAsked() throws Exception {
        open();
        String clip = "http://forum.community.example/voice/1.aac";
        // Registers the clip with Robolectric's media player as 2000 ms long with no preparation
        // delay, so playback can reach its end under simulated time.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(2000, 0));
        call("playVoice", "{\"localId\":\"" + clip + "\"}");
        Await.until("the clip's end", Duration.ofMillis(200), () -> lastScript().contains("onVoicePlayEnd"));

        call("playVoice", "{\"localId\":\"" + clip + "\"}");
        // 500 ms of simulated time is well short of the 2000 ms clip, so the player is still
        // playing when stop is asked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(IJKAudioPlayer.getInstance().isPlaying());
        // Stopping also sends onVoicePlayEnd, found among all scripts of the call rather than only
        // the last.
        List<String> scripts = call("stopVoice", "{\"localId\":\"" + clip + "\"}");
        assertTrue(scripts.toString(), scripts.toString().contains("ydk._event(\"onVoicePlayEnd\""));
        assertFalse(IJKAudioPlayer.getInstance().isPlaying());
    }

    /**
     * Sends one touch event with the given action at the view's origin, with down time and event
     * time both now.
     */
    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 0, 0, 0));
    }

    @Test
    public void aReplyCarriesAChosenPictureAndARecordedVoiceClip() throws Exception {
        open();
        call("showReplyEditor", "{\"postId\":\"3\",\"replyTo\":\"0\"}");
        View replyView = activity.findViewById(R.id.group_edit_content).getRootView();
        replyView.findViewById(R.id.choose_photo).performClick();
        replyView.findViewById(R.id.tv_select_photo).performClick();
        CommunityScreens.pickAndCrop(activity, "reply.png");

        replyView.findViewById(R.id.record_voice).performClick();
        View record = replyView.findViewById(R.id.im_record);
        touch(record, MotionEvent.ACTION_DOWN);
        // Real time passes between press and release so the recording has length; simulated time
        // is then advanced 300 ms before publishing.
        Thread.sleep(1500);
        touch(record, MotionEvent.ACTION_UP);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        ((TextView) replyView.findViewById(R.id.edit_content)).setText("听听这段");
        replyView.findViewById(R.id.tv_publish).performClick();
        Await.until("the reply's answer", () -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.reply_success), ShadowToast.getTextOfLatestToast());
        // The reply is read back from post 3 on the server. The newest reply is last in its
        // replies array and must hold an image tag pointing at the upload host and an audio tag.
        String posts = new OkHttpClient().newCall(new Request.Builder()
                .url("http://forum.community.example/wenda/posts?id=3").build()).execute().body().string();
        JsonArray replies = new JsonParser().parse(posts).getAsJsonObject().getAsJsonArray("posts")
                .get(0).getAsJsonObject().getAsJsonArray("replies");
        String stored = replies.get(replies.size() - 1).getAsJsonObject().get("content").getAsString();
        assertTrue(stored, stored.contains("<img src=\"http://upload.example/image/"));
        assertTrue(stored, stored.contains("<audio src=\"http://nos.netease.com/community/"));
    }

    @Test
    public void aClipRecordedForThePageIsAnsweredWithItsFile() throws Exception {
        open();
        call("startRecord", "{}");
        Thread.sleep(1000);
        List<String> scripts = call("stopRecord", "{}");
        // The regex captures the localId inside the onVoiceRecordEnd event's data, searched in the
        // joined script list.
        Matcher end = Pattern.compile("onVoiceRecordEnd\",\\{\"localId\":\"([^\"]+)\"").matcher(scripts.toString());
        assertTrue(scripts.toString(), end.find());
        File clip = new File(YDKUtils.getPathByLocalId(end.group(1)));
        // The file is found from the localId and must exceed 16000 bytes after about a second of
        // recording.
        assertTrue(clip.length() > 16000);
    }
}
