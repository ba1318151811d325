/*
 * Static front for Mixpanel's MPMetrics. sharedAPIWithToken must run first: it captures the shared
 * ares instance and creates the MPMetrics instance on the UI thread. Until that capture, every
 * other method does nothing; after it, each posts its call to the UI thread, so calls run in the
 * order they were issued. Methods that take an int index read that map from PCToHashMap and turn
 * its string entries into a JSONObject.
 */
package com.telnovo.ares;

import com.mixpanel.android.mpmetrics.MPMetrics;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MPAgent {
	/**
	 * Created at most once, on the UI thread, and reused afterwards. A later token is ignored once
	 * the instance exists.
	 */
	private static MPMetrics sharedAPI = null;
	/**
	 * Null until sharedAPIWithToken runs while an ares instance exists. The posting methods check
	 * it to decide whether to post anything.
	 */
	private static ares sharedAres = null;
	/**
	 * Set only after the MPMetrics instance exists. flush depends on it because flush runs on the
	 * caller's thread.
	 */
	public static boolean isInited = false;
	public static void sharedAPIWithToken(final String apiToken) {
		sharedAres = ares.getSharedAres();
		if (sharedAres != null) {
			sharedAres.runOnUiThread(new Runnable() {
				public void run() {
					if (sharedAPI == null)
						sharedAPI = MPMetrics.getInstance(ares.getSharedAres(), apiToken);
					isInited = true;
				}
			});
		}
	}

	/**
	 * The map is read when the runnable runs, not when this is called. Entries written earlier
	 * through PCToHashMap.setObject are therefore included, since those writes are also posted to
	 * the same UI thread ahead of this one.
	 */
	public static void registerSuperProperties(final int hashMapIndex) {
		if (sharedAres != null) {
			sharedAres.runOnUiThread(new Runnable() {
				public void run() {
					HashMap<String, String> mapObj = PCToHashMap.getOneHashMap(hashMapIndex);
					JSONObject obj = new JSONObject(mapObj);
					sharedAPI.registerSuperProperties(obj);
				}
			});
		}
	}

	public static void identifyUser(final String identity) {
		if (sharedAres != null) {
			sharedAres.runOnUiThread(new Runnable() {
				public void run() {
					sharedAPI.identify(identity);
				}
			});
		}
	}

	public static void trackNameOnly(final String event) {
		if (sharedAres != null) {
			sharedAres.runOnUiThread(new Runnable() {
				public void run() {
					sharedAPI.track(event, null);
				}
			});
		}
	}

	public static void track(final String event, final int hashMapIndex) {
		if (sharedAres != null) {
			sharedAres.runOnUiThread(new Runnable() {
				public void run() {
					HashMap<String, String> mapObj = PCToHashMap.getOneHashMap(hashMapIndex);
					JSONObject obj = new JSONObject(mapObj);
					sharedAPI.track(event, obj);
				}
			});
		}
	}

	public static void setUserProperties(final int hashMapIndex) {
		if (sharedAres != null) {
			sharedAres.runOnUiThread(new Runnable() {
				public void run() {
					HashMap<String, String> mapObj = PCToHashMap.getOneHashMap(hashMapIndex);
					JSONObject obj = new JSONObject(mapObj);
					sharedAPI.set(obj);
				}
			});
		}
	}

	public static void setUserProperty(final String property, final String key) {
		if (sharedAres != null) {
			sharedAres.runOnUiThread(new Runnable() {
				public void run() {
					sharedAPI.set(key, property);
				}
			});
		}
	}

	public static void setUserProperty(final int property, final String key) {
		if (sharedAres != null) {
			sharedAres.runOnUiThread(new Runnable() {
				public void run() {
					sharedAPI.set(key, Integer.valueOf(property));
				}
			});
		}
	}

	public static void setUserProperty(final float property, final String key) {
		if (sharedAres != null) {
			sharedAres.runOnUiThread(new Runnable() {
				public void run() {
					sharedAPI.set(key, Float.valueOf(property));
				}
			});
		}
	}

	/**
	 * Each value must parse as an int. For example, {"coins":"5"} increments coins by 5, while
	 * "2.5" throws NumberFormatException on the UI thread.
	 */
	public static void incrementUserProperties(final int hashMapIndex) {
		if (sharedAres != null) {
			sharedAres.runOnUiThread(new Runnable() {
				public void run() {
					HashMap<String, String> mapObj = PCToHashMap.getOneHashMap(hashMapIndex);
					for(Map.Entry<String, String> entry: mapObj.entrySet()) { 
						String key = entry.getKey();
						int value = Integer.parseInt(entry.getValue());
						sharedAPI.increment(key,value);
					}
				}
			});
		}    
	}
	
	public static void incrementUserPropertyWithKey(final String key){
		if (sharedAres != null) {
			sharedAres.runOnUiThread(new Runnable() {
				public void run() {
					sharedAPI.increment(key,1L);
				}
			});
		}    
	}
	

	/**
	 * The cast truncates toward zero, so 2.9 increments by 2 and -1.5 by -1.
	 */
	public static void incrementUserPropertyWithKey(final String key, final float amount) {
		if (sharedAres != null) {
			sharedAres.runOnUiThread(new Runnable() {
				public void run() {
					sharedAPI.increment(key, (int) amount);
				}
			});
		}    
	}

	public static void incrementUserPropertyWithKey(final String key, final int amount) {
		if (sharedAres != null) {
			sharedAres.runOnUiThread(new Runnable() {
				public void run() {
					sharedAPI.increment(key, amount);
				}
			});
		}
	}
	
	// flush
	public static void flush(){
		// Runs on the calling thread, unlike the other methods, and does nothing until
		// initialisation has finished.
		if(isInited) sharedAPI.flushAll();
	}
	
	public static void flushEvents() {
		if (sharedAres != null) {
			sharedAres.runOnUiThread(new Runnable() {
				public void run() {
					sharedAPI.flushEvents();
				}
			});
		}
	}
	
	public static void flushPeople() {
		if (sharedAres != null) {
			sharedAres.runOnUiThread(new Runnable() {
				public void run() {
					sharedAPI.flushPeople();
				}
			});
		}
	}

}
