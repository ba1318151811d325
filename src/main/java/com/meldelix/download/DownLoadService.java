/*
 * An Android service that decides whether to install a saved APK or download it again, and shows
 * download progress in a custom notification. onStartCommand checks the SD card and the network.
 * It then compares the value reported by NetConnection with the stored "downloadFileName"
 * preference and either installs the saved file, asks for confirmation before a non-WiFi download,
 * or starts a three-thread DownLoadUtil download. All UI updates go through updateHandler: what 0
 * carries progress, 1 asks for confirmation of a non-WiFi download, 2 reports that there is no
 * connection, and any other value cancels the notification and stops the service. The preferences
 * "downloadFileName" and "isDownload" carry state between runs and are shared with the download
 * classes.
 */
package com.meldelix.download;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.meldelix.android.R;
import com.meldelix.basic.model.MeldelixPackage;
import com.meldelix.core.MeldelixConfig;
import com.meldelix.utils.MeldelixLog;
import com.meldelix.widgets.MeldelixNetworkDialogActivity;

import java.io.File;

/**
 * 下载服务
 * 
 */
public class DownLoadService extends Service {

	/** 通知栏 **/
	private NotificationManager updateNotificationManager = null;
	/**
	 * Rebuilt by setUpNotification; its contentView is updated in place for every progress
	 * message.
	 */
	private Notification updateNotification = null;
	/** 上下文 **/
	private Context context;
	/** 是否下载结束 **/
	private boolean isFinish = false;
	/** 进度条长度 **/
	private int max = 0;

	/**
	 * Path of the file from an earlier run, used to check that it still exists.
	 */
	private File saveFile;

	/**
	 * Set in onStartCommand to the SD card path followed by "download".
	 */
	private String filePath;
	private DownLoadUtil mDownloadUtil;
	Dialog dialog;
	/**
	 * Latest downloaded byte count received from the listener.
	 */
	private int complete = 0;
	private MeldelixPackage mp = null;
	/**
	 * Parsed from MeldelixConfig.APP_ID in onCreate and used both to post and to cancel the
	 * notification.
	 */
	private int notification_id = 0;
	/** 文件下载地址 **/
	private String downloadUrl;

	/** 启动消息处理器 **/
	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the thread the handler was created on, so listener callbacks from download
			// threads reach the notification through messages.
			switch (msg.what) {
			case 0:
				StringBuffer sb = new StringBuffer(mp.getAppName());
				sb.append(context.getString(R.string.mst_progress_downloading));
				complete = msg.getData().getInt("downloadedSize");
				updateNotification.contentView.setProgressBar(R.id.probar, max, complete, false);
				// Multiplying by 100L keeps the product in long range, e.g. complete 1500 and max
				// 3000 give "50"; at most four characters are kept.
				String progress = (complete * 100L) / max + "";
				if (progress.length() >= 4) {
					progress = progress.substring(0, 4);
				}
				sb.append(progress).append("%");
				updateNotification.contentView.setTextViewText(R.id.ProgressText, sb.toString());
				updateNotificationManager.notify(notification_id, updateNotification);
				// Only when every byte is reported does the download count as finished; the
				// notification is removed and the service stops.
				if (complete == max) {
					isFinish = true;
					updateNotificationManager.cancel(notification_id);
					stopSelf();
				}
				break;

			case 1:
				MeldelixLog.d("非WiFi下");

				// The URL and path are passed so the dialog can start the download itself; the
				// dialog also shows a cancel button.
				DownLoadService.this.showNetDialogAty(R.string.mst_prompt, R.string.mst_network_gps_message, R.string.mst_download, R.string.mst_cancel,
						downloadUrl, filePath, true);
				break;
			case 2:
				MeldelixLog.d("网络未连接状态下");
				DownLoadService.this.displayToast(R.string.mst_network_prompt_message);
				DownLoadService.this.showNetDialogAty(R.string.mst_prompt, R.string.mst_network_prompt_message, R.string.mst_ok, R.string.mst_cancel, null,
						null, false);
				break;

			default:
				updateNotificationManager.cancel(notification_id);
				stopSelf();
			}

