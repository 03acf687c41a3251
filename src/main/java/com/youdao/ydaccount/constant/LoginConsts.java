/*
 * Holds the URL templates, JSON keys, cookie names and per-service scopes used by the login flow.
 * Each URL template is built once, when the class is initialized, from the configured account
 * server and the string form of CommonInfo. Later changes to either are therefore not reflected.
 * Callers fill each %s with String.format in the order in which the placeholders appear.
 */
package com.youdao.ydaccount.constant;

import com.youdao.YDAccountShareConfig;
import com.youdao.ydaccount.internet.CommonInfo;

public class LoginConsts {
	/*
	 * login
	 */
	public static final String ENCRYPT_KEY = "rsa";
	/**
	 * Not final, but the URL constants below copy its value during class initialization, so
	 * assigning it later changes none of them.
	 */
	public static String HTTP_LOGIN_URL_PREFIX = YDAccountShareConfig.getInstance()
			.getAccountServer();
	/**
	 * URS_TOKEN_TYPE and PRODUCT are declared further down, but as constant string literals they
	 * are inlined here and are never null; the single %s takes the pci.
	 */
	public static final String URS_HTTP_LOGIN_URL =
			HTTP_LOGIN_URL_PREFIX + "/login?app=mobile&tp=" + LoginConsts.URS_TOKEN_TYPE +
					"&cf=7&show=true&pci=%s&um=true&product="+LoginConsts.PRODUCT+ CommonInfo.getInstance();
	/**
	 * Three placeholders in order: acc (the login type, in getSSOLoginInfo), access_token and
	 * opid.
	 */
	public static final String SSO_HTTP_LOGIN_URL =
			HTTP_LOGIN_URL_PREFIX + "/login?app=mobile&product="+LoginConsts.PRODUCT+"&tp=tpac&cf=7&f=1&show=true&acc=%s&access_token" +
					"=%s&opid=%s"+ CommonInfo.getInstance();
	/**
	 * Takes tp, then al; getPCAndPCI fills them with the login type and the al argument, which the
	 * web login activity passes as "".
	 */
	public static final String RP_URL =
			HTTP_LOGIN_URL_PREFIX + "/rp?app=mobile&product="+LoginConsts.PRODUCT+"&tp=%s&al=%s"+ CommonInfo.getInstance();
	public static final String LOGIN_URL =
			HTTP_LOGIN_URL_PREFIX + "/login?app=mobile&product="+LoginConsts.PRODUCT+"&tp=%s&cf=7&pci=%s"+ CommonInfo.getInstance();
	/**
	 * Only tp is filled; the pc travels as a request header, not in the URL.
	 */
	public static final String POLL_URL =
			HTTP_LOGIN_URL_PREFIX + "/poll?app=mobile&product="+LoginConsts.PRODUCT+"&tp=%s"+ CommonInfo.getInstance();

	/**
	 * No placeholder: used as is, with the persist cookie sent as a header, by both getAccessToken
	 * and refreshCookie.
	 */
	public static final String CQ_URL =
			HTTP_LOGIN_URL_PREFIX + "/co/cq?app=mobile&cf=3&um=true&product="+LoginConsts.PRODUCT+ CommonInfo.getInstance();


	/*
	 * tokens
	 */
	public static final String SESSION_COOKIE_KEY = "DICT_SESS";
	/**
	 * Cookie names looked up in Set-Cookie response headers by LoginLoader.parseSetCookie.
	 */
	public static final String LOGIN_COOKIE_KEY   = "DICT_LOGIN";
	/**
	 * Used both as the JSON key in login responses and as a request header name.
	 */
	public static final String PERSIST_COOKIE_KEY = "DICT-PC";

	/*
	 * parameters
	 */
	public static final String USER_NAME_KEY      = "username";
	public static final String USER_ID_KEY        = "userid";
	public static final String USER_IMAGE_URL_KEY = "imageurl";
	public static final String USER_BIG_IMAGE_URL_KEY = "imageurl_big";
	public static final String LOGIN_KEY          = "login";
	public static final String LOGIN_FROM_KEY     = "from";
	public static final String LOGIN_TYPE_KEY     = "type";
	/**
	 * Read from server error bodies in LoginVolley.getLoginException and matched by prefix against
	 * error codes.
	 */
	public static final String ERROR_CODE_KEY     = "tpcode";
	/**
	 * Serves as the JSON key in the rp response and as the header name in the poll request.
	 */
	public static final String PC_KEY             = "pc";
	public static final String PCI_KEY            = "pci";

	/*
	 * login type
	 */
	public static final String URS_TOKEN_TYPE     = "urstoken";

	public static final String FROM_DICT_WEIBO    = "tsina";

	/*
	 * weibo
	 */
	public static final String WEIBO_SCOPE        =
			"email," +
					"direct_messages_read," +
					"direct_messages_write," +
					"friendships_groups_read," +
					"friendships_groups_write," +
					"statuses_to_me_read," +
					"follow_app_official_microblog," +
					"invitation_write";
	public static final String WEIBO_REDIRECT_URL = "http://www.cidian.example/callback";

	/**
	 * The two literals join into one URL that the web login activity compares, with equals,
	 * against each finished page.
	 */
	public static final String LOGIN_SUCCESS_URL  = "http://cidian.example/weibo2cidian-success"
			+ ".html";

	/*
	 * qq
	 */
	public static final String QQ_SCOPE = "all";
	public static final String FROM_DICT_QQ            = "qq";
	public static final String TENCENT_ACCESS_TOKEN_KEY = "access_token";
	public static final String TENCENT_OPEN_ID_KEY      = "openid";


	/*
	 * weixin
	 */
	public static final String WX_ERR_CODE_KEY   = "errcode";
	public static final String WX_SCOPE          = "snsapi_userinfo";

	/*
	 * product
	 */
	public static final String PRODUCT = "DICT";

	/**
	 * 网易 注册
	 */
	public static final String URL_REG_163 = "http://reg.163.com/reg/regClient.jsp?from="+ CommonInfo.getInstance().getKeyfrom();

	/**
	 * Like the registration URL above it, this appends the keyfrom read from CommonInfo once, at
	 * class load.
	 */
	public static final String URL_FORGET_163 = "http://reg.163.com/getpasswd/RetakePassword.jsp?from="+ CommonInfo.getInstance().getKeyfrom();

}
