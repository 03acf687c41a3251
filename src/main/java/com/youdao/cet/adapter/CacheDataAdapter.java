/*
 * Fills a list of cache entries, one row per CacheItem, each row showing a check box and a size
 * label. The check box text is a CET4 or CET6 prefix, chosen by comparing the entry's directory
 * with the two cache paths, followed by the entry's title. Views are reused through a ViewHolder
 * stored in each row's tag.
 */
package com.youdao.cet.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.youdao.cet.R;
import com.youdao.cet.common.constant.Consts;
import com.youdao.cet.model.CacheItem;

import java.io.File;
import java.util.List;

/**
 * 缓存数据适配器
 */
public class CacheDataAdapter extends BaseAdapter {

	private Context mContext;
	private List<CacheItem> mCacheItems;

	public CacheDataAdapter(Context context, List<CacheItem> cacheItems) {

		this.mContext = context;
		this.mCacheItems = cacheItems;

	}

	public int getCount() {
		return mCacheItems.size();
	}

	public Object getItem(int position) {
		return mCacheItems.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		// On an empty list or an out-of-range position, the recycled view is returned unchanged,
		// which is null when nothing is recycled.
		if (mCacheItems.size() == 0 || position >= mCacheItems.size()) {
			return convertView;
		}

		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.view_cache_list_item, null);
			viewHolder.mCacheItemTitleCB = (CheckBox) convertView
					.findViewById(R.id.cb_cache_title);
			viewHolder.mCacheItemSizeTV = (TextView) convertView
					.findViewById(R.id.tv_cache_item_size);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// 区分CET4 CET6
		String title = "";
		// The prefix comes from File.equals on the directory, so a path spelled differently from
		// the constant gets no prefix and the title is shown alone.
		if (mCacheItems.get(position).getFileDir()
				.equals(new File(Consts.CET4_FILE_PATH))) {
			title = "四级";
		} else if (mCacheItems.get(position).getFileDir()
				.equals(new File(Consts.CET6_FILE_PATH))) {
			title = "六级";
		}

		viewHolder.mCacheItemTitleCB.setText(title
				+ mCacheItems.get(position).getTitle());
		viewHolder.mCacheItemTitleCB.setChecked(mCacheItems.get(position)
				.isChecked());

		float size = 0.0f;
		// Sizes of 0.0001 or below show as 0; String.format with %s on a float gives text such as
		// "2.5MB" or "0.0MB".
		if (mCacheItems.get(position).getSize() > 0.0001f) {
			size = mCacheItems.get(position).getSize();
		}

		viewHolder.mCacheItemSizeTV.setText(String.format("%sMB", size));

		return convertView;
	}

	private class ViewHolder {
		CheckBox mCacheItemTitleCB;
		TextView mCacheItemSizeTV;
	}

}
