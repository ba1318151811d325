/*
 * Schedules all local pushes in onCreate. It reads the tags recorded by MeldelixPushComp and sets
 * a repeating RTC wakeup alarm for each tag not flagged as unchanged. Each alarm broadcasts the
 * receiver action with the message and tag. The period is one day, or seven days when the type is
 * "week". Because only onCreate does this work, later startService calls on an instance that is
 * already running schedule nothing new.
 */
package com.meldelix.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.meldelix.core.MeldelixPushComp;

import java.util.ArrayList;

public class MeldelixPushService extends Service {
	private SharedPreferences preferences;
	private AlarmManager pushAlarm;
	private PendingIntent pushPendingIntent;
	private Intent pushIntent;
	private ArrayList<Integer> pushList;
	private String pushMsg;
	private String pushType;
	private long pushTimestamp;
	private int pushNum;
	private final String PUSH_PER_DAY = "day";
	private final String PUSH_PER_WEEK = "week";
	private final String LOCAL_PUSH_RECEIVER = "com.meldelix.utils.ALARM_RECEIVER";
	/**
	 * One day in milliseconds, 86,400,000.
	 */
	private long repeatTime = 24 * 60 * 60 * 1000;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		preferences = getSharedPreferences(MeldelixPushComp.PUSH_FILE, Activity.MODE_PRIVATE);
		pushList = new ArrayList<Integer>();
		pushIntent = new Intent();
		pushAlarm = (AlarmManager) getSystemService(ALARM_SERVICE);
		pushNum = preferences.getInt("mst_push_num", 0);

		// Reads one tag per index from 0 to pushNum - 1; if the same tag appears twice, it is
		// scheduled twice.
		for(int idx = 0; idx < pushNum; idx++){
			int tag = preferences.getInt("mst_push_tag" + idx, 0);
			pushList.add(tag);
		}

		for(int pushTag : pushList){
			// Tags flagged as the same are skipped, so any alarm already set for them stays as it
			// was.
			if(preferences.getBoolean("mst_push_is_same" + pushTag, false)) {}
			else {
				pushType = preferences.getString("mst_push_type" + pushTag, PUSH_PER_DAY);
				pushMsg = preferences.getString("mst_push_msg" + pushTag, "");
				pushTimestamp = preferences.getLong("mst_push_timestamp" + pushTag, 0);
				// Reset for each tag so that the weekly multiplication does not build up across
				// iterations.
				repeatTime = 24 * 60 * 60 * 1000;
				if(PUSH_PER_WEEK.equals(pushType)){
					repeatTime *= 7;
				}
				long systemTimestamp = System.currentTimeMillis();

				// For a future time, the alarm is first cancelled for the PendingIntent with this
				// tag's request code, and is then set at the stored time below.
				if(pushTimestamp >= systemTimestamp) {
					pushIntent.setAction(LOCAL_PUSH_RECEIVER);
					pushPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), pushTag, pushIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					pushAlarm.cancel(pushPendingIntent);
				} else {
					// For a past time, the next slot is found: if this period's slot has already
					// passed, the alarm moves one period later.
					long nearlyTimestamp = getNearlyTime(pushTimestamp, repeatTime);
					if(systemTimestamp > nearlyTimestamp) {
						pushTimestamp = nearlyTimestamp + repeatTime;
					} else {
						pushTimestamp = nearlyTimestamp; 
					}
				}
				pushIntent.setAction(LOCAL_PUSH_RECEIVER);
				pushIntent.putExtra("pushMsg", pushMsg);
				pushIntent.putExtra("pushTag", pushTag);
				// The tag is the request code, so each tag has its own PendingIntent, and
				// FLAG_UPDATE_CURRENT replaces its extras.
				pushPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), pushTag, pushIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				pushAlarm.setRepeating(AlarmManager.RTC_WAKEUP, pushTimestamp, repeatTime, pushPendingIntent);
			}
		}
		super.onCreate();
	}

	private long getNearlyTime(long pushTime, long repeatTime){
		long systemTime = System.currentTimeMillis();
		// This keeps the push time's offset within the period and applies it to the current
		// epoch-aligned period. With period 100, push time 250 and now 1234, the result is 1200 +
		// 50 = 1250; at now 1260 the caller then moves it to 1350.
		long nearlyTime = (systemTime / repeatTime) * repeatTime + (pushTime % repeatTime);
		return nearlyTime;
	}
}
