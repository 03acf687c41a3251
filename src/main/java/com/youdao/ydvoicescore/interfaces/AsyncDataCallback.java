/*
 * Callback for asynchronous work that delivers one or two results, or an error message.
 */
package com.youdao.ydvoicescore.interfaces;

public interface AsyncDataCallback {
	public void execute(Object param);

	public void execute(Object param1, Object param2);

	public void error(String errorString);
}
