package com.youdao.community.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.youdao.cet.common.util.IntentManager;
import com.youdao.community.R;
import com.youdao.community.activity.CommunityActivity;
import com.youdao.jssdk.YDKManager;
import com.youdao.ydcropper.CropImageActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** What the community tests do alike: open a page as the app does, reach its bridge, pick a picture. */
final class CommunityScreens {
    private CommunityScreens() {
    }

    /** Post 3's page, opened as IntentManager starts it. */
    static Activity openPage() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        IntentManager.startCommunityActivity(host, "3");
        Intent page = shadowOf(host).getNextStartedActivity();
        assertEquals(CommunityActivity.class.getName(), page.getComponent().getClassName());
        return Robolectric.buildActivity(CommunityActivity.class, page).setup().visible().get();
    }

    static WebView webView(Activity page) {
        return (WebView) page.findViewById(R.id.swipe_target);
    }

    /** The bridge the page's scripts call. */
    static YDKManager.Bridge bridge(Activity page) {
        return (YDKManager.Bridge) shadowOf(webView(page)).getJavascriptInterface(YDKManager.BRIDGE_NAME);
    }

    /**
     * Answers the gallery pick the screen asked for with a new picture of the given name, then hands
     * the cropper's result back; returns the picture.
     */
    static File pickAndCrop(Activity activity, String name) throws IOException {
        ShadowActivity shadow = shadowOf(activity);
        Intent gallery = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        File picture = new File(activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadow.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        shadow.receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return picture;
    }
}
