package com.meldelix.basic.core;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.meldelix.basic.model.MeldelixDevice;
import com.meldelix.basic.model.MeldelixPackage;
import com.meldelix.utils.MeldelixLog;

/**
 * The basic module: package and device facts and opening web pages.
 */
public class BasicSDK {

	private static BasicSDK instance = new BasicSDK();

	private Application app;
	private MeldelixPackage meldelixPackage;
	private MeldelixDevice meldelixDevice;

	private BasicSDK() {
	}

	public static BasicSDK getInstance() {
		return instance;
	}

	public void initApplication(Application app) {
		this.app = app;
		meldelixPackage = new MeldelixPackage(app);
		meldelixDevice = new MeldelixDevice(app);
	}

	public MeldelixPackage getMeldelixPackage() {
		return meldelixPackage;
	}

	public MeldelixDevice getMeldelixDevice() {
		return meldelixDevice;
	}

	/**
	 * The ANDROID_ID, or "" before initApplication.
	 */
	public String getDeviceID() {
		if (app == null) {
			return "";
		}
		String id = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	/**
	 * The device facts as JSON text, or "{}" before initApplication.
	 */
	public String getDeviceInfo() {
		if (meldelixDevice == null) {
			return "{}";
		}
		return meldelixDevice.toJson().toString();
	}

	/**
	 * Opens the url in a viewer app, started from the activity on its UI thread.
	 */
	public void loadUrl(final Activity activity, final String url, int type) {
		MeldelixLog.d("BasicSDK loadUrl type:" + type + " url:" + url);
		if (activity == null || url == null || "".equals(url)) {
			MeldelixLog.e("BasicSDK loadUrl needs an activity and a url");
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					MeldelixLog.e("BasicSDK loadUrl no app opens " + url);
				}
			}
		});
	}
}
