/*
 * Singleton that drives sharing: each public share method shows the ShareAlert platform picker
 * and, once a platform index is chosen, routes the content to that platform's client. QQ (5) and
 * Qzone (6) receive image URLs directly. Every other index first downloads the image in an
 * AsyncTask behind a loading dialog, then dispatches the decoded bitmap through sharePlatformImage
 * or sharePlatformWebPage. The context field is replaced on every getInstance call, so dialogs,
 * toasts and clients use the Activity of the latest caller. App name, default text and website are
 * read only once, from the first caller's resources.
 */
package com.youdao.community.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;

import com.youdao.community.R;
import com.youdao.sharesdk.listener.OnSharePlatformListener;
import com.youdao.sharesdk.platform.other.SystemShareClient;
import com.youdao.sharesdk.platform.qq.QQClient;
import com.youdao.sharesdk.platform.qq.QZoneClient;
import com.youdao.sharesdk.platform.weibo.WeiBoClient;
import com.youdao.sharesdk.platform.weixin.WeiXinClient;
import com.youdao.sharesdk.platform.yixin.YiXinClient;
import com.youdao.sharesdk.view.ShareAlert;
import com.youdao.tools.StringUtils;
import com.youdao.tools.Toaster;

import java.util.ArrayList;

/**
 * ShareSDK管理类，主要是分享操作的单例
 */
public class ShareSDKManager {
	
	/**
	 * Created on the first getInstance call and never reset here, so later calls reuse the same
	 * object.
	 */
	private static ShareSDKManager shareSDKManager = null;
	
	private static final int THUMB_SIZE = 100;//分享缩略图尺寸
	
	private Activity context=null;
	private String appName=null;//应用名字
	private String defaultShareContent=null;//默认分享内容
	private String website=null;//应用网址
	/**
	 * Holds at most one dialog: showRefreshView overwrites it and hideRefreshView dismisses and
	 * clears it, so overlapping downloads share this single slot.
	 */
	private Dialog loadingDialog=null;//加载框
	
	private ShareSDKManager(Activity context){
		this.context=context;
		appName=context.getResources().getString(R.string.app_name);
		defaultShareContent=context.getResources().getString(R.string.comm_share_default_content);
		website=context.getResources().getString(R.string.comm_kouyu_website);
	}
	
	/**
	 * A second Activity calling this gets the same instance, now bound to itself, while the
	 * strings loaded by the constructor still come from the first Activity.
	 */
	public static ShareSDKManager getInstance(Activity context){
		if(shareSDKManager==null){
			shareSDKManager=new ShareSDKManager(context);
		}
		shareSDKManager.setContext(context);
		return shareSDKManager;
	}
	
	private void setContext(Activity context){
		this.context=context;
	}
	
	/**
	 * 分享图片
	 * @param imageUrl
	 */
	public void shareImage(final String imageUrl){
		ShareAlert.getInstance().showAlert(context, new OnSharePlatformListener() {
			@Override
			public void onSharePlatformClick(final int platform) {
				// Index 5 is QQ: the URL itself goes to the QQ client with the app name, default
				// text and website, so nothing is downloaded.
				if(platform==5){//QQ分享特殊处理一下
					StatsUtils.getInstance().statString(context, "ShareQQ");
					QQClient.getInstance(ShareSDKManager.this.context).shareToQQByDefault(appName, defaultShareContent, website,
							imageUrl, appName);
				}else if(platform==6){//Qzone的分享
					// Qzone takes a list of image URLs, here always exactly one.
					ArrayList<String> imageUrls=new ArrayList<String>();
					imageUrls.add(imageUrl);
					QZoneClient.getInstance(ShareSDKManager.this.context).shareToQZone(appName, defaultShareContent, website,
							imageUrls, null);
				}else{
					// All other indexes need a decoded bitmap, so the image is fetched off the
					// main thread between showing and hiding the loading dialog.
					new AsyncTask<Void, Void, Bitmap>(){
						// Captures the Activity at creation, because the context field may point
						// to another Activity by the time the download finishes.
						private final Activity owner=context;
						@Override
						protected void onPreExecute() {
							super.onPreExecute();
							showRefreshView(context);
						}
						@Override
						protected Bitmap doInBackground(Void... params) {
							return PicUtils.getBitmapByUrl(imageUrl);
						}
						@Override
						protected void onPostExecute(Bitmap shareBmp) {
							super.onPostExecute(shareBmp);
							// If that Activity is finishing, the dialog reference is dropped and
							// the bitmap freed without sharing.
							if(owner.isFinishing()){
								loadingDialog=null;
								if(shareBmp!=null){
									shareBmp.recycle();
								}
								return;
							}
							hideRefreshView(context);
							// A failed download yields null; then nothing is shared and only the
							// dialog is hidden.
							if(shareBmp!=null){
								sharePlatformImage(platform, shareBmp);
								// The bitmap is recycled right after the client call returns.
								shareBmp.recycle();
							}
						}
					}.execute();
				}
			}
		});
	}
	
