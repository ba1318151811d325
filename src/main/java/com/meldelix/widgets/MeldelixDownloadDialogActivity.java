/*
 * Runs a dialog-styled screen that downloads an APK from the intent's "path" extra into a download
 * folder on external storage, shows percent progress and opens the package installer when done.
 * onCreate checks storage and connectivity, then compares an ETag from NetConnection with the file
 * name stored in preferences to decide whether the file is already complete or must be downloaded,
 * clearing the saved record for the URL first when they differ. The preference keys
 * downloadFileName and isDownload are shared state across these steps. Background callbacks reach
 * the views through downUpdateHandler with message codes 0 to 3.
 */
package com.meldelix.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meldelix.android.R;
import com.meldelix.download.DownLoadSqlTool;
import com.meldelix.download.DownLoadUtil;
import com.meldelix.download.NetConnection;
import com.meldelix.download.NetWorkUtils;
import com.meldelix.download.SDCardUtils;
import com.meldelix.download.SavePreferencesUtils;
import com.meldelix.utils.MeldelixLog;

import java.io.File;

/**
 * <p>
 * This is game/APK download dialog view. It is an activity view with a progressbar and an install button.
 * </p>
 * 
 */
public class MeldelixDownloadDialogActivity extends Activity {

	private TextView downloadTitle;
	private TextView downloadProgressBarText;
	private TextView downloadMessage;
	private ProgressBar downloadProgressBar;
	private Button downloadInstallButton;

