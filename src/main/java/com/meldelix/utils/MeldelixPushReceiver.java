/*
 * Handles three actions, each checked in turn. Boot completed restarts MeldelixPushService so its
 * alarms are set again. The alarm action posts a notification carrying the pushed message. The
 * notify action, sent when that notification is tapped, starts the app's launcher activity unless
 * the app is already in the foreground.
 */
package com.meldelix.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.meldelix.android.R;

import java.util.List;

public class MeldelixPushReceiver extends BroadcastReceiver {
	private String COMPLETED_RECEIVER = Intent.ACTION_BOOT_COMPLETED;
	/**
	 * This must equal the action MeldelixPushService puts on its alarm intents.
	 */
	private String LOCAL_PUSH_RECEIVER = "com.meldelix.utils.ALARM_RECEIVER";
	private String LOCAL_NOTIFY_RECEIVER = "com.meldelix.utils.NOTIFY_RECEIVER";
	/**
	 * Overwritten each time an alarm fires, before the notification is posted.
	 */
	private int notifyId = 1;

	@SuppressLint("NewApi")
	@Override
	public void onReceive(Context context, Intent intent) {

		if (COMPLETED_RECEIVER.equals(intent.getAction())) {
			Intent mIntent = new Intent(Intent.ACTION_RUN);
			mIntent.setClass(context, MeldelixPushService.class);
			context.startService(mIntent);
		}

		// Alarm fired: show the push notification
		if (LOCAL_PUSH_RECEIVER.equals(intent.getAction())) {
			
			// A tap is routed back to this receiver with the notify action. Request code 0 and
			// FLAG_UPDATE_CURRENT make every notification share one PendingIntent.
			Intent appIntent = new Intent(context, MeldelixPushReceiver.class);
			appIntent.setAction(LOCAL_NOTIFY_RECEIVER);

			PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
					0, appIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification.Builder builder = new Notification.Builder(context);
			builder.setAutoCancel(true);
			PackageManager pm = context.getPackageManager();
			// The notification title is the app's label.
			String appName = context.getApplicationInfo().loadLabel(pm).toString();
			builder.setContentTitle(appName);
			builder.setContentText(intent.getStringExtra("pushMsg"));
			builder.setDefaults(Notification.DEFAULT_ALL);
			builder.setSmallIcon(R.drawable.pushicon);
			builder.setContentIntent(pendingIntent);

			Notification notification = builder.build();

			// The id is the current time in seconds plus the tag, so different tags firing in the
			// same second get separate notifications; for example, 1000 s and tag 3 give 1003.
			notifyId = (int) (System.currentTimeMillis() / 1000) + intent.getIntExtra("pushTag", 0);
			MeldelixLog.i("notify id : " + notifyId + " receive push msg : " + intent.getStringExtra("pushMsg"));
			notificationManager.notify(notifyId, notification);
		}

		// Notification clicked: launch the game unless it is already in front
		if (LOCAL_NOTIFY_RECEIVER.equals(intent.getAction())) {
			String pkgName = context.getPackageName();
			if(isGameRunning(context, pkgName)){
				MeldelixLog.i("game is running, don't start new activity");
			} else {
				MeldelixLog.i("game is not running, start new activity");
				Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
				resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				resolveIntent.setPackage(pkgName);
				List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentActivities(resolveIntent, 0);

				// The first launcher activity found is used; if the list is empty, next() throws
				// NoSuchElementException.
				ResolveInfo resolveinfo = resolveInfoList.iterator().next();
				String className = resolveinfo.activityInfo.name;
				ComponentName cn = new ComponentName(pkgName, className);
				
				Intent launchIntent = new Intent();
				// FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a receiver
				// context.
				launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				launchIntent.setComponent(cn);
				context.startActivity(launchIntent);
			}
		}
	}

	/**
	 * Returns true only if a process whose name equals the package name has foreground importance;
	 * processes with other names never count.
	 */
	private boolean isGameRunning(Context context, String packageName){
		ActivityManager am  = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		
		List<ActivityManager.RunningAppProcessInfo> appList = am.getRunningAppProcesses();
		
		for(ActivityManager.RunningAppProcessInfo info : appList){
			if(packageName.equals(info.processName) && info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND){
				return true;
			}
		}
		return false;
	}
}