	/**
	 * 网页的分享，传入网页的相应数据，弹出分享选择dialog
	 * @param title
	 * @param shareText
	 * @param imageUrl
	 * @param pageUrl
	 */
	public void shareWebPage(final String title,final String shareText,final String imageUrl,final String pageUrl){
		ShareAlert.getInstance().showAlert(context, new OnSharePlatformListener() {
			@Override
			public void onSharePlatformClick(int platform) {
				shareMessage(platform, title, shareText, imageUrl, pageUrl);
			}
		});
	}

	/**
	 * The same page share; the chosen platform is then also handed to platformListener.
	 */
	public void shareWebPage(final String title,final String shareText,final String imageUrl,final String pageUrl,final OnSharePlatformListener platformListener){
		ShareAlert.getInstance().showAlert(context, new OnSharePlatformListener() {
			@Override
			public void onSharePlatformClick(int platform) {
				shareMessage(platform, title, shareText, imageUrl, pageUrl);
				// Called after shareMessage has started dispatching; for indexes other than 5 and
				// 6 the download is still pending at this point.
				platformListener.onSharePlatformClick(platform);
			}
		});
	}
	
	/**
	 * 网页的分享，弹出分享选择dialog，自定义监听器，特殊处理
	 * @param platformListener
	 */
	public void shareWebPage(OnSharePlatformListener platformListener){
		// The caller's listener receives only the index and does its own dispatch, for example by
		// calling shareMessage.
		ShareAlert.getInstance().showAlert(context, platformListener);
	}
	
