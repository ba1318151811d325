package com.meldelix.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.meldelix.utils.MeldelixLog;

/**
 * Drives a DownLoadHttpTool and reports the progress on the main thread.
 */
public class DownLoadUtil {

	public interface OnDownloadListener {
		void downloadStart(int fileSize);

		void downloadProgress(int downloadedSize);

		void downloadEnd();
	}

	private DownLoadHttpTool httpTool;
	private OnDownloadListener listener;
	private int fileSize;
	private int downloadedSize;
	private boolean running;
	private boolean ended;

	/** Each message from a download thread carries the bytes it just wrote in arg1. */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			downloadedSize += msg.arg1;
			if (listener != null) {
				listener.downloadProgress(downloadedSize);
			}
			checkEnd();
		}
	};

	public DownLoadUtil(int threadCount, String savePath, String url, Context context) {
		httpTool = new DownLoadHttpTool(threadCount, url, savePath, context, mHandler);
	}

	/**
	 * Prepares the segments off the UI thread, then starts the threads. Does nothing while a
	 * download runs or after it ended.
	 */
	public void start() {
		if (running || ended) {
			return;
		}
		running = true;
		new Thread() {
			@Override
			public void run() {
				httpTool.ready();
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						begin();
					}
				});
			}
		}.start();
	}

	public void pause() {
		running = false;
		httpTool.pause();
	}

	public void setOnDownloadListener(OnDownloadListener listener) {
		this.listener = listener;
	}

	private void begin() {
		if (!running) {
			return;
		}
		fileSize = httpTool.getFileSize();
		downloadedSize = httpTool.getCompleteSize();
		MeldelixLog.d("DownLoadUtil begin fileSize:" + fileSize + " downloaded:" + downloadedSize);
		if (listener != null) {
			listener.downloadStart(fileSize);
		}
		if (!checkEnd()) {
			httpTool.start();
		}
	}

	private boolean checkEnd() {
		if (ended || fileSize <= 0 || downloadedSize < fileSize) {
			return ended;
		}
		ended = true;
		if (listener != null) {
			listener.downloadEnd();
		}
		httpTool.complete();
		return true;
	}
}
