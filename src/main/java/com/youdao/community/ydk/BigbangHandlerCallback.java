/*
 * Connects the JS SDK's HandlerCallback to the community app. It takes the cookie headers, debug
 * flag, product name, version and IMEI from Configs and CommunityUser. Image downloads go through
 * FetchImage and ajax calls through AjaxRequest, chosen by HTTP type. When config is called, it
 * registers the community JS handlers listed in BigbangYdkInterface. The editor and display hooks
 * have empty bodies here, and the handlers reach them by casting mCallback to this class.
 */
package com.youdao.community.ydk;

import com.youdao.community.common.Configs;
import com.youdao.community.user.CommunityUser;
import com.youdao.community.ydk.ajax.AjaxRequest;
import com.youdao.jssdk.HandlerCallback;
import com.youdao.jssdk.common.util.Logcat;
import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.jsbridge.handler.BaseJsHandler;
import com.youdao.jssdk.model.AjaxInfo;
import com.youdao.jssdk.model.BaseInfo;
import com.youdao.jssdk.model.UserInfo;
import com.youdao.logstats.Stats;
import com.youdao.ysdk.network.FetchImage;

import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class BigbangHandlerCallback extends HandlerCallback {

	private FetchImage fetchImage;
	private AjaxRequest ajaxRequest;

	public BigbangHandlerCallback(FetchImage fetchImage, AjaxRequest ajaxRequest) {
		this.fetchImage = fetchImage;
		this.ajaxRequest = ajaxRequest;
	}

	/**
	 * UI hooks called by the handler classes. Their bodies are empty, so a call does nothing
	 * unless a subclass overrides the hook.
	 */
	public void postEditor(Message message,String url,String channel) {};

    public void replyEditor(Message message,String url,String postId,String replyTo) {};

	public void showReplyInfo(int replyCount) {};

	/**用于显示发回复页面*/
	public void showReplyEditor(Message message, boolean silence,String postId,String replyTo) {};
	
	public void showUC(int count) {};
	
	public void showPostDelete(String tid) {};
	
	public void setTitle(String str) {};

	/**做社区统计点*/
	public void doCommunityStatistics(String activity, String action,
			String style, String id, String sound_length,String source) {
		Stats.doCommunityStatistics(activity, action, style, id, sound_length,source);
	}

	@Override
	public Map<String, String> getAjaxHeaders() {
		return CommunityUser.getCookieHeaders();
	}

	@Override
	public boolean isDebugModel() {
		return Configs.isTestMode;
	}

	@Override
	public String getProductName() {
		return Configs.packageInfo;
	}

	@Override
	public String getVersion() {
		return Configs.VERSION_NAME;
	}

	@Override
	public String getIMEI() {
		return CommunityUser.getImei();
	}

	@Override
	public void downloadImage(final Message message, String url, int carryBack) {
		// The message travels as FetchImage's arg and is cast back in both callbacks, so each
		// reply is tied to the JS call that asked for it.
		fetchImage.fetchImage(url, message, new FetchImage.Callback() {

			@Override
			public void onSuccess(String result, Object arg) {
				onImageQuerySucceed((Message) arg, result);
			}

			@Override
			public void onError(Exception e, Object arg) {
				onImageQueryFailed((Message) arg);
			}
		});
	}

	private void onImageQuerySucceed(Message message, String filePath) {
		getDictYDKManager().responseDownloadImage(message, filePath);
	}

	private void onImageQueryFailed(Message message) {
		// A failed fetch still answers the page, with a null file path in place of one.
		getDictYDKManager().responseDownloadImage(message, null);
	}

	@Override
	public UserInfo getUserInfo() {
		Logcat.d("User info", "User is login = " + CommunityUser.isLogin());
		UserInfo userInfo = new UserInfo();
		userInfo.setLogin(CommunityUser.isLogin());
		// Avatar and nickname are filled only for a logged-in user; otherwise UserInfo carries
		// just the login flag.
		if (CommunityUser.isLogin()) {
			userInfo.setUserAvatar(CommunityUser.getImageUrl());
			userInfo.setUserName(CommunityUser.getNickName());
		}

		return userInfo;
	}

	@Override
	public boolean config(Set<String> methods){
		// Each requested name is tested against every enum entry. getHandler(item) is non-null
		// only for the entry whose key equals the name, and that entry's class is instantiated and
		// added under the name. Unknown names are skipped, and a null or empty set registers
		// nothing. A failed newInstance is logged and the loop continues. super.config always runs
		// afterwards with the same set.
		if(methods != null && methods.size() != 0){
			for(String item : methods){
				for(BigbangYdkInterface enumItem: BigbangYdkInterface.values()){
					if(enumItem.getHandler(item) != null){
						try {
							getDictYDKManager().addJsHandler(item, (BaseJsHandler) enumItem.getHandler().newInstance());
						} catch (Exception e) {
							Logcat.e("BigbangHandlerCallback", "YDKCallback config error", e);
						}
					}
				}
			}
		}
		return super.config(methods);
	}


	@Override
	public JSONObject handleAjaxRequest(AjaxInfo ajaxInfo, Map<String, String> headers) {
		// The type must be exactly "GET" or "POST", case included. Any other value, or null, sends
		// no request and returns a default BaseInfo JSON.
		if ("GET".equals(ajaxInfo.getType())) {
			return ajaxRequest.requestByGet(ajaxInfo, headers);
		} else if ("POST".equals(ajaxInfo.getType())) {
			return ajaxRequest.requestByPost(ajaxInfo, headers);
		}

		return new BaseInfo().toJSONObject();
	}

}
