package com.youdao.sharesdk.listener;

/**
 * Told which platform the user chose in the ShareAlert: 0/1 YiXin friend/timeline, 2/3 WeChat
 * friend/timeline, 4 Weibo, 5 QQ, 6 QZone, 7 the system's share.
 */
public interface OnSharePlatformListener {
    void onSharePlatformClick(int platform);
}
