/*
 * Signs in with a user name and password taken from the manager's Params, in two network steps.
 * login checks the credentials, and getPCAndPCI asks LoginLoader for a "pc" and "pci" pair.
 * getLoginInfo then uses that pair to build the request URL and an RSA-encrypted form, and posts
 * it through LoginVolley. On a complete reply the user's identity and three cookies are saved in
 * YDUserManager and the raw reply body goes to deliverSuccess; every failure path ends in
 * deliverError. The fields carry the activity and the credentials from login into the asynchronous
 * callbacks.
 */
package com.youdao.ydaccount.login;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.youdao.ydaccount.constant.LoginConsts;
import com.youdao.ydaccount.internet.LoginException;
import com.youdao.ydaccount.internet.LoginLoader;
import com.youdao.ydaccount.internet.LoginVolley;
import com.youdao.ydaccount.utils.EncryptUtil;
import com.youdao.ydaccount.utils.StringUtil;
import com.youdao.ydinternet.YDNetworkResponse;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NetEaseLogin extends BaseLogin {
    /**
     * Holds the activity passed to login; every callback uses it to reach the YDLoginManager
     * singleton.
     */
    private Context context;
    private String userName;
    private String userPwd;

    @Override
    public void login(Activity activity) {
        context = activity;
        Params params = YDLoginManager.getInstance(context).getParams();
        userName = params.getUserName();
        userPwd = params.getPwd();
        // An empty name or password is reported as PASSWORD_ERROR without any network call.
        if (TextUtils.isEmpty(userName) ||
                TextUtils.isEmpty(userPwd)) {

            YDLoginManager.getInstance(context).deliverError(new LoginException(LoginException.ERROR_CODE.PASSWORD_ERROR));
        } else {

            getPCAndPCI();
        }
    }

    private void getPCAndPCI() {

        // The "urstoken" and "rsa" arguments are passed as given; the reply must carry non-empty
        // "pc" and "pci" strings before the second step runs.
        LoginLoader.getPCAndPCI("urstoken", "rsa",
                new YDLoginManager.NetworkListener<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        try {

                            // getString throws JSONException when a key is missing; that case,
                            // like an empty value, falls through to the UNKNOWN error below.
                            String pc = jsonObject.getString("pc");
                            String pci = jsonObject.getString("pci");
                            if (!TextUtils.isEmpty(pc) && !TextUtils.isEmpty(pci)) {

                                getLoginInfo(pc, pci);
                                // The return keeps a successful hand-off from also reporting the
                                // error below.
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        YDLoginManager.getInstance(context).deliverError(
                                new LoginException(LoginException.ERROR_CODE.UNKNOWN));
                    }

                    @Override
                    public void onError(LoginException ex) {

                        YDLoginManager.getInstance(context).deliverError(ex);
                    }
                });
    }

    private void getLoginInfo(String pc, String pci) {
        try {

            // pci is substituted into the login URL template.
            StringBuilder url = new StringBuilder(String.format(LoginConsts.URS_HTTP_LOGIN_URL, pci));
            // The form holds the password after StringUtil.convertToMD5Format, not the plain
            // value.
            String content = String.format("username=%s&password=%s",
                    userName, StringUtil.convertToMD5Format(userPwd));
            // pc arrives as a hex string; it is hex-decoded and used as the key for
            // EncryptUtil.rsa over the UTF-8 form bytes, and the result is hex-encoded again so it
            // can travel as the single "lo" parameter.
            byte[] bytesLo = EncryptUtil.rsa(content.getBytes("UTF-8"),
                    EncryptUtil.hexDecode(pc.getBytes("UTF-8")));
            String lo = new String(EncryptUtil.hexEncode(bytesLo), "UTF-8");

            HashMap<String, String> params = new HashMap<>();
            params.put("lo", lo);
            LoginVolley.doNetworkResponseRequest(url.toString(), params,
                    new YDLoginManager.NetworkListener<YDNetworkResponse>() {
                        @Override
                        public void onSuccess(YDNetworkResponse response) {

                            try {

                                // The body is decoded with the charset named in the response
                                // headers, falling back to UTF-8.
                                String result = new String(response.data, HttpHeaderParser.
                                        parseCharset(response.headers, "UTF-8"));
                                JSONObject jsonObject = new JSONObject(result);
                                String username = jsonObject.optString("username");
                                String userid = jsonObject.optString("userid");
                                // DICT-PC comes from the JSON body, while DICT_SESS and DICT_LOGIN
                                // are read from the response's Set-Cookie headers.
                                String persistCookie = jsonObject.optString("DICT-PC");
                                String sessionCookie = LoginLoader.parseSetCookie(response.allHeaders,
                                        "DICT_SESS");
                                String loginCookie = LoginLoader.parseSetCookie(response.allHeaders,
                                        "DICT_LOGIN");
                                // All five values must be non-empty; a partial reply counts as
                                // failure and nothing is stored.
                                if (!TextUtils.isEmpty(username) &&
                                        !TextUtils.isEmpty(userid) &&
                                        !TextUtils.isEmpty(persistCookie) &&
                                        !TextUtils.isEmpty(sessionCookie) &&
                                        !TextUtils.isEmpty(loginCookie)) {

                                    // The user is saved with type "urstoken", which
                                    // YDLoginManager.getLoginType maps back to NETEASE.
                                    YDUserManager.getInstance(context).update(username, userid, persistCookie,
                                            sessionCookie, loginCookie, "urstoken", null);

                                    YDLoginManager.getInstance(context).deliverSuccess(result);
                                    return;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            YDLoginManager.getInstance(context).deliverError(
                                    new LoginException(LoginException.ERROR_CODE.UNKNOWN));
                        }

                        @Override
                        public void onError(LoginException ex) {

                            YDLoginManager.getInstance(context).deliverError(ex);
                        }
                    });
        } catch (Exception e) {
            // Encoding or encryption failures while building the request land here and are
            // reported as UNKNOWN.
            e.printStackTrace();
            YDLoginManager.getInstance(context).deliverError(new LoginException(LoginException.ERROR_CODE.UNKNOWN));
        }
    }
}
