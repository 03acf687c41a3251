/*
 * Keeps a product's resource files on local storage and brings them up to date from a server. On
 * first run, or when ResourceMarker asks for it, bundled asset archives are unpacked into a
 * resources directory. After that, a background check fetches a server list mapping file names to
 * integer versions and compares it with the local json.txt. Newer files are downloaded into a
 * cache directory, and a later initOrUpdateResource call applies them. init must run before every
 * other entry point, and an AtomicBoolean busy flag makes initOrUpdateResource decline work while
 * a task is active. startShell separately downloads every listed file to external storage and zips
 * them into one archive.
 */
package com.youdao.dict.resourcemanager.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.youdao.community.resourcemanager.DownloadListener;
import com.youdao.community.resourcemanager.DownloadRequest;
import com.youdao.community.resourcemanager.DownloadTask;
import com.youdao.community.resourcemanager.ResourceHandleCallback;
import com.youdao.community.resourcemanager.ResourceMarker;
import com.youdao.dict.resourcemanager.core.utils.HttpUtil;
import com.youdao.dict.resourcemanager.core.utils.LogUtils;
import com.youdao.dict.resourcemanager.core.utils.ResourceUtil;
import com.youdao.tools.NetWorkUtils;
import com.youdao.tools.PreferenceUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton created lazily by getInstance; all paths and state are filled in by init, not by the
 * constructor.
 */
public class ResourceManager {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile ResourceManager smInstance;
    /**
     * Replaced on every initOrUpdateResource call; the init and update tasks read it at start and
     * finish, so the most recent caller gets both events.
     */
    private ResourceHandleCallback mResourceHandleCallback;

    /**
     * Only persists the flag. mIsTestMode, the asset folder and the version key are read once in
     * initTestMode during init, so the new mode takes effect after restart. getContext reads
     * mInitState, so init must already have run.
     */
    public void setIsTestMode(boolean isTestMode) {
        if (isTestMode) {
            Toast.makeText(getContext(), "即将开启测试模式，退出app进程重启后生效", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getContext(), "即将关闭测试模式，退出app进程重启后生效", Toast.LENGTH_LONG).show();
        }
        PreferenceUtil.putBoolean(TEST_MODE_KEY, isTestMode);
    }

    /**
     * Reports the mode read at init, which can differ from the value just stored by setIsTestMode.
     */
    public boolean isTestMode() {
        return mIsTestMode;
    }

    private boolean mIsTestMode;

    private ResourceManager() {
    }

    public String getNativeResourceVersion() {
        return mNativeResourceVersion;
    }

    /**
     * Defaults used before init; initTestMode replaces both with the normal or test variants.
     */
    private String mNativeResourceVersion = NATIVE_RESOURCE_VERSION_KEY;
    private String assetsResourceDir = ASSETS_RESOURCE_DIR;

    /**
     * The order matters here. InitState must exist before initTestMode, which toasts through
     * getContext. Test mode must be known before initWorkPlace, which picks the root directory by
     * mode. Directories must exist before the receiver can trigger any work. The application
     * context is stored, so the singleton does not keep the caller's context.
     */
    public void init(Context context, String productName, String abtest, String version, int nativeResourceVersionCode) {
        mInitState = new InitState();
        mInitState.context = context.getApplicationContext();
        mInitState.productName = productName;
        mInitState.abtest = abtest;
        mInitState.version = version;
        mNativeResourceVersionCode = nativeResourceVersionCode;
        initTestMode();
        initWorkPlace();
        createNetworkStateChangeListener();
    }

    /**
     * Test mode switches three things together: a separate preference key for the native version
     * code, a separate assets folder, and debug logging.
     */
    private void initTestMode() {
        mIsTestMode = PreferenceUtil.getBoolean(TEST_MODE_KEY, false);
        if (mIsTestMode) {
            Toast.makeText(getContext(), "注意，resourcemanager处于测试模式！", Toast.LENGTH_LONG).show();
        }
        // Both values must follow the same mode, or the installed assets and the recorded version
        // code would disagree.
        mNativeResourceVersion = mIsTestMode ? NATIVE_TEST_RESOURCE_VERSION_KEY : NATIVE_RESOURCE_VERSION_KEY;
        assetsResourceDir = mIsTestMode ? ASSETS_TEST_RESOURCE_DIR : ASSETS_RESOURCE_DIR;
        LogUtils.DEBUG = mIsTestMode;
    }

