/*
 * Wraps the account-server calls used for login: SSO with a third-party token, exchanging a
 * persist cookie for session cookies, refreshing those cookies, and fetching the pc/pci pair. Each
 * call goes through LoginVolley. The three cookie calls decode the body with the charset from the
 * response headers and read the session and login cookies from Set-Cookie. On success they store
 * the user name, id, cookies, type and image URL in YDUserManager before passing the raw JSON to
 * the listener. Missing fields or parse failures become UNKNOWN; transport errors pass through
 * unchanged.
 */
package com.youdao.ydaccount.internet;

import android.content.Context;
import android.text.TextUtils;

import com.youdao.ydaccount.constant.LoginConsts;
import com.youdao.ydaccount.login.YDLoginManager;
import com.youdao.ydaccount.login.YDUserManager;
import com.youdao.ydinternet.YDNetworkResponse;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginLoader {

	/**
	 * Fills the SSO URL with the login type, access token and open id. Unlike getAccessToken, the
	 * persist cookie must come back in the response body.
	 */
	public static void getSSOLoginInfo(final Context context, final String thirdType, String accessToken,
	                                   String openId, final YDLoginManager.NetworkListener<String> listener) {
		String url = String.format(LoginConsts.SSO_HTTP_LOGIN_URL, thirdType, accessToken, openId);
		LoginVolley.doNetworkResponseRequest(url, null,
				new YDLoginManager.NetworkListener<YDNetworkResponse>() {
					@Override
					public void onSuccess(YDNetworkResponse response) {
						try {
							// Uses the charset named in Content-Type, or UTF-8 when none is given.
							String jsonString = new String(response.data, HttpHeaderParser
									.parseCharset(response.headers,
											"UTF-8"));
							JSONObject jsonObject = new JSONObject(jsonString);

							String userName = jsonObject.optString(LoginConsts.USER_NAME_KEY);
							String userId = jsonObject.optString(LoginConsts.USER_ID_KEY);
							String persistCookie = jsonObject.optString(LoginConsts.PERSIST_COOKIE_KEY);
							// The null default stores a missing image as null rather than "".
							String imageUrl = jsonObject.optString(LoginConsts.USER_BIG_IMAGE_URL_KEY, null);

							String sessionCookie =
									parseSetCookie(response.allHeaders, LoginConsts.SESSION_COOKIE_KEY);
							String loginCookie = parseSetCookie(response.allHeaders, LoginConsts.LOGIN_COOKIE_KEY);
							// All five values must be non-empty; otherwise nothing is stored and
							// UNKNOWN is reported.
							if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(userId) || TextUtils.isEmpty
									(persistCookie) || TextUtils.isEmpty(sessionCookie) || TextUtils.isEmpty(loginCookie)) {
								listener.onError(new LoginException(LoginException.ERROR_CODE.UNKNOWN));
							} else {
								YDUserManager.getInstance(context)
										.update(userName, userId, persistCookie,
												sessionCookie, loginCookie, thirdType, imageUrl);
								listener.onSuccess(jsonString);
							}

						} catch (Exception e) {
							// listener.onSuccess runs inside this try, so an exception thrown by
							// the caller's handler is also reported through onError as UNKNOWN.
							e.printStackTrace();
							listener.onError(new LoginException(LoginException.ERROR_CODE.UNKNOWN));
						}
					}

					@Override
					public void onError(LoginException error) {
						listener.onError(error);
					}
				});
	}

	/**
	 * Sends the persist cookie as a DICT-PC header to CQ_URL, then runs the same checks and
	 * storage as the SSO call, except that the persist cookie stored is the argument.
	 */
	public static void getAccessToken(final Context context, final String thirdType, final String persistCookie,
	                                  final YDLoginManager.NetworkListener<String> listener) {

		Map<String, String> headers = new HashMap<String, String>();
		headers.put(LoginConsts.PERSIST_COOKIE_KEY, persistCookie);
		LoginVolley.doNetworkResponseRequest(LoginConsts.CQ_URL, headers,
				new YDLoginManager.NetworkListener<YDNetworkResponse>() {
					@Override
					public void onSuccess(YDNetworkResponse response) {
						try {
							String jsonString = new String(response.data,
									HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
							JSONObject jsonObject = new JSONObject(jsonString);

							String userName = jsonObject.optString(LoginConsts.USER_NAME_KEY);
							String userId = jsonObject.optString(LoginConsts.USER_ID_KEY);
							String imageUrl = jsonObject.optString(LoginConsts.USER_BIG_IMAGE_URL_KEY, null);

							String sessionCookie =
									parseSetCookie(response.allHeaders, LoginConsts.SESSION_COOKIE_KEY);
							String loginCookie = parseSetCookie(response.allHeaders, LoginConsts.LOGIN_COOKIE_KEY);
							// The persistCookie checked here is the argument, not a response
							// field.
							if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(userId) || TextUtils.isEmpty
									(persistCookie) || TextUtils.isEmpty(sessionCookie) || TextUtils.isEmpty(loginCookie)) {
								listener.onError(new LoginException(LoginException.ERROR_CODE.UNKNOWN));
							} else {
								YDUserManager.getInstance(context)
										.update(userName, userId, persistCookie,
												sessionCookie, loginCookie, thirdType, imageUrl);
								listener.onSuccess(jsonString);
							}

						} catch (Exception e) {
							e.printStackTrace();
							listener.onError(new LoginException(LoginException.ERROR_CODE.UNKNOWN));
						}
					}

					@Override
					public void onError(LoginException error) {
						listener.onError(error);
					}
				});
	}

	/**
	 * Checks whether the persist cookie still logs in. If it does, the stored user is updated; if
	 * it does not, the stored user is cleared.
	 */
	public static void refreshCookie(final Context context, final String persistCookie,
	                                 final YDLoginManager.NetworkListener<String> listener) {

		Map<String, String> headers = new HashMap<String, String>();
		headers.put(LoginConsts.PERSIST_COOKIE_KEY, persistCookie);
		LoginVolley.doNetworkResponseRequest(LoginConsts.CQ_URL, headers,
				new YDLoginManager.NetworkListener<YDNetworkResponse>() {
					@Override
					public void onSuccess(YDNetworkResponse response) {
						try {
							String jsonString = new String(response.data,
									HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
							JSONObject jsonObject = new JSONObject(jsonString);
							// A missing login field reads as false, which clears the stored user
							// and reports UNKNOWN.
							boolean isLogin = jsonObject.optBoolean(LoginConsts.LOGIN_KEY);
							if (!isLogin) {
								YDUserManager.getInstance(context).clear();
								listener.onError(new LoginException(LoginException.ERROR_CODE.UNKNOWN));
								return;
							} else {
								String userName = jsonObject.optString(LoginConsts.USER_NAME_KEY);
								String userId = jsonObject.optString(LoginConsts.USER_ID_KEY);
								String imageUrl =
										jsonObject.optString(LoginConsts.USER_BIG_IMAGE_URL_KEY, null);
								// The type stored here comes from the response's from field,
								// whereas the other calls store the thirdType passed in.
								String from = jsonObject.optString(LoginConsts.LOGIN_FROM_KEY);
								String sessionCookie =
										parseSetCookie(response.allHeaders, LoginConsts.SESSION_COOKIE_KEY);
								String loginCookie = parseSetCookie(response.allHeaders, LoginConsts.LOGIN_COOKIE_KEY);

								// Only the login cookie is required here; an empty name, id or
								// session cookie is still stored.
								if (!TextUtils.isEmpty(loginCookie)){
									YDUserManager.getInstance(context).update(userName,
											userId, persistCookie, sessionCookie, loginCookie, from, imageUrl);
								} else {
									listener.onError(new LoginException(LoginException.ERROR_CODE.UNKNOWN));
									return;
								}
							}
							// Reached only from the logged-in branch after the store has been
							// updated.
							listener.onSuccess(jsonString);
						} catch (Exception e) {
							e.printStackTrace();
							listener.onError(new LoginException(LoginException.ERROR_CODE.UNKNOWN));
						}
					}

					@Override
					public void onError(LoginException error) {
						listener.onError(error);
					}
				});
	}

	/**
	 * Passes the parsed JSON to the caller, who checks that pc and pci are present; a body that is
	 * not JSON becomes UNKNOWN.
	 */
	public static void getPCAndPCI(String loginType, String al,
	                               final YDLoginManager.NetworkListener<JSONObject> listener) {
		String url = String.format(LoginConsts.RP_URL, loginType, al);
		LoginVolley.doStringRequest(url, null,
				new YDLoginManager.NetworkListener<String>() {
					@Override
					public void onSuccess(String response) {
						try {
							listener.onSuccess(new JSONObject(response));
						} catch (JSONException e) {
							listener.onError(new LoginException(LoginException.ERROR_CODE.UNKNOWN));
						}
					}

					@Override
					public void onError(LoginException error) {
						listener.onError(error);
					}
				});
	}

	/**
	 * 根据Cookie Key解析Set-Cookie, 目前只支持一个Cookie
	 *
	 * @param headers   响应Header
	 * @param cookieKey Cookie Key
	 * @return String
	 */
	static public String parseSetCookie(Header[] headers, String cookieKey) {
		// Splits each Set-Cookie value on ';' and returns the text after the first '=' of the
		// whole header, taken from the first part that starts with cookieKey. For example,
		// "DICT_SESS=abc; Path=/" gives the part "DICT_SESS=abc", idxEq 9 and "abc". The match is
		// by prefix, so a longer cookie name that starts with the key also matches; null is
		// returned when nothing matches.
		for (Header header : headers) {
			if ("Set-Cookie".equals(header.getName())) {
				String[] values = header.getValue().split(";");
				for (String value : values) {
					if (value.startsWith(cookieKey)) {
						int idxEq = header.getValue().indexOf("=");
						return value.substring(idxEq + 1);
					}
				}
			}
		}
		return null;
	}

	/**
	 * One BasicHeader per entry, in the map's iteration order; an empty map gives an empty array.
	 */
	public static Header[] convertHeaders(Map<String, String> headers) {
		int size = headers.size();
		Header[] arrHeaders = new Header[size];
		int cur = 0;
		for (Map.Entry<String, String> entry : headers.entrySet()) {
			Header header = new BasicHeader(entry.getKey(), entry.getValue());
			arrHeaders[cur] = header;
			cur++;
		}
		return arrHeaders;
	}
}
