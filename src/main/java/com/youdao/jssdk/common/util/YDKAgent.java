/*
 * Gathers device and network facts for the bridge in a process-wide singleton. The first
 * getInstance call keeps its context and captures the connectivity service, the URL-encoded OS
 * release, the filtered device model, package info and screen size. Later calls return that same
 * object whatever context they pass. Screen and package values are fixed at creation, while
 * network(), isNetworkConnected(), connectedAsWifi() and getScreenOrientation() ask the system on
 * every call.
 */
package com.youdao.jssdk.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.youdao.device.YDDevice;

import java.net.URLEncoder;

/**
 * Mcourse Agent
 */
public class YDKAgent {
	private Context mContext = null;
	private PackageInfo packageInfo;
	private String screen;
	private String mid;
	private String model;
	private int screenWidth;
	private int screenHeight;
	private ConnectivityManager connManager;

	/**
	 * Shared by all callers; created on the first getInstance call and never replaced.
	 */
	private static YDKAgent agent = null;

	private YDKAgent(Context context) {
		this.mContext = context;

		connManager = (ConnectivityManager) this.mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		mid = encode(Build.VERSION.RELEASE);
		model = escapeSource(Build.MODEL);

		initMisc();
	}

	public static YDKAgent getInstance(Context context) {
		// Only the first caller's context is used; contexts passed on later calls are ignored.
		if (null == agent) {
			agent = new YDKAgent(context);
		}

		return agent;
	}

	// IMEI
	public String imei() {
		return YDDevice.getIMEI(mContext);
	}

	public PackageInfo pkgInfo() {
		return packageInfo;
	}

	// 版本
	public String version() {
		// Relies on initMisc having found this app's package; that lookup's failure is swallowed,
		// leaving packageInfo null.
		return packageInfo.versionName;
	}

	// 屏幕
	public String screen() {
		return screen;
	}

	public int screenWidth() {
		return screenWidth;
	}

	public int screenHeight() {
		return screenHeight;
	}

	// os版本
	public String mid() {
		return mid;
	}

	public String model() {
		return model;
	}

	public String UA() {
		return "android";
	}

	// 网络类型
	public String network() {
		// Wi-Fi maps to "wifi"; a mobile network maps to "2g" for GPRS or EDGE, to "unknown" for
		// an unknown subtype, and to "3g" for any other subtype, LTE included; any other type uses
		// the system's type name.
		String netType = "unknown";
		if (null == connManager)
			return "unknown";

		NetworkInfo activeNetInfo = connManager.getActiveNetworkInfo();
		if (activeNetInfo == null) {
			return "unknown";
		}

		int netWorkType = activeNetInfo.getType();
		if (netWorkType == ConnectivityManager.TYPE_WIFI) {
			netType = "wifi";
		} else if (netWorkType == ConnectivityManager.TYPE_MOBILE) {
			int subTypeName = activeNetInfo.getSubtype();
			switch (subTypeName) {
			case TelephonyManager.NETWORK_TYPE_UNKNOWN:
				netType = "unknown";
				break;
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
				netType = "2g";
				break;
			default:
				netType = "3g";
				break;
			}
		} else {
			netType = activeNetInfo.getTypeName();
		}

		return netType;
	}

	public String keyFrom() {
		// For example, versionName "2.1.0" gives "mcourse.2.1.0.android".
		return "mcourse." + version() + ".android";
	}

	private String escapeSource(String src) {

		// Keeps ASCII letters, digits and . _ - /, turns spaces into underscores and drops
		// everything else; for example "Pixel 7 (x)" becomes "Pixel_7_x".
		StringBuilder buf = new StringBuilder();
		char[] chars = src.toCharArray();
		for (char c : chars) {
			if (c >= 'a' && c <= 'z') {
				buf.append(c);
			} else if (c >= 'A' && c <= 'Z') {
				buf.append(c);
			} else if (c >= '0' && c <= '9') {
				buf.append(c);
			} else if (c == '.' || c == '_' || c == '-' || c == '/') {
				buf.append(c);
			} else if (c == ' ') {
				buf.append('_');
			}
		}

		return buf.toString();
	}

	private void initMisc() {
		try {
			packageInfo = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
		}

		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		// Measured once at creation, for example "1080x1920"; a later rotation does not update it.
		screen = dm.widthPixels + "x" + dm.heightPixels;
	}

	private String encode(String value) {

		// Returns "" if encoding fails; a release such as "8.1.0" comes back unchanged because
		// dots need no escaping.
		String encodeStr = "";
		try {
			encodeStr = URLEncoder.encode(value, "utf-8");
		} catch (Exception e) {
		}

		return encodeStr;
	}

	public boolean isNetworkConnected() {
		boolean isConnected = false;
		if (this.mContext != null) {
			NetworkInfo mNetworkInfo = this.connManager.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				// isAvailable rather than isConnected, so a network that can be used but is not
				// yet connected already counts as online.
				isConnected = mNetworkInfo.isAvailable();
			}
		}
		return isConnected;
	}

	public boolean connectedAsWifi() {
		boolean isWifiConnected = false;

		if (mContext != null) {
			NetworkInfo info = connManager.getActiveNetworkInfo();
			// A Wi-Fi network that is still connecting already counts as connected.
			if (info != null
					&& (info.isConnected() || info.getState() == NetworkInfo.State.CONNECTING)
					&& info.getType() == ConnectivityManager.TYPE_WIFI) {
				isWifiConnected = true;
			}
		}
		return isWifiConnected;
	}

	public String getScreenOrientation() {
		String value = null;
		Configuration mConfiguration = this.mContext.getResources()
				.getConfiguration();
		int ori = mConfiguration.orientation; // 获取屏幕方向
		// Any value other than landscape, including undefined, is reported as portrait.
		if (ori == Configuration.ORIENTATION_LANDSCAPE) {
			value = "orientationLandscape";
		} else {
			value = "orientationPortrait";
		}
		return value;
	}
}