    /**
     * Guards the public entry points that start work; getContext and getProductName do not call
     * it.
     */
    private void checkInit() {
        if (mInitState == null) {
            throw new RuntimeException("rs has not been init");
        }
    }

    public Context getContext() {
        return mInitState.context;
    }

    public String getProductName() {
        return mInitState.productName;
    }


    /**
     * Example: in normal mode, with product "p", the result is
     * <filesDir>/ResourceManager/p/resources and <filesDir>/ResourceManager/p/downloadCache. In
     * test mode the same tree sits under external storage. The mkdirs results are not checked.
     */
    private void initWorkPlace() {
        if (mIsTestMode) {
            mRootDir = Environment.getExternalStorageDirectory() + File.separator + "ResourceManager" + File.separator + getProductName();
        } else {
            mRootDir = getContext().getFilesDir() + File.separator + "ResourceManager" + File.separator + getProductName();
        }
        mResourceDir = mRootDir + RESOURCE_DIR;
        mCacheDir = mRootDir + DOWNLOAD_CACHE_DIR;
        // create dir
        File resourceDir = new File(mResourceDir);
        if (!resourceDir.exists()) {
            resourceDir.mkdirs();
        }
        File cacheDir = new File(mCacheDir);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    /**
     * Checks are made in this order. If a task is already running, the result is NOT_RUN. Next a
     * required init, which wins even if an update is also flagged. Then a pending update.
     * Otherwise NOT_RUN. The callback is called directly in the NOT_RUN branches, so it must be
     * non-null.
     */
    public void initOrUpdateResource(ResourceHandleCallback callback) {
        checkInit();
        mResourceHandleCallback = callback;
        if (mIsRunning.get()) {
            mResourceHandleCallback.onRMHandlerFinish(ResourceHandleCallback.State.NOT_RUN);
            return;
        }
        if (needInit()) {
            new InitResourceTask().execute();
        } else if (needUpdate()) {
            new UpdateTask().execute();
        } else {
            mResourceHandleCallback.onRMHandlerFinish(ResourceHandleCallback.State.NOT_RUN);
        }
    }

    /**
     * True exactly when initOrUpdateResource would start the init or update task, ignoring the
     * busy flag.
     */
    public boolean shouldBlockUIForReadyResource() {
        return needInit() || needUpdate();
    }

    /**
     * Init is needed when ResourceMarker flags it, or when the resources directory has never been
     * marked as copied, as on a first install.
     */
    private boolean needInit() {
        return ResourceMarker.isMarkedInit() || ResourceMarker.isNotMarkCopyed(mResourceDir);
    }

    private boolean needUpdate() {
        return ResourceMarker.isMarkedUpdate();
    }


    /**
     * Starts a server check only when no init or update is due, so new downloads never pile onto
     * cached files that have not yet been applied.
     */
    public void checkResourceInBackground() {
        checkInit();
        if (!shouldBlockUIForReadyResource()) {
            mIsWifi = true;
            runCheck();
        }
    }

    public static ResourceManager getInstance() {
        if (smInstance == null) {
            synchronized (ResourceManager.class) {
                if (smInstance == null) {
                    smInstance = new ResourceManager();
                }
            }
        }
        return smInstance;
    }

    /**
     * Rebuilds the resources directory from the bundled assets folder chosen by the mode.
     */
    private class InitResourceTask extends UserTask<Void, Void, Boolean> {

        @Override
        public void onPreExecute() {
            if (mResourceHandleCallback != null) {
                mResourceHandleCallback.onRMHandlerStart(ResourceHandleCallback.State.INIT);
            }
            // Set before the background work, so a second initOrUpdateResource call in the
            // meantime gets NOT_RUN.
            mIsRunning.set(true);
            super.onPreExecute();
        }

        @Override
        public Boolean doInBackground(Void... params) {
            AssetManager assets = getContext().getAssets();
            try {
                File resourceDir = new File(ResourceManager.getInstance().mResourceDir);
                // Emptied first so files that are no longer shipped in assets do not remain.
                ResourceUtil.clearDir(resourceDir);
                String[] fileNames = assets.list(assetsResourceDir);
                for (String fileName : fileNames) {
                    File desFile = new File(ResourceManager.getInstance().mResourceDir, fileName);
                    ResourceUtil.copyAssetsFileToPath(getContext(), assetsResourceDir + File.separator + fileName,
                            desFile.getParent(), fileName);
                    // Every asset entry is unzipped in place and its copied archive deleted, so
                    // only extracted contents stay in the resources directory.
                    ResourceUtil.unzipFiles(desFile, desFile.getParent());
                    desFile.delete();
                }
                // The version code is stored and the directory marked as copied only after all
                // files succeed. An IOException skips both, so needInit stays true and the next
                // call retries the whole copy.
                PreferenceUtil.putInt(mNativeResourceVersion, mNativeResourceVersionCode);
                ResourceMarker.markCopyed(mResourceDir);
            } catch (IOException e) {
                LogUtils.e(e.toString());
                return false;
            }
            return true;
        }

        @Override
        public void onPostExecute(Boolean result) {
            // The flag is released before the callback, so the callback may call
            // initOrUpdateResource again. In test mode a server check follows at once; otherwise
            // checkResourceInBackground must be called.
            mIsRunning.set(false);
            if (mResourceHandleCallback != null) {
                if (result) {
                    mResourceHandleCallback.onRMHandlerFinish(ResourceHandleCallback.State.INIT);
                } else {
                    mResourceHandleCallback.onRMHandlerFinish(ResourceHandleCallback.State.ERROR);
                }
            }
            if (mIsTestMode) {
                runCheck();
            }
            super.onPostExecute(result);
        }
    }

    /**
     * Applies files that runCheck downloaded into the cache directory, then empties the cache.
     */
    private class UpdateTask extends UserTask<Void, Void, Boolean> {
        @Override
        public void onPreExecute() {
            if (mResourceHandleCallback != null) {
                mResourceHandleCallback.onRMHandlerStart(ResourceHandleCallback.State.UPDATE);
            }
            mIsRunning.set(true);
            super.onPreExecute();
        }

        @Override
        public Boolean doInBackground(Void... params) {
            // uncompress
            File downloadDir = new File(mCacheDir);
            if (downloadDir.exists()) {
                // Walks every file under the cache, including the json.txt that runCheck saved
                // there alongside the downloads.
                ArrayList<String> pathes = ResourceUtil.getAllFilesPath(downloadDir);
                for (String downloadFilePath : pathes) {
                    File downloadFile = new File(downloadFilePath);
                    // 解压缩操作
                    if (ResourceUtil.isZipFile(downloadFile)) {// is a zip file
                        // For a zip, the data directory it maps to is removed first, so files from
                        // an older version do not mix with the new extraction.
                        String realDir = ResourceUtil.getDownloadZipDirInData(downloadFile);
                        File dir = new File(realDir);
                        try {
                            if (dir.exists()) {
                                ResourceUtil.deleteDir(dir);
                            }
                            File realFile = ResourceUtil.adjustFileFromCache(downloadFile.getPath());
                            ResourceUtil.unzipFiles(realFile, ResourceUtil.getZipFileDir(realFile));
                            realFile.delete();
                        } catch (IOException e) {
                            LogUtils.e(e.toString());
                            // The first failure returns at once and the cache is not cleared; the
                            // remaining files stay in the cache.
                            return false;
                        }
                    } else {
                        // Files that are not zips are handed to adjustFileFromCache unchanged.
                        ResourceUtil.adjustFileFromCache(downloadFilePath);
                    }
                }
                // Cleared only after every file was handled, so the next check starts from an
                // empty cache.
                ResourceUtil.clearDir(new File(mCacheDir));// delete files in cache dir
                return true;
            } else {
                // Without a cache directory there is nothing to apply, and the caller gets ERROR.
                return false;
            }
        }

        @Override
        public void onPostExecute(Boolean result) {
            if (mIsTestMode && result) {
                Toast.makeText(getContext(), "升级资源文件完成", Toast.LENGTH_LONG).show();
            }
            mIsRunning.set(false);
            // The update marker is cleared on success and on failure alike, so needUpdate is false
            // afterwards either way.
            ResourceMarker.markUpdateResource(false);
            if (mResourceHandleCallback != null) {
                mResourceHandleCallback.onRMHandlerFinish(result ? ResourceHandleCallback.State.UPDATE : ResourceHandleCallback.State.ERROR);
            }
            super.onPostExecute(result);
        }
    }

    /**
     * While true, runCheck does nothing when the device is not on Wi-Fi.
     */
    private boolean mIsWifi = true;

    /**
     * The receiver is registered on the application context; each connectivity change without
     * Wi-Fi stops the downloads of the current runCheck round.
     */
    private void createNetworkStateChangeListener() {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!NetWorkUtils.isConnectWifi(context)) {
                    stopAllTask();
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        getContext().registerReceiver(receiver, filter);
    }

    private String mRootDir;

    public String getRootDir() {
        return mRootDir;
    }

    public String getResourceDir() {
        return mResourceDir;
    }

    public int getNativeResourceVersionCode() {
        return mNativeResourceVersionCode;
    }

    /**
     * The check runs in this order: Wi-Fi and parameter checks, then fetching the server list,
     * dropping names that resolve outside the cache, reading the local json.txt, and computing the
     * files to update. Then the cache is cleared and the server JSON saved into it. onPostExecute
     * starts downloads. The busy flag stays set until the downloads finish or fail.
     */
    private void runCheck() {
        new UserTask<Void, Void, HashMap<String, Integer>>() {
            @Override
            public void onPreExecute() {
                mIsRunning.set(true);
                super.onPreExecute();
            }

            @Override
            public HashMap<String, Integer> doInBackground(Void... params) {
                // Each early null return reaches onPostExecute, which releases the busy flag.
                if (!NetWorkUtils.isConnectWifi(getContext()) && mIsWifi) {
                    return null;
                }
                // check param
                if (mResourceDir == null) {
                    return null;
                }
                if (TextUtils.isEmpty(mInitState.abtest)) {
                    return null;
                }
                String currentAbtest = mInitState.abtest;
                if (mIsTestMode) {
                    // Test mode always queries with abtest "-1", whatever abtest init was given.
                    currentAbtest = "-1";
                }
                // Positional arguments fill the product, version and abtest slots of
                // CHECK_FILE_URL in that order.
                String url = String.format(CHECK_FILE_URL, mInitState.productName, mInitState.version, currentAbtest);

                String jsonStr = null;
                try {
                    jsonStr = HttpUtil.getStringFromHttp(url);
                } catch (IOException e) {
                    LogUtils.e(e.toString());
                }
                // A network failure only logs and leaves jsonStr null, which ends the check.
                if (jsonStr == null) {
                    return null;
                }

                HashMap<String, Integer> fileMap = null;
                try {
                    JSONObject jsObj = new JSONObject(jsonStr);
                    fileMap = jsonObjectToMap(jsObj);
                    // Keeps only names whose resolved path stays inside the cache directory,
                    // because each name later becomes a download path under it.
                    removeNamesOutsideDir(fileMap, new File(mCacheDir));
                } catch (JSONException e) {
                    LogUtils.e(e.toString());
                }

                HashMap<String, Integer> compareFileMap = null;
                try {
                    // The resources json.txt lists the versions currently installed and is the
                    // baseline for comparison.
                    String content = ResourceUtil.readFromFile(new File(mResourceDir + JSON_TXT));
                    JSONObject jsObj = new JSONObject(content);
                    compareFileMap = jsonObjectToMap(jsObj);
                } catch (FileNotFoundException e) {
                    LogUtils.e(e.toString());
                } catch (IOException e) {
                    LogUtils.e(e.toString());
                } catch (JSONException e) {
                    LogUtils.e(e.toString());
                }

                HashMap<String, Integer> updateFileMap;
                // With no readable local list, normal mode stops. Test mode downloads the whole
                // server list.
                if (compareFileMap == null) {
                    if (!mIsTestMode) {
                        return null;
                    }
                    updateFileMap = fileMap;
                } else if (fileMap == null) {
                    updateFileMap = null;
                } else {
                    // Example: server {a.zip:3, b.png:2} against local {a.zip:3, b.png:1} gives
                    // {b.png:2}.
                    updateFileMap = filterFilesToUpdate(fileMap, compareFileMap);
                }
                if (updateFileMap != null && !updateFileMap.isEmpty()) {
                    try {
                        File cacheDir = new File(mCacheDir);

                        // The cache is emptied so it holds only this round's downloads. The server
                        // JSON is saved beside them, so UpdateTask later processes it together
                        // with the files.
                        if (cacheDir.exists()) {
                            ResourceUtil.clearDir(cacheDir);
                        }

                        ResourceUtil.writeToFile(jsonStr, mCacheDir + JSON_TXT);
                    } catch (IOException e) {
                        LogUtils.e(e.toString());
                    }
                }
                return updateFileMap;
            }

            @Override
            public void onPostExecute(HashMap<String, Integer> fileMap) {
                // Nothing to download, so the flag is released here; otherwise the download
                // callbacks release it.
                if (fileMap == null || fileMap.isEmpty()) {
                    mIsRunning.set(false);
                    return;
                }

                excuteDownload(fileMap);
            }

        }.execute();
    }

    /**
     * Tasks of the current download round, kept so stopAllTask can stop them.
     */
    private ArrayList<DownloadTask> mDownloadTasks;
    /**
     * Downloads still pending in the current round; it reaches zero only through onDownloadFinish.
     */
    private AtomicInteger mCount = new AtomicInteger(0);
    /**
     * Source of the per-request tags, reset to 1 at the start of each round.
     */
    private AtomicInteger mTagCount = new AtomicInteger(1);
    /**
     * Shared busy flag for the init, update and check tasks and for the download round.
     */
    private AtomicBoolean mIsRunning = new AtomicBoolean(false);

    /**
     * Starts one download per map entry. Example: entry "img/a.png" with version 7 fetches
     * GET_FILE_URL + "7" into <cacheDir>/img/a.png, creating img first. The counter is set to the
     * map size before any task starts, so the finish callbacks count down from the full total.
     */
    private void excuteDownload(HashMap<String, Integer> fileMap) {
        if (mDownloadTasks == null) {
            mDownloadTasks = new ArrayList<>();
        } else {
            mDownloadTasks.clear();
        }
        // Tags are 1, 2, 3, and so on within each round.
        mTagCount.set(0x1);
        mCount.set(fileMap.size());
        LogUtils.d("DownloadTask#count:" + String.valueOf(mCount.intValue()));
        for (String fileName :
                fileMap.keySet()) {
            int version = fileMap.get(fileName);
            String getFileUrl = GET_FILE_URL + version;

            String path = mCacheDir + "/" + fileName;
            File downloadFile = new File(path);
            File downloadFileDir = downloadFile.getParentFile();
            if (!downloadFileDir.exists()) {
                downloadFileDir.mkdirs();
            }

            DownloadRequest request = new DownloadRequest(
                    getFileUrl,
                    downloadFileDir.getPath(),
                    downloadFile.getName(),
                    new DownloadListener() {
                        @Override
                        public void onDownloadStart(DownloadRequest request) {
                            LogUtils.d("download start:" + request.customFileName);
                        }

                        @Override
                        public void onDownloadProgress(DownloadRequest request, int progress) {
                            LogUtils.d("download:" + request.customFileName + "progress :" + progress);
                        }

                        @Override
                        public void onDownloadFinish(DownloadRequest request) {
                            LogUtils.d("download finish:" + request.customFileName);
                            mCount.decrementAndGet();

                            // Only the last finishing download sets the update marker, so the next
                            // initOrUpdateResource runs UpdateTask on a complete set.
                            if (mCount.intValue() == 0) {
                                LogUtils.d("download finish all");
                                if (mIsTestMode) {
                                    Toast.makeText(getContext(), "下载所有准备升级的资源文件完成", Toast.LENGTH_LONG).show();
                                }
                                ResourceMarker.markUpdateResource(true);
                                mIsRunning.set(false);
                                mDownloadTasks.clear();
                            }
                        }

                        @Override
                        public void onDownloadError(DownloadRequest request, Throwable e) {
                            LogUtils.d("download " + request.customFileName + "#error:" + e.getMessage());
                            // One error stops every task of the round and releases the flag
                            // without setting the update marker. Partial files stay in the cache
                            // until the next check empties it.
                            stopAllTask();
                            mIsRunning.set(false);
                        }
                    });

            DownloadTask task = new DownloadTask(request);

            // The tag is set before the task is handed to DownloadManager.
            request.setTag(String.valueOf(mTagCount.getAndIncrement()));

            mDownloadTasks.add(task);
            DownloadManager.getInstance().excute(task);
        }
    }

    /**
     * Does nothing before the first download round. Stopped tasks are removed, so a later error or
     * network event does not stop them twice.
     */
    private void stopAllTask() {
        if (mDownloadTasks != null) {
            for (DownloadTask task :
                    mDownloadTasks) {
                task.stop();
            }
            mDownloadTasks.clear();
        }
    }

    /**
     * Values are read with getString and parsed, so both "3" and 3 are accepted. A non-numeric
     * value makes Integer.parseInt throw NumberFormatException, which is not a JSONException.
     */
    private HashMap<String, Integer> jsonObjectToMap(JSONObject jsonObject) throws JSONException {
        HashMap<String, Integer> map = new HashMap<>();
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            int value = Integer.parseInt(jsonObject.getString(key));
            map.put(key, value);
        }
        return map;
    }

