/*
 * Keeps string-to-string maps under int indices, so native callers can build key/value data for
 * uses such as MPAgent without passing a Java map. Creation, removal and writes are posted to the
 * UI thread and so apply in call order. getOneHashMap reads directly on the calling thread.
 */
package com.telnovo.ares;

import android.util.SparseArray;

import java.util.HashMap;

public class PCToHashMap {
	private static SparseArray<HashMap<String, String>> instanceHash = new SparseArray<HashMap<String, String>>(); 
	/**
	 * Starts at 1000. createOneHashMap accepts only an index at or above the highest one accepted
	 * so far.
	 */
	private static int lastHashMapCount = 1000;
	
	public static void createOneHashMap(final int count) {		
		// Example: after 1005 is created, a request for 1003 returns with no map. Asking for 1005
		// again replaces its map with a new empty one.
		if (count < lastHashMapCount) {
			return ;
		}
		
		lastHashMapCount = count;		
		ares aresActivity = ares.getSharedAres();
		if (aresActivity != null) {
			aresActivity.runOnUiThread(new Runnable() {
				public void run() {				
					HashMap<String, String> eachHash = new HashMap<String, String>();
					instanceHash.put(count, eachHash);
				}
			});
		}
	}
	
	public static void removeOneHashMap(final int count) {
		ares aresActivity = ares.getSharedAres();
		if (aresActivity != null) {
			aresActivity.runOnUiThread(new Runnable() {
				public void run() {										
					// Indices of 0 or below are never removed.
					if (count > 0) {
						instanceHash.remove(count);
					}
				}
			});
		}
	}
	
	public static HashMap<String, String> getOneHashMap(int count) {
		return instanceHash.get(count);
	}
		
	public static void setObject(final int count,final String key, final String value) {
		ares aresActivity = ares.getSharedAres();
		if (aresActivity != null) {
			aresActivity.runOnUiThread(new Runnable() {
				public void run() {
					HashMap<String, String> hMap = instanceHash.get(count);
					// A write to an index with no map is dropped without notice.
					if (hMap != null)
						hMap.put(key, value);
				}
			});
		}
	}
	
	public static void setObject(final int count,final String key, final int value) {
		ares aresActivity = ares.getSharedAres();
		if (aresActivity != null) {
			aresActivity.runOnUiThread(new Runnable() {
				public void run() {
					HashMap<String, String> hMap = instanceHash.get(count);
					if (hMap != null)
						hMap.put(key, Integer.toString(value));
				}
			});
		}
	}
	
	public static void setObject(final int count,final String key, final float value) {
		ares aresActivity = ares.getSharedAres();
		// The float is formatted on the calling thread, e.g. 1.5f becomes "1.5".
		final String str_value = Float.toString(value);
		if (aresActivity != null) {
			aresActivity.runOnUiThread(new Runnable() {
				public void run() {
					HashMap<String, String> hMap = instanceHash.get(count);
					if (hMap != null)
						hMap.put(key, str_value);
				}
			});
		}
	}
}
