/*
 * A Volley NetworkImageView that shows the image set by the placeholder XML attribute as its
 * default and plays a load animation each time a bitmap is set. The constructor turns animation on
 * and loads the default animation. setIsAnimation and setImageAnimation change what setImageBitmap
 * later plays.
 */
package com.youdao.ydimage;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.youdao.library.R;
import com.android.volley.toolbox.NetworkImageView;

public class YDNetworkImageView extends NetworkImageView {

	private boolean isAnimation;
	private Animation animation;

	public YDNetworkImageView(Context context) {
		this(context, null);
	}

	public YDNetworkImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public YDNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		final TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.WebImageView);
		// A view with no placeholder attribute gets 0 here, and 0 is passed on unchanged as the
		// default image resource id.
		final int placeHolderID = a.getResourceId(
				R.styleable.WebImageView_placeholder, 0);
		// The array is read fully before it is recycled, so the resource id above is already
		// copied into a local.
		a.recycle();

		setDefaultImageResId(placeHolderID);
		isAnimation = true;

		animation = AnimationUtils.loadAnimation(context, R.anim.image_load_animation);
	}

   @Override
    public void setImageBitmap(Bitmap bm) {
	 	// The animation starts before the bitmap is handed to the superclass. It is skipped when
	 	// the animation has been set to null or the flag is off.
	 	startAnimation();
        super.setImageBitmap(bm);
    }
	/**
	 * 是否播放动画
	 * @return 是否播放动画
	 */
	public boolean isAnimation() {
		return isAnimation;
	}

	/**
	 * 设置是否播放动画, 默认为播放
	 *
	 * @param isAnimation
	 */
	public void setIsAnimation(boolean isAnimation) {
		this.isAnimation = isAnimation;
	}

	/**
	 * 设置Image载入动画
	 * @param animation {@link Animation}
	 */
	public void setImageAnimation(Animation animation) {
		this.animation = animation;
	}
	
	/**
     * 获取Image载入动画
     * @return {@link Animation}
     */
	public Animation getImageAnimation(){
		return animation;
	}

	private void startAnimation(){
		if (animation != null && isAnimation) {
			startAnimation(animation);
		}
	}
}
