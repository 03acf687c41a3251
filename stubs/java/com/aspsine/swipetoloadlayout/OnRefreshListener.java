// Stand-in for aspsine SwipeToLoadLayout (com.aspsine.swipetoloadlayout, not served by any
// registry): told when the user pulls the target down at its top.
package com.aspsine.swipetoloadlayout;

public interface OnRefreshListener {
    void onRefresh();
}
