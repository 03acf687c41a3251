/*
 * Shows short or long toasts from a string resource id or from plain text. Callers need a thread
 * with a Looper, usually the main thread.
 */
package com.youdao.cet.utils;

import android.content.Context;
import android.widget.Toast;

public class Toaster {
    public static void toast(Context context, int id) {
        Toast.makeText(context, id, Toast.LENGTH_SHORT).show();
    }

    public static void toast(Context context, String str) {
        Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
    }

    public static void toastLong(Context context, int id) {
        Toast.makeText(context, id, Toast.LENGTH_LONG).show();
    }

    public static void toastLong(Context context, String str) {
        Toast.makeText(context, str, Toast.LENGTH_LONG).show();
    }
}
