/*
 * Buffers statistics strings in a SQLite-backed StatisticsDB and sends them as bracketed,
 * comma-separated batches. The constructor opens the database and starts a looper thread whose
 * StatisticsHandler performs every insert and upload: push queues ADD_ITEM, force queues
 * FORCE_UPLOAD and checkAndUpload queues CHECK_AND_UPLOAD. updateLog takes a separate path,
 * starting a second looper thread on first use and draining an in-memory queue. Database rows are
 * deleted only when doUpload(String) returns true.
 */
package com.youdao.ylog.states;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.youdao.ylog.YLogger;

import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.http.impl.client.DefaultHttpClient;

public class StatisticsManager {
	StatisticsDB sdb;
	private StatisticsRunnable runnable = null;
	private UploadQueueRunnable uploadRunnable = null;
	private Thread uploadLoop = null;
	private ConcurrentLinkedQueue<String> uploadQueue = null;
	/**
	 * volatile because close runs on a caller's thread while the handler thread reads the flag.
	 */
	private volatile boolean closed;
	private static final int MAX_LOG_QUEUE_NUM = 256;

	static final int CHECK_AND_UPLOAD = 1;
	static final int FORCE_UPLOAD = 2;
	static final int ADD_ITEM = 3;

	/**
	 * COUNT is the row count that triggers an immediate upload; MAX caps how many rows the
	 * database may hold, and new items beyond it are dropped.
	 */
	static final int COUNT = 16;
	static final int MAX = 512;
	static final int UPLOAD_INTERVAL = 15 * 1000;// 15s

	StatisticsManager(Context context, String dbName) {
		if (context != null) {
			SQLiteDatabase db = null;
			try {
				db = context.getApplicationContext().openOrCreateDatabase(dbName,
						Context.MODE_PRIVATE, null);
			} catch (SQLiteException e) {
				// Do nothing
			}

			if (db != null) {
				sdb = new StatisticsDB(db);
			}

			runnable = new StatisticsRunnable();
			// The handler is created inside run, so until the new thread reaches it
			// runnable.handler is null, and push, force and checkAndUpload do nothing.
			new Thread(runnable).start();
		}
	}

	public void updateLog(String stringBuilder) {
		if (uploadQueue == null) {
			uploadQueue = new ConcurrentLinkedQueue<String>();
		}

		if (uploadLoop == null) {
			uploadRunnable = new UploadQueueRunnable();
			uploadLoop = new Thread(uploadRunnable);
			uploadLoop.start();
		}

		// Items arriving while 256 are already queued are dropped silently.
		if (uploadQueue.size() < MAX_LOG_QUEUE_NUM) {
			uploadQueue.add(stringBuilder);
		}

		// 每次触发
		if (uploadRunnable != null && uploadRunnable.mHandler != null) {
			uploadRunnable.mHandler.sendEmptyMessage(0);
		}
	}

	private void doUpload() {
		if (closed || sdb == null || sdb.count() == 0) {
			return;
		}

		// The maxId snapshot bounds both the query and the later delete, so rows added while an
		// upload runs are kept.
		long maxId = sdb.maxId();
		StringBuffer sBuffer = new StringBuffer();
		Cursor c = sdb.queryBeforeId(maxId);

		try {
			sBuffer.append('[');

			// The first column of each row is appended verbatim, so rows a and b become [a,b]; an
			// empty cursor returns without uploading.
			if (c.moveToFirst()) {
				sBuffer.append(c.getString(0));
				while (c.moveToNext()) {
					sBuffer.append(',');
					sBuffer.append(c.getString(0));
				}

				sBuffer.append(']');
			} else {
				// No data in StatisticsDB
				return;
			}
		} catch (Exception e) {
			// Do nothing
			return;
		} finally {
			c.close();
		}

		if (doUpload(sBuffer.toString())) {
			sdb.deleteBeforeId(maxId);
		}
	}

	private boolean doUpload(String string) {
		if (string != null && string.length() > 0) {
			YLogger.d(this, "States: " + string);
			new DefaultHttpClient();
		} else {
			return false;
		}

		return false;
	}

	public boolean isClosed() {
		return closed;
	}

	public void close() {
		if (!closed) {
			if (sdb != null) {
				sdb.close();
			}

			closed = true;
		}
	}

	public boolean push(String string) {
		if (closed) {
			return false;
		}

		int count = 0;
		if (sdb != null) {
			count = sdb.count();
		}

		// This count is read on the caller's thread and can be stale; the handler checks MAX again
		// before inserting.
		if (count < MAX && runnable != null) {
			if (runnable.handler != null) {
				Message msg = runnable.handler.obtainMessage(ADD_ITEM, string);
				return runnable.handler.sendMessage(msg);
			}
		}

		return false;
	}

	public void force() {
		if (!closed && runnable != null) {
			if (runnable.handler != null) {
				runnable.handler.sendEmptyMessage(FORCE_UPLOAD);
			}
		}
	}

	public void clear() {
		if (sdb != null) {
			sdb.deleteAll();
		}
	}

	public void checkAndUpload() {
		if (!closed && runnable != null) {
			if (runnable.handler != null) {
				runnable.handler.sendEmptyMessage(CHECK_AND_UPLOAD);
			}
		}
	}

	class StatisticsHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// A message still queued when close() ran is dropped: the database is closed.
			if (closed) {
				return;
			}

			if (msg.what == CHECK_AND_UPLOAD) {
				if (sdb != null && sdb.count() >= COUNT) {
					doUpload();
				}
			} else if (msg.what == FORCE_UPLOAD) {
				doUpload();
			} else if (msg.what == ADD_ITEM) {
				String string = (String) msg.obj;

				if (sdb != null) {
					int count = sdb.count();
					if (count < MAX) {
						if (sdb.push(string) > 0) {
							// count is the size before this insert. Reaching COUNT (16) uploads at
							// once, while the first row into an empty table schedules a forced
							// upload 15 s later, replacing any pending one, so a small batch is
							// still sent.
							if (count >= COUNT) {
								doUpload();
							} else if (count == 0) {
								removeMessages(FORCE_UPLOAD);
								sendEmptyMessageDelayed(FORCE_UPLOAD,
										UPLOAD_INTERVAL);
							}
						}
					}
				}
			}
		}
	}

	private class StatisticsRunnable implements Runnable {
		public Handler handler = null;

		public void run() {
			Looper.prepare();
			handler = new StatisticsHandler();
			Looper.loop();
		}
	}

	private class UploadQueueRunnable implements Runnable {

		public Handler mHandler = null;

		public void run() {
			if (uploadQueue == null) {
				uploadQueue = new ConcurrentLinkedQueue<String>();
			}

			Looper.prepare();

			mHandler = new Handler() {
				public void handleMessage(Message msg) {
					if (!uploadQueue.isEmpty()) {
						StringBuffer sBuffer = new StringBuffer();
						String data = uploadQueue.poll();

						sBuffer.append('[');
						sBuffer.append(data);

						// size is read after the first poll, so items added during the loop wait
						// for the next message; with x and y queued the body is [x,y].
						int size = uploadQueue.size();
						for (int i = 0; i < size; i++) {
							data = uploadQueue.poll();
							if (data != null) {
								sBuffer.append(',');
								sBuffer.append(data);
							}
						}

						sBuffer.append(']');
						doUpload(sBuffer.toString());
						super.handleMessage(msg);
					}
				}
			};

			Looper.loop();
		}
	}
}
