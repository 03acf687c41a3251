/*
 * Downloads one URL into a file on whatever thread runs it, and reports start, progress, finish or
 * error to the request's listener. run posts start, then executeDownload fetches with the user's
 * cookie headers, rejects a non-200 or unsized response, picks and opens the target file, streams
 * the body into it and posts finish. Each abort is raised as StopTaskThrowable, which run turns
 * into an error callback. Byte counts, header values and total size are kept in InnerState by the
 * downloading thread.
 */
package com.youdao.community.resourcemanager;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.youdao.community.resourcemanager.http.ResuorceHttpClient;
import com.youdao.community.user.CommunityUser;
import com.youdao.ysdk.util.MD5Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

public class DownloadTask implements Runnable {

	private static final int BUFFER_SIZE = 4096;
	/**
	 * Together with MIN_PROGRESS_STEP, a progress update is posted only after more than 4096 new
	 * bytes and more than 1000 ms since the last update.
	 */
	public static final long MIN_PROGRESS_TIME = 1000;
	public static final int MIN_PROGRESS_STEP = 4096;
	private static final int MESSAGE_POST_RESULT = 1;
	private static final int MESSAGE_POST_PROGRESS = 2;
	private static final int MESSAGE_POST_START = 3;
	private static final int MESSAGE_POST_ERROR = 4;

	private DownloadRequest mRequest;
	private InternalHandler mHandler;
	/**
	 * Volatile so that a stop() from another thread is seen by the read loop in transferData.
	 */
	private volatile boolean mStopped;

	private InnerState mInnerState = new InnerState();

	public DownloadTask(DownloadRequest request) {
		mRequest = request;
		// A Handler made with no Looper binds to the constructing thread's Looper, so the task
		// must be built on a thread that has one, and the callbacks run there.
		mHandler = new InternalHandler(this);
	}

	private static class InnerState {
		public int mBytesSoFar = 0;
		public int mBytesNotified = 0;
		public long mTimeLastNotification = 0;
		public String mHeaderContentDisposition;
		public String mMD5;
		/**
		 * Content length from the entity; it is negative when the length is unknown, for example
		 * with chunked transfer.
		 */
		public long mTotalSize;
	}

	private static class InternalHandler extends Handler {
		
		/**
		 * A weak reference, so queued messages do not keep the task alive; once it is collected,
		 * handleMessage drops them.
		 */
		private WeakReference<DownloadTask> taskReference;
		
		public InternalHandler(DownloadTask task){
			taskReference = new WeakReference<DownloadTask>(task);
		}

