/*
 * Splits one HTTP download into byte ranges, one per worker thread, and writes every range into a
 * single local file that is preallocated to full size. Progress for each range is saved through
 * DownLoadSqlTool so that a later run can resume. Call ready() before start(): it loads the saved
 * ranges for the URL when the file named by the "downloadFileName" preference still exists, and
 * otherwise calls initFirst to probe the server, create the file and split the ranges. start()
 * then launches one DownloadThread per range; each thread reports its written bytes to the Handler
 * and stops when its range is done or the state leaves Downloading.
 */
package com.meldelix.download;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.meldelix.utils.MeldelixLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class DownLoadHttpTool {

	private int threadCount;
	private String urlstr;
	private String localPath;
	/**
	 * Static, so it is shared by all instances; it is only assigned in initFirst and stays null
	 * until a first initialisation succeeds.
	 */
	private static String fileName;
	private Context mContext;
	private List<DownLoadInfo> downloadInfos;
	/**
	 * Worker threads read this after every chunk; start sets Downloading and pause sets Pause.
	 */
	private Download_State state = Download_State.Ready;// 初始状态
	private int fileSize;// 文件大小
	/**
	 * Sum of saved per-range progress, computed in ready; the worker threads do not add to it.
	 */
	private int globalComplete = 0;
	private Handler mHandler;
	private DownLoadSqlTool sqlTool;

	private enum Download_State {
		Downloading, Pause, Ready
	}

	public DownLoadHttpTool(int threadCount, String urlstr, String localPath, Context mContext, Handler mHandler) {
		super();
		this.threadCount = threadCount;
		this.urlstr = urlstr;
		this.localPath = localPath;
		this.mContext = mContext;
		this.mHandler = mHandler;
		sqlTool = new DownLoadSqlTool(mContext);
	}

	/**
	 * 从数据库获取存储信息 如果数据库没有信息那么对下载任务初始化
	 */
	public void ready() {
		MeldelixLog.d("DownLoadHttpTool  ready");
		try {
			// Reset so that calling ready again does not count saved progress twice.
			globalComplete = 0;
			downloadInfos = sqlTool.getInfos(urlstr);
			if (downloadInfos.size() == 0) {
				initFirst();
			} else {
				File file = new File(localPath + "/" + SavePreferencesUtils.getInstance(mContext).sp.getString("downloadFileName", ""));
				if (file.exists()) {
					// The last range ends at fileSize - 1, so its endPos + 1 recovers the size,
					// e.g. endPos 2999 gives 3000.
					DownLoadInfo info = downloadInfos.get(downloadInfos.size() - 1);
					fileSize = info.getEndPos() + 1;
					for (DownLoadInfo tmpinfo : downloadInfos) {
						globalComplete += tmpinfo.getCompleteSize();
					}
				} else {
					// Saved progress is meaningless without the file, so the records are cleared
					// and the download starts over.
					sqlTool.delete(urlstr);
					initFirst();
				}

			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			MeldelixLog.e("不合法的参数");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 开始下载
	 */
	public void start() {
		MeldelixLog.d("DownLoadHttpTool  start");
		if (downloadInfos != null) {
			// Prevents a second set of threads from being started over the same ranges.
			if (state == Download_State.Downloading) {
				return;
			}
			state = Download_State.Downloading;
			for (DownLoadInfo info : downloadInfos) {
				MeldelixLog.d("DownLoadHttpTool  startThread");
				// Each thread resumes from its saved completeSize instead of its range start.
				new DownloadThread(info.getThreadId(), info.getStartPos(), info.getEndPos(), info.getCompleteSize(), info.getUrl()).start();
			}
		}
	}

	/**
	 * 暂停下载
	 */
	public void pause() {
		// Threads check the state after each write, so they stop once the chunk in progress is
		// written.
		state = Download_State.Pause;
		sqlTool.closeDb();

	}

	/**
	 * 删除下载文件 未完成
	 */
	public void delete() {
		complete();
		File file = new File(localPath + "/" + SavePreferencesUtils.getInstance(mContext).sp.getString("downloadFileName", ""));
		file.delete();
	}

	/**
	 * 下载完成 删除数据 关闭数据库操作
	 */
	public void complete() {
		sqlTool.delete(urlstr);
		sqlTool.closeDb();
	}

	public int getFileSize() {
		return fileSize;
	}

	public int getCompleteSize() {
		return globalComplete;
	}

	public static String getFileName() {
		return fileName;
	}

	/**
	 * 下载的首次初始化
	 */
	private void initFirst() {
		MeldelixLog.d("DownLoadHttpTool  initFirst");
		try {

			URL url = new URL(urlstr);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(5 * 1000);
			connection.setRequestMethod("GET");
			// getContentLength returns -1 when the server sends no length, and that value would
			// become fileSize.
			fileSize = connection.getContentLength();
			// The local name is the ETag header with its quotes removed, plus ".apk".
			String etagName = connection.getHeaderField("ETag").replace("\"", "") + ".apk";
			File fileParent = new File(localPath);
			File file = new File(fileParent, etagName);
			// The canonical-path check rejects names that resolve outside localPath, e.g. one
			// containing "../".
			if (!isInsideFolder(fileParent, file)) {
				throw new IOException("Invalid file name: " + etagName);
			}
			fileName = etagName;
			// Persisted so that ready, DownloadThread and DownLoadService can rebuild the file
			// path in later calls.
			SavePreferencesUtils.getInstance(mContext).put("downloadFileName", fileName);
			MeldelixLog.i("DownLoadHttpTool initFirst fileSize:" + fileSize + "fileName:" + fileName);

			if (!fileParent.exists()) {
				fileParent.mkdir();
			}
			if (!file.exists()) {
				file.createNewFile();
			}

			// 本地访问文件

			RandomAccessFile accessFile = new RandomAccessFile(file, "rwd");
			// Preallocating the full length lets every thread seek straight to its own offset;
			// "rwd" mode writes content synchronously to the device.
			accessFile.setLength(fileSize);
			accessFile.close();
			connection.disconnect();

		} catch (Exception e1) {
			e1.printStackTrace();
			// On failure no ranges are split or stored, and downloadInfos keeps whatever ready
			// assigned.
			return;
		}

		// E.g. fileSize 3000 and threadCount 3 give range 1000 and ranges 0-999, 1000-1999 and
		// 2000-2999; with fileSize 3001 the last range, 2000-3000, absorbs the remainder.
		int range = fileSize / threadCount;
		downloadInfos = new ArrayList<DownLoadInfo>();
		for (int i = 0; i < threadCount - 1; i++) {
			DownLoadInfo info = new DownLoadInfo(i, i * range, (i + 1) * range - 1, 0, urlstr);
			downloadInfos.add(info);
		}
		DownLoadInfo info = new DownLoadInfo(threadCount - 1, (threadCount - 1) * range, fileSize - 1, 0, urlstr);
		downloadInfos.add(info);
		sqlTool.insertInfos(downloadInfos);
	}

	private static boolean isInsideFolder(File folder, File file) throws IOException {
		// Adding the trailing separator stops a sibling folder such as "download2" from passing
		// the prefix check for "download".
		String folderPath = folder.getCanonicalPath();
		if (!folderPath.endsWith(File.separator)) {
			folderPath = folderPath + File.separator;
		}
		return file.getCanonicalPath().startsWith(folderPath);
	}

	private class DownloadThread extends Thread {
		private int threadId;
		private int startPos;
		private int endPos;
		private int completeSize;
		private int totalThreadSize;
		private String urlstr;

		public DownloadThread(int threadId, int startPos, int endPos, int completeSize, String urlstr) {
			this.threadId = threadId;
			this.startPos = startPos;
			this.endPos = endPos;
			// Inclusive range length, e.g. 1000-1999 gives 1000.
			this.totalThreadSize = endPos - startPos + 1;
			this.urlstr = urlstr;
			this.completeSize = completeSize;
		}

		@Override
		public void run() {

			// 分段请求网络连接,分段将文件保存到本地.
			// 加载下载位置缓存文件
			RandomAccessFile accessFile = null;
			InputStream is = null;
			HttpURLConnection connection = null;
			try {

				accessFile = new RandomAccessFile(localPath + "/" + SavePreferencesUtils.getInstance(mContext).sp.getString("downloadFileName", ""), "rwd");

				// The seek offset and the Range header both start at startPos + completeSize, so
				// resumed bytes land in place, e.g. startPos 1000 and 400 bytes done give
				// "bytes=1400-1999".
				accessFile.seek(startPos + completeSize);
				URL url = new URL(urlstr);
				connection = (HttpURLConnection) url.openConnection();
				connection.setConnectTimeout(5 * 1000);
				connection.setRequestMethod("GET");
				connection.setRequestProperty("Range", "bytes=" + (startPos + completeSize) + "-" + endPos);
				is = connection.getInputStream();
				int length = -1;
				byte[] buffer = new byte[1024 * 1024 * 2];

				while ((length = is.read(buffer)) != -1) {
					// Waits one second before writing each chunk read.
					Thread.sleep(1000);
					accessFile.write(buffer, 0, length);
					completeSize += length;

					Message msg = Message.obtain();
					// The receiver gets the thread id in what and this chunk's byte count in arg1,
					// not a running total.
					msg.what = threadId;
					msg.obj = urlstr;
					msg.arg1 = length;
					mHandler.sendMessage(msg);
					// Progress is stored after every chunk, so a resume restarts no earlier than
					// the last chunk written.
					sqlTool.updateInfos(threadId, completeSize, urlstr);
					MeldelixLog.i("DownLoadHttpTool Thread..Threadid::" + threadId + "    complete::" + completeSize + "    total::" + totalThreadSize);
					// The loop ends when this range is full or when pause has changed the state.
					if (completeSize >= totalThreadSize || state != Download_State.Downloading) {
						break;
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (is != null) {
						is.close();
					}
					accessFile.close();
					connection.disconnect();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}

		}
	}
}