    /**
     * Example with a base of /x/downloadCache: "img/a.png" resolves to /x/downloadCache/img/a.png
     * and is kept, while "../b" resolves to /x/b and is removed. The trailing separator stops a
     * sibling such as /x/downloadCache2 from matching. If the base cannot be resolved, the whole
     * map is emptied.
     */
    private static void removeNamesOutsideDir(HashMap<String, Integer> fileMap, File baseDir) {
        String basePath;
        try {
            basePath = baseDir.getCanonicalPath() + File.separator;
        } catch (IOException e) {
            LogUtils.e(e.toString());
            fileMap.clear();
            return;
        }
        Iterator<String> names = fileMap.keySet().iterator();
        while (names.hasNext()) {
            String fileName = names.next();
            boolean inside;
            try {
                inside = new File(baseDir.getPath() + "/" + fileName).getCanonicalPath().startsWith(basePath);
            } catch (IOException e) {
                // A name whose path cannot be resolved is treated as outside and dropped.
                inside = false;
            }
            if (!inside) {
                LogUtils.e("invalid resource file name:" + fileName);
                names.remove();
            }
        }
    }

    /**
     * Keeps server entries that are new or carry a strictly higher version; equal or lower
     * versions are skipped, and names present only locally are ignored.
     */
    private HashMap<String, Integer> filterFilesToUpdate(
            HashMap<String, Integer> newlyFileMap,
            HashMap<String, Integer> cacheFileMap
    ) {
        HashMap<String, Integer> filesToBeUpdate = new HashMap<>();
        for (String fileName :
                newlyFileMap.keySet()) {
            Integer newlyFileVersion = newlyFileMap.get(fileName);
            Integer cacheFileVersion = cacheFileMap.get(fileName);
            if (cacheFileVersion == null) {
                filesToBeUpdate.put(fileName, newlyFileVersion);
            } else {
                // Both Integers are unboxed for the comparison; values come from jsonObjectToMap,
                // so neither is null.
                if (cacheFileVersion < newlyFileVersion) {
                    filesToBeUpdate.put(fileName, newlyFileVersion);
                }
            }
        }
        return filesToBeUpdate;
    }


