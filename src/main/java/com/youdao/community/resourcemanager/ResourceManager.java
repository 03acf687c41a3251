/*
 * Keeps a local folder of resource files current. On first run, or when the bundled resource
 * version rises, it clears the resource folder and unpacks the zips shipped in the app assets.
 * After a session that finished downloading, it moves the cached files into place. Otherwise it
 * fetches a name-to-version list from the server, compares it with json.txt in the resource folder
 * and downloads any newer files into a cache folder. Persistent flags in ResourceMarker link these
 * steps across app starts, and mIsRunning keeps one chain at a time. A separate shell path
 * downloads every listed file to external storage and zips that folder.
 */
package com.youdao.community.resourcemanager;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.youdao.community.CommunityManager;
import com.youdao.community.common.Configs;
import com.youdao.community.resourcemanager.http.ResuorceHttpClient;
import com.youdao.community.user.CommunityUser;
import com.youdao.community.util.FileUtils;
import com.youdao.dict.resourcemanager.core.DownloadManager;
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
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 完成对内部资源的管理：网络更新, 异步更新资源，之后下次启动更新到内存 版本号的管理
 */
public class ResourceManager {

	/**
	 * The constructor overwrites this from Configs.isTestMode. When it is true, the root sits on
	 * external storage and the abtest parameter sent is "-1".
	 */
	public static boolean isTestMode = true;
	/**
	 * Sent as the abtest query parameter by runCheck; a null value makes runCheck skip the update
	 * check.
	 */
	public static String ABTEST = "0";
	/**本地json文件名*/
	final static String JSON_TXT = "/json.txt";//native json file
	/**assets文件夹资源路径*/
	private static final String ASSETS_RESOURCE_DIR = "resources";//the root in assets
	/**资源目录名*/
	final static String RESOURCE_DIR = "/resources";//the resource dir name
	final static String DOWNLOAD_CACHE_DIR = "/downloadCache";//下载缓存目录
	/**
	 * Fixed at construction; the two folders below are derived from it, e.g. root + "/resources"
	 * and root + "/downloadCache".
	 */
	private String mRootDir;//资源管理的根目录
	private String mResourceDir;//资源文件夹
	private String mCacheDir;//下载缓存目录

	private static final String RESOURCE_UPDATE_NAME = "dict_resource";
	/**
	 * Evaluated once when the class loads, so it follows the external storage path of that moment.
	 */
	private static final File RESOURCE_UPDATE_DIR = new File(Environment.getExternalStorageDirectory(), RESOURCE_UPDATE_NAME);
	
	/**
	 * Number of downloads still outstanding; set to the file count in excuteDownload and lowered
	 * on each finish, and zero triggers the update mark.
	 */
	private AtomicInteger mCount = new AtomicInteger(0);//每次解析下载的数量
	/**
	 * Source of the per-request tags, restarted at 1 for each batch.
	 */
	private AtomicInteger mTagCount = new AtomicInteger(1);
	/**
	 * True from initResourceAndStart until the chain ends; while it is set, further
	 * initResourceAndStart calls do nothing.
	 */
	private AtomicBoolean mIsRunning = new AtomicBoolean(false);
	/**
	 * When true, runCheck skips the network check unless the device is on Wi-Fi.
	 */
	private boolean mIsWifi = true;
	/**
	 * Whether a successful init or update task goes on into runCheck.
	 */
	private boolean mIsStartCheck = false;

	private static final String TAG = "ResourceManager";
	private static volatile ResourceManager smInstance = null;
	/**
	 * Compared with the stored preference by ResourceMarker.isMarkedInit, e.g. a stored value of
	 * 24 means 25 > 24, so the assets are unpacked again.
	 */
	final static int NATIVE_RESOURCE_VERSION = 25;
	final static String NATIVE_RESOURCE_VERSION_KEY = "native_resource_version";

	//callback
	private ResourceHandleCallback mResourceHandleCallback;

