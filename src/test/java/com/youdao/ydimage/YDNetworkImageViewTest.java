/*
 * Loads one image from StubServer into a YDNetworkImageView through VolleyManager's shared
 * ImageLoader, then checks that the shown bitmap has the size ImageHandlers serves.
 */
package com.youdao.ydimage;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;

import com.youdao.ydinternet.VolleyManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.ImageHandlers;
import stubs.server.StubServer;
import testsupport.Await;

@RunWith(RobolectricTestRunner.class)
public class YDNetworkImageViewTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Test
    public void showsTheImageFetchedThroughVolleyManagersImageLoader() throws Exception {
        final YDNetworkImageView view = new YDNetworkImageView(RuntimeEnvironment.getApplication());
        // The view is never added to a parent, so it gets layout params directly before the URL is
        // set.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        view.setImageUrl("https://images.example/image?id=5754860059201295293&product=dict-homepage",
                VolleyManager.getInstance().getImageLoader());

        // The fetch finishes asynchronously, so this polls until the drawable is a BitmapDrawable
        // that holds a bitmap.
        Await.until("the image", () -> view.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) view.getDrawable()).getBitmap() != null);
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(ImageHandlers.SIZE, bitmap.getWidth());
        assertEquals(ImageHandlers.SIZE, bitmap.getHeight());
    }
}
