/*
 * Records a local push in a private preferences file and then starts the push service, which reads
 * the file back to set alarms. Each push call stores the tag under the index pushNum, and stores
 * the message, millisecond timestamp and repeat type under keys ending in the tag. It also stores
 * a per-tag flag saying whether those three values matched what was already stored, so the service
 * can skip unchanged tags. Subclasses supply the push token.
 */
package com.meldelix.core;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.meldelix.utils.MeldelixPushService;

import java.util.HashMap;

public abstract class MeldelixPushComp extends MeldelixComponent {
	/**
	 * Also opened by MeldelixPushService, so both sides read and write the same keys.
	 */
	public static final String PUSH_FILE = "mst_push_file";
	
	/**
	 * Count of pushes made through this instance, starting at 0; it is the index used for the
	 * "mst_push_tag" key.
	 */
	private int pushNum = 0;
	
	public MeldelixPushComp(){
		compType = Meldelix.PUSH;
	}
	
	public void push(HashMap<String,String> pushInfo){
		Intent serviceIntent = new Intent();
		serviceIntent.setClass(mst.gameAct, MeldelixPushService.class);
		
		SharedPreferences pushPrefs = mst.gameAct.getSharedPreferences(PUSH_FILE, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = pushPrefs.edit();
		// The stored count is pushNum + 1, so after the first call the service reads exactly one
		// tag, at index 0.
		editor.putInt("mst_push_num", pushNum + 1);
		editor.commit();
		
		int pushTag = Integer.parseInt(pushInfo.get("tag"));
		String pushMsg = pushInfo.get("message");
		// The "timestamp" value is in seconds and is scaled to the milliseconds the alarm code
		// uses, so 60 becomes 60000.
		long pushTimestamp = Long.parseLong(pushInfo.get("timestamp")) * 1000;
		String pushType = pushInfo.get("repeat_time");
		boolean isPushSame = false;
		
		editor.putInt("mst_push_tag" + pushNum, pushTag);
		// Only when message, timestamp and type all equal the stored values for this tag is
		// nothing rewritten and the tag flagged as the same.
		if(!(pushMsg.equals(pushPrefs.getString("mst_push_msg" + pushTag, "")) 
				&& pushTimestamp == pushPrefs.getLong("mst_push_timestamp" + pushTag, 0)
				&& pushType.equals(pushPrefs.getString("mst_push_type" + pushTag, "")))){
			editor.putLong("mst_push_timestamp" + pushTag, Long.parseLong(pushInfo.get("timestamp")) * 1000);
			editor.putString("mst_push_msg" + pushTag, pushInfo.get("message"));
			editor.putString("mst_push_type" + pushTag, pushInfo.get("repeat_time"));
		} else {
			isPushSame = true;
		}
		editor.putBoolean("mst_push_is_same" + pushTag, isPushSame);
		editor.commit();
		pushNum++;
		
		// The service starts only after both commits, so it reads the values just written.
		mst.gameAct.startService(serviceIntent);
	}
	
	public abstract String getPushToken();
}
