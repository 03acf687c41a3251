/*
 * A static facade over YDLogManager: each entry point checks its arguments, fills in the default
 * server key when none is given, and forwards the call to the manager singleton. Page tracking
 * keeps open and just-closed page views in mPagePair, keyed by page name plus server. onPageEnd
 * hands a finished view to the manager, and onPageStart decides whether the stored page logs
 * should first be flushed into event logs. A crash handler installed after init writes out any
 * views still open before passing the crash on. init() must run before the other calls, since the
 * manager needs its config.
 */
package com.youdao.logstats.manager;

import android.content.Context;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;

import com.youdao.logstats.model.PageLog;
import com.youdao.logstats.model.Server;
import com.youdao.logstats.util.DateUtil;
import com.youdao.logstats.util.Logcat;
import com.youdao.yjson.YJson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class YDLogTracker {
    private static final String TAG = YDLogTracker.class.getSimpleName();

    /**
     * 默认日志上传地址标识
     */
    private static final String DEFAULT_SERVER = "com.youdao.logstats.default_server";

    /**
     * 存放前后台暂停的页面和时间间隔
     */
    private static Map<String, PageLog> mPagePair = new HashMap<String, PageLog>();
    /**
     * Key of the last page closed by onPageEnd. onPageStart resets it to "", so it only matches a
     * start that comes straight after that end.
     */
    private static String mPrePageKey;

    /**
     * 增加崩溃处理
     */
    private static Thread.UncaughtExceptionHandler mDefaultUncaughtExceptionHandler;
    // 崩溃时将未写入的页面日志写入DB，再交给默认处理器
    private static Thread.UncaughtExceptionHandler mCrashHandler = new Thread.UncaughtExceptionHandler() {
        // Views without an end time are stamped now and queued through addPageLog; ended views are
        // skipped because onPageEnd already queued them.
        public void uncaughtException(Thread thread, Throwable ex) {
            for (String key : mPagePair.keySet()) {
                if (mPagePair.get(key).getEndTime() != 0) {
                    continue;
                }
                mPagePair.get(key).setEndTime(DateUtil.currentTimeMillis());
                YDLogManager.getInstance().addPageLog(mPagePair.get(key));
            }
            mPagePair.clear();
            if (mDefaultUncaughtExceptionHandler == null) {
                // With no previous handler the process exits with status 2.
                System.exit(2);
            } else {
                mDefaultUncaughtExceptionHandler.uncaughtException(thread, ex);
            }
        }
    };

    /**
     * YDLogTracker初始化方法
     *
     * @param logConfig SDK配置项
     */
    public static void init(LogConfig logConfig) {
        // Resets page state so views from an earlier session are not reused.
        mPrePageKey = "";
        mPagePair.clear();
        // Installs the crash handler on the first idle moment of the calling thread's Looper; the
        // null check skips the install once a previous handler has been saved.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            public boolean queueIdle() {
                // 安装崩溃处理器
                if (mDefaultUncaughtExceptionHandler == null) {
                    mDefaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
                    Thread.setDefaultUncaughtExceptionHandler(mCrashHandler);
                }
                return false;
            }
        });
        // The manager itself is also built lazily, on an idle callback inside YDLogManager.init.
        YDLogManager.init(logConfig);
    }

    /**
     * 上传事件日志接口
     *
     * @param mapLog 业务日志
     */
    public static void doEvent(Map<String, String> mapLog) {
        doEvent(DEFAULT_SERVER, mapLog);
    }

    /**
     * 上传事件日志接口
     *
     * @param jsonObject 业务日志
     */
    public static void doEvent(JSONObject jsonObject) {
        doEvent(DEFAULT_SERVER, jsonObject);
    }

    /**
     * 上传事件日志接口
     *
     * @param mapLog 业务日志
     * @param server 日志上传服务器
     */
    public static synchronized void doEvent(String server, Map<String, String> mapLog) {
        // A null map or empty server is logged and dropped; otherwise the manager adds a "network"
        // entry to the caller's map.
        if (null == mapLog || TextUtils.isEmpty(server)) {
            Logcat.d(TAG, "unexpected null parameter in doEvent");
            return;
        }
        YDLogManager.getInstance().trackEvent(server, mapLog);
    }

    /**
     * 上传事件日志接口
     *
     * @param jsonObject 业务日志
     * @param server 日志上传服务器
     */
    public static synchronized void doEvent(String server, JSONObject jsonObject) {
        // Same checks as the Map overload; the manager adds "network" to the caller's JSONObject.
        if (null == jsonObject || TextUtils.isEmpty(server)) {
            Logcat.d(TAG, "unexpected null parameter in doEvent");
            return;
        }
        YDLogManager.getInstance().trackEvent(server, jsonObject);
    }

    /**
     * 实时事件日志接口
     *
     * @param mapLog 日志
     */
    public static void doEventRealTime(Map<String, String> mapLog) {
        doEventRealTime(DEFAULT_SERVER, mapLog);
    }

    /**
     * 实时事件日志接口，不经过本地DB直接上传
     *
     * @param mapLog 业务日志
     * @param server 日志上传地址标识
     */
    public static synchronized void doEventRealTime(String server, Map<String, String> mapLog) {
        // Same checks; the event is sent without being stored in the DB.
        if (null == mapLog || TextUtils.isEmpty(server)) {
            Logcat.d(TAG, "unexpected null parameter in doEventRealTime");
            return;
        }
        YDLogManager.getInstance().trackEventRealTime(server, mapLog);
    }

    /**
     * 页面埋点接口，记录页面打开、关闭时的时间戳。<br/>
     * 其中，页面切换时间间隔在一个Session时长以内的，将合并为一条<br/>
     *
     * @param context Activity、Fragment、View所在Activity的实例的Context
     */
    public static void onResume(Context context) {
        onResume(context, DEFAULT_SERVER, null);
    }

    /**
     * 页面埋点接口，记录页面打开、关闭时的时间戳。<br/>
     * 其中，页面切换时间间隔在一个Session时长以内的，将合并为一条<br/>
     *
     * @param context     Activity、Fragment、View所在Activity的实例的Context
     * @param extraParams 业务日志
     */
    public static void onResume(Context context, Map<String, String> extraParams) {
        onResume(context, DEFAULT_SERVER, extraParams);
    }

    /**
     * 页面埋点接口，记录页面打开、关闭时的时间戳。<br/>
     * 其中，页面切换时间间隔在一个Session时长以内的，将合并为一条<br/>
     *
     * @param context Activity、Fragment、View所在Activity的实例的Context
     * @param server  日志上传地址标识
     */
    public static void onResume(Context context, String server) {
        onResume(context, server, null);
    }

    /**
     * 页面埋点接口，记录页面打开、关闭时的时间戳。<br/>
     * 其中，页面切换时间间隔在一个Session时长以内的，将合并为一条<br/>
     *
     * @param context     Activity、Fragment、View所在Activity的实例的Context
     * @param server      日志上传地址标识
     * @param extraParams 业务日志
     */
    public static void onResume(Context context, String server, Map<String, String> extraParams) {
        if (null == context || TextUtils.isEmpty(server)) {
            Logcat.d(TAG, "unexpected null parameter in onResume");
            return;
        }
        // The page name is the context's fully qualified class name, so all instances of one class
        // share page state.
        String pageName = context.getClass().getName();
        onPageStart(pageName, server, extraParams);
    }

    /**
     * 页面埋点接口，记录页面打开、关闭时的时间戳。<br/>
     * 其中，页面切换时间间隔在一个Session时长以内的，将合并为一条<br/>
     *
     * @param context Activity、Fragment、View所在Activity的实例的Context
     */
    public static void onPause(Context context) {
        onPause(context, DEFAULT_SERVER, null);
    }

    /**
     * 页面埋点接口，记录页面打开、关闭时的时间戳。<br/>
     * 其中，页面切换时间间隔在一个Session时长以内的，将合并为一条<br/>
     *
     * @param context     Activity、Fragment、View所在Activity的实例的Context
     * @param extraParams 业务日志
     */
    public static void onPause(Context context, Map<String, String> extraParams) {
        onPause(context, DEFAULT_SERVER, extraParams);
    }

    /**
     * 页面埋点接口，记录页面打开、关闭时的时间戳。<br/>
     * 其中，页面切换时间间隔在一个Session时长以内的，将合并为一条<br/>
     *
     * @param context Activity、Fragment、View所在Activity的实例的Context
     * @param server  日志上传地址标识
     */
    public static void onPause(Context context, String server) {
        onPause(context, server, null);
    }

    /**
     * 页面埋点接口，记录页面打开、关闭时的时间戳。<br/>
     * 其中，页面切换时间间隔在一个Session时长以内的，将合并为一条<br/>
     *
     * @param context     Activity、Fragment、View所在Activity的实例的Context
     * @param server      日志上传地址标识
     * @param extraParams 业务日志
     */
    public static void onPause(Context context, String server, Map<String, String> extraParams) {
        if (null == context || TextUtils.isEmpty(server)) {
            Logcat.d(TAG, "unexpected null parameter in onPause");
            return;
        }
        // Uses the same class-name key as onResume, so a pause matches the resume of that class.
        String pageName = context.getClass().getName();
        onPageEnd(pageName, server, extraParams);
    }

    /**
     * 页面埋点接口，记录页面打开、关闭时的时间戳。<br/>
     * 其中，页面切换时间间隔在一个Session时长以内的，将合并为一条<br/>
     *
     * @param pageName 页面名称
     */
    public static void onPageStart(String pageName) {
        onPageStart(pageName, DEFAULT_SERVER, null);
    }

    /**
     * 页面埋点接口，记录页面打开、关闭时的时间戳。<br/>
     * 其中，页面切换时间间隔在一个Session时长以内的，将合并为一条<br/>
     *
     * @param pageName    页面名称
     * @param extraParams 业务日志
     */
    public static void onPageStart(String pageName, Map<String, String> extraParams) {
        onPageStart(pageName, DEFAULT_SERVER, extraParams);
    }

    /**
     * 页面埋点接口，记录页面打开、关闭时的时间戳。<br/>
     * 其中，页面切换时间间隔在一个Session时长以内的，将合并为一条<br/>
     *
     * @param pageName 页面名称
     * @param server   日志上传地址标识
     */
    public static void onPageStart(String pageName, String server) {
        onPageStart(pageName, server, null);
    }

    /**
     * 页面埋点接口，记录页面打开、关闭时的时间戳。<br/>
     * 其中，页面切换时间间隔在一个Session时长以内的，将合并为一条<br/>
     *
     * @param pageName    页面名称
     * @param server      日志上传地址标识
     * @param extraParams 业务日志
     */
    public static synchronized void onPageStart(String pageName, String server, Map<String, String> extraParams) {
        // Empty page name or server: logged and ignored.
        if (TextUtils.isEmpty(pageName) || TextUtils.isEmpty(server)) {
            Logcat.d(TAG, "unexpected null parameter in onPageStart");
            return;
        }

        String key = pageName + server;
        // A start right after this same page ended may continue its session; a start for any other
        // page flushes the stored page logs into event logs through trackPageEvent.
        if (key.equals(mPrePageKey)) {
            // With a 30000 ms session, if A ends at 10000 and restarts at 25000, the gap of 15000
            // leaves the stored logs unflushed so trackPageLog can merge both views; a restart at
            // 50000 (gap 40000) flushes first. Either way the old entry is replaced.
            if (mPagePair.containsKey(key)) {
                if (mPagePair.get(key).getEndTime() != 0
                        && DateUtil.currentTimeMillis() - mPagePair.get(key).getEndTime() > getLogConfig()
                        .getPageSessionContinueMillis()) {
                    YDLogManager.getInstance().trackPageEvent();
                }
                mPagePair.remove(key);
            }
        } else {
            // 将之前的页面日志put到DB表中
            YDLogManager.getInstance().trackPageEvent();
        }

        // 每个页面onStart方法只保存时间戳变量
        PageLog pageLog = new PageLog();
        pageLog.setPageName(pageName);
        pageLog.setStartTime(DateUtil.currentTimeMillis());
        // Stores the configured Server serialized to JSON.
        pageLog.setLogServer(YJson.getString(getLogConfig().getServers().get(server), Server.class));
        pageLog.setExtraParams(extraParams);
        mPagePair.put(key, pageLog);
        // Cleared so that only a start directly after this key's end counts as the same page
        // resuming.
        mPrePageKey = "";
    }

    /**
     * 页面埋点接口，记录页面打开、关闭时的时间戳。<br/>
     * 其中，页面切换时间间隔在一个Session时长以内的，将合并为一条<br/>
     *
     * @param pageName 页面名称
     */
    public static void onPageEnd(String pageName) {
        onPageEnd(pageName, DEFAULT_SERVER, null);
    }

    /**
     * 页面埋点接口，记录页面打开、关闭时的时间戳。<br/>
     * 其中，页面切换时间间隔在一个Session时长以内的，将合并为一条<br/>
     *
     * @param pageName    页面名称
     * @param extraParams 业务日志
     */
    public static void onPageEnd(String pageName, Map<String, String> extraParams) {
        onPageEnd(pageName, DEFAULT_SERVER, extraParams);
    }

    /**
     * 页面埋点接口，记录页面打开、关闭时的时间戳。<br/>
     * 其中，页面切换时间间隔在一个Session时长以内的，将合并为一条<br/>
     *
     * @param pageName 页面名称
     * @param server   日志上传地址标识
     */
    public static void onPageEnd(String pageName, String server) {
        onPageEnd(pageName, server, null);
    }

    /**
     * 页面埋点接口，记录页面打开、关闭时的时间戳。<br/>
     * 其中，页面切换时间间隔在一个Session时长以内的，将合并为一条<br/>
     *
     * @param pageName    页面名称
     * @param server      日志上传地址标识
     * @param extraParams 业务日志
     */
    public static synchronized void onPageEnd(String pageName, String server, Map<String, String> extraParams) {
        if (TextUtils.isEmpty(pageName) || TextUtils.isEmpty(server)) {
            Logcat.d(TAG, "unexpected null parameter in onPageEnd");
            return;
        }
        String key = pageName + server;
        // An end with no matching start does nothing.
        if (mPagePair.containsKey(key)) {
            // A second end for a view already closed drops its entry; that view was queued on the
            // first end.
            if (mPagePair.get(key).getEndTime() != 0) {
                mPagePair.remove(key);
            } else {
                // The first end stamps the time and merges the end-time extras into the start-time
                // ones, with end values winning on equal keys. It then queues the view and records
                // the key. The entry stays in the map so onPageStart can measure the gap.
                mPagePair.get(key).setEndTime(DateUtil.currentTimeMillis());
                if (null != extraParams) {
                    if (null != mPagePair.get(key).getExtraParams()) {
                        mPagePair.get(key).getExtraParams().putAll(extraParams);
                    } else {
                        mPagePair.get(key).setExtraParams(extraParams);
                    }
                }
                YDLogManager.getInstance().addPageLog(mPagePair.get(key));
                mPrePageKey = key;
            }
        }
    }

    /**
     * 手动触发日志上传到服务器
     */
    public static void forceUpload() {
        YDLogManager.getInstance().forceUpload();
    }

    /**
     * 资源释放接口
     * <p/>
     * 所有埋点日志会进行一次强制上传动作
     */
    public static void release() {
        // After release the manager clears its config and singleton, so further calls need init()
        // again.
        YDLogManager.getInstance().release();
    }

    /**
     * 获取SDK配置项
     */
    public static LogConfig getLogConfig() {
        // Returns null after release.
        return YDLogManager.getLogConfig();
    }

    /**
     * 日志上传回调接口
     */
    public interface LogUploadListener {
        /**
         * Called on the main thread at the start of each upload pass, before the batches are sent.
         */
        public void onUpload();
    }

    /**
     * 设置上传回调
     */
    public static void setLogUploadListener(LogUploadListener listener) {
        // The listener is held statically by the manager and cleared on release.
        YDLogManager.setLogUploadListener(listener);
    }
}
