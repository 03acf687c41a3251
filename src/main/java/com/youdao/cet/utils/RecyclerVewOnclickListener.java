/*
 * Callback for a click on a list item, given the item's position.
 */
package com.youdao.cet.utils;

import android.content.Context;

public interface RecyclerVewOnclickListener {

	void onClick(Context context, int position);

}
