package com.meldelix.core;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.meldelix.utils.MeldelixPushService;

import java.util.HashMap;

public abstract class MeldelixPushComp extends MeldelixComponent {
	public static final String PUSH_FILE = "mst_push_file";
	
	private int PUSH_NUM = 0;
	
	public MeldelixPushComp(){
		compType = Meldelix.PUSH;
	}
	
	public void push(HashMap<String,String> pushInfo){
		Intent serviceIntent = new Intent();
		serviceIntent.setClass(mst.gameAct, MeldelixPushService.class);
		
		SharedPreferences shuPre = mst.gameAct.getSharedPreferences(PUSH_FILE, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = shuPre.edit();
		editor.putInt("mst_push_num", PUSH_NUM + 1);
		editor.commit();
		
		int pushTag = Integer.parseInt(pushInfo.get("tag"));
		String sameMsg = pushInfo.get("message");
		long samePush = Long.parseLong(pushInfo.get("timestamp")) * 1000;
		String sameType = pushInfo.get("repeat_time");
		boolean isPushSame = false;
		
		editor.putInt("mst_push_tag" + PUSH_NUM, pushTag);
		if(!(sameMsg.equals(shuPre.getString("mst_push_msg" + pushTag, "")) 
				&& samePush == shuPre.getLong("mst_push_timestamp" + pushTag, 0)
				&& sameType.equals(shuPre.getString("mst_push_type" + pushTag, "")))){
			editor.putLong("mst_push_timestamp" + pushTag, Long.parseLong(pushInfo.get("timestamp")) * 1000);
			editor.putString("mst_push_msg" + pushTag, pushInfo.get("message"));
			editor.putString("mst_push_type" + pushTag, pushInfo.get("repeat_time"));
		} else {
			isPushSame = true;
		}
		editor.putBoolean("mst_push_is_same" + pushTag, isPushSame);
		editor.commit();
		PUSH_NUM++;
		
		mst.gameAct.startService(serviceIntent);
	}
	
	public abstract String getPushToken();
}
