/*
 * Routes image-crop requests to a crop activity with guidelines shown, writing the result to the
 * given file path. Two overloads accept the source as a Uri or as a file path string. Both return
 * true right after launching the activity, without waiting for the crop to finish.
 */
package com.youdao.cet.adapter.community;

import android.app.Activity;
import android.net.Uri;

import com.youdao.ydcropper.CropImage;
import com.youdao.ydcropper.CropImageView;
import com.youdao.ydpublish.context.PublishAdapter;

import java.io.File;

public class DictPublishAdapter extends PublishAdapter {

  @Override public boolean cropImage(Activity context, Uri sourceUri, String targetUri,
                                  int requestCode) {
    CropImage.activity(sourceUri)
        .setGuidelines(CropImageView.Guidelines.ON)
        .setOutputUri(Uri.fromFile(new File(targetUri)))
        .start(context);
    return true;
  }

  @Override
  public boolean cropImage(Activity context, String sourceUri, String targetUri, int requestCode) {
    // The source path string is wrapped into a file Uri; otherwise this matches the Uri overload.
    CropImage.activity(Uri.fromFile(new File(sourceUri)))
            .setGuidelines(CropImageView.Guidelines.ON)
            .setOutputUri(Uri.fromFile(new File(targetUri)))
            .start(context);
    return true;
  }
}
