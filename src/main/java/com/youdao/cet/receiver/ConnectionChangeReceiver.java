/*
 * Broadcast receiver that reports loss of wifi to whatever handler is attached; it checks only
 * wifi, not other network types.
 */
package com.youdao.cet.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;

public class ConnectionChangeReceiver extends BroadcastReceiver {

    private final static String TAG = ConnectionChangeReceiver.class.getSimpleName();

    private Handler mHandler = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e(TAG, "网络状态改变");
        boolean success = false;
        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo wifiInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // A device with no wifi interface yields a null state, which counts as not connected.
        NetworkInfo.State wifiState = wifiInfo == null ? null : wifiInfo.getState();

        if (NetworkInfo.State.CONNECTED == wifiState) {
            success = true;
        }

        if (!success) {
            if(mHandler!=null) {
                // Any state but CONNECTED, including CONNECTING, sends empty message 265. Nothing
                // is sent when no handler is attached.
                mHandler.sendEmptyMessage(265);
            }
        }
    }

    /**
     * The handler belongs to this receiver instance; clearHandler detaches it, so later broadcasts
     * send nothing.
     */
    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    public void clearHandler() {
        mHandler = null;
    }

}
