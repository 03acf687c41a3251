/*
 * Holds process-wide community state in static fields. init must run before any code reads them:
 * it builds the shared downloader, keeps the context and initialises preferences. It then copies
 * the test-mode flag, user callback, package info, version name and default image URL into the
 * static config holders.
 */
package com.youdao.community;

import android.content.Context;
import android.os.Environment;

import com.youdao.community.common.Configs;
import com.youdao.community.common.HttpConsts;
import com.youdao.community.user.CommunityUser;
import com.youdao.community.user.UserInterface;
import com.youdao.tools.PreferenceUtil;
import com.youdao.ysdk.network.OkHttpDownloader;

public class CommunityManager {
    public static Context applicationContext;
    public static OkHttpDownloader okHttpDownloader;

    public static void init(Context context, boolean isTestMode,
                            UserInterface userInterface, String packageInfo, String versionName, String defaultImageUrl) {
        okHttpDownloader = new OkHttpDownloader(context);
        applicationContext = context;
        PreferenceUtil.init(context);
        Configs.isTestMode = isTestMode;
        CommunityUser.userInterface = userInterface;
        Configs.packageInfo = packageInfo;
        Configs.VERSION_NAME = versionName;
        HttpConsts.DEFAULT_IMAGE_URL = defaultImageUrl;
    }


    /**
     * 外部存储的根目录
     */
    public static String fileDir() {
        // Returns the external storage root path even when no storage is mounted; callers that
        // write there must check the mount state themselves.
        return Environment.getExternalStorageDirectory().toString();
    }

}