		@Override
		public void handleMessage(Message msg) {
			if (null == taskReference.get()) {
				return;
			}
			
			DownloadRequest request = taskReference.get().mRequest;

			if (null == request.downloadListener) {
				return;
			}

			switch (msg.what) {
			case DownloadTask.MESSAGE_POST_RESULT:
				request.downloadListener.onDownloadFinish(request);
				break;
			case DownloadTask.MESSAGE_POST_START:
				request.downloadListener.onDownloadStart(request);
				break;
			case DownloadTask.MESSAGE_POST_PROGRESS:
				int progress = msg.arg1;
				request.downloadListener.onDownloadProgress(request, progress);
				break;
			case DownloadTask.MESSAGE_POST_ERROR:
				Throwable exception = (Throwable) msg.obj;
				request.downloadListener.onDownloadError(request, exception);
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Ends the download at its next read; the listener then gets an error.
	 */
	public void stop() {
		mStopped = true;
	}

	private void postError(Throwable e) {
		Message toPost = new Message();
		toPost.what = MESSAGE_POST_ERROR;
		toPost.obj = e;
		mHandler.sendMessage(toPost);
	}

	private void postStart() {
		mHandler.sendEmptyMessage(MESSAGE_POST_START);
	}

	private void postFinish() {
		mHandler.sendEmptyMessage(MESSAGE_POST_RESULT);
	}

	private void postProgress(int progress) {
		Message toPost = new Message();
		toPost.what = MESSAGE_POST_PROGRESS;
		toPost.arg1 = progress;
		mHandler.sendMessage(toPost);
	}

	/**
	 * Every abort path throws this; run catches it and forwards it to onDownloadError.
	 */
	private class StopTaskThrowable extends Throwable {

		private static final long serialVersionUID = -8810342053168493845L;

		public StopTaskThrowable(String string) {
			super(string);
		}

	}

	@Override
	public void run() {
		if(mRequest.getTag() != null) {
			Log.d("DownloadTask#", mRequest.getTag());
		}
		
		// Posted before any network work, so the listener gets onDownloadStart even when the
		// download fails at once.
		postStart();
		try {
			executeDownload();
		} catch (StopTaskThrowable e) {
			postError(e);
		}
	}

	private void executeDownload() throws StopTaskThrowable {
		// TODO 如果需要控制重试次数就要自己做了
		HttpResponse response = null;
		
		Map<String, String> headers = CommunityUser.getCookieHeaders();

		response = ResuorceHttpClient.getResponse(mRequest.url, headers);
		handleExceptionalStatus(response);
		// Must come before setupDestinationFile, which names the file from Content-Disposition and
		// compares against X-MD5.
		readResponseHeaders(response);

		OutputStream outputStream = setupDestinationFile();

		InputStream entityStream = openResponseEntity(response);
		try {
			transferData(entityStream, outputStream);
		} finally {
			// transferData has already closed the output; a failure to close the input is ignored.
			try {
				entityStream.close();
			} catch (IOException ex) {
			}
		}
		// Reached only when transferData returned without throwing.
		postFinish();
	}

	private void transferData(InputStream inputStream, OutputStream out)
			throws StopTaskThrowable {

		byte data[] = new byte[BUFFER_SIZE];
		try {
			for (;;) {
				int bytesRead = inputStream.read(data);

				// End of stream is checked before mStopped, so a stop that lands during the final
				// read still ends in a finish.
				if (bytesRead == -1) {
					return;
				}
				if (mStopped) {
					throw new StopTaskThrowable("download stopped");
				}
				
				out.write(data, 0, bytesRead);
				mInnerState.mBytesSoFar += bytesRead;
				reportProgress();
			}
		} catch (IOException e) {
			throw new StopTaskThrowable("io error when transfer data:"
					+ e.getMessage());
		} finally {
			// Flushes and closes the file on every exit; a close failure is thrown in place of any
			// exception already leaving the loop.
			if (out != null) {
				try {
					out.flush();
					out.close();
				} catch (IOException ex) {
					throw new StopTaskThrowable(
							"io error when transfer data:" + ex.getMessage());
				}
			}
		}
	}

	private void reportProgress() {
		long now = System.currentTimeMillis();
		// Both thresholds are strict and mTimeLastNotification starts at 0, so the first update
		// comes once more than 4096 bytes are in, e.g. after two 4096-byte reads (8192 bytes).
		if (mInnerState.mBytesSoFar - mInnerState.mBytesNotified > MIN_PROGRESS_STEP
				&& now - mInnerState.mTimeLastNotification > MIN_PROGRESS_TIME) {
			mInnerState.mBytesNotified = mInnerState.mBytesSoFar;
			mInnerState.mTimeLastNotification = now;

			// With an unknown total size no progress is ever posted.
			if (mInnerState.mTotalSize > 0) {
				// Float division, then truncation: 50000 of 100000 bytes gives 50.
				int progress = (int) ((float) mInnerState.mBytesSoFar / mInnerState.mTotalSize * 100);
				postProgress(progress);
			}
		}
	}

	private void readResponseHeaders(HttpResponse response)
			throws StopTaskThrowable {


		Header header = response.getFirstHeader("Content-Disposition");
		if (header != null) {
			// The raw header value is later used as the file name.
			mInnerState.mHeaderContentDisposition = header
					.getValue();
		}
		header = response.getFirstHeader("X-MD5");
		if (header != null) {
			mInnerState.mMD5 = header.getValue();
		}

		String headerTransferEncoding = null;
		header = response.getFirstHeader("Transfer-Encoding");
		if (header != null) {
			headerTransferEncoding = header.getValue();
		}
		String headerContentLength = null;
		// Content-Length is looked at only when there is no Transfer-Encoding header.
		if (headerTransferEncoding == null) {
			header = response.getFirstHeader("Content-Length");
			if (header != null) {
				headerContentLength = header.getValue();
			}
		}

		// Size counts as knowable when Content-Length is present or encoding is chunked; a
		// Transfer-Encoding such as gzip with no chunked value aborts the download.
		boolean cannotKnowSize = headerContentLength == null
				&& !(headerTransferEncoding != null && headerTransferEncoding
						.equalsIgnoreCase("chunked"));

		if (cannotKnowSize) {
			throw new StopTaskThrowable("can't know size for download, stop it");
		}
	}

	private void handleExceptionalStatus(HttpResponse response)
			throws StopTaskThrowable {

		String errorMessage = "";
		if (response == null) {
			errorMessage = "http response is null when downloading file by "
					+ mRequest.url;
			throw new StopTaskThrowable(errorMessage);
		}

		int statusCode = response.getStatusLine().getStatusCode();
		// Only 200 is accepted; any other code, 206 and 3xx included, aborts.
		if (statusCode == HttpStatus.SC_OK) {
			return;

		} else {
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				try {
					// Reads off the unused body before aborting; errors while doing so are
					// ignored.
					entity.consumeContent();
				} catch (IOException e) {
				}
			}
			errorMessage = "http error:" + statusCode;
			throw new StopTaskThrowable(errorMessage);
		}
	}

	private OutputStream setupDestinationFile() throws StopTaskThrowable {
		OutputStream out = null;
		File targetFile = null;
		// Name priority: the request's own name, then Content-Disposition, then a timestamped
		// fallback.
		if (!TextUtils.isEmpty(mRequest.customFileName)) {
			targetFile = new File(mRequest.path, mRequest.customFileName);
		} else if (!TextUtils.isEmpty(mInnerState.mHeaderContentDisposition)) {
			targetFile = new File(mRequest.path,
					mInnerState.mHeaderContentDisposition);
			try {
				// A header name must resolve inside the target directory: with path /a/b, the name
				// "../c" resolves to /a/c and is rejected.
				if (!isWithinDirectory(new File(mRequest.path, ""), targetFile)) {
					throw new StopTaskThrowable("invalid file name:"
							+ mInnerState.mHeaderContentDisposition);
				}
			} catch (IOException e) {
				throw new StopTaskThrowable("file error" + e.getMessage());
			}
		} else {
			targetFile = new File(mRequest.path, "downloadfile"
					+ System.currentTimeMillis());
		}

		// An existing file whose MD5 equals the X-MD5 header aborts the download as an error;
		// otherwise it is deleted, always so when the header is absent.
		if (targetFile.exists()) {
			String localMd5 = MD5Utils.getMd5ByFile(targetFile);
			if ((localMd5 != null) && (mInnerState.mMD5 != null)
					&& localMd5.equals(mInnerState.mMD5)) {
				throw new StopTaskThrowable("file exsit");
			} else {
				targetFile.delete();
			}
		}

		try {
			out = new FileOutputStream(targetFile);
		} catch (IOException e) {
			throw new StopTaskThrowable("file error" + e.getMessage());
		}

		return out;
	}

	private static boolean isWithinDirectory(File directory, File file)
			throws IOException {
		String directoryPath = directory.getCanonicalPath();
		// The trailing separator keeps /a/bc from passing as inside /a/b.
		if (!directoryPath.endsWith(File.separator)) {
			directoryPath += File.separator;
		}
		return file.getCanonicalPath().startsWith(directoryPath);
	}

	private InputStream openResponseEntity(HttpResponse response)
			throws StopTaskThrowable {

		try {
			HttpEntity entity = response.getEntity();

			InputStream entityStream = entity.getContent();
			// Read here, after the headers were checked, and used only to compute progress
			// percentages.
			mInnerState.mTotalSize = entity.getContentLength();
			return entityStream;
		} catch (IOException ex) {
			throw new StopTaskThrowable(
					"download error while getting entity: " + ex.toString());
		}
	}
}
