/*
 * Adapts the app to a community library's adapter base. It supplies device and app details and the
 * signed-in user's identity and cookies. It also routes the library's requests for login, sharing,
 * event logging, resource lookup and audio playback to the app's own services. The two info
 * objects are created once per adapter and returned by every getter call. Their methods read the
 * environment agent or the account managers on each call, so the values reflect state at call time
 * rather than when the adapter was built.
 */
package com.youdao.cet.adapter.community;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.webkit.WebView;

import com.youdao.cet.CetApplication;
import com.youdao.ydvoicescore.utils.IJKAudioPlayer;
import com.youdao.cet.common.util.IntentManager;
import com.youdao.community.util.ShareSDKManager;
import com.youdao.cet.env.Env;
import com.youdao.community.context.CommonInfo;
import com.youdao.community.context.UserInfo;
import com.youdao.community.ydk.CommunityYDKManager;
import com.youdao.dict.resourcemanager.core.ResourceManager;
import com.youdao.jssdk.jsbridge.entity.Message;
import com.youdao.jssdk.model.ImageInfo;
import com.youdao.jssdk.model.ShareInfo;
import com.youdao.logstats.manager.YDLogTracker;
import com.youdao.ydaccount.login.YDLoginManager;
import com.youdao.ydaccount.login.YDUserManager;

import org.json.JSONObject;

public class CommunityAdapter extends com.youdao.community.context.CommunityAdapter {

  /**
   * Device and app descriptors: the product, vendor and A/B test values are fixed strings, and the
   * rest come from the environment agent on each call.
   */
  private CommonInfo mCommonInfo = new CommonInfo() {
    @Override public String getIMEI() {
      return Env.agent().imei();
    }

    @Override public String getProductName() {
      return "cet";
    }

    @Override public String getVendor() {
      return "wechat";
    }

    @Override public String getScreen() {
      return Env.agent().screen();
    }

    @Override public String getAbtest() {
      return "1";
    }

    @Override public String getMid() {
      return Env.agent().mid();
    }

    @Override public String getModel() {
      return Env.agent().model();
    }

    @Override public String getKeyfrom() {
      return Env.agent().keyFrom();
    }
  };

  /**
   * Every method looks up the account managers through the application context at call time, so a
   * login or logout elsewhere is seen on the next query without any refresh here.
   */
  private UserInfo mUserInfo = new UserInfo() {
    @Override public boolean isLogin() {
      return YDLoginManager.getInstance(CetApplication.getInstance().getApplicationContext()).isLogin();
    }

    @Override public String getUserImageUrl() {
      return YDUserManager.getInstance(
          CetApplication.getInstance().getApplicationContext()).getImageUrl();
    }

    @Override public String getUserId() {
      return YDUserManager.getInstance(
          CetApplication.getInstance().getApplicationContext()).getUserId();
    }

    @Override public String getNickName() {
      return YDUserManager.getInstance(
          CetApplication.getInstance().getApplicationContext()).getNickname();
    }

    @Override public String getLoginCookie() {
      return YDUserManager.getInstance(CetApplication.getInstance().getApplicationContext()).getLoginCookie();
    }

    @Override public String getSessionCookie() {
      return YDUserManager.getInstance(CetApplication.getInstance().getApplicationContext()).getSessionCookie();
    }
  };

  @Override public CommonInfo getCommonInfo() {
    return mCommonInfo;
  }

  @Override public UserInfo getUserInfo() {
    return mUserInfo;
  }

  /**
   * Only the activity is used, so neither the request code nor the kind reaches the login screen.
   */
  @Override public void login(Activity context, int requestCode, String kind) {
    IntentManager.startLoginActivity(context);
  }

  /**
   * The type string picks the call: the two exact matches send a message with integer argument 2
   * or 3, and any other type falls through to a web-page share. A null type would throw on equals.
   */
  @Override public void share(Activity context, int requestCode, ShareInfo shareInfo) {
    if (shareInfo.getType().equals("wechat")) {
      ShareSDKManager.getInstance(context).shareMessage(
          2,
          shareInfo.getTitle(),
          shareInfo.getDesc(),
          shareInfo.getImgUrl(),
          shareInfo.getLink());
    } else if (shareInfo.getType().equals("wechat_moments")) {
      ShareSDKManager.getInstance(context).shareMessage(
          3,
          shareInfo.getTitle(),
          shareInfo.getDesc(),
          shareInfo.getImgUrl(),
          shareInfo.getLink());
    } else {
      ShareSDKManager.getInstance(context).shareWebPage(
          shareInfo.getTitle(), shareInfo.getDesc(), shareInfo.getImgUrl(), shareInfo.getLink());
    }
  }

  @Override public void onShareResult(Intent data, CommunityYDKManager ydkManager, Message shareResponseMsg,
                                      String shareType, String postId, String nid) {

  }

  @Override public String getResourcePath() {
    return ResourceManager.getInstance().getResourceDir();
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url, String nid) {
    // Returns false for every URL, so this adapter intercepts none of them.
    return false;
  }

  @Override
  public boolean previewImage(Activity context, ImageInfo imageInfo) {
    // Returns false for every image, so no preview is handled here.
    return false;
  }

  @Override
  public void rlog(JSONObject jsonObject) {
    // The event is echoed to the debug log under the "rlog" tag before it is forwarded to the
    // tracker.
    Log.d("rlog",jsonObject.toString());
    YDLogTracker.doEvent(jsonObject);
  }

  @Override
  public String getExtraUA() {
    // Produces a user-agent suffix of the form "<product>/<app version> (jsbridge/1.1)", with the
    // version read from the environment agent at call time.
    return String.format("%1$s/%2$s (jsbridge/1.1)", "youdaodict", Env.agent().version());
  }

  @Override
  public boolean startVoice(Context mContext, String url) {
    // Reports true only if starting playback and setting the notify flag both finish without
    // throwing; any exception is printed and turns the result to false.
    boolean ret = true;
    try {
      IJKAudioPlayer.getInstance().playAudioUrl(url);
      // The flag is set only after playback starts, so a failed start leaves it unchanged.
      IJKAudioPlayer.getInstance().setNotifyCommunity(true);
    } catch (Exception e) {
      e.printStackTrace();
      ret = false;
    }
    return ret;
  }

  @Override
  public boolean stopVoice(Context mContext, String url) {
    // The method reports true even when quitting the player or clearing the flag throws; such
    // exceptions are printed and swallowed.
    try {
      IJKAudioPlayer.getInstance().quit();
      IJKAudioPlayer.getInstance().setNotifyCommunity(false);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return true;
  }
}
