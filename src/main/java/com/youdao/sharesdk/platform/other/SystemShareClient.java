package com.youdao.sharesdk.platform.other;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Shares through the system's chooser: the title as subject, the description as text and the
 * picture at imageUri.
 */
public class SystemShareClient {
    private static SystemShareClient sInstance;

    public static synchronized SystemShareClient getInstance() {
        if (sInstance == null) {
            sInstance = new SystemShareClient();
        }
        return sInstance;
    }

    public void sharePublic(Activity activity, String title, String description, Uri imageUri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, description);
        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        activity.startActivity(Intent.createChooser(intent, title));
    }
}