			// Installation is triggered once, after the message that reached max, and the flag is
			// reset first.
			if (isFinish) {
				isFinish = false;
				openInstall();
			}
		}

	};

	@Override
	public void onCreate() {
		super.onCreate();
		// APP_ID must be a decimal integer, or parseInt throws here.
		notification_id = Integer.parseInt(MeldelixConfig.APP_ID);
		mp = new MeldelixPackage(getApplication());
		context = this.getApplicationContext();
		updateNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		setUpNotification();
	}

	private void openInstall() {

		File parent = new File(filePath);
		// The file name comes from the preference written when the download was first initialised.
		File file = new File(parent, SavePreferencesUtils.getInstance(context).sp.getString("downloadFileName", ""));

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		// The APK MIME type on a file Uri asks the system to open the package installer.
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		startActivity(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			// Without an SD card nothing is started, but the intent is still redelivered.
			if (SDCardUtils.isSDCardEnable()) {
				filePath = SDCardUtils.getSDCardPath() + "download";
				downloadUrl = intent.getStringExtra("path");

				// When true, a non-WiFi connection downloads without asking first.
				final boolean isNetworkAtyLaunch = intent.getBooleanExtra("isNetworkAtyLaunch", false);
				saveFile = new File(filePath + File.separator + SavePreferencesUtils.getInstance(context).sp.getString("downloadFileName", ""));

				if (!NetWorkUtils.isNetConnected(context)) {

					MeldelixLog.d("DownLoadService 网络没有连接");
					Message msg = new Message();
					msg.what = 2;
					updateHandler.sendMessage(msg);

				} else {

					new NetConnection(downloadUrl, new NetConnection.SuccessCallback() {

						@Override
						public void onSuccess(String resultEtag) {
							// A matching value, or an empty preference meaning no earlier
							// download, is treated as the same version.
							if (resultEtag.equals(SavePreferencesUtils.getInstance(context).sp.getString("downloadFileName", "")) || ""
									.equals(SavePreferencesUtils.getInstance(context).sp.getString("downloadFileName", ""))) {
								MeldelixLog.d("Etag 相同");

								// If the file is gone, the finished flag and the saved ranges are
								// cleared so the download starts from zero.
								if (!saveFile.exists()) {

									SavePreferencesUtils.getInstance(context).put("isDownload", false);
									DownLoadSqlTool sqlTool = new DownLoadSqlTool(context);

									sqlTool.delete(downloadUrl);

								}
								// isDownload is set by downloadEnd, so a completed file is
								// installed without downloading again.
								if (SavePreferencesUtils.getInstance(context).sp.getBoolean("isDownload", false)) {
									openInstall();
								} else {
									if (NetWorkUtils.isWifi(context)) {

										callbackDownload(downloadUrl, filePath);

									} else {
										if (isNetworkAtyLaunch) {
											callbackDownload(downloadUrl, filePath);
										} else {
											Message msg = new Message();
											msg.what = 1;
											updateHandler.sendMessage(msg);
										}

									}

								}
							} else {

								// A different version makes the saved progress stale, so it is
								// discarded before downloading anew.
								MeldelixLog.d("DownLoadService Etag 不相同");
								SavePreferencesUtils.getInstance(context).put("isDownload", false);
								DownLoadSqlTool sqlTool = new DownLoadSqlTool(context);
								sqlTool.delete(downloadUrl);
								if (NetWorkUtils.isWifi(context)) {
									callbackDownload(downloadUrl, filePath);
								} else {
									if (isNetworkAtyLaunch) {
										callbackDownload(downloadUrl, filePath);
									} else {
										Message msg = new Message();
										msg.what = 1;
										updateHandler.sendMessage(msg);
									}

								}
							}

						}
					}, new NetConnection.FailCallback() {
						@Override
						public void onFail() {
							MeldelixLog.e("DownLoadService 连接网络失败。。。。");
							displayToast(R.string.mst_network_prompt_message);
							stopSelf();
						}
					});

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// START_REDELIVER_INTENT makes the system restart the service with the same intent if it
		// is killed.
		return START_REDELIVER_INTENT;
	}

	/**
	 * 显示提示，网络提示status
	 */
	private void showNetDialogAty(int titleId, int messageId, int confirmId, int cancelId, String downloadUrl, String filePath, boolean isCancelButton) {
		String title = (String) context.getText(titleId);
		String message = (String) context.getText(messageId);
		String confirm = (String) context.getText(confirmId);
		String cancel = (String) context.getText(cancelId);
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(getApplicationContext(), MeldelixNetworkDialogActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("message", message);
		intent.putExtra("confirmBut", confirm);
		intent.putExtra("cancelBut", cancel);
		intent.putExtra("downloadUrl", downloadUrl);
		intent.putExtra("filePath", filePath);
		intent.putExtra("isCancelBut", isCancelButton);
		startActivity(intent);
	}

	private void displayToast(int messageId) {
		String message = (String) context.getText(messageId);
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	/** 回调下载 **/
	public void callbackDownload(String urlString, String savePath) {
		try {

			displayToast(R.string.mst_download_background_hint);

			// The download is split across three threads.
			mDownloadUtil = new DownLoadUtil(3, savePath, urlString, context);
			// Registers the download with a network-state service under this action string.
			NetWorkUtils.startNetService(context, "com.network.state.action", mDownloadUtil);

			mDownloadUtil.setOnDownloadListener(new DownLoadUtil.OnDownloadListener() {
				@Override
				public void downloadStart(int fileSize) {
					MeldelixLog.i("DownLoadService  callbackDownload  fileSize:" + fileSize);
					// max sizes the progress bar and is the divisor for the percentage in
					// updateHandler.
					max = fileSize;
				}

				@Override
				public void downloadProgress(int downloadedSize) {
					Message msg = new Message();
					msg.what = 0;
					msg.getData().putInt("downloadedSize", downloadedSize);
					updateHandler.sendMessage(msg);
				}

				@Override
				public void downloadEnd() {
					// Recorded so that the next start installs the saved file instead of
					// downloading it.
					SavePreferencesUtils.getInstance(context).put("isDownload", true);
				}
			});
			/** 开始下载，设置notification **/
			setUpNotification();
			mDownloadUtil.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置notification
	 */
	private void setUpNotification() {

		updateNotification = new Notification();
		updateNotification.icon = android.R.drawable.stat_sys_download;
		updateNotification.when = System.currentTimeMillis();
		updateNotification.tickerText = context.getString(R.string.mst_update_title);
		updateNotification.contentView = new RemoteViews(getPackageName(), R.layout.mst_download_notification);
		updateNotification.contentView.setImageViewResource(R.id.notificationImage, android.R.drawable.stat_sys_download);
		updateNotification.contentView.setProgressBar(R.id.probar, max, 0, false);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(), 0);
		updateNotification.contentIntent = pendingIntent;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