    // 请求获取文件时候的url
    private static String GET_FILE_URL = "https://files.example/files/get?version=";

    // 获取文件列表的url
    private static String CHECK_FILE_URL = "https://files.example/files/list?product=%1$s&version=%2$s&platform=android&abtest=%3$s";

    // 升级下载路径
    private static final File RESOURCE_UPDATE_DIR = new File(Environment.getExternalStorageDirectory(), "dict_resource");

    // 数据的json表
    public static final String JSON_TXT = "/json.txt";

    // 下载缓存文件路径
    public static final String DOWNLOAD_CACHE_DIR = "/downloadCache";

    // 资源存放路径
    public static final String RESOURCE_DIR = "/resources";

    /**
     * Preference keys under which InitResourceTask stores the native version code, one for each
     * mode.
     */
    private static final String NATIVE_RESOURCE_VERSION_KEY = "native_resource_version";

    private static final String NATIVE_TEST_RESOURCE_VERSION_KEY = "test_native_resource_version";

    private static final String TEST_MODE_KEY = "test_mode";

    private static final String TAG = "ResourceManager";

    /**
     * Asset folders copied by InitResourceTask, chosen by the mode.
     */
    private static final String ASSETS_RESOURCE_DIR = "resources";

    private static final String ASSETS_TEST_RESOURCE_DIR = "resources_test";

