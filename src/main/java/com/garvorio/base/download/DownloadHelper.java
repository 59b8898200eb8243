/*
 * Runs download tasks on a thread pool and reports their progress to listeners whose key equals
 * the task id. A task is a list of URLs, and every URL is saved into the task's save directory.
 * addDownload wraps the task in a DownloadRunnable, sets it to STATE_WAIT, records it in
 * activeRunnables and queues it. The runnable makes two passes: the first sums Content-Length over
 * all URLs, the second streams each body to disk, and every listener callback is posted through
 * the Activity's runOnUiThread. A finished task is stored through DownloadPreferrencUtils, and
 * registerListener reads that store to report a finished task to a listener registered later.
 */
package com.garvorio.base.download;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;

import com.garvorio.base.util.CommonUtil;
import com.garvorio.base.util.FileUtils;
import com.garvorio.base.util.ThreadPool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@SuppressLint("NewApi")
public class DownloadHelper {

	/**
	 * Created lazily by getInstance and keeps the Activity from the first call.
	 */
	public static DownloadHelper instance;
	public ThreadPool pool;
	/**
	 * A listener is matched by comparing getKey() with the task's getId(), so several listeners
	 * can follow one task. Every callback loop over this list runs on the UI thread.
	 */
	public ArrayList<DownloadListener> listeners = new ArrayList<DownloadListener>();
	/**
	 * Runnables are added in addDownload and removed only on the error path, so a successful
	 * runnable stays listed in STATE_SUCCESSED.
	 */
	public List<DownloadRunnable> activeRunnables = new ArrayList<DownloadHelper.DownloadRunnable>();
	public Activity context;
	/**
	 * The values are written into DownloadRunnable.state: WAIT before queueing, DOWNLOADING on
	 * each chunk, SUCCESSED after the last URL, and ERROR on any exception.
	 */
	public static final int STATE_WAIT = 1;
	public static final int STATE_DOWNLOADING = 2;
	public static final int STATE_SUCCESSED = 3;
	public static final int STATE_ERROR = 4;

	public class DownloadRunnable implements Runnable {
		public DownLoadTask downloadTask;

		public DownLoadTask getDownload() {
			return downloadTask;
		}

		public void setDownload(DownLoadTask download) {
			this.downloadTask = download;
		}

		/**
		 * Written on the pool thread and read by registerListener. percent stays at 0 when the
		 * total length is -1 or 0.
		 */
		public int state;
		public int percent;

		public int getPercent() {
			return percent;
		}

		public int getState() {
			return state;
		}

		public DownloadRunnable(DownLoadTask downloadTask) {
			super();
			this.downloadTask = downloadTask;
		}

		public void setState(int state) {
			this.state = state;
		}

		@Override
		public void run() {
			try {
				// The directory must exist before the first FileOutputStream is opened below.
				FileUtils.mkdirIfnotExists(downloadTask.getSaveDir());
				// Resets matching listeners to 0 before any network work starts.
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						for (DownloadListener listener : listeners) {
							if (listener.getKey().equals(
									downloadTask.getId())) {
								listener.onProgress(0);
							}
						}

					}
				});
				List<String> urlList = downloadTask.getUrlStrList();
				// Total bytes across all URLs, used as the denominator for percent. Two URLs of
				// 400 and 600 bytes give 1000; -1 (no percent) when a URL sends no Content-Length.
				int fileLength = 0;
				// This pass opens one connection per URL only to read its header, so each URL is
				// contacted twice in all.
				Iterator<String> fileLengthIterator = urlList.iterator();
				while (fileLengthIterator.hasNext()) {
					String urlStr = fileLengthIterator.next();
					URL url = new URL(urlStr);
					HttpURLConnection connection = (HttpURLConnection) url
							.openConnection();
					int length = connection.getContentLength();
					fileLength = length < 0 || fileLength < 0 ? -1 : fileLength + length;
					connection.disconnect();
				}

				int downlength = 0;
				Iterator<String> iterator = urlList.iterator();

