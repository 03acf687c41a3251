/*
 * Activity that adds nothing of its own and inherits all its behavior from BaseWXEntryActivity.
 */
package com.youdao.cet.wxapi;

import com.youdao.ydaccountshare.wxapi.BaseWXEntryActivity;

public class WXEntryActivity extends BaseWXEntryActivity {}
