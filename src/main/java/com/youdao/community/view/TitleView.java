/*
 * Builds a title bar by inflating view_title_comm into this LinearLayout, then offers setters for
 * the title text, a number view and an operation shown either as an icon or as text. Clicks on the
 * back, number and operation views are routed to the single OnTitleClickListener set by the
 * caller. Getters expose some child views for callers that need further changes.
 */
package com.youdao.community.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youdao.community.R;
import com.youdao.cet.annotation.Injector;

public class TitleView extends LinearLayout implements View.OnClickListener{
	private OnTitleClickListener mListener;
	private ImageView backView;
	private TextView titleView;
	private TextView titleNumView;
	private ImageView operaView;
	private TextView operaTextView;
	private TextView menuBtn;
	
	public TitleView(Context context) {
		// Passes null attrs so that both paths go through the two-argument constructor and
		// initView runs once.
		this(context, null);
	}
	
	public TitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public TitleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	/**
	 * The layout is inflated into this view before any lookup, because each findViewById below
	 * needs those ids present; the back, number and both operation views then report to onClick.
	 */
	private void initView(){
		View.inflate(getContext(), R.layout.view_title_comm, this);
		Injector.inject(this, TitleView.this);
		backView = (ImageView) findViewById(R.id.im_back);
		titleView = (TextView) findViewById(R.id.tv_title);
		titleNumView = (TextView) findViewById(R.id.tv_comm_title_num);
		operaView = (ImageView) findViewById(R.id.im_opera);
		operaTextView = (TextView) findViewById(R.id.tv_opera_text);
		// menuBtn gets no listener here; callers reach it through getMenuBtn and wire it
		// themselves.
		menuBtn = (TextView) findViewById(R.id.menu_btn);
		
		backView.setOnClickListener(this);
		titleNumView.setOnClickListener(this);
		operaView.setOnClickListener(this);
		operaTextView.setOnClickListener(this);
	}
	
	public void setTitleListener(OnTitleClickListener listener){
		this.mListener = listener;
	}
	
	public void setTitle(int resId){
		titleView.setText(resId);
	}
	
	public void setTitle(String title){
		titleView.setText(title);
	}
	
	/**
	 * Always makes the number view visible, even when num is empty.
	 */
	public void setTitleNum(int drawable, String num){
		titleNumView.setVisibility(VISIBLE);
		titleNumView.setBackgroundResource(drawable);
		titleNumView.setText(num);
	}
	
	public void setTitleNumVisible(boolean isVisible){
		if(isVisible){
			titleNumView.setVisibility(VISIBLE);
		}else{
			titleNumView.setVisibility(GONE);
		}
	}
	
	/**
	 * Shows the icon but leaves the visibility of the text view unchanged.
	 */
	public void setOpera(int resId){
		operaView.setVisibility(VISIBLE);
		operaView.setImageResource(resId);
	}
	
	/**
	 * Hides the icon before showing the text, so the two operation views do not appear together.
	 */
	public void setOperaTextView(String opera){
		operaView.setVisibility(GONE);
		operaTextView.setVisibility(VISIBLE);
		operaTextView.setText(opera);
	}
	
	public void setOperaTextView(int resId){
		operaView.setVisibility(GONE);
		operaTextView.setVisibility(VISIBLE);
		operaTextView.setText(resId);
	}
	
	public TextView getTitleNumView() {
		return titleNumView;
	}
	public ImageView getOperaView() {
		return operaView;
	}

	public interface OnTitleClickListener{
		public void onBackClick();
		public void onNumClick();
		public void onOperaClick();
	}

	/**
	 * mListener must be set through setTitleListener before any of these views is clicked,
	 * otherwise the call throws NullPointerException; the icon and text forms of the operation
	 * both map to onOperaClick.
	 */
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.im_back){
			mListener.onBackClick();
		}else if(v.getId() == R.id.tv_comm_title_num){
			mListener.onNumClick();
		}else if(v.getId() == R.id.im_opera || v.getId() == R.id.tv_opera_text){
			mListener.onOperaClick();
		}
	}

	public ImageView getBackView() {
		return backView;
	}

	public TextView getMenuBtn() {
		return menuBtn;
	}
}
