/*
 * Presents the login screen, where a consent checkbox gates the WEIBO, WEIXIN, QQ and NetEase
 * entry buttons and a license link opens the license screen. The three SDK login types go through
 * YDLoginManager and share one LoginListener, while the NetEase button opens a separate form
 * activity for a result. When the launching intent asks for a follow-up page, a prepared intent is
 * started after a successful login, either by the listener or by onActivityResult. Otherwise the
 * screen just reports RESULT_OK to its caller. The WEIXIN button's visibility comes first from a
 * cached preference, then from a server switch.
 */
package com.youdao.cet.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.youdao.cet.R;
import com.youdao.cet.activity.base.BaseActivity;
import com.youdao.cet.annotation.ViewId;
import com.youdao.cet.common.constant.HttpConsts;
import com.youdao.cet.common.util.IntentManager;
import com.youdao.cet.common.util.Logcat;
import com.youdao.tools.NetWorkUtils;
import com.youdao.tools.PreferenceUtil;
import com.youdao.ydaccount.login.Params;
import com.youdao.ydaccount.login.YDLoginManager;
import com.youdao.ydinternet.BaseRequest;
import com.youdao.ydinternet.VolleyManager;
import com.android.volley.VolleyError;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Request code that lets onActivityResult tell the NetEase form's result apart from results
     * meant for the login SDK.
     */
    private static final int NETEASE_REQUEST_CODE = 11;
    private static final String TAG = LoginActivity.class.getSimpleName();
    @ViewId(R.id.login_qq)
    private View mBtnQQ;
    @ViewId(R.id.login_netease)
    private View mBtnNetEase;
    @ViewId(R.id.login_weibo)
    private View mBtnWeiBo;
    @ViewId(R.id.login_weixin)
    private View mBtnWeiXin;
    @ViewId(R.id.login_check)
    private CheckBox mCheckLogin;
    @ViewId(R.id.license)
    private TextView mTextLicense;
    /**
     * Set by readIntent from the "has_next_comm" extra. When true, nextUrl and nextSource are
     * read, nextIntent is built, and a successful login opens that page instead of only returning
     * RESULT_OK.
     */
    private boolean goCommAfter = false;
    private String nextUrl = null;
    private String nextSource = null;
    private LoginListener mThirdLoginListener;
    private Intent intent = null;


    /**
     * Stays null unless goCommAfter is true. It is handed to the shared listener, which starts it
     * after a successful SDK login.
     */
    private Intent nextIntent = null;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void readIntent() {
        intent = getIntent();
        // A missing extra reads as false, so a plain launch behaves as a login that only returns a
        // result.
        goCommAfter = intent.getBooleanExtra("has_next_comm", false);
        if (goCommAfter) {
            nextUrl = intent.getStringExtra("next_comm_url");
            nextSource = intent.getStringExtra("next_comm_source");
        }
    }

    @Override
    protected void initControls(Bundle savedInstanceState) {
        // Relies on goCommAfter and nextUrl already being filled in by readIntent.
        if (goCommAfter) {
            nextIntent = IntentManager.getCommUrlIntent(this, nextUrl, nextSource);
        }
        // A null dialog is passed, so the listener builds and shows its own loading dialog once
        // SSO completes or the login succeeds.
        mThirdLoginListener = new LoginListener(this, null, nextIntent);
        setupWeixinLogin();
    }

    @Override
    protected void setListeners() {
        mBtnNetEase.setOnClickListener(this);
        mBtnWeiBo.setOnClickListener(this);
        mBtnWeiXin.setOnClickListener(this);
        mBtnQQ.setOnClickListener(this);
        mCheckLogin.setOnCheckedChangeListener(mCheckListener);
        mTextLicense.setOnClickListener(this);
    }

    /**
     * Enables the four login buttons only while the consent box is checked; the license link stays
     * clickable either way.
     */
    private CheckBox.OnCheckedChangeListener mCheckListener = new CheckBox.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            mBtnQQ.setEnabled(isChecked);
            mBtnWeiBo.setEnabled(isChecked);
            mBtnWeiXin.setEnabled(isChecked);
            mBtnNetEase.setEnabled(isChecked);
        }
    };

    @Override
    public void onClick(View v) {
        // Each branch logs an analytics event before acting. The three SDK branches differ only in
        // the LoginType their Params returns.
        switch (v.getId()) {
            case R.id.login_weibo:
                MobclickAgent.onEvent(this, "EntryWeiboBtn");
                YDLoginManager.getInstance(LoginActivity.this).login(
                        LoginActivity.this, new Params() {
                            @Override
                            public YDLoginManager.LoginType getLoginType() {
                                return YDLoginManager.LoginType.WEIBO;
                            }
                        }, mThirdLoginListener);
                break;
            case R.id.login_weixin:
                MobclickAgent.onEvent(this, "EntryWechatClick");
                YDLoginManager.getInstance(LoginActivity.this).login(
                        LoginActivity.this, new Params() {
                            @Override
                            public YDLoginManager.LoginType getLoginType() {
                                return YDLoginManager.LoginType.WEIXIN;
                            }
                        }, mThirdLoginListener);
                break;
            case R.id.login_netease:
                MobclickAgent.onEvent(this, "EntryNeteaseBtn");
                // The NetEase form runs in its own activity, and its outcome comes back through
                // onActivityResult with NETEASE_REQUEST_CODE.
                IntentManager.startLoginNetEaseActivityForResult(this, NETEASE_REQUEST_CODE);
                break;
            case R.id.login_qq:
                MobclickAgent.onEvent(this, "EntryQQBtn");
                YDLoginManager.getInstance(LoginActivity.this).login(
                        LoginActivity.this, new Params() {
                            @Override
                            public YDLoginManager.LoginType getLoginType() {
                                return YDLoginManager.LoginType.QQ;
                            }
                        }, mThirdLoginListener);
                break;
            case R.id.license:
                MobclickAgent.onEvent(this, "EntryPrivacyBtn");
                IntentManager.startLicenseActivity(this);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful NetEase form result is handled here; a cancelled form leaves this
        // screen open.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case NETEASE_REQUEST_CODE:
                    // With goCommAfter set, the follow-up page is opened instead of setting a
                    // result. Either way this screen then finishes.
                    if (goCommAfter) {
                        startActivity(nextIntent);
                    } else {
                        setResult(Activity.RESULT_OK);
                    }
                    finish();
                    break;
            }
        }

        // Runs for every result, the NetEase one included, so SDK logins that return through an
        // activity result reach YDLoginManager.
        YDLoginManager.getInstance(LoginActivity.this).onActivityResult(requestCode, resultCode, data);
    }

    private void setupWeixinLogin() {
        // The cached switch is applied first so the button is set even offline. It is then
        // refreshed from the server when a network is available.
        boolean hideWeixinLogin = PreferenceUtil.getBoolean("wexin_login_hide", false);
        hideWeixinLogin(hideWeixinLogin);
        if (NetWorkUtils.isNetworkAvailable(this)) {
            VolleyManager.getInstance().doJSONObjectRequest(new BaseRequest() {

                @Override
                public String getURL() {
                    return HttpConsts.URL_WEIXIN_SWITCH;
                }

            }, new VolleyManager.Listener<JSONObject>() {

                @Override
                public void onSuccess(JSONObject jsonObject) {
                    // The cache and the button change only when "success" is true and a "result"
                    // object is present. A missing "hideWeixinLogin" reads as false, which shows
                    // the button.
                    if (jsonObject.optBoolean("success")) {
                        JSONObject r = jsonObject.optJSONObject("result");
                        if (r != null) {
                            boolean hideWeixinLogin = r.optBoolean("hideWeixinLogin");
                            PreferenceUtil.putBoolean("wexin_login_hide", hideWeixinLogin);
                            hideWeixinLogin(hideWeixinLogin);
                        }
                    }
                }

                @Override
                public void onError(VolleyError volleyError) {
                    // On a request error the cached value applied above stays in force.
                    Logcat.e(TAG, volleyError.getMessage());
                }
            });
        }

    }

    private void hideWeixinLogin(boolean hide) {
        if (mBtnWeiXin != null) {
            // INVISIBLE keeps the button's space in the layout, so the other buttons do not shift.
            if (hide) {
                mBtnWeiXin.setVisibility(View.INVISIBLE);
            } else {
                mBtnWeiXin.setVisibility(View.VISIBLE);
            }
        }
    }
}
