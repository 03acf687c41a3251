// Stand-in for the crop screen of the image cropper library com.youdao.ydcropper (not served by
// any registry): it crops nothing, it writes the whole picture to the output Uri and returns
// RESULT_OK with that Uri as the result's data (RESULT_CANCELED when the copy fails).
package com.youdao.ydcropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri source = getIntent().getParcelableExtra(CropImage.EXTRA_SOURCE);
        Uri output = getIntent().getParcelableExtra(CropImage.EXTRA_OUTPUT);
        // The output is a file Uri (callers make it with Uri.fromFile); so is a camera shot.
        try (InputStream in = "file".equals(source.getScheme()) ? new FileInputStream(source.getPath())
                : getContentResolver().openInputStream(source);
             OutputStream out = new FileOutputStream(output.getPath())) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            setResult(RESULT_OK, new Intent().setData(output));
        } catch (IOException | RuntimeException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
