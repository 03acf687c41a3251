package com.youdao.community.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

public class ViewUtils {

    /**
     * A spinning wait dialog with the message, not yet shown.
     */
    public static Dialog createLoadingDialog(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        return dialog;
    }
}
