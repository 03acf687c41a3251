/*
 * Maps each JS method name to the handler class that serves it. BigbangHandlerCallback.config
 * walks values() and calls getHandler(name) on each entry to find the one to instantiate.
 */
package com.youdao.community.ydk;

import com.youdao.community.ydk.handler.DoCommunityStatistics;
import com.youdao.community.ydk.handler.PostEditorHandler;
import com.youdao.community.ydk.handler.ReplyEditorHandler;
import com.youdao.community.ydk.handler.SetTitleHandler;
import com.youdao.community.ydk.handler.ShowPostDeleteHandler;
import com.youdao.community.ydk.handler.ShowReplyEditorHandler;
import com.youdao.community.ydk.handler.ShowReplyInfoHandler;
import com.youdao.community.ydk.handler.ShowUCHandler;
import com.youdao.jssdk.jsbridge.handler.BaseJsHandler;

public enum BigbangYdkInterface {
	postEditor("postEditor",PostEditorHandler.class),
    replyEditor("replyEditor",ReplyEditorHandler.class),
	postReplyInfo("postReplyInfo", ShowReplyInfoHandler.class),
	showUC("showUC", ShowUCHandler.class),
	 /**
     * 跳转到回复发布页。
     */
	showReplyEditor("showReplyEditor", ShowReplyEditorHandler.class),
    /**
     * 显示删除的窗口
     */
	showPostDelete("showPostDelete", ShowPostDeleteHandler.class),
    /**
     * Web端设置标题
     */
	setTitle("setTitle",SetTitleHandler.class),
    /**
     * 做统计工作
     */
    doCommunityStatistics("doCommunityStatistics", DoCommunityStatistics.class);
	
	private BigbangYdkInterface(String method,Class<? extends BaseJsHandler> handler) {
		this.methodKey = method;
		this.handlerClass = handler;
	}

	public String getMethod() {
		return this.methodKey;
	}

	public Class<? extends BaseJsHandler> getHandler(){
		return this.handlerClass;
	}
	
	/**
	 * Returns the class only when the name equals this entry's key exactly, else null, so a caller
	 * can try every entry in turn and keep the single hit.
	 */
	public Class<? extends BaseJsHandler> getHandler(final String method){
		if(methodKey.equals(method)){
			return this.handlerClass;
		}else{
			return null;
		}
	}
	
	/**
	 * These null initializers run before the constructor body whatever their textual position, so
	 * the constructor's values are the ones kept.
	 */
	private String methodKey = null;
	private Class<? extends BaseJsHandler> handlerClass = null;
}