    /**
     * Base name of the archive that zipResourceFile writes to the external storage root.
     */
    private static final String RESOURCE_UPDATE_NAME = "dict_resource";

    /**
     * Null until init; checkInit treats null as not initialised.
     */
    private InitState mInitState;
    /**
     * Stored by InitResourceTask under the mode's preference key after a successful copy.
     */
    private int mNativeResourceVersionCode;//资源的本地版本code

    private String mResourceDir;
    private String mCacheDir;
    /**
     * Holds the arguments given to init; the server queries read productName, version and abtest
     * from it.
     */
    private static class InitState {
        Context context;
        String productName;
        String abtest;
        String version;
    }

    /**
     * Downloads still pending in a startShell round; reaching zero starts the JSON fetch and zip.
     */
    private AtomicInteger resourceCount = new AtomicInteger(0);
    /**
     * Numbering for the startShell request tags, reset each round.
     */
    private AtomicInteger taskCount = new AtomicInteger(0);

    /**
     * Requires init. runShell only starts another background task, so this outer task returns
     * almost at once.
     */
    public void startShell() {
        checkInit();
        if (mRootDir != null) {
            new UserTask<Void, Void, Void>() {
                @Override
                public Void doInBackground(Void... voids) {
                    runShell();
                    return null;
                }
            }.execute();
        }
    }

