/*
 * Reads a color or drawable resource through a view. Each method uses the Context call when the
 * platform has it (API 23 for colors, 21 for drawables) and falls back to the deprecated Resources
 * call on older versions.
 */
package android.databinding;

import android.graphics.drawable.Drawable;
import android.os.Build.VERSION;
import android.view.View;

public class DynamicUtil {
    @SuppressWarnings("deprecation")
    public static int getColorFromResource(View root, int resourceId) {
        if (VERSION.SDK_INT >= 23) {
            return root.getContext().getColor(resourceId);
        } else {
            return root.getResources().getColor(resourceId);
        }
    }

    @SuppressWarnings("deprecation")
    public static Drawable getDrawableFromResource(View root, int resourceId) {
        if (VERSION.SDK_INT >= 21) {
            return root.getContext().getDrawable(resourceId);
        } else {
            return root.getResources().getDrawable(resourceId);
        }
    }
}
