/*
 * Queues analytics logs on a background HandlerThread, stores them in local databases, and uploads
 * them in batches over HTTP. Public entry points post messages to LogHandler, which runs every DB
 * write and upload decision on the log thread. The HTTP requests themselves run one after another
 * on AsyncTask's serial executor. Failed batches go to a separate table and are retried on a
 * ten-minute timer while the network is up. Connectivity broadcasts update the shared network
 * flags that gate uploads, and release() queues a final upload before tearing down the thread, the
 * database and the receiver.
 */
package com.youdao.logstats.manager;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.Process;
import android.text.TextUtils;

import com.youdao.logstats.db.DBBaseManager;
import com.youdao.logstats.db.DBFailedLogManager;
import com.youdao.logstats.db.DBLogManager;
import com.youdao.logstats.db.DBPageLogManager;
import com.youdao.logstats.internet.BaseRequest;
import com.youdao.logstats.internet.Network;
import com.youdao.logstats.model.FailedLog;
import com.youdao.logstats.model.PageLog;
import com.youdao.logstats.model.Server;
import com.youdao.logstats.util.DateUtil;
import com.youdao.logstats.util.Logcat;
import com.youdao.logstats.util.NetworkUtil;
import com.youdao.yjson.YJson;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

/**
 * A singleton; init() must store a config before the first getInstance(), because the constructor
 * reads it.
 */
public class YDLogManager {
    private static final String TAG = YDLogManager.class.getSimpleName();
    private static final String THREAD_NAME = "logThread";
    private static final String BUNDLE_LOG = "log";
    private static final String BUNDLE_SERVER = "server";

    /**
     * All codes except MSG_UPLOAD_LOG_CALLBACK are handled by LogHandler on the log thread; that
     * one is handled by MainThreadHandler on the main thread.
     */
    private static final int MSG_UPLOAD_LOG = 1;
    private static final int MSG_ADD_LOG = 2;
    private static final int MSG_UPLOAD_FAILED_LOG = 3;
    private static final int MSG_UPLOAD_LOG_CALLBACK = 4;
    private static final int MSG_RELEASE = 5;
    private static final int MSG_ADD_PAGE_LOG = 6;
    private static final int MSG_TRACK_PAGE_EVENT = 7;

    /**
     * Only this HTTP status counts as success; any other status, such as 500, sends the batch to
     * the failed-log table.
     */
    private static final int UPLOAD_SUCCESS = 200;

    /**
     * Static so that clear() can drop the singleton, and volatile for the double-checked lock in
     * getInstance.
     */
    private static volatile YDLogManager mYDLogManager = null;
    /**
     * Set by init() and reset to null by clear(); while it is null the constructor throws.
     */
    private static LogConfig mConfig = null;
    private static YDLogTracker.LogUploadListener mListener = null;

    /**
     * Keeps each hasMessages check on MSG_UPLOAD_FAILED_LOG atomic with the post that follows it,
     * across the log thread, the upload tasks and the network receiver.
     */
    private final Object lockObject = new Object();

    private Network mNetwork;
    private DBLogManager mDBLogManager;
    private DBFailedLogManager mDBFailedLogManager;
    private DBPageLogManager mDBPageLogManager;
    private HandlerThread mLogThread;
    private LogHandler mLogHandler;
    /**
     * Counts logs added since the last upload pass started; addLog compares it with
     * getUploadMinNum() and uploadLogs resets it.
     */
    private AtomicInteger mLogCount;
    private Handler mMainThreadHandler;
    /**
     * Written by dealNetwork and read on the log thread; isWiFi keeps its last value while
     * offline.
     */
    private boolean isNetworkAvailable;
    private boolean isWiFi;
    /**
     * Once true, the Map, JSONObject, real-time and page entry points stop accepting logs.
     */
    private boolean isRelease;
    /**
     * Network class from NetworkUtil, which those same entry points add as the "network" field.
     */
    private String mSSID;

