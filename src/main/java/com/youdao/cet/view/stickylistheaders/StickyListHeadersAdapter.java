package com.youdao.cet.view.stickylistheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * Wrap your list adapter to provide headers for your sticky list.
 * 
 */
public interface StickyListHeadersAdapter extends ListAdapter {

	/**
	 * 返回指定位置的头标视图
	 * 
	 * View which works like a normal view by a listview.
	 * 
	 * @param position 要得到其头标的视图的位置
	 * @param convertView  收拾好存储旧view的变量
	 * @param parent 视图树 容器
	 * @return 头部视图
	 */
	View getHeaderView(int position, View convertView, ViewGroup parent);

	/**
	 * 返回头部视图的id，以用来确定两个头部是否相同。
	 *
	 * @param position 项目的位置
	 * @return 头部的标识
	 */
	long getHeaderId(int position);

}