	/**
	 * Creating both folders here lets later tasks assume they exist.
	 */
	private ResourceManager() {
		isTestMode = Configs.isTestMode;
		if (isTestMode) {
			mRootDir = Environment.getExternalStorageDirectory() + "/ResourceManager";
		} else {
			mRootDir = CommunityManager.fileDir() + "/ResourceManager";
		}

		mResourceDir = mRootDir + RESOURCE_DIR;
		mCacheDir = mRootDir + DOWNLOAD_CACHE_DIR;

		File resourceDir = new File(mResourceDir);
		if (!resourceDir.exists()) {
			resourceDir.mkdirs();
		}

		File mCachedir = new File(mCacheDir);
		if (!mCachedir.exists()) {
			mCachedir.mkdirs();
		}
	}

	/**
	 * Picks one entry point in priority order: re-unpack assets, apply downloaded files, or check
	 * the server. The callback and flags are stored before any task starts, because the tasks read
	 * them later.
	 */
	public void initResourceAndStart(boolean isWifi, boolean start, ResourceHandleCallback resourceHandleCallback) {
		if (!mIsRunning.get()) {
			mIsWifi = isWifi;
			mIsStartCheck = start;
			mResourceHandleCallback = resourceHandleCallback;
			mIsRunning.set(true);
			// Unpacking also runs when the marker file copyed.dat is missing from the resource
			// folder, even if the stored version is current.
			if (ResourceMarker.isMarkedInit() || ResourceMarker.isNotMarkCopyed(mResourceDir)) {
				new InitResourceTask().execute();
			} else if (ResourceMarker.isMarkedUpdate()) {
				new UpdateTask().execute();
			} else {
				runCheck();
			}
		}
	}

	/**
	 * Runs the callback hooks on the main thread and does the copying in the background.
	 */
	private class InitResourceTask extends AsyncTask<Void, Void, Boolean> {
		public void onPreExecute() {
			if (mResourceHandleCallback != null) {
				mResourceHandleCallback.onRMHandlerStart(ResourceHandleCallback.State.INIT);
			}
			super.onPreExecute();
		}

		@Override
		public Boolean doInBackground(Void... params) {
			try {
				// unzip native zip from assets
				ResourceUtil.clearDir(new File(getInstance().mResourceDir));
				String[] fileNames = CommunityManager.applicationContext.getAssets().list(ASSETS_RESOURCE_DIR);
				for (String fileName : fileNames) {
					File desFile = new File(getInstance().mResourceDir, fileName);
					// Each asset is copied next to its target, unzipped into the resource folder
					// and then the copied archive is deleted, so every asset is treated as a zip.
					ResourceUtil.copyAssetsFileToPath(CommunityManager.applicationContext, ASSETS_RESOURCE_DIR + "/" + fileName, desFile.getParent(), fileName);
					ResourceUtil.unzipFiles(desFile, desFile.getParent());
					desFile.delete();
				}
				// record info
				PreferenceUtil.putInt(NATIVE_RESOURCE_VERSION_KEY, NATIVE_RESOURCE_VERSION);
				ResourceMarker.markCopyed(mResourceDir);
			} catch (IOException e) {
				Log.e(TAG, e.toString());
				return false;
			}
			return true;
		}

		@Override
		public void onPostExecute(Boolean result) {
			// On failure, or when no check was asked for, the lock is released here; otherwise
			// runCheck takes over and releases it later. The callback still reports INIT on
			// failure.
			if (result && mIsStartCheck) {
				getInstance().runCheck();
			} else {
				mIsRunning.set(false);
			}

			if (mResourceHandleCallback != null) {
				mResourceHandleCallback.onRMHandlerFinish(ResourceHandleCallback.State.INIT);
			}

			super.onPostExecute(result);
		}
	}

	/**
	 * Applies files that a previous session downloaded into the cache folder.
	 */
	private class UpdateTask extends AsyncTask<Void, Void, Boolean> {
		public void onPreExecute() {
			if (mResourceHandleCallback != null) {
				mResourceHandleCallback.onRMHandlerStart(ResourceHandleCallback.State.UPDATE);
			}
			super.onPreExecute();
		}

