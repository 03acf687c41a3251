package com.youdao.community.resourcemanager;

public interface ResourceHandleCallback {
	
	/**
	 * Passed to both callbacks to tell which kind of operation is running. A finish with NOT_RUN
	 * means there was nothing to do (or a run was under way), ERROR that the run failed.
	 */
	public enum State {
		INIT, UPDATE, NOT_RUN, ERROR
	}
	
	/**
	 * 开始操作资源时回调
	 * 
	 * @param state 操作前状态，初始化
	 */
	public void onRMHandlerStart(State state);
	
	/**
	 * 操作结束之后回调
	 * 
	 * @param state 操作状态
	 */
	public void onRMHandlerFinish(State state);
}
