/*
 * A service that, while it exists, listens for system connectivity changes and rebroadcasts each
 * one as NetWorkUtils.NET_BROADCAST_ACTION. The state code is -1 with no ConnectivityManager or
 * active network, 2 for mobile and 1 for wifi. Other network types send nothing. The receiver
 * lives from onCreate to onDestroy.
 */
package com.meldelix.download;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

import com.meldelix.utils.MeldelixLog;

public class NetWrokServiceListener extends Service {

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			MeldelixLog.d("NetWrokServiceListener BroadcastReceiver");
			ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (conn == null) {
				networkBroadCast(context, intent, -1);
				return;
			}
			NetworkInfo network = conn.getActiveNetworkInfo();
			if (network == null) {
				networkBroadCast(context, intent, -1);
				return;
			}
			switch (network.getType()) {
			// 网络类型
			// 当前网络为移动网络
			case ConnectivityManager.TYPE_MOBILE:
				networkBroadCast(context, intent, 2);
				break;
			// 当前网络为wifi网络
			case ConnectivityManager.TYPE_WIFI:
				networkBroadCast(context, intent, 1);
				break;
			default:
				break;

			}
		}

	};

	/**
	 * 网络广播
	 * 
	 * @param context
	 */
	private void networkBroadCast(Context context, Intent intent, int state) {
		// Reuses the incoming system intent, replacing only its action. Its original extras
		// therefore travel along with the state extra.
		intent.setAction(NetWorkUtils.NET_BROADCAST_ACTION);
		intent.putExtra(NetWorkUtils.NET_STATE_NAME, state);
		context.sendBroadcast(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		MeldelixLog.d("NetWrokServiceListener onCreate");
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mReceiver, intentFilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// No binder is returned. Binding only creates the service and keeps it running.
		return null;
	}
}