		@Override
		public Boolean doInBackground(Void... params) {
			File downloadDir = new File(mCacheDir);
			if (downloadDir != null && downloadDir.exists()) {
				ArrayList<String> pathes = ResourceUtil.getAllFilesPath(downloadDir);
				for (String downloadFilePath : pathes) {
					File downloadFile = new File(downloadFilePath);
					// For a zip, the old target folder is deleted first, the file is moved out of
					// the cache and then unpacked in place. Other files are only moved.
					if (ResourceUtil.isZipFile(downloadFile)) {
						String realDir = ResourceUtil.getDownloadZipDirInData(downloadFile);
						File dir = new File(realDir);
						try {
							if (dir != null && dir.exists()) {
								FileUtils.delDir(realDir);
							}
							File realFile = ResourceUtil.adjustFileFromCache(downloadFile.getPath());
							ResourceUtil.unzipFiles(realFile, ResourceUtil.getZipFileDir(realFile));
						} catch (IOException e) {
							Log.e(TAG, e.toString());
							return false;
						}
					} else {
						ResourceUtil.adjustFileFromCache(downloadFilePath);
					}
				}
				// The cache is emptied only after every file is applied; an IOException returns
				// early and leaves it as it is.
				ResourceUtil.clearDir(new File(mCacheDir));
			} else {
				// A missing cache folder counts as failure.
				return false;
			}
			return true;
		}

		@Override
		public void onPostExecute(Boolean result) {
			if (result && mIsStartCheck) {
				getInstance().runCheck();
			} else {
				mIsRunning.set(false);
			}
			// The update mark is cleared whether or not the apply worked, so a failed apply is not
			// retried on the next start.
			ResourceMarker.markUpdateResource(false);

			if (mResourceHandleCallback != null) {
				mResourceHandleCallback.onRMHandlerFinish(result ? ResourceHandleCallback.State.UPDATE : ResourceHandleCallback.State.ERROR);
			}

			super.onPostExecute(result);
		}
	}

	/**
	 * 获取ResourceManager的单例
	 */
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

	public String getRootDir() {
		return mRootDir;
	}

	public String getResourceDir() {
		return mResourceDir;
	}

	/**
	 * 比较本地json.txt与服务器文件列表中的版本，下载需要更新的文件
	 */
	private void runCheck() {
		new AsyncTask<Void, Void, HashMap<String, Integer>>() {
			public HashMap<String, Integer> doInBackground(Void... params) {
				HashMap<String, Integer> filesToBeUpdate = null;
				String resourceDir;
				/**
				 * Condition for check resource update 1. Resource dir is valid.
				 * 2. Version string is valid.
				 */
				if (!NetWorkUtils.isConnectWifi(CommunityManager.applicationContext) && mIsWifi) {//消耗流量联网
					filesToBeUpdate = null;
				} else if ((resourceDir = mResourceDir) == null) {
					filesToBeUpdate = null;
				} else {
					String abtest = ABTEST;
					if (abtest == null) {
						filesToBeUpdate = null;
					} else {

						if (ResourceManager.isTestMode){
							abtest = "-1";
						}

						String url = String.format("https://resources.example/files/list?product=%1$s&version=%2$s&platform=android&abtest=%3$s", Configs.packageInfo, Configs.VERSION_NAME, abtest);
						Map<String, String> header = CommunityUser.getCookieHeaders();
						String jsonStr = ResuorceHttpClient.getString(url, header);
						// A null body means the list could not be fetched.
						if (jsonStr == null) {
							filesToBeUpdate = null;
						} else {
							JSONObject object = null;

							HashMap<String, Integer> newlyFileMap = null;
							try {
								object = new JSONObject(jsonStr);
								newlyFileMap = jsonObjectToMap(object);
							} catch (JSONException e) {
								Log.e(TAG, e.getMessage());
								e.printStackTrace();
							}

							HashMap<String, Integer> nativeFileMap = null;
							try {
								String nativeJsonStr = ResourceUtil.readFromFile(new File(resourceDir + JSON_TXT));
								object = new JSONObject(nativeJsonStr);
								nativeFileMap = jsonObjectToMap(object);
							} catch (FileNotFoundException e) {
								Log.e(TAG, e.toString());
							} catch (IOException e) {
								Log.e(TAG, e.toString());
							} catch (JSONException e) {
								Log.e(TAG, e.toString());
							}

							// Both lists are needed; if either failed to parse, no download
							// starts.
							if (nativeFileMap == null || newlyFileMap == null) {
								filesToBeUpdate = null;
							} else {
								filesToBeUpdate = filterFilesToUpdate(newlyFileMap, nativeFileMap);
								// Only when something needs downloading is the cache wiped and the
								// server list saved there, so the new json.txt sits beside the
								// files it describes.
								if (filesToBeUpdate != null && !filesToBeUpdate.isEmpty()) {
									try {
										File dir = new File(mCacheDir);
										if (dir != null && dir.exists()) {
											ResourceUtil.clearDir(dir);
										}
										ResourceUtil.writeToFile(jsonStr, mCacheDir + JSON_TXT);
									} catch (IOException e) {
										Log.e(TAG, e.toString());
									}
								}
							}
						}
					}
				}
				return filesToBeUpdate;
			}

			public void onPostExecute(HashMap<String, Integer> result) {
				// Runs on the main thread; an empty or null result releases the lock here.
				if (result == null || result.isEmpty()) {
					mIsRunning.set(false);
				} else {
					excuteDownload(result);
				}
			}
		}.execute();
	}

