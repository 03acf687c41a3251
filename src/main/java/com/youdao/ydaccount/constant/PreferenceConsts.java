/*
 * Preference keys for the stored account info and the device id.
 */
package com.youdao.ydaccount.constant;

public class PreferenceConsts {

	public static final String ACCOUNT_INFO_KEY = "com.youdao.account_info";
	public static final String DEVICE_ID        = "device_id";
}