				while (iterator.hasNext()) {
					String urlStr = iterator.next();
					URL url = new URL(urlStr);
					HttpURLConnection connection = (HttpURLConnection) url
							.openConnection();
					InputStream stream = connection.getInputStream();
					String extendName = FileUtils.getExtension(urlStr);
					// The file name is the MD5 of the full URL plus its extension, so the same URL
					// always maps to the same file and overwrites it.
					String name = CommonUtil.stringToMD5(urlStr) + "."
							+ extendName;
					String path = downloadTask.getSaveDir() + "/" + name;
					FileOutputStream outputStream = null;
					try {
						outputStream = new FileOutputStream(
								new File(path));
						byte[] buffer = new byte[1024 * 80];
						int length = 0;
						while ((length = stream.read(buffer)) != -1) {
							outputStream.write(buffer, 0, length);
							downlength += length;
							// Worked example: with a total of 1000, 250 bytes read so far gives
							// 25.
							if (fileLength > 0) {
								percent = (int) (downlength * 100f / fileLength);
							}
							state = STATE_DOWNLOADING;
							// Copies the values at this chunk, so each posted runnable reports the
							// progress that existed when it was posted.
							final int progress = downlength;
							final int totalLength = fileLength;
							context.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									for (DownloadListener listener : listeners) {
										if (listener.getKey().equals(
												downloadTask.getId())) {
											// When the total is -1, listeners get only the initial
											// 0 and then onFinish or onError.
											if (totalLength > 0) {
												listener.onProgress((int) (progress
														* 100f / totalLength));
											}
										}
									}

								}
							});
						}
						outputStream.flush();
					} finally {
						if (outputStream != null) {
							outputStream.close();
						}
						stream.close();
						connection.disconnect();
					}
					// For a font task, the closed file is passed to encriptAndDecryptFile along
					// with the task's password, and a second file is written beside it with
					// "_decrypt" before the extension.
					if (downloadTask instanceof FontDownloadTask) {
						FileUtils
								.encriptAndDecryptFile(
										path,
										downloadTask.getSaveDir()
												+ "/"
												+ CommonUtil
														.stringToMD5(urlStr)
												+ "_decrypt" + "."
												+ extendName,
										((FontDownloadTask) downloadTask)
												.getEncryptPassword());
					}
				}

				// Set only after every URL has been written.
				state = STATE_SUCCESSED;
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						for (DownloadListener listener : listeners) {
							if (listener.getKey().equals(
									downloadTask.getId())) {
								listener.onFinish();
							}
						}
						// The task is persisted after onFinish, so registerListener can later find
						// it and report it finished.
						DownloadPreferrencUtils.getInstance(context)
								.addDownloadTask(downloadTask);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
				state = STATE_ERROR;
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						for (DownloadListener listener : listeners) {
							if (listener.getKey().equals(
									downloadTask.getId())) {
								listener.onError();
							}
						}
						activeRunnables.remove(DownloadRunnable.this);
					}
				});
				// Runs on the pool thread, right after the error callback is posted and before
				// that callback has necessarily run.
				FileUtils.delFolder(downloadTask.getSaveDir());
			}
		}
	}

	public DownloadHelper(Activity context) {
		super();
		this.context = context;
		pool = new ThreadPool(3, 100);
		pool.init();
	}

	public static DownloadHelper getInstance(Activity context) {
		// Only the first call's Activity is used; later calls ignore their argument.
		if (instance == null) {
			instance = new DownloadHelper(context);
		}
		return instance;
	}

	public boolean addDownload(DownLoadTask download) {
		// A null task or an empty id is rejected. There is no duplicate check, so adding the same
		// task twice queues two runnables.
		if (download == null || TextUtils.isEmpty(download.getId())) {
			return false;
		}
		Iterator<DownloadListener> iterator = listeners.iterator();
		while (iterator.hasNext()) {
			DownloadListener listener = iterator.next();
			if (listener.getKey().equals(download.getId())) {
				listener.onWait();
			}
		}
		DownloadRunnable downloadRunnable = new DownloadRunnable(download);
		downloadRunnable.setState(STATE_WAIT);
		activeRunnables.add(downloadRunnable);
		pool.addTask(downloadRunnable);
		return true;
	}

	public boolean registerListener(DownloadListener listener) {
		// A listener with an empty key is rejected and not stored.
		if (TextUtils.isEmpty(listener.getKey())) {
			return false;
		}
		boolean isActiveDownload = false;
		// onNormal is the baseline state; the checks below may follow it with onWait, onProgress
		// or onFinish.
		listener.onNormal();
		Iterator<DownloadRunnable> runnableIterator = activeRunnables
				.iterator();
		while (runnableIterator.hasNext()) {
			DownloadRunnable runnable = runnableIterator.next();
			if (runnable.getDownload().getId().equals(listener.getKey())) {
				// A waiting match sends onWait and stops the scan. A downloading match sends its
				// last percent and the scan continues.
				if (runnable.getState() == STATE_WAIT) {
					listener.onWait();
					isActiveDownload = true;
					break;
				} else if (runnable.getState() == STATE_DOWNLOADING) {
					listener.onProgress(runnable.getPercent());
					isActiveDownload = true;
				}
			}
		}

		// With no waiting or downloading runnable, the persisted task list decides whether
		// onFinish is sent; otherwise only onNormal was sent.
		if (!isActiveDownload) {
			Iterator<DownLoadTask> localTaskIterator = DownloadPreferrencUtils
					.getInstance(context).getAllDownloadTask().iterator();
			boolean isLocal = false;
			while (localTaskIterator.hasNext()) {
				DownLoadTask localTask = localTaskIterator.next();
				if (localTask.getId().equals(listener.getKey())) {
					isLocal = true;
					break;
				}
			}
			if (isLocal)
				listener.onFinish();
		}

		// Uses equals, so the same listener object is never stored twice.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
		return true;
	}

	public boolean unRegisterListener(DownloadListener listener) {
		// Returns false when the listener was not registered.
		return listeners.remove(listener);
	}
}