	private void excuteDownload(HashMap<String, Integer> fileMap) {
		mTagCount.set(1);
		mCount.set(fileMap.size());
		Log.d("DownloadTask#count:", String.valueOf(mCount.intValue()));
		for (String fileName : fileMap.keySet()) {

			int version = fileMap.get(fileName);
			// The download URL carries only the version; the file name only decides the local path
			// under the cache.
			String getFileUrl = "https://resources.example/files/get?version=" + version;
			// Keys may contain subfolders, which is why the parent folder is created;
			// filterFilesToUpdate has already dropped keys that resolve outside the cache.
			String path = mCacheDir + "/" + fileName;
			File downloadFile = new File(path);
			File downloadFileDir = downloadFile.getParentFile();
			if ((downloadFileDir != null) & (!downloadFileDir.exists())) {
				downloadFileDir.mkdirs();
			}

			DownloadRequest request = new DownloadRequest(getFileUrl, downloadFileDir.getPath(), downloadFile.getName(), new DownloadListener() {
				@Override
				public void onDownloadStart(DownloadRequest request) {
					Log.d(TAG, "download start:" + request.customFileName);
				}

				@Override
				public void onDownloadProgress(DownloadRequest request, int progress) {
					Log.d(TAG, "download:" + request.customFileName + "progress :" + progress);
				}

				@Override
				public void onDownloadFinish(DownloadRequest request) {
					Log.d(TAG, "download finish:" + request.customFileName);
					mCount.decrementAndGet();
					if (mCount.intValue() == 0) {
						// The update mark is set only once the last download finishes; the next
						// initResourceAndStart then runs UpdateTask.
						ResourceMarker.markUpdateResource(true);
						mIsRunning.set(false);
					}
				}

				@Override
				public void onDownloadError(DownloadRequest request, Throwable e) {
					Log.d(TAG, "download " + request.customFileName + "#error:" + e.getMessage());
					// An error releases the lock without setting the update mark.
					mIsRunning.set(false);
				}
			});

			DownloadTask task = new DownloadTask(request);
			request.setTag(String.valueOf(mTagCount.getAndIncrement()));
			DownloadManager.getInstance().excute(task);
		}
	}

	/**
	 * Values are read as strings and then parsed, so both "3" and 3 give 3; a value that is not a
	 * number throws NumberFormatException.
	 */
	private HashMap<String, Integer> jsonObjectToMap(JSONObject object) throws JSONException {
		HashMap<String, Integer> map = new HashMap<String, Integer>();
		Iterator<String> it = object.keys();
		while (it.hasNext()) {
			String key = it.next();
			int value = Integer.parseInt(object.getString(key));
			map.put(key, value);
		}
		return map;
	}

