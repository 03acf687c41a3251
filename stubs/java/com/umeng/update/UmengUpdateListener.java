/*
 * Stand-in for the Umeng update SDK's com.umeng.update.UmengUpdateListener (not served by any
 * registry): told the result of an update check, status 0 for an update, 1 for none.
 */
package com.umeng.update;

public interface UmengUpdateListener {
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
