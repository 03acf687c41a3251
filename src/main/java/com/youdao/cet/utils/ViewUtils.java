/*
 * View helpers: a shared debounce check for clicks, adding a view above a window's content, and
 * opening a market page or feedback dialog. They also set a bundled font and build a loading
 * dialog.
 */
package com.youdao.cet.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.ComponentName;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youdao.cet.R;
import com.youdao.cet.dialog.AskFeedbackDialog;

public class ViewUtils {
	/**
	 * Shared by every caller of isFastDoubleClick, so a click anywhere in the app throttles clicks
	 * everywhere.
	 */
	private static long lastClickTime = 0;
	private static final int GO_MARKING = 0;
	private static final int GO_FEEDBACK = 1;

	public static boolean isFastDoubleClick(long timeSpan) {
		long time = System.currentTimeMillis();
		if (time - lastClickTime < timeSpan) {
			return true;
		}
		// Only accepted clicks move the mark. With span 500, clicks at 1000, 1300 and 1600 return
		// false, true and false, since 1600 is measured from 1000.
		lastClickTime = time;
		return false;
	}

	/**
	 * 添加View到window栈顶，如若当前显示为Dialog，则需要把一些控件显示在这个Dialog
	 * 前面就需要调用该方法
	 */
	public static void addViewInWindowTop(Activity context, View view) {
		View decorView = context.getWindow().getDecorView();
		// A view added to the root decor view draws above the rest of this window's content; decor
		// views that are not ViewGroups are skipped.
		if (decorView instanceof ViewGroup) {
			((ViewGroup) decorView).addView(view);
		}
	}

	/**
	 * Whether a market app can show this app's page.
	 */
	public static boolean checkMarketMark(Context context) {
		return marketIntent(context) != null;
	}

	private static Intent marketIntent(Context context) {
		PackageManager mPackageManager = context.getApplicationContext().getPackageManager();
		String GOOGLE_PLAY_URL = "market://details?id=" + context.getPackageName();
		Intent localIntent = new Intent(Intent.ACTION_VIEW);
		localIntent.setData(Uri.parse(GOOGLE_PLAY_URL));
		// resolveActivity returns null when no installed app handles market links, and the method
		// then returns null.
		ComponentName mInfo = localIntent.resolveActivity(mPackageManager);
		if (mInfo == null) {
			localIntent = null;
		}
		return localIntent;
	}

	/**
	 * Without a market the dialog's grade choice shows a toast instead.
	 */
	public static void showMarketGradeDialog(Context context, boolean hasMarket) {
		// Even with hasMarket true, the intent may be null if no market app resolves.
		AskFeedbackDialog feedbackDialog = new AskFeedbackDialog(context, R.style.MyDialog, hasMarket ? marketIntent(context) : null);
		feedbackDialog.show();
	}

	//Windows10字体
	public static void setTypeFace(Context mContext ,TextView textView){
		// The font is loaded from assets again on every call.
		Typeface mFace = Typeface.createFromAsset (mContext.getAssets(), "font/segoeui.ttf");
		textView.setTypeface(mFace);
	}
	/**
	 * 得到自定义的loadingDialog
	 */
	public static Dialog createLoadingDialog(Context context, String msg) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.dialog_loading, null);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
		ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
		TextView tipTextView = (TextView) v.findViewById(R.id.text_view_message);

		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
		// The animation starts before the dialog is shown.
		spaceshipImage.startAnimation(hyperspaceJumpAnimation);
		tipTextView.setText(msg);// 设置加载信息
		//获取dialog的样式
		Dialog loadingDialog = new Dialog(context, R.style.DialogLoadingTheme);
		//设置外部是否可以取消
		loadingDialog.setCancelable(true);
		// Only the dialog_view layout becomes the content, stretched to fill the dialog.
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));// 设置布局
		return loadingDialog;
	}
}
