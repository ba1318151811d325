/*
 * Downloads an APK on the IntentService worker thread, shows progress in a custom notification,
 * and opens the package installer when the download ends. onHandleIntent reads the "path" extra
 * and, if external storage is mounted, creates a FileDownloader for the /download directory, but
 * only when no instance exists yet. Progress callbacks are posted as messages to the handler built
 * in onCreate. The handler updates the notification and, on completion, records the saved file in
 * the downloader's preferences and launches the installer. The fields max, complete, downloader
 * and notification are shared between the worker code and the handler.
 */
package com.meldelix.utils;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import com.meldelix.android.R;
import com.meldelix.basic.model.MeldelixPackage;
import com.meldelix.core.MeldelixConfig;

import java.io.File;

public class DownloadService extends IntentService {
	private Context context;
	/**
	 * max starts at 1 so the rate division in the handler never divides by zero before the file
	 * size is known.
	 */
	private int max = 1, complete = 0;
	Handler handler = null;
	private NotificationManager manager = null;
	private Notification notification = null;
	private int notification_id = 0;
	private FileDownloader downloader = null;
	private boolean isFinish = false;
	private MeldelixPackage mp = null;

	public DownloadService() {
		super("DownloadService");
	}

	@Override
	public void onCreate() {
		super.onCreate();

		notification_id = Integer.parseInt(MeldelixConfig.APP_ID);
		mp = new MeldelixPackage(getApplication());
		context = this.getApplicationContext();

		// This handler is created in onCreate, which runs on the main thread, so the progress
		// messages sent from the worker thread are handled there.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					StringBuffer strbuffer = new StringBuffer(mp.getAppName());
					strbuffer.append(context
							.getString(R.string.mst_progress_downloading));
					complete = msg.getData().getInt("size");
					notification.contentView.setProgressBar(R.id.probar, max,
							complete, false);
					// With complete 512 and max 2048 the rate is 25.0. The string is then cut to
					// four characters, so 33.333332 shows as "33.3" and 100.0 as "100.".
					float rate = 100 * (float) complete / (float) max;
					MeldelixLog.d("complete>>>>>>>>>>>>>>" + rate + "%");
					String rate_str = String.valueOf(rate);

					if (rate_str.length() >= 4) {
						rate_str = rate_str.substring(0, 4);
					}

					strbuffer.append(rate_str);
					strbuffer.append("%");

					notification.contentView.setTextViewText(R.id.ProgressText,
							strbuffer.toString());
					manager.notify(notification_id, notification);
					// Completion is detected only when the reported size equals the file size
					// exactly.
					if (complete == max) {
						isFinish = true;
						manager.cancel(notification_id);
					}
					break;
				default:
					MeldelixLog.e("下载失败");
					break;
				}

				// isFinish is reset after the installer starts, so each completion opens the
				// installer once.
				if (isFinish) {
					// 保存为本地下载
					SharedPreferences.Editor editor = downloader.mySharedPreferences.edit();
					// The saved file's path is stored as the key, with true as the value.
					editor.putBoolean(downloader.getSavefile().getPath(), true);
					editor.commit();

					// 直接打开app安装
					Intent intent = new Intent(Intent.ACTION_VIEW);

					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					intent.setAction(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(downloader.getSavefile()),
							"application/vnd.android.package-archive");
					startActivity(intent);

					isFinish = false;
				}
			}
		};
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		// Both Runnables are invoked through run() directly, so everything executes synchronously
		// on the IntentService worker thread and no new thread is created.
		new Runnable() {
			@Override
			public void run() {
				try {
					final String path = intent.getStringExtra("path");
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						String savepath = Environment.getExternalStorageDirectory().getPath().concat("/download");
						final File file = new File(savepath);
						new Runnable() {
							public void run() {
								try {
									boolean isExisted = FileDownloader
											.isExistInstance();
									// 只有在没有下载实例时才开始下载
									if (!isExisted) {

										downloader = FileDownloader
												.getInstance(context, path,
														file, 1);
										// The file size is read before the notification is built,
										// so the progress bar gets its real maximum.
										max = downloader.getFileSize();

										manager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);

										int drawable_id = android.R.drawable.stat_sys_download;

										notification = new Notification();
										notification.icon = drawable_id;
										notification.when = System
												.currentTimeMillis();
										notification.tickerText = context
												.getString(R.string.mst_update_title);
										notification.contentView = new RemoteViews(
												getPackageName(),
												R.layout.mst_download_notification);
										notification.contentView
												.setImageViewResource(
														R.id.notificationImage,
														drawable_id);

										notification.contentView
												.setProgressBar(R.id.probar,
														max, 0, false);
										Intent intent = new Intent();

										// The content intent wraps an empty Intent.
										PendingIntent contentIntent = PendingIntent
												.getActivity(context, 0,
														intent, 0);
										notification.contentIntent = contentIntent;

										downloader
												.download(new DownloadProgressListener() {
													public void onDownloadSize(
															int size) {
														// Each size report travels as a message with what 1
														// and the byte count under "size", which matches the
														// handler's case 1.
														Message msg = new Message();
														msg.what = 1;
														msg.getData()
																.putInt("size",
																		size);
														handler.sendMessage(msg);
													}

													// Errors reported through this callback are ignored;
													// only a thrown exception sends the -1 message that
													// the handler logs.
													public void onDownloadError() {
														
													}
												});
									}
								} catch (Exception e) {
									handler.obtainMessage(-1).sendToTarget();
									e.printStackTrace();
								}

							}
						}.run();

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.run();
	}
}