    /**
     * Re-reads connectivity on each CONNECTIVITY_ACTION broadcast; registered in the constructor,
     * unregistered in clear().
     */
    private BroadcastReceiver mNetworkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            dealNetwork(context);
        }
    };

    /**
     * 获取YDLogManager实例
     */
    protected synchronized static YDLogManager getInstance() {
        // Builds the manager on first call; after clear() the next call builds a new one, which
        // throws unless init() ran again.
        if (null == mYDLogManager) {
            synchronized (YDLogManager.class) {
                if (null == mYDLogManager) {
                    mYDLogManager = new YDLogManager();
                }
            }
        }
        return mYDLogManager;
    }

    /**
     * 构造器，初始化跟线程相关的操作
     */
    private YDLogManager() {
        // Fails fast when init() never ran or clear() already reset the config.
        if (null == mConfig) {
            throw new IllegalStateException("YDLogTracker.init() must be called.");
        }

        isRelease = false;
        mNetwork = new Network();
        mDBLogManager = new DBLogManager(mConfig.getContext());
        mDBFailedLogManager = new DBFailedLogManager(mConfig.getContext());
        mDBPageLogManager = new DBPageLogManager(mConfig.getContext());
        mLogCount = new AtomicInteger();
        mMainThreadHandler = new MainThreadHandler();

        // mLogHandler must exist before dealNetwork runs, since dealNetwork posts and removes
        // messages on it.
        mLogThread = new HandlerThread(THREAD_NAME, Process.THREAD_PRIORITY_BACKGROUND);
        mLogThread.start();
        mLogHandler = new LogHandler(mLogThread.getLooper());
        // Seeds the network flags before the first broadcast arrives.
        dealNetwork(mConfig.getContext());
        mConfig.getContext().registerReceiver(mNetworkReceiver, new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION));
        // The Looper handles these in order, so page logs left in the page table become event logs
        // before the first upload reads the event table.
        mLogHandler.sendEmptyMessage(MSG_TRACK_PAGE_EVENT);
        mLogHandler.sendEmptyMessage(MSG_UPLOAD_LOG);
    }

    /**
     * YDLogTracker初始化方法
     *
     * @param logConfig SDK配置项
     */
    protected static void init(LogConfig logConfig) {
        mConfig = logConfig;
        // Defers building the manager (databases, thread, receiver) to the first idle moment of
        // the calling thread's Looper, so the caller needs a Looper; returning false makes the
        // idle handler run once.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                // 初始化日志上传线程
                getInstance();
                return false;
            }
        });
    }

    /**
     * 获取SDK配置项
     */
    protected static LogConfig getLogConfig() {
        return mConfig;
    }

    /**
     * 设置上传回调
     */
    protected static void setLogUploadListener(YDLogTracker.LogUploadListener listener) {
        mListener = listener;
    }

    /*
     * 上传事件日志接口
     *
     * @param server 日志上传服务器
     *
     * @param mapLog 业务日志
     */
    protected void trackEvent(String server, Map<String, String> mapLog) {
        if (!isRelease) {
            // Writes the network class into the caller's own map before it is serialized.
            mapLog.put("network", mSSID);
            String mapToJson = YJson.getString(mapLog, Map.class);

            Logcat.d(TAG, mapToJson);
            trackEvent(server, mapToJson);
        }
    }

    /*
     * 上传事件日志接口
     *
     * @param server 日志上传服务器
     *
     * @param jsonObject 业务日志
     */
    protected void trackEvent(String server, JSONObject jsonObject) {
        if (!isRelease) {
            try {
                jsonObject.put("network", mSSID);
                String jsonLog = jsonObject.toString();
                Logcat.d(TAG, jsonLog);
                trackEvent(server, jsonLog);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /*
     * 上传事件日志接口
     *
     * @param server 日志上传服务器
     *
     * @param jsonLog 业务日志
     */
    protected void trackEvent(String server, String jsonLog) {
        // Only carries the raw string to the log thread; the server name is resolved there, in
        // MSG_ADD_LOG.
        Message message = Message.obtain();
        message.what = MSG_ADD_LOG;
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_LOG, jsonLog);
        bundle.putString(BUNDLE_SERVER, server);
        message.setData(bundle);

        mLogHandler.sendMessage(message);
    }

    /**
     * 实时事件日志接口，不经过本地DB直接上传
     *
     * @param server 日志上传服务器
     * @param mapLog 业务日志
     */
    protected void trackEventRealTime(String server, Map<String, String> mapLog) {
        // Skips the DB: the map is wrapped as a one-element JSON array and sent straight to the
        // upload executor with a count of 1, using the Server looked up by name in the config.
        if (!isRelease) {
            mapLog.put("network", mSSID);
            Server s = YDLogManager.getLogConfig().getServers().get(server);
            String json = "[" + YJson.getString(mapLog, Map.class) + "]";
            uploadLogs(s, json, 1);
        }
    }

    /**
     * 页面事件埋点接口
     */
    protected void trackPageEvent() {
        if (!isRelease) {
            mLogHandler.sendEmptyMessage(MSG_TRACK_PAGE_EVENT);
        }
    }

    /**
     * 页面事件日志
     */
    protected void addPageLog(PageLog pageLog) {
        if (!isRelease) {
            // Creates the extras map when absent so that the network entry can be added.
            if (pageLog.getExtraParams() == null) {
                pageLog.setExtraParams(new HashMap<String, String>());
            }
            pageLog.getExtraParams().put("network", mSSID);

            Logcat.d(TAG,
                    "pageName:" + pageLog.getPageName() + "" + "  startTime:" + pageLog.getStartTime()
                            + "  endTime:" + pageLog.getEndTime());
            Message message = Message.obtain();
            message.what = MSG_ADD_PAGE_LOG;
            Bundle bundle = new Bundle();
            // The DB write happens later on the log thread, in MSG_ADD_PAGE_LOG.
            bundle.putParcelable(BUNDLE_LOG, pageLog);
            message.setData(bundle);
            mLogHandler.sendMessage(message);

            // In debug mode the page table is converted at once, and addLog's debug branch then
            // uploads each resulting log immediately.
            if (mConfig.isDebugMode()) {
                mLogHandler.sendEmptyMessage(MSG_TRACK_PAGE_EVENT);
            }
        }
    }

    /**
     * 手动触发日志上传到服务器
     */
    protected void forceUpload() {
        // Bypasses the count and interval rules in addLog; uploadLogs still returns early when
        // offline.
        mLogHandler.sendEmptyMessage(MSG_UPLOAD_LOG);
    }

    /**
     * 资源释放接口
     * <p/>
     * 所有埋点日志会进行一次强制上传动作
     */
    protected void release() {
        // The flag is set first so the checking entry points stop queuing; the final
        // MSG_UPLOAD_LOG is handled before MSG_RELEASE because it is sent first.
        isRelease = true;
        mLogHandler.sendEmptyMessage(MSG_UPLOAD_LOG);
        mLogHandler.sendEmptyMessage(MSG_RELEASE);
    }

    @SuppressLint("HandlerLeak")
	class LogHandler extends Handler {

        public LogHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case MSG_UPLOAD_LOG:
                    uploadLogs();
                    break;
                case MSG_ADD_LOG:
                    String jsonLog = message.getData().getString(BUNDLE_LOG);
                    String serverName = message.getData().getString(BUNDLE_SERVER);
                    // Turns the server name into the Server JSON string that is stored with the
                    // log; uploadLogs parses it back with YJson.getObj.
                    String serverJson = YJson.getString(mConfig.getServers().get(serverName), Server.class);
                    addLog(jsonLog, serverJson);
                    break;
                case MSG_UPLOAD_FAILED_LOG:
                    uploadFailedLogs();
                    break;
                case MSG_RELEASE:
                    // Drops later upload and retry timers, then runs clear() on the same serial
                    // executor as the upload tasks, so uploads already queued there run before the
                    // thread and database close.
                    mLogHandler.removeMessages(MSG_UPLOAD_LOG);
                    mLogHandler.removeMessages(MSG_UPLOAD_FAILED_LOG);
                    LogAsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
                        @Override
                        public void run() {
                            clear();
                        }
                    });
                    break;
                case MSG_ADD_PAGE_LOG:
                    PageLog pageLog = message.getData().getParcelable(BUNDLE_LOG);
                    // A message without a PageLog is ignored.
                    if (pageLog != null)
                        mDBPageLogManager.addPageLog(pageLog);
                    break;
                case MSG_TRACK_PAGE_EVENT:
                    trackPageLog();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Bound to the main Looper so that LogUploadListener.onUpload always runs on the main thread.
     */
    class MainThreadHandler extends Handler {

        public MainThreadHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case MSG_UPLOAD_LOG_CALLBACK:
                    dispatchListener();
                    break;
                default:
                    break;
            }
        }
    }

    private void dispatchListener() {
        if (mListener != null) {
            mListener.onUpload();
        }
    }

    /**
     * 页面日志采集方法，将时间间隔在session时长范围内的，且页面名称相同的页面日志合并为一条
     */
    @SuppressLint("DefaultLocale")
	private void trackPageLog() {
        // 获取包含所有页面日志信息的Map集合
        Map<String, List<PageLog>> pageLogMap = mDBPageLogManager.getPageLogs();
        // Each key's list is walked in its stored order and cut into runs that become one log
        // each.
        Iterator<String> iterator = pageLogMap.keySet().iterator();
        while (iterator.hasNext()) {
            String server = iterator.next();
            List<PageLog> pageLogList = pageLogMap.get(server);
            int size = pageLogList.size();
            // begin jumps to end, the first log not merged, so each log is used in exactly one
            // run.
            for (int begin = 0, end; begin < size; begin = end) {
                PageLog pageLog = pageLogList.get(begin);
                // Duration counts only time on the page, not the gaps between merged views.
                pageLog.setDuration(pageLog.getEndTime() - pageLog.getStartTime());
                // Merges while the page name matches and the gap is under the session length. With
                // a 30000 ms session, A(0–1000) then A(20000–25000) has a gap of 19000, so they
                // merge into A from 0 to 25000 with duration 1000 + 5000 = 6000; a third A
                // starting at 60000 has a gap of 35000 and begins a new run. Each merge moves the
                // end time forward, so the next gap is measured from it.
                for (end = begin + 1; end < size && pageLogList.get(end).getPageName().equals(pageLog.getPageName())
                        && pageLogList.get(end).getStartTime() - pageLog.getEndTime() < mConfig
                        .getPageSessionContinueMillis(); end++) {
                    pageLog.setDuration(pageLog.getDuration() + pageLogList.get(end).getEndTime()
                            - pageLogList.get(end).getStartTime());
                    pageLog.setEndTime(pageLogList.get(end).getEndTime());
                }
                // The merged run keeps the first log's page name and extras.
                String log = String.format("{\"page\":\"%s\",\"onStart\":%d,\"onEnd\":%d,\"duration\":%d}",
                        pageLog.getPageName(), pageLog.getStartTime(), pageLog.getEndTime(), pageLog.getDuration());
                String extra = YJson.getString(pageLog.getExtraParams(), Map.class);
                if (!TextUtils.isEmpty(extra)) {
                    // Splices two JSON objects: dropping the log's closing brace and the extras'
                    // opening brace turns {"page":"A",…,"duration":6000} and {"k":"v"} into
                    // {"page":"A",…,"duration":6000,"k":"v"}.
                    log = log.substring(0, log.length() - 1) + "," + extra.substring(1, extra.length());
                }
                // The map key is passed as the server string, as MSG_ADD_LOG does with its Server
                // JSON.
                addLog(log, server);
            }
        }
    }

    /**
     * 往本地DB添加日志
     *
     * @param log 日志
     */
    private void addLog(String log, String server) {
        // The log is stored first; the branches below only decide when uploadLogs runs.
        mDBLogManager.addLog(log, server);
        // In debug mode every added log triggers an upload and the counter is not touched.
        if (mConfig.isDebugMode()) {
            mLogHandler.sendEmptyMessage(MSG_UPLOAD_LOG);
        } else if (mLogCount.incrementAndGet() >= mConfig.getUploadMinNum() && isNetworkAvailable) {
            mLogHandler.sendEmptyMessage(MSG_UPLOAD_LOG);
        } else if (!mLogHandler.hasMessages(MSG_UPLOAD_LOG) && isNetworkAvailable) {
            if (isWiFi) {
                mLogHandler.sendEmptyMessageDelayed(MSG_UPLOAD_LOG, mConfig.getWIFIUploadIntervalMillis());
            } else {
                mLogHandler.sendEmptyMessageDelayed(MSG_UPLOAD_LOG, mConfig.getGPRSUploadIntervalMillis());
            }
        }
    }

    /**
     * 日志上传
     */
    private void uploadLogs() {
        // Offline, the counter and the DB are left as they are.
        if (!isNetworkAvailable) {
            Logcat.d(TAG, "network is not available");
            return;
        }

        /* reset the counter */
        mLogCount.set(0);

        // The listener is notified on the main thread at the start of each pass, before any batch
        // is read or sent, so onUpload does not mean the upload succeeded.
        mMainThreadHandler.sendEmptyMessage(MSG_UPLOAD_LOG_CALLBACK);

        /* 重置（下一个）延迟上传消息 */
        mLogHandler.removeMessages(MSG_UPLOAD_LOG);

        // Each key is a Server JSON string. All logs for one server go out as one JSON array; logs
        // a, b, c become [a,b,c] with size 3.
        Map<String, List<String>> allLogs = mDBLogManager.getAllLogs();
        Iterator<String> iterator = allLogs.keySet().iterator();

        while (iterator.hasNext()) {
            String server = iterator.next();
            int size = allLogs.get(server).size();
            if (size > 0) {
                StringBuilder sb = new StringBuilder();
                sb.append("[");
                for (int i = 0; i < size; i++) {
                    sb.append((allLogs.get(server).get(i)));
                    if (i != size - 1) {
                        sb.append(",");
                    }
                }
                sb.append("]");
                Server s = YJson.getObj(server, Server.class);

                uploadLogs(s, sb.toString(), size);
            }
        }
    }

    /**
     * Wraps the batch in a FailedLog so that first attempts and retries share LogAsyncTask; the
     * serial executor sends one request at a time.
     */
    protected void uploadLogs(final Server server, final String log, final int size) {
        Logcat.d(TAG, "server: " + server.getUrl() + "  logContent: " + log + "  logSize: " + size);

        FailedLog temp = new FailedLog();
        temp.setLogServer(server);
        temp.setLogContent(log);
        temp.setLogCount(size);
        new LogAsyncTask().executeOnExecutor(LogAsyncTask.SERIAL_EXECUTOR, temp);
    }

    /**
     * 日志重新上传
     */
    private void uploadFailedLogs() {
        List<FailedLog> failedLogList;
        synchronized (lockObject) {
            // Reads at most 5 failed batches per pass.
            failedLogList = mDBFailedLogManager.getFailedLogs(5);

            // An empty result stops the retry timer. Otherwise the next pass is queued 10 minutes
            // (600000 ms) ahead before sending, so passes repeat until getFailedLogs returns none.
            if (failedLogList.size() == 0) {
                mLogHandler.removeMessages(MSG_UPLOAD_FAILED_LOG);
                return;
            } else {
                /* post（下一个）延迟上传消息 */
                mLogHandler.sendEmptyMessageDelayed(MSG_UPLOAD_FAILED_LOG, 10 * 60 * 1000);
            }
        }

        // Each batch gets its own task; a batch that fails again is stored again with its retry
        // count raised.
        for (FailedLog failedLog : failedLogList) {
            new LogAsyncTask().executeOnExecutor(LogAsyncTask.SERIAL_EXECUTOR, failedLog);
        }
    }

    /**
     * Sends one FailedLog's batch; params[0] must be a FailedLog.
     */
    private class LogAsyncTask extends AsyncTask<Object, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Object[] params) {
            final FailedLog failedLog = (FailedLog) params[0];

            BaseRequest request = new BaseRequest() {
                @Override
                public String getURL() {
                    return failedLog.getLogServer().getUrl();
                }

                @Override
                public Map<String, String> getHeaders() {
                    return failedLog.getLogServer().getHeaders();
                }

                @Override
                public Map<String, String> getParams() {
                    // The server's params are copied first, so the fixed method, batchLog and
                    // count fields overwrite any of the same name.
                    Map<String, String> params = new HashMap<String, String>();
                    params.putAll(failedLog.getLogServer().getParams());
                    params.put("method", "batchLog");
                    params.put("batchLog", failedLog.getLogContent());
                    params.put("count", String.valueOf(failedLog.getLogCount()));
                    return params;
                }

                @Override
                public int getTimeoutMs() {
                    return mConfig.getUploadTimeoutMillis();
                }
            };
            try {
                HttpResponse response = mNetwork.performRequest(request);
                if (response.getStatusLine().getStatusCode() == UPLOAD_SUCCESS) {
                    // 上传成功
                    Logcat.d(TAG, "upload success");
                    return true;
                } else {
                    Logcat.d(TAG, "upload failed");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // 上传失败,写入上传失败的日志
            failedLog.setLogRetryTimes(failedLog.getLogRetryTimes() + 1);
            failedLog.setLogRetryDate(DateUtil.currentDate());
            synchronized (lockObject) {
                mDBFailedLogManager.addFailedLog(failedLog);
                if (!mLogHandler.hasMessages(MSG_UPLOAD_FAILED_LOG)) {
                    mLogHandler.sendEmptyMessageDelayed(MSG_UPLOAD_FAILED_LOG, 10 * 60 * 1000);
                }
            }

            return false;
        }
    }

    /**
     * 停止日志线程、关闭数据库、反注册网络状态广播、移除上传回调
     */
    private void clear() {
        // quit() drops messages still queued on the log thread. Nulling the config and the
        // singleton means a later getInstance throws until init() runs again.
        mLogThread.quit();
        DBBaseManager.close();
        if (null != mConfig) {
            mConfig.getContext().unregisterReceiver(mNetworkReceiver);
            mConfig = null;
        }
        mListener = null;
        mYDLogManager = null;
    }

    /**
     * 处理网络状态变更
     *
     * @param context 上下文
     */
    private void dealNetwork(Context context) {
        // Runs from the constructor and from the broadcast receiver.
        isNetworkAvailable = NetworkUtil.isNetworkAvailable(context);
        mSSID = NetworkUtil.getNetworkClass(context);
        if (isNetworkAvailable) { // 网络可用
            synchronized (lockObject) {
                // Going online queues a retry pass 10 minutes ahead if none is pending.
                if (!mLogHandler.hasMessages(MSG_UPLOAD_FAILED_LOG)) {
                    mLogHandler.sendEmptyMessageDelayed(MSG_UPLOAD_FAILED_LOG, 10 * 60 * 1000);
                }
            }
            isWiFi = NetworkUtil.isWiFi(context);
        } else { // 网络不可用
            // Going offline cancels pending uploads and retries; once the network is back, the
            // next addLog schedules uploads again.
            mLogHandler.removeMessages(MSG_UPLOAD_LOG);
            synchronized (lockObject) {
                mLogHandler.removeMessages(MSG_UPLOAD_FAILED_LOG);
            }
        }
    }
}
