/*
 * Callback that receives a GIF parse status and a frame index.
 */
package com.youdao.cet.view.gif;

/**
 * GIF专用监听器,在GIF解码完成后被调用
 */
public interface GifAction{
	void parseOk(boolean parseStatus, int frameIndex);
}
