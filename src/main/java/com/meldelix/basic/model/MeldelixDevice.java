/*
 * Captures the build fields and the screen size in pixels at construction and never reads them
 * again, so a later rotation or display change is not reflected. toJson turns these values into a
 * flat JSON object with snake_case keys.
 */
package com.meldelix.basic.model;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facts about the device, read once when built.
 */
public class MeldelixDevice {

	private String deviceId;
	/**
	 * The Build values are read by the field initializers, which run before the constructor body.
	 */
	private String model = Build.MODEL;
	private String manufacturer = Build.MANUFACTURER;
	private String brand = Build.BRAND;
	private String osVersion = Build.VERSION.RELEASE;
	private int sdkInt = Build.VERSION.SDK_INT;
	private int screenWidth;
	private int screenHeight;

	public MeldelixDevice(Context context) {
		// ANDROID_ID may come back null; toJson then writes an empty string for device_id.
		deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("device_id", deviceId == null ? "" : deviceId);
			json.put("model", model);
			json.put("manufacturer", manufacturer);
			json.put("brand", brand);
			json.put("os_version", osVersion);
			json.put("sdk_int", sdkInt);
			json.put("screen_width", screenWidth);
			json.put("screen_height", screenHeight);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
