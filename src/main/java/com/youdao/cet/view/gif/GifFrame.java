/*
 * Holds one frame's bitmap and delay; nextFrame chains frames in order.
 */
package com.youdao.cet.view.gif;

import android.graphics.Bitmap;

/**
 * GIF动画的帧,带有单链表结构.
 *
 */
public class GifFrame {
	
	public GifFrame(Bitmap im,int del){
		image = im;
		delay = del;
		nextFrame = null;
	}
	
	public Bitmap image;			// 帧图片
	public int delay;				// 帧延迟
	public GifFrame nextFrame;	// 单链表
}
