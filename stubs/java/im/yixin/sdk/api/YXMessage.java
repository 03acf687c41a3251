// Stand-in for the YiXin open SDK's im.yixin.sdk.api.YXMessage (not served by any registry): a
// shared message: title, description, thumbnail and its content (a web page or a picture).
package im.yixin.sdk.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class YXMessage {
    public String title;
    public String description;
    public byte[] thumbData;
    public YXMessageData messageData;

    public interface YXMessageData {
    }

    public YXMessage(YXMessageData messageData) {
        this.messageData = messageData;
    }

    /** Keeps the bitmap as JPEG bytes in thumbData. */
    public void setThumbImage(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        thumbData = out.toByteArray();
    }
}