	// max、complete控制progressbar进度
	private int max = 0;
	/**
	 * Both values are in kilobytes: max comes from downloadStart, complete from each progress
	 * message.
	 */
	private int complete = 0;
	/**
	 * Set only when external storage is available; openInstall and the download prompt both build
	 * paths from it.
	 */
	private String filePath;
	private Context context;
	private DownLoadUtil mDownloadUtil;
	private String downloadUrl;
	private File saveFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mst_download_activity_dialog_layout);
		context = getApplicationContext();

		initViews();
		setListener();
		
		try {
			// Without external storage nothing further happens: no message is sent and the install
			// button stays disabled.
			if (SDCardUtils.isSDCardEnable()) {

				filePath = SDCardUtils.getSDCardPath() + "download";
				downloadUrl = getIntent().getStringExtra("path");
				saveFile = new File(filePath + File.separator + SavePreferencesUtils.getInstance(context).sp.getString("downloadFileName", ""));

				if (!NetWorkUtils.isNetConnected(context)) {
					MeldelixLog.d("网络没有连接");
					
					Message message = new Message();
					// Code 3 leads to the prompt that opens network settings.
					message.what = 3;
					downUpdateHandler.sendMessage(message);
				} else {
					MeldelixLog.d("网络处于连接状态");

					// 获取下载文件名Etag
					new NetConnection(downloadUrl, new NetConnection.SuccessCallback() {
						@Override
						public void onSuccess(String eTagResult) {
							MeldelixLog.i("Etag result:" + eTagResult);

							/*******************************
							 * 缓存是否存在
							 *******************************/
							if (eTagResult.equals(SavePreferencesUtils.getInstance(context).sp.getString("downloadFileName", "")) || "".equals(SavePreferencesUtils.getInstance(context).sp.getString("downloadFileName", ""))) {
								MeldelixLog.d("Etag 相同");

								/*******************************
								 * 判断文件是否被删除
								 *******************************/
								if (!saveFile.exists()) {
									// If the file was removed, clearing the flag and the stored
									// record for the URL makes the check below fall through to a
									// new download.
									SavePreferencesUtils.getInstance(context).put("isDownload", false);
									new DownLoadSqlTool(context).delete(downloadUrl);
								}

								/*******************************
								 * 文件是否下载完毕
								 *******************************/
								if (SavePreferencesUtils.getInstance(context).sp.getBoolean("isDownload", false)) {
									// isDownload is true only after a finished download, so this
									// path skips downloading and opens the installer directly.
									downloadCompleteUI();
								} else {
									/*******************************
									 * 直接调用继续下载服务
									 *******************************/
									if (NetWorkUtils.isWifi(context)) {
										// On WiFi the download starts at once; otherwise code 2
										// asks whether to download over the mobile network.
										callbackDownload(downloadUrl, filePath);
									} else {
										Message message = new Message();
										message.what = 2;
										downUpdateHandler.sendMessage(message);
									}
								}
							} else {
								MeldelixLog.d("Etag 不相同");

								/*******************************
								 * 删除数据库
								 *******************************/
								SavePreferencesUtils.getInstance(context).put("isDownload", false);
								// A different ETag means the saved progress belongs to another
								// file, so the flag and record are cleared before any download
								// starts.
								new DownLoadSqlTool(context).delete(downloadUrl);
								/*******************************
								 * Wifi判断
								 *******************************/
								if (NetWorkUtils.isWifi(context)) {
									/*******************************
									 * 启动下载
									 *******************************/
									callbackDownload(downloadUrl, filePath);
								} else {
									/*******************************
									 * 弹出是否使用移动网络下载
									 *******************************/
									Message message = new Message();
									message.what = 2;
									downUpdateHandler.sendMessage(message);
								}
							}
						}
					}, new NetConnection.FailCallback() {
						@Override
						public void onFail() {
							MeldelixLog.e("MeldelixDownloadDialogActivity 连接网络失败。。。。");
						// A failed connection shows the same prompt as having no network.
						downUpdateHandler.sendEmptyMessage(3);
						}
					});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The screen is not finished by a touch outside its window.
		setFinishOnTouchOutside(false);
	}

	private void initViews() {
		downloadTitle = (TextView) findViewById(R.id.mst_download_activity_dialog_textview_title);
		downloadProgressBar = (ProgressBar) findViewById(R.id.mst_download_activity_progressbar);
		downloadProgressBarText = (TextView) findViewById(R.id.mst_progress_text);
		downloadMessage = (TextView) findViewById(R.id.mst_dowanload_activity_message);
		downloadInstallButton = (Button) findViewById(R.id.mst_download_activity_positiveButton);
		// The install button stays disabled and grey until downloadCompleteUI enables it.
		downloadInstallButton.setEnabled(false);
		downloadInstallButton.setBackgroundResource(R.color.mst_lightgray);
	}

	private void setListener() {
		downloadInstallButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openInstall();
			}
		});
		// Returning false lets the click listener still fire; the listener only swaps colours on
		// press and release.
		downloadInstallButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					downloadInstallButton.setBackgroundResource(R.color.mst_lightgray);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					downloadInstallButton.setBackgroundResource(R.color.mst_bule);
				}
				return false;
			}
		});
	}

	/**
	 * Created during construction, so the handler is bound to the main thread's looper and
	 * handleMessage updates views there.
	 */
	private Handler downUpdateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 下载进度
				downloadProcessUI(msg);
				break;
			case 1:// 下载完成
				downloadCompleteUI();
				break;
			case 2://非WiFi下
				MeldelixLog.d("非WiFi下");
				// Code 2 passes the URL and path, so its positive button starts the download; code
				// 3 passes nulls, so its positive button opens settings instead.
				showHints(R.string.mst_network_gps_message,R.string.mst_download,downloadUrl,filePath,true);
				break;
			case 3://网络未连接状态下
				MeldelixLog.d("网络未连接状态下");
				showHints(R.string.mst_network_prompt_message,R.string.mst_network_set,null,null,false);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Used only to log the download duration.
	 */
	long startTime, endTime;

	private void downloadProcessUI(Message msg) {
		/******************************
		 * Get the current completing status and call with the progressbar
		 ******************************/
		complete = msg.getData().getInt("downloadedSize");

		/******************************
		 * Use percent description completing status
		 ******************************/
		int progressValue = (complete * 100) / max;
		downloadProgressBar.setProgress(progressValue);
		downloadProgressBarText.setText(progressValue + "%");
	}

	private void downloadCompleteUI() {
		/******************************
		 * change dialog's UI
		 ******************************/
		downloadMessage.setText(R.string.mst_download_success);
		downloadTitle.setText(R.string.mst_download_gamepackage_success);
		downloadProgressBarText.setText(R.string.mst_download_progress_end);

		/******************************
		 * Set progressbar and install button status
		 ******************************/
		downloadProgressBar.setProgress(100);
		downloadInstallButton.setBackgroundResource(R.color.mst_bule);
		downloadInstallButton.setEnabled(true);
		// The installer opens automatically; the enabled button lets the user reopen it.
		openInstall();
	}

	private void callbackDownload(String url, String savePath) {
		try {
			// 启动下载
			mDownloadUtil = new DownLoadUtil(4, savePath, url,context);
			NetWorkUtils.startNetService(context, "com.network.state.action",mDownloadUtil);
			mDownloadUtil.setOnDownloadListener(new DownLoadUtil.OnDownloadListener() {
				@Override
				public void downloadStart(int fileSize) {
					// Switches off the spinner set after start(), since a real size is now known.
					downloadProgressBar.setIndeterminate(false);
					MeldelixLog.i("MeldelixDialogActivity  callbackDownload fileSize:" + fileSize);
					
					startTime = System.currentTimeMillis();
					// Integer division truncates, e.g. 2,500,000 bytes gives a max of 2441 KB.
					max = fileSize / 1024;
				}

				@Override
				public void downloadProgress(int downloadedSize) {
					Message msg = new Message();
					msg.what = 0;
					// Converted to kilobytes so it matches the unit of max.
					msg.getData().putInt("downloadedSize", downloadedSize / 1024);
					downUpdateHandler.sendMessage(msg);
				}

				@Override
				public void downloadEnd() {
					endTime = System.currentTimeMillis();
					MeldelixLog.i("下载时间：" + String.valueOf(((endTime - startTime) / 1000) / 60) + "分" + String.valueOf(((endTime - startTime) / 1000) % 60) + "秒");

					// The completion message is queued before the flag is saved, so a later
					// onCreate finds isDownload true.
					downUpdateHandler.sendEmptyMessage(1);

					SavePreferencesUtils.getInstance(context).put("isDownload", true);
				}
			});
			mDownloadUtil.start();

			// The bar spins until downloadStart reports the file size.
			downloadProgressBar.setIndeterminate(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    private void showHints(int contentText,int buttonName,final String url, final String savePath,boolean isButton){
    	String message = (String)context.getText(contentText);
    	String positiveButton = (String)context.getText(buttonName);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton(positiveButton,new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Both the URL and the path must be non-empty to start downloading;
						// otherwise the button acts as a settings shortcut.
						if(url!=null&&!"".equals(url) &&savePath!=null&&!"".equals(savePath)){
							callbackDownload(url, savePath);
						}else{
							NetWorkUtils.openSetting(MeldelixDownloadDialogActivity.this.getApplicationContext());
							// Leaves the screen after opening settings rather than waiting for the
							// network.
							finishSelf();
						}
					}
				});
        //如不需要，可省略
        if(isButton){
        // AlertDialog dismisses itself on button clicks, so cancelling only closes the prompt and
        // leaves this screen with nothing downloading.
        builder.setNegativeButton(R.string.mst_cancel,new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
        }
        builder.create().show();
    }

	private void openInstall() {
		final File parent = new File(filePath);

		// Resolves the same file as saveFile: the stored file name inside filePath.
		File file = new File(parent, SavePreferencesUtils.getInstance(context).sp.getString("downloadFileName", ""));

		Intent installIntent = new Intent(Intent.ACTION_VIEW);
		// The installer is launched as a new task.
		installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		installIntent.setAction(Intent.ACTION_VIEW);
		installIntent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		startActivity(installIntent);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// consume the back key so the dialog cannot be left
		return keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN;
	}
	private void finishSelf(){
        finish();
        // Ends the whole app process, not only this activity.
        android.os.Process.killProcess(android.os.Process.myPid());
}

}
