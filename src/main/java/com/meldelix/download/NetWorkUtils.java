/*
 * Checks connectivity, opens the system wireless settings (directly or through a prompt dialog)
 * and pauses or resumes a download when the network changes. startNetService stores the
 * DownLoadUtil, registers a receiver for NET_BROADCAST_ACTION and binds the service named by the
 * given action inside this app's package. NetWrokServiceListener sends that broadcast with a state
 * code in NET_STATE_NAME: -1 means no network, 1 means wifi and 2 means mobile. The receiver keeps
 * the last code in CURRENT_NETWORK_STATE and pauses the download on -1 or starts it on 1 or 2.
 */
package com.meldelix.download;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;

import com.meldelix.android.R;
import com.meldelix.utils.MeldelixLog;

public class NetWorkUtils {

	public static final String NET_BROADCAST_ACTION = "com.network.state.action";
	public static final String NET_STATE_NAME = "network_state";
	/**
	 * Starts at -1, the same code as "no network", so it reads -1 until the first broadcast
	 * arrives, whatever the real connection is.
	 */
	public static int CURRENT_NETWORK_STATE = -1;
	/**
	 * Assigned in startNetService before the receiver is registered, so the receiver sees the
	 * value passed to the most recent call.
	 */
	private static DownLoadUtil mDownloadUtil;

	/**
	 * Returns true only when an active network exists, reports isConnected, and is in state
	 * CONNECTED. A missing ConnectivityManager or active network gives false.
	 */
	public static boolean isNetConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager != null) {
			NetworkInfo info = manager.getActiveNetworkInfo();
			if (info == null) {
				MeldelixLog.d("NetWorkUtils 当前网络不可用");
				return false;
			}
			if (info.isConnected()) {
				if (info.getState() == NetworkInfo.State.CONNECTED) {
					MeldelixLog.d("NetWorkUtils 当前网络可用");
					return true;
				}
			}
		}
		MeldelixLog.d("NetWorkUtils 当前网络不可用");
		return false;
	}

	/**
	 * Looks only at the active network's type, not at whether it is connected, so pair it with
	 * isNetConnected when a live link matters.
	 */
	public static boolean isWifi(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			MeldelixLog.d("NetWorkUtils isWifi 当前网络----->不可用");
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info == null) {
			MeldelixLog.d("NetWorkUtils isWifi 当前网络----->不可用");
			return false;
		}
		boolean isWifi = info.getType() == ConnectivityManager.TYPE_WIFI;
		if (isWifi) {
			MeldelixLog.d("NetWorkUtils isWifi 当前网络----->WIFI环境");
		} else {
			MeldelixLog.d("NetWorkUtils isWifi 当前网络----->非WIFI环境");
		}
		return isWifi;
	}

	public static void openSetting(Context context) {
		Intent intent = null;
		// API 11 and above use the public settings action. Older releases address the settings
		// component by class name instead.
		if (Build.VERSION.SDK_INT > 10) {
			intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		} else {
			intent = new Intent();
			ComponentName component = new ComponentName("com.android.settings", "com.android.settings.WirelessSettings");
			intent.setComponent(component);
			intent.setAction(Intent.ACTION_VIEW);
		}
		// Needed because the context may be an application or service context, and starting an
		// activity from outside an Activity requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void setNetworkMethod(final Context context, String message) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		AlertDialog dialog = builder.setTitle(R.string.mst_network_prompt).setMessage(message)
				.setPositiveButton(R.string.mst_prompt, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// 跳转到系统的网络设置界面
						Intent intent = null;
						// 先判断当前系统版本
						if (Build.VERSION.SDK_INT > 10) {
							intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
						} else {
							intent = new Intent();
							ComponentName component = new ComponentName("com.android.settings",
									"com.android.settings.WirelessSettings");
							intent.setComponent(component);
							intent.setAction(Intent.ACTION_VIEW);
						}
						// No FLAG_ACTIVITY_NEW_TASK is added here, unlike openSetting. The
						// dialog's context must therefore be one that can start activities
						// directly, such as an Activity.
						context.startActivity(intent);
					}
				}).setNegativeButton(R.string.mst_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		// Together with the next line, this ignores outside touches and the back key, so the
		// dialog closes only through its two buttons.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
	}

	private static BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			// A missing extra yields -1 and is treated as losing the network. Codes other than -1,
			// 1 and 2 are still stored but trigger no action.
			CURRENT_NETWORK_STATE = intent.getIntExtra(NET_STATE_NAME, -1);
			switch (CURRENT_NETWORK_STATE) {
			case -1:
				MeldelixLog.d("NetWorkUtils 网络更改为 无网络  CURRENT_NETWORK_STATE =" + CURRENT_NETWORK_STATE);
				mDownloadUtil.pause();
				break;
			case 1:
				MeldelixLog.d("NetWorkUtils 网络更改为 WIFI网络  CURRENT_NETWORK_STATE =" + CURRENT_NETWORK_STATE);
				mDownloadUtil.start();
				break;
			case 2:
				MeldelixLog.d("NetWorkUtils 网络更改为 移动网络  CURRENT_NETWORK_STATE =" + CURRENT_NETWORK_STATE);
				mDownloadUtil.start();
				break;
			default:
				break;
			}
		}

	};

	public static void startNetService(Context context, String action, DownLoadUtil downloadUtil) {
		try {
			mDownloadUtil = downloadUtil;
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(NET_BROADCAST_ACTION);
			// This registers on every call, so repeated calls add the same receiver again.
			context.registerReceiver(mReceiver, intentFilter);
			Intent service = new Intent();
			MeldelixLog.d("NetWorkUtils startNetService 开启网络监听服务");
			service.setAction(action);
			// Restricting the intent to this package makes the action resolve only to a service of
			// this app.
			service.setPackage(context.getPackageName());
			// BIND_AUTO_CREATE creates the service if it is not running. The connection callbacks
			// only log, since the service returns no binder.
			context.bindService(service, new ServiceConnection() {

				@Override
				public void onServiceDisconnected(ComponentName name) {
					MeldelixLog.d("NetWorkUtils startNetService onServiceDisconnected");
				}

				@Override
				public void onServiceConnected(ComponentName name, IBinder service) {
					MeldelixLog.d("NetWorkUtils startNetService onServiceConnected");
				}
			}, Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