	/**
	 * Keeps a server entry when it is new locally or has a higher version. For example, server
	 * {a:5, b:2, c:1} and local {a:4, b:2} give {a:5, c:1}. Files that exist only locally are left
	 * alone.
	 */
	private HashMap<String, Integer> filterFilesToUpdate(HashMap<String, Integer> newlyFileMap, HashMap<String, Integer> nativeFileMap) {
		HashMap<String, Integer> filesToBeUpdate = new HashMap<String, Integer>();
		for (String key : newlyFileMap.keySet()) {
			if (!isInsideDir(new File(mCacheDir), new File(mCacheDir + "/" + key))) {
				Log.e(TAG, "invalid resource name:" + key);
				continue;
			}
			Integer netV = newlyFileMap.get(key);
			Integer localV = nativeFileMap.get(key);
			if (localV == null) {
				filesToBeUpdate.put(key, netV);
			} else {
				if (localV.intValue() < netV.intValue()) {
					filesToBeUpdate.put(key, netV);
				}
			}
		}
		return filesToBeUpdate;
	}

	/**
	 * Canonical paths resolve ".." and links, so a key such as "../x" fails. The appended
	 * separator stops "/r/cacheX" from matching base "/r/cache". Any I/O error counts as outside.
	 */
	private static boolean isInsideDir(File base, File file) {
		try {
			String basePath = base.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			return filePath.startsWith(basePath + File.separator);
		} catch (IOException e) {
			Log.e(TAG, e.toString());
			return false;
		}
	}

	/**
	 * Counters for the shell download path only: files left to finish, and a source for tags.
	 */
	private AtomicInteger resourceCount = new AtomicInteger(0);
	private AtomicInteger taskCount = new AtomicInteger(0);
	
