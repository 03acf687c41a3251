/*
 * Shows a splash screen for a fixed delay before routing the user onward. On start it copies the
 * test-server preference into a static flag, refreshes the login cookie and ignores the outcome,
 * and registers for push. After the delay it opens the main activity if an exam choice was ever
 * stored, or otherwise the exam choice screen, and then finishes.
 */
package com.youdao.cet.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.youdao.cet.CetApplication;
import com.youdao.cet.R;
import com.youdao.cet.activity.base.BaseActivity;
import com.youdao.cet.common.constant.Consts;
import com.youdao.cet.common.util.IntentManager;
import com.youdao.cet.push.PushManager;
import com.youdao.tools.PreferenceUtil;
import com.youdao.ydaccount.login.YDLoginManager;

public class SplashActivity extends BaseActivity {

	@Override
    protected int getLayoutId() {
    	return R.layout.activity_splash;
    }

    @Override
    protected void readIntent() {
    }

    @Override
    protected void initControls(Bundle savedInstanceState) {
    	processDebugModes();
    	// The navigation message fires after 1500 ms. mContext is assigned on the next line,
    	// before the main-thread handler can deliver the message.
    	handler.sendEmptyMessageDelayed(0, 1500);
        mContext = this;
        refreshCookie();
        PushManager.registerPush(CetApplication.getInstance().getApplicationContext());
    }

    @Override
    protected void onResume() {
    	super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Dropping the pending message stops a destroyed splash from still starting the next
        // screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Only the presence of the key matters here, not its stored value.
            if (PreferenceUtil.contains("pref_cet_chose")) {
                IntentManager.startMainActivity(mContext);
            } else {
                IntentManager.startCETChooseActivity(mContext);
            }
            // Finishing removes the splash, so pressing back from the next screen does not return
            // to it.
            finish();
        }
    };

    private Context mContext;

    private void refreshCookie() {
        // All three callbacks are empty, so the splash moves on after its delay whether or not the
        // refresh succeeds.
        YDLoginManager.getInstance(this).refreshCookie(null, new YDLoginManager.CookieListener() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailureAndLoggedIn() {

            }

            @Override
            public void onFailure() {

            }
        });
    }

    private void processDebugModes() {
        // The preference defaults to false, so the static test flag is off unless it was set to
        // true earlier.
        if (PreferenceUtil.getBoolean("connect_test_server", false)) {
            Consts.ON_TEST_MODEl = true;
        } else {
            Consts.ON_TEST_MODEl = false;
        }
    }
}
