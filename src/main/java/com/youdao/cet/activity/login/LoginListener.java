/*
 * Handles the outcome of a YDLoginManager login and finishes setting up the app's session. On
 * success it first notifies the registered LoginStateListeners, then fetches the user status with
 * the account cookie and fills the UserInfo singleton. It then either logs out again or ends the
 * activity with RESULT_OK. After an accepted session it checks the profile nickname, assigns one
 * in up to six attempts if none is set, and uploads the avatar URL once a nickname is accepted.
 * The observer list is static, so registrations are shared by every instance and outlive any one
 * activity.
 */
package com.youdao.cet.activity.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;

import com.youdao.cet.R;
import com.youdao.cet.common.constant.LoginConsts;
import com.youdao.cet.common.util.IntentManager;
import com.youdao.cet.common.util.Logcat;
import com.youdao.cet.utils.ViewUtils;
import com.youdao.cet.env.Env;
import com.youdao.cet.model.UserInfo;
import com.youdao.tools.PreferenceUtil;
import com.youdao.tools.Toaster;
import com.youdao.ydaccount.internet.LoginException;
import com.youdao.ydaccount.login.YDLoginManager;
import com.youdao.ydaccount.login.YDUserManager;
import com.youdao.ydinternet.BaseRequest;
import com.youdao.ydinternet.VolleyManager;
import com.android.volley.VolleyError;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginListener implements YDLoginManager.LoginListener<String> {

    public interface LoginStateListener {
        void onLoginSuccess();
    }

    private static final String TAG = LoginListener.class.getSimpleName();
    /**
     * Shared by every instance. An observer stays listed until unregisterStateObserver removes it,
     * and adding the same one twice makes it notified twice.
     */
    private static final List<LoginStateListener> mObservers = new ArrayList<>();
    private Activity mActivity;
    /**
     * May be null at construction, in which case showLoading creates one. The status callbacks
     * dismiss whichever dialog is held.
     */
    private Dialog mLoadingDialog;
    /**
     * Optional follow-up intent, started just before the activity finishes after a successful
     * login.
     */
    private Intent intent = null;

    public LoginListener(Activity activity, Dialog loadingDialog, Intent in) {
        mActivity = activity;
        mLoadingDialog = loadingDialog;
        intent = in;
    }

    public LoginListener(Activity activity, Dialog loadingDialog) {
        this(activity, loadingDialog, null);
    }

    @Override
    public void onSSOComplete() {
        // Shows a loading dialog while the SDK login result is being turned into an app session.
        if (mActivity != null) {
            showLoading();
        }
    }

    @Override
    public void onSuccess(String data) {
        // Observers hear of success before the user status is checked, so they are notified even
        // when that check later fails and logs out.
        for (LoginStateListener listener : mObservers) {
            listener.onLoginSuccess();
        }

        if (mActivity != null) {
            // If onSSOComplete already created the dialog, showLoading does nothing here.
            showLoading();
            VolleyManager.getInstance().doStringRequest(new BaseRequest() {
                @Override
                public String getURL() {
                    return "https://study.example/api/user_status.jsonp?" + Env.agent().getCommonInfo();
                }

                @Override
                public Map<String, String> getHeaders() {
                    //添加登录后才有CookieHeader支持
                    return YDUserManager.getInstance(mActivity).getCookieHeader();
                }

            }, new VolleyManager.Listener<String>() {

                @Override
                public void onSuccess(String result) {
                    mLoadingDialog.dismiss();
                    Logcat.d(TAG, result);
                    // UserInfo parses the raw status response. The login counts only when both an
                    // id and a nickname come out of it.
                    UserInfo.getInstance().update(result);
                    if (TextUtils.isEmpty(UserInfo.getInstance().getId())
                            || TextUtils.isEmpty(UserInfo.getInstance().getNickname())) {
                        Toaster.show(mActivity, R.string.login_failed);
                        // Logging out undoes the SDK login, so a session without user data is not
                        // kept.
                        YDLoginManager.getInstance(mActivity).logout();
                    } else {
                        mActivity.setResult(Activity.RESULT_OK);
                        Toaster.show(mActivity, R.string.login_success);
                        PreferenceUtil.putBoolean("need_refresh_login", true);
                        // The CET choice screen opens only while no "pref_cet_chose" preference
                        // exists.
                        if ( !PreferenceUtil.contains("pref_cet_chose") ) {
                            IntentManager.startCETChooseActivity(mActivity);
                        }
                        // The nickname and avatar requests are issued before finish and complete
                        // later. They use mActivity only to get the cookie header.
                        updateNickName();

                        if (intent != null) {
                            mActivity.startActivity(intent);
                        }
                        mActivity.finish();
                    }
                }

                @Override
                public void onError(VolleyError volleyError) {
                    // A failed status request is treated like a failed login: the SDK session is
                    // dropped and a timeout message is shown.
                    YDLoginManager.getInstance(mActivity).logout();
                    mLoadingDialog.dismiss();
                    Toaster.show(mActivity, R.string.network_connect_timeout);
                }
            });
        }
    }

    @Override
    public void onError(LoginException e) {
        if (mActivity != null) {
            if (mLoadingDialog != null) {
                mLoadingDialog.dismiss();
            }
            // Logs both the message and the error code, but the user sees only the message.
            Logcat.d(TAG, e.getErrorMessage() + e.getLoginErrorCode());
            Toaster.showMsg(mActivity, e.getErrorMessage());
        }
    }

    private void showLoading() {
        // A dialog given to the constructor is never shown here, so the caller must show it.
        if (mLoadingDialog == null) {
            mLoadingDialog = ViewUtils.createLoadingDialog(mActivity, mActivity.getString(R.string.waiting_hint));
            mLoadingDialog.show();
        }
    }

    private void updateNickName() {
        VolleyManager.getInstance().doStringRequest(new BaseRequest() {
            @Override
            public String getURL() {
                return LoginConsts.HTTP_USER_PROFILE_PREFIX + "/nickname/my";
            }

            @Override
            public Map<String, String> getHeaders() {
                //添加登录后才有CookieHeader支持
                return YDUserManager.getInstance(mActivity).getCookieHeader();
            }

        }, new VolleyManager.Listener<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // Only a response without a "nickname" key starts assignment. When a nickname
                    // is already set, the avatar upload is skipped too.
                    if (!object.has("nickname")) {
                        // The first attempt uses the local nickname with no suffix and an attempt
                        // count of 0.
                        assignNickName(UserInfo.getInstance().getNickname(), "", 0);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(VolleyError error) {
            }
        });
    }

    /**
     * Tries to set a server nickname built from nickname plus suffix, retrying with a new random
     * suffix whenever the server answers with a nonzero error. Counts 0 through 5 each send one
     * request, so there are at most six attempts, and a network error ends the chain.
     */
    private void assignNickName(final String nickname, String suffix, final int count) {
        if (count > 5) return;
        String assignedName = nickname + suffix;
        int length = assignedName.length();
        // Cuts the nickname so that name plus suffix is exactly 20 characters. For example, a
        // 25-character nickname with suffix "57" keeps its first 18 characters, followed by "57".
        if (length > 20) {
            assignedName = nickname.substring(0, 20 - suffix.length()) + suffix;
            length = assignedName.length();
        }

        // pad too short names with random digits
        if (length < 4) {
            Random random = new Random();
            assignedName = nickname;
            for(int i=0;i<4 - length;i++) {
                assignedName += Math.abs(random.nextInt())%10;
            }
            assignedName = assignedName + suffix;
            int l = assignedName.length();
        }

        try {
            // Encoding lets spaces and non-ASCII letters sit inside the URL built next. If
            // encoding fails, the raw name is used.
            assignedName = URLEncoder.encode(assignedName, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        final String url = String.format(LoginConsts.HTTP_USER_SET_NICK_NAME, assignedName);
        VolleyManager.getInstance().doStringRequest(new BaseRequest() {
            @Override
            public String getURL() {
                return url;
            }

            @Override
            public Map<String, String> getHeaders() {
                //添加登录后才有CookieHeader支持
                return YDUserManager.getInstance(mActivity).getCookieHeader();
            }

        }, new VolleyManager.Listener<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    int error = object.optInt("error");
                    // An error of 0 means the name was accepted, and optInt also gives 0 when the
                    // key is absent. The avatar is uploaded next.
                    if (error == 0) {
                        updateUserImageUrl();
                    }
                    else {
                        // The retry appends a random suffix 0-99 to the original nickname, not to
                        // the previous attempt, and counts one more attempt.
                        assignNickName(nickname, String.valueOf(Math.abs(new Random().nextInt())%100), count+1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
            }
        });
    }

    private void updateUserImageUrl() {
        // Falls back to the default image URL when UserInfo has no avatar at that size. The URL is
        // encoded because it is placed inside another URL, and the server's answer is ignored.
        String image = UserInfo.getInstance().getAvatar(LoginConsts.AVATAR_WIDTH, LoginConsts.AVATAR_HEIGHT);
        if (image == null) {
            image = LoginConsts.HTTP_DEFAULT_IMAGE_URL;
        }
        try {
            image = URLEncoder.encode(image,"UTF-8");
            final String url = String.format(LoginConsts.HTTP_USER_SET_IMAGE_URL, image);
            VolleyManager.getInstance().doStringRequest(new BaseRequest() {
                @Override
                public String getURL() {
                    return url;
                }

                @Override
                public Map<String, String> getHeaders() {
                    //添加登录后才有CookieHeader支持
                    return YDUserManager.getInstance(mActivity).getCookieHeader();
                }

            }, new VolleyManager.Listener<String>() {
                @Override
                public void onSuccess(String result) {
                }

                @Override
                public void onError(VolleyError error) {
                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public static void registerStateObserver(LoginStateListener observer) {
        mObservers.add(observer);
    }

    public static void unregisterStateObserver(LoginStateListener observer) {
        mObservers.remove(observer);
    }
}