	/**
	 * Does nothing if the root folder was never set.
	 */
	public void startShell() {
		if(mRootDir != null) 
			new AsyncTask<Void,Void,Void>(){

				@Override
				public Void doInBackground(Void... params) {
					runShell();
					return null;
				}
				
			}.execute();
	}
	private void runShell(){
		getAllResourceFile();
	}
	/**
	 * Saves the raw server list, sent with cookies, as json.txt in the external dict_resource
	 * folder; it blocks, so it is called from a background thread.
	 */
	private static void getFileJson() {
		String abtest = "0";
		
		if (ResourceManager.isTestMode){
			abtest = "-1";
		}

		String url = String.format("https://resources.example/files/list?product=%1$s&version=%2$s&platform=android&abtest=%3$s", Configs.packageInfo, Configs.VERSION_NAME, abtest);
		Map<String, String> header = CommunityUser.getCookieHeaders();
		String jsonStr = ResuorceHttpClient.getString(url, header);
		try {
			ResourceUtil.writeToFile(jsonStr, RESOURCE_UPDATE_DIR + JSON_TXT);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void getAllResourceFile () {
		
		new AsyncTask<Void,Void,HashMap<String,Integer>>(){

			@Override
			public HashMap<String,Integer> doInBackground(Void... params) {
				
				// Old contents are cleared before getFileJson writes the new list.
				if (!RESOURCE_UPDATE_DIR.exists()) {
					RESOURCE_UPDATE_DIR.mkdirs();
				} else {
					ResourceUtil.clearDir(RESOURCE_UPDATE_DIR);
				}
				getFileJson();
				//取网络serial,version
				String serial = "0";
				
				if (ResourceManager.isTestMode){
					serial = "-1";
				}
				
				// A second fetch of the same list, without cookie headers; its abtest value is "0"
				// or "-1" and never ABTEST.
				String jsonStr = ResuorceHttpClient.getString(String.format("https://resources.example/files/list?product=%1$s&version=%2$s&platform=android&abtest=%3$s", Configs.packageInfo,Configs.VERSION_NAME,serial), null);
				HashMap<String, Integer> netFileMap = new HashMap<String, Integer>();
				if (jsonStr == null) {
					return netFileMap;
				}
				try {
					JSONObject object = new JSONObject(jsonStr);
					Iterator<String> it = object.keys();
					while (it.hasNext()) {
						String key = it.next();
						int value = Integer.parseInt(object.getString(key));
						// Applies the same folder check as filterFilesToUpdate, here against the
						// external folder.
						if (!isInsideDir(RESOURCE_UPDATE_DIR, new File(RESOURCE_UPDATE_DIR.getPath() + "/" + key))) {
							Log.e(TAG, "invalid resource name:" + key);
							continue;
						}
						netFileMap.put(key, value);
						
					}
				} catch (JSONException e) {
					Log.e(TAG, e.getMessage());
					e.printStackTrace();
				}
				
				return netFileMap;
			}

			public void onPostExecute(HashMap<String,Integer> netFileMap){
				if(netFileMap == null || netFileMap.isEmpty())
					Toast.makeText(CommunityManager.applicationContext, "fileMap error", 1).show();
				
				resourceCount.set(netFileMap.size());
				taskCount.set(0);
				
				Toast.makeText(CommunityManager.applicationContext, "开启下载所有资源文件#count"+resourceCount.get(), Toast.LENGTH_SHORT).show();
				Log.d(TAG, "开启下载所有资源文件#count"+resourceCount.get());
				
				for (String resourceFile : netFileMap.keySet()) {
					
					int version = netFileMap.get(resourceFile);
					String getFileUrl = "https://resources.example/files/get?version=" + version;
					
					String path = RESOURCE_UPDATE_DIR.getPath() + "/" + resourceFile;
					File downloadFile = new File(path);
					File downloadFileDir = downloadFile.getParentFile();
					if ((downloadFileDir != null) & (!downloadFileDir.exists())) {
						downloadFileDir.mkdirs();
					}

					DownloadRequest request = new DownloadRequest(getFileUrl, downloadFileDir.getPath(), downloadFile.getName(), new DownloadListener() {
						@Override
						public void onDownloadStart(DownloadRequest request) {
							Log.d(TAG, "download start:" + request.customFileName);
						}

						@Override
						public void onDownloadProgress(DownloadRequest request, int progress) {
							Log.d(TAG, "download:" + request.customFileName + "progress :" + progress);
						}

						@Override
						public void onDownloadFinish(DownloadRequest request) {
							// Zipping starts when every listed file has reported finish; errors do
							// not lower the counter.
							if (resourceCount.decrementAndGet() == 0) {
								Toast.makeText(CommunityManager.applicationContext, "下载所有资源文件完成", Toast.LENGTH_LONG).show();
								zipResourceFile();
							}
							Log.d(TAG, "download finish:" + request.customFileName);
						}

						@Override
						public void onDownloadError(DownloadRequest request, Throwable e) {
							Log.d(TAG, "download " + request.customFileName + "#error:" + e.getMessage());
						}
					});

					request.setTag("countTag:" + taskCount.incrementAndGet());
					DownloadTask task = new DownloadTask(request);
					DownloadManager.getInstance().excute(task);
				}
			}

		}.execute();
	}

	/**
	 * Replaces any earlier dict_resource.zip in external storage with a zip of the whole download
	 * folder, and shows the result in a toast.
	 */
	public void zipResourceFile(){
		
		Toast.makeText(CommunityManager.applicationContext, "开启压缩", Toast.LENGTH_SHORT).show();

		new AsyncTask<Void,Void,Boolean>(){

			@Override
			public Boolean doInBackground(Void... params) {
				
				File zipFile = new File(Environment.getExternalStorageDirectory(),RESOURCE_UPDATE_NAME+".zip");
				if (zipFile.exists())
					zipFile.delete();
				List<File> res = new ArrayList<File>();
				res.add(RESOURCE_UPDATE_DIR);
				boolean tag = true;
				try {
					ResourceUtil.zipFiles(res, zipFile);
				} catch (Exception e) {
					Log.e(TAG, e.toString());
					tag = false;
				}
				return tag;
			}
			
			public void onPostExecute(Boolean result){
				
				if(result)
					Toast.makeText(CommunityManager.applicationContext, "压缩完成", Toast.LENGTH_LONG).show();
				else
					Toast.makeText(CommunityManager.applicationContext, "压缩失败", Toast.LENGTH_LONG).show();
				
				super.onPostExecute(result);
			}
			
		}.execute();
		
	}

	/**
	 * Read and written from outside; runCheck reads the value again on each check.
	 */
	public static String getABTEST() {
		return ABTEST;
	}

	public static void setABTEST(String ABTEST) {
		ResourceManager.ABTEST = ABTEST;
	}
	
	
}
