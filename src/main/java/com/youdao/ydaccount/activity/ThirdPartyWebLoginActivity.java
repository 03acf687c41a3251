/*
 * Runs a third-party login inside a WebView in three asynchronous network steps. onCreate sets up
 * the WebView and asks for a pc/pci pair. The pci is put into the login page URL. When the WebView
 * finishes loading the success URL, the stored pc is sent to the poll endpoint for a persist
 * cookie, which is then exchanged for the account's session. The fields pc, pci and persistCookie
 * carry state between these callbacks, so each step relies on the one before it having stored its
 * value.
 */
package com.youdao.ydaccount.activity;

import android.app.Activity;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.youdao.ydaccount.constant.LoginConsts;
import com.youdao.ydaccount.internet.LoginException;
import com.youdao.ydaccount.internet.LoginLoader;
import com.youdao.ydaccount.internet.LoginVolley;
import com.youdao.ydaccount.login.YDLoginManager;
import com.youdao.ydaccountshare.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdPartyWebLoginActivity extends Activity {

	/**
	 * Intent extra holding the login type; its value fills the tp parameter of the rp, login and
	 * poll URLs.
	 */
	public static final String KEY_THIRD_PARTY_TYPE = "com.youdao.ydaccount.third.party.type.key";

	private WebView webView;
	private String thirdType;
	private String pc;
	private String pci;
	private Activity mActivity;
	private String persistCookie;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		setContentView(R.layout.activity_third_party_web_login);
		// Must be read before getPCAndPCI runs, because that first request formats this value into
		// its URL; a missing extra is formatted as the text "null".
		thirdType = getIntent().getStringExtra(KEY_THIRD_PARTY_TYPE);
		webView = (WebView)findViewById(R.id.third_party_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading each navigation in this same WebView keeps every redirect here, so
				// onPageFinished can see the final success URL.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				super.onReceivedSslError(view, handler, error);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Exact string match, so a success URL that carries a query string or fragment
				// does not start the poll step.
				if (url.equals(LoginConsts.LOGIN_SUCCESS_URL)) {
					getLoginInfoWithPC();
				}
			}
		});
		// Called last so the WebView client is installed before any URL can be loaded.
		getPCAndPCI();
	}

	/**
	 * Fetches the pc/pci pair for this login type with an empty al. A missing key throws
	 * JSONException, and an empty value skips the load; both fall through to deliverError with
	 * UNKNOWN.
	 */
	private void getPCAndPCI() {
		LoginLoader.getPCAndPCI(thirdType, "", new YDLoginManager.NetworkListener<JSONObject>() {

			@Override
			public void onSuccess(JSONObject response) {
				try {
					pc = response.getString(LoginConsts.PC_KEY);
					pci = response.getString(LoginConsts.PCI_KEY);
					if (!TextUtils.isEmpty(pc) && !TextUtils.isEmpty(pci)) {
						// LOGIN_URL takes the login type, then the pci; pc is kept for
						// getLoginInfoWithPC.
						String loginUrl = String.format(LoginConsts.LOGIN_URL, thirdType, pci);
						webView.loadUrl(loginUrl);
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				deliverError(new LoginException(LoginException.ERROR_CODE.UNKNOWN));
			}

			@Override
			public void onError(LoginException error) {
				deliverError(error);
			}
		});
	}

	/**
	 * Runs only after the success page loads, so pc is already set; it is sent as a header named
	 * "pc" to the poll URL for this login type.
	 */
	private void getLoginInfoWithPC() {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put(LoginConsts.PC_KEY, pc);
		String url = String.format(LoginConsts.POLL_URL, thirdType);
		LoginVolley.doStringRequest(url, headers, new YDLoginManager.NetworkListener<String>() {
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject json = new JSONObject(response);
					// The body must hold a non-empty persist cookie under "DICT-PC"; otherwise the
					// activity fails with UNKNOWN.
					persistCookie = json.getString(LoginConsts.PERSIST_COOKIE_KEY);
					if (!TextUtils.isEmpty(persistCookie)) {
						getAccessToken();
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				deliverError(new LoginException(LoginException.ERROR_CODE.UNKNOWN));
			}

			@Override
			public void onError(LoginException error) {
				deliverError(error);
			}
		});

	}

	/**
	 * Hands the persist cookie to LoginLoader.getAccessToken, which stores the user info before
	 * calling back; the raw JSON string is then delivered as the success result.
	 */
	private void getAccessToken() {
		LoginLoader.getAccessToken(mActivity, thirdType, persistCookie, new YDLoginManager.NetworkListener<String>() {
			@Override
			public void onSuccess(String response) {
				YDLoginManager.getInstance(mActivity).deliverSuccess(response);
				finish();
			}

			@Override
			public void onError(LoginException error) {
				deliverError(error);
			}
		});
	}

	/**
	 * Shared failure exit: reports the error to the login manager and closes the activity.
	 */
	private void deliverError(LoginException error) {
		YDLoginManager.getInstance(mActivity)
				.deliverError(error);
		finish();
	}
}
