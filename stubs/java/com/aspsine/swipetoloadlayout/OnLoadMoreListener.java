// Stand-in for aspsine SwipeToLoadLayout (com.aspsine.swipetoloadlayout, not served by any
// registry): told when the user pulls the target up at its bottom.
package com.aspsine.swipetoloadlayout;

public interface OnLoadMoreListener {
    void onLoadMore();
}