    private void runShell() {
        getAllResourceFile();
    }

    /**
     * Runs after every startShell download has finished and saves the server list into the same
     * directory, so the archive carries the list with the files. abtest is "0" outside test mode.
     */
    private void getFileJson() {
        String abtest = "0";// abtest equal 0 unless in test mode
        if (mIsTestMode) {
            abtest = "-1";
        }

        String url = String.format(CHECK_FILE_URL, mInitState.productName, mInitState.version, abtest);

        try {
            String jsonStr = HttpUtil.getStringFromHttp(url);
            ResourceUtil.writeToFile(jsonStr, RESOURCE_UPDATE_DIR + JSON_TXT);
        } catch (IOException e) {
            LogUtils.e(e.toString());
        }
    }

    /**
     * Prepares an empty external directory, then fetches the full server list and downloads every
     * entry without comparing versions. Unlike runCheck, abtest is fixed at "0" outside test mode.
     */
    private void getAllResourceFile() {
        new UserTask<Void, Void, HashMap<String, Integer>>() {
            @Override
            public HashMap<String, Integer> doInBackground(Void... voids) {
                if (!RESOURCE_UPDATE_DIR.exists()) {
                    RESOURCE_UPDATE_DIR.mkdirs();
                } else {
                    ResourceUtil.clearDir(RESOURCE_UPDATE_DIR);
                }

                String abtest = "0";// abtest equal 0 unless in test mode
                if (mIsTestMode) {
                    abtest = "-1";
                }

                String url = String.format(CHECK_FILE_URL, mInitState.productName, mInitState.version, abtest);

                String jsonStr = null;
                try {
                    jsonStr = HttpUtil.getStringFromHttp(url);
                } catch (IOException e) {
                    LogUtils.e(e.toString());
                }

                HashMap<String, Integer> netFileMap = new HashMap<>();
                if (jsonStr == null) {
                    return netFileMap;
                }
                try {
                    JSONObject jsObj = new JSONObject(jsonStr);
                    // On a JSON error the map keeps the entries parsed before the failure.
                    Iterator<String> iterator = jsObj.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        int value = Integer.parseInt(jsObj.getString(key));
                        netFileMap.put(key, value);
                    }
                } catch (JSONException e) {
                    LogUtils.e(e.getMessage());
                }
                // The same path filtering as in runCheck, here against the external directory.
                removeNamesOutsideDir(netFileMap, RESOURCE_UPDATE_DIR);

                return netFileMap;
            }

            @Override
            public void onPostExecute(HashMap<String, Integer> fileMap) {
                // An empty or failed list only shows a toast; nothing is downloaded.
                if (fileMap == null || fileMap.isEmpty()) {
                    Toast.makeText(getContext(), "fileMap error", Toast.LENGTH_LONG).show();
                    return;
                }

                resourceCount.set(fileMap.size());
                taskCount.set(0);
                Toast.makeText(getContext(), "开启下载所有资源文件#count" + resourceCount.get(), Toast.LENGTH_LONG).show();
                LogUtils.d("开启下载所有资源文件#count" + resourceCount.get());

                for (String fileName :
                        fileMap.keySet()) {
                    int version = fileMap.get(fileName);
                    String getFileUrl = GET_FILE_URL + version;

                    String path = RESOURCE_UPDATE_DIR.getPath() + "/" + fileName;
                    File downloadFile = new File(path);
                    File downloadFileDir = downloadFile.getParentFile();
                    if (!downloadFileDir.exists()) {
                        downloadFileDir.mkdirs();
                    }

                    DownloadRequest request = new DownloadRequest(
                            getFileUrl,
                            downloadFileDir.getPath(),
                            downloadFile.getName(),
                            new DownloadListener() {
                                @Override
                                public void onDownloadStart(DownloadRequest request) {
                                    LogUtils.d("download start:" + request.customFileName);
                                }

                                @Override
                                public void onDownloadProgress(DownloadRequest request, int progress) {
                                    LogUtils.d("download:" + request.customFileName + "progress :" + progress);
                                }

                                @Override
                                public void onDownloadFinish(DownloadRequest request) {
                                    // Only the last successful download starts the JSON fetch and
                                    // the zip. Errors never decrement the counter, so one failed
                                    // file means the archive is not built.
                                    if (resourceCount.decrementAndGet() == 0) {
                                        new UserTask() {
                                            @Override
                                            public Object doInBackground(Object[] objects) {
                                                getFileJson();
                                                return null;
                                            }

                                            @Override
                                            public void onPostExecute(Object o) {
                                                super.onPostExecute(o);
                                                Toast.makeText(getContext(), "下载所有资源文件完成", Toast.LENGTH_LONG).show();
                                                zipResourceFile();
                                            }
                                        }.execute();
                                    }
                                    LogUtils.d("download finish:" + request.customFileName);
                                }

                                @Override
                                public void onDownloadError(DownloadRequest request, Throwable e) {
                                    LogUtils.d("download " + request.customFileName + "#error:" + e.getMessage());
                                    Toast.makeText(getContext(), "下载资源文件失败:" + request.customFileName, Toast.LENGTH_LONG).show();
                                }
                            });

                    // The tags "countTag:1", "countTag:2", and so on differ in form from the
                    // numeric tags used by excuteDownload.
                    request.setTag("countTag:" + taskCount.incrementAndGet());

                    DownloadTask task = new DownloadTask(request);

                    // These tasks are not added to mDownloadTasks, so loss of Wi-Fi through
                    // stopAllTask does not stop them.
                    DownloadManager.getInstance().excute(task);
                }
            }
        }.execute();
    }

    /**
     * Deletes any earlier archive, then zips the whole external resource directory into
     * dict_resource.zip at the external storage root. Any exception gives false and a failure
     * toast.
     */
    private void zipResourceFile() {
        Toast.makeText(getContext(), "开启压缩", Toast.LENGTH_SHORT).show();
        new UserTask<Void, Void, Boolean>() {
            @Override
            public Boolean doInBackground(Void... voids) {
                File result = new File(Environment.getExternalStorageDirectory(), RESOURCE_UPDATE_NAME + ".zip");
                if (result.exists()) {
                    result.delete();
                }

                List<File> res = new ArrayList<>();
                res.add(RESOURCE_UPDATE_DIR);

                boolean tag = true;

                try {
                    ResourceUtil.zipFiles(res, result);
                } catch (Exception e) {
                    LogUtils.e(e.toString());
                    tag = false;
                }

                return tag;
            }

            @Override
            public void onPostExecute(Boolean result) {
                if (result) {
                    Toast.makeText(getContext(), "压缩完成,请到sd卡目录查看资源压缩包", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getContext(), "压缩失败", Toast.LENGTH_LONG).show();
                }
                super.onPostExecute(result);
            }
        }.execute();
    }
}
