/*
 * Answers questions about the application's own package by querying the Application on every call,
 * so nothing is cached between calls.
 */
package com.meldelix.basic.model;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.meldelix.utils.MeldelixLog;

/**
 * Facts about the game's own package.
 */
public class MeldelixPackage {

	private Application app;

	public MeldelixPackage(Application app) {
		this.app = app;
	}

	public String getPackageName() {
		return app.getPackageName();
	}

	public String getAppName() {
		return app.getApplicationInfo().loadLabel(app.getPackageManager()).toString();
	}

	/**
	 * Empty when the package lookup fails or the package has no versionName.
	 */
	public String getVersionText() {
		PackageInfo info = getPackageInfo();
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	@SuppressWarnings("deprecation")
	public int getVersionCode() {
		PackageInfo info = getPackageInfo();
		return info == null ? 0 : info.versionCode;
	}

	/**
	 * Flags 0 asks for basic package info only. A missing package is logged and gives null, which
	 * getVersionText turns into an empty string and getVersionCode into 0.
	 */
	private PackageInfo getPackageInfo() {
		try {
			return app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			MeldelixLog.e("MeldelixPackage package not found: " + app.getPackageName());
			return null;
		}
	}
}
