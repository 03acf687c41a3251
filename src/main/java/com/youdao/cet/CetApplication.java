package com.youdao.cet;

import android.app.Application;

import com.youdao.YDAccountShareConfig;
import com.youdao.cet.adapter.community.CommunityAdapter;
import com.youdao.cet.adapter.community.DictPublishAdapter;
import com.youdao.cet.env.Env;
import com.youdao.community.context.CommunityContext;
import com.youdao.dict.resourcemanager.core.ResourceManager;
import com.youdao.logstats.Stats;
import com.youdao.tools.PreferenceUtil;
import com.youdao.ydinternet.VolleyManager;
import com.youdao.ydpublish.context.PublishContext;
import com.youdao.ydvoicescore.manager.VoiceScoreManager;

/**
 * The program's start: sets up the libraries the screens use, in the order they depend on each
 * other.
 */
public class CetApplication extends Application {
    private static final String ACCOUNT_SERVER = "http://account.example";
    private static final String LOG_URL = "http://log.example/log";
    private static final String COMMUNITY_LOG_URL = "http://log.example/community";
    private static final String PRODUCT = "cet";
    /** The version of the community page bundle shipped in the assets (ResourceMarker's). */
    private static final int NATIVE_RESOURCE_VERSION = 25;

    private static CetApplication sInstance;

    public static CetApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        // Agent reads the stored level, so preferences come first.
        PreferenceUtil.init(this);
        // The account library's LoginConsts builds its URLs from the account server and the common
        // query parameters when it first loads: both are set before any login class is used.
        YDAccountShareConfig.getInstance().setAccountServer(ACCOUNT_SERVER);
        VolleyManager.init(this);
        // Reads device and app info and hands the common query parameters to YDLoginManager.
        Env.init(this);
        ResourceManager.getInstance().init(this, PRODUCT, Env.agent().abtest(), Env.agent().version(),
                NATIVE_RESOURCE_VERSION);
        // Fetches a newer page bundle in the background, applied by the home screen's next start.
        ResourceManager.getInstance().checkResourceInBackground();
        // Starts the log tracker with the default and the community log servers.
        Stats.init(this, LOG_URL, COMMUNITY_LOG_URL, null, PRODUCT, "cet_log.db", Env.agent().abtest());
        CommunityContext.getInstance().attach(new CommunityAdapter(), this);
        PublishContext.getInstance().attach(new DictPublishAdapter());
        VoiceScoreManager.init(getPackageName());
    }
}