	/**
	 * 回调该入口，决定分享给某个ShareSDK平台客户端
	 * @param platform
	 */
	public void shareMessage(final int platform,final String title,final String shareText,final String imageUrl,final String pageUrl){
		// Unlike shareImage, QQ and Qzone here get the page URL as the link and the given title
		// and text.
		if(platform==5){//QQ分享特殊处理一下
			StatsUtils.getInstance().statString(context, "ShareQQ");
			QQClient.getInstance(ShareSDKManager.this.context).shareToQQByDefault(title, shareText, 
					pageUrl, imageUrl, appName);
		}else if(platform==6){//Qzone的分享
			ArrayList<String> imageUrls=new ArrayList<String>();
			// An empty imageUrl leaves the list empty instead of adding a blank entry.
			if(!StringUtils.isEmpty(imageUrl)){
				imageUrls.add(imageUrl);
			}
			QZoneClient.getInstance(ShareSDKManager.this.context).shareToQZone(title, shareText,
					pageUrl, imageUrls, null);
		}else{
			new AsyncTask<Void, Void, Bitmap>(){
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					showRefreshView(context);
				}
				@Override
				protected Bitmap doInBackground(Void... params) {
					return PicUtils.getBitmapByUrl(imageUrl);
				}
				@Override
				protected void onPostExecute(Bitmap shareBitmap) {
					super.onPostExecute(shareBitmap);
					hideRefreshView(context);
					// A failed download falls back to the launcher icon, so sharePlatformWebPage
					// always receives a non-null bitmap, which is recycled after dispatch.
					if(shareBitmap == null){
						shareBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
					}
					sharePlatformWebPage(platform, title, shareText, pageUrl, shareBitmap);
					shareBitmap.recycle();
				}
			}.execute();
		}
	}
	
	/**
	 * 分享图片
	 * @param platform
	 * @param shareBmp
	 */
	private void sharePlatformImage(int platform,Bitmap shareBmp){
		// Indexes 5 and 6 do nothing because shareImage handles them before any bitmap exists;
		// unknown indexes are ignored as well.
		switch (platform) {
		case 0://易信好友
			YiXinClient.getInstance(context).shareImageByBitmap(false, shareBmp);
			break;
		case 1://易信朋友圈
			YiXinClient.getInstance(context).shareImageByBitmap(true, shareBmp);
			break;
		case 2://微信好友
			// Both WeChat cases check installation first; when the app is missing,
			// checkWXInstalled shows a toast and both the share and its stat are skipped.
			if(checkWXInstalled()){
				StatsUtils.getInstance().statString(context, "ShareWechat");
				WeiXinClient.getInstance(context).shareImageByBitmap(false, shareBmp);
			}
			break;
		case 3://微信朋友圈
			if(checkWXInstalled()){
				StatsUtils.getInstance().statString(context, "ShareWechat");
				WeiXinClient.getInstance(context).shareImageByBitmap(true, shareBmp);
			}
			break;
		case 4://新浪微博
			StatsUtils.getInstance().statString(context, "ShareWeibo");
			// Weibo receives the default share text as its caption.
			WeiBoClient.getInstance(context).shareImageByBitmap(defaultShareContent, shareBmp);
			break;
		case 5:
			break;
		case 6:
			break;
		case 7://系统分享
			sharePublic(appName,defaultShareContent,shareBmp);
			break;
		default:
			break;
		}
	}
	/**
	 * 分享网页图文消息
	 * @param platform 平台
	 * @param title 标题
	 * @param shareText 分享文本
	 * @param pageUrl 网页跳转链接
	 */
	private void sharePlatformWebPage(int platform,String title,String shareText,String pageUrl,Bitmap shareBitmap){
		// Every platform gets a 100 by 100 filtered thumbnail, even those that ignore it; Weibo
		// gets both the full bitmap and the thumbnail, while system share gets only the full one.
		Bitmap thumbBmp=Bitmap.createScaledBitmap(shareBitmap, THUMB_SIZE, THUMB_SIZE, true);
		switch (platform) {
		case 0://易信好友
			YiXinClient.getInstance(context).shareWebPage(title, shareText, false, pageUrl, thumbBmp);
			break;
		case 1://易信朋友圈
			YiXinClient.getInstance(context).shareWebPage(title, shareText, true, pageUrl, thumbBmp);
			break;
		case 2://微信好友
			if(checkWXInstalled()){
				StatsUtils.getInstance().statString(context, "ShareWechat");
				WeiXinClient.getInstance(context).shareWebPage(title, shareText, false, pageUrl, thumbBmp);
			}
			break;
		case 3://微信朋友圈
			if(checkWXInstalled()){
				StatsUtils.getInstance().statString(context, "ShareWechat");
				WeiXinClient.getInstance(context).shareWebPage(title, shareText, true, pageUrl, thumbBmp);
			}
			break;
		case 4://新浪微博
			StatsUtils.getInstance().statString(context, "ShareWeibo");
			WeiBoClient.getInstance(context).shareWebPage(shareText, shareBitmap, appName,	defaultShareContent, thumbBmp, pageUrl);
			break;
		case 5://QQ在shareMessage中处理
			break;
		case 6://Qzone
			break;
		case 7://系统公共分享
			sharePublic(title,shareText,shareBitmap);
			break;
		}
		// The thumbnail is freed as soon as the switch ends, so it is valid only during the client
		// call; the full bitmap is freed by the caller.
		thumbBmp.recycle();
	}
	
	/**
	 * 系统分享
	 * @param title 标题
	 * @param description 描述
	 * @param shareBitmap 图片
	 */
	private void sharePublic(String title,String description,Bitmap shareBitmap){
		PicUtils.savePngAtTemp(shareBitmap, "share_temp.png");
		SystemShareClient.getInstance().sharePublic(context, title, description, Uri.parse("file://"+FileUtils.toSDCardPath("BBEnglish/temp/share_temp.png")));
	}
	
	/**
	 * 分享模块判断微信是否安装
	 */
	private boolean checkWXInstalled(){
		// Starts as true and turns false only when the WeChat client reports no app, showing a
		// toast as a side effect.
		boolean isInstall=true;
		if(!WeiXinClient.getInstance(context).isWXAppInstalled()){
			isInstall=false;
			Toaster.show(context, R.string.weixin_not_install);
		}
		return isInstall;
	}
	
	/**
	 * 显示"加载中"View
	 * @param context 容器Activity
	 */
	private void showRefreshView(Context context){
		// Each call creates a new dialog and overwrites the field, so hideRefreshView can dismiss
		// only the latest one.
		loadingDialog=ViewUtils.createLoadingDialog(context, context.getString(R.string.waiting_hint));
		loadingDialog.show();
	}
	
	/**
	 * 去除"加载中"View
	 * @param context 容器Activity
	 */
	private void hideRefreshView(Context context){
		// The null check makes repeated calls harmless.
		if(loadingDialog!=null){
			loadingDialog.dismiss();
			loadingDialog=null;
		}
	}
	
	/**
	 * 增加悬浮View
	 * @param context	容器Activity
	 * @param view	悬浮View
	 */
	public void addViewInWindowTop(Context context,View view){
		// The cast requires an Activity; any other Context throws ClassCastException. The view is
		// attached only when the decor view is a ViewGroup and is otherwise dropped.
		View decorView=((Activity) context).getWindow().getDecorView();
		if(decorView instanceof ViewGroup){
			((ViewGroup) decorView).addView(view);
		}
	}
	
}
