package com.meldelix.core;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Base of every SDK component: lifecycle calls do nothing unless a component overrides them.
 */
public abstract class MeldelixComponent implements ActivityCycle {
	protected String compType;
	protected MeldelixCallBacker mcb;
	/**
	 * Null in the hubs that Meldelix creates while it is itself being created.
	 */
	protected Meldelix mst = Meldelix.getInstance();
	private String compName;
	private String compVersion;
	private HashMap<String, String> cfg;

	public void setCompName(String compName) {
		this.compName = compName;
	}

	public String getCompName() {
		return compName;
	}

	public void setCompVersion(String compVersion) {
		this.compVersion = compVersion;
	}

	public String getCompVersion() {
		return compVersion;
	}

	public void setCfg(HashMap<String, String> cfg) {
		this.cfg = cfg;
	}

	/**
	 * Null when the key, or the whole config, was never set.
	 */
	public String getCfg(String key) {
		return cfg == null ? null : cfg.get(key);
	}

	public void setMcb(MeldelixCallBacker mcb) {
		this.mcb = mcb;
	}

	public void init() {
	}

	public void userInfoChanged(HashMap<String, String> userInfo) {
	}

	/**
	 * A method counts as supported when the component's own class declares it, so methods left
	 * to the base class's empty defaults are not.
	 */
	public boolean isMethodSupported(String methodName) {
		for (Method method : getClass().getDeclaredMethods()) {
			if (method.getName().equals(methodName)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void initApp(Application app) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onRestart() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onNewIntent(Intent intent) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}
}
