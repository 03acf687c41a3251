// Stand-in for the YiXin open SDK's im.yixin.sdk.api.YXImageMessageData (not served by any
// registry): a shared picture, kept as PNG bytes.
package im.yixin.sdk.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class YXImageMessageData implements YXMessage.YXMessageData {
    public byte[] imageData;

    public YXImageMessageData(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        imageData = out.toByteArray();
    }
}
