/*
 * Meant to be built with an API URL, params and a backer, then started with loopRequest or
 * loopRequest2. post runs on a new thread, and its body is handed to answer through the main
 * looper. When asked, mstPd's waiting dialog starts before the thread and stops just before the
 * backer hears the outcome.
 */
package com.meldelix.core;

import android.os.Handler;
import android.os.Looper;

import com.meldelix.model.MeldelixResponse;
import com.meldelix.utils.MeldelixLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Posts the params, with app_id, as a form to an SDK server API off the UI thread. A response
 * whose result is 1 reaches success, any other result fail, and a failed request error; each on
 * the UI thread.
 */
public class MeldelixRequest {
	public static final int RESULT_SUCCESS = 1;

	private String api;
	private HashMap<String, String> params;
	private MeldelixHttpBacker backer;
	private boolean isShowDialog;

	public MeldelixRequest(String api, HashMap<String, String> params, MeldelixHttpBacker backer, boolean isShowDialog) {
		this.api = api;
		// Copies the caller's map so that adding app_id never changes it; an app_id the caller
		// passed is overwritten.
		this.params = new HashMap<String, String>(params);
		this.params.put("app_id", MeldelixConfig.APP_ID);
		this.backer = backer;
		this.isShowDialog = isShowDialog;
	}

	public void loopRequest() {
		final Meldelix mst = Meldelix.getInstance();
		if (isShowDialog && mst.mstPd != null) {
			mst.mstPd.startWaiting();
		}
		new Thread(new Runnable() {
			public void run() {
				final String body = post();
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						// mstPd is read again here on the main thread, so a dialog cleared in the
						// meantime is skipped.
						if (isShowDialog && mst.mstPd != null) {
							mst.mstPd.stopWaiting();
						}
						answer(body);
					}
				});
			}
		}).start();
	}

	/**
	 * The same request without the waiting dialog.
	 */
	public void loopRequest2() {
		// The flag stays false on this object, so a later loopRequest on it shows no dialog
		// either.
		isShowDialog = false;
		loopRequest();
	}

	private void answer(String body) {
		MeldelixResponse response;
		try {
			// Any exception thrown while building the response from the body sends error, not
			// success or fail.
			response = new MeldelixResponse(body);
		} catch (Exception e) {
			MeldelixLog.e("request failed: " + api);
			backer.error();
			return;
		}
		// Only a result of exactly 1 counts as success; 0, 2 or a negative result all go to fail.
		if (response.getResult() == RESULT_SUCCESS) {
			backer.success(response);
		} else {
			backer.fail(response);
		}
	}

	/**
	 * Returns the response body, or null when the request fails.
	 */
	private String post() {
		try {
			StringBuilder form = new StringBuilder();
			// Pairs are joined with '&' in the map's unspecified iteration order. For example,
			// {level=7} plus app_id gives level=7&app_id=10086 or the reverse. URLEncoder turns a
			// space into '+', and a null value is sent as the text null.
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(api).openConnection();
			// Connecting and reading each wait at most 10 s before throwing, and a throw ends in
			// null.
			connection.setConnectTimeout(10 * 1000);
			connection.setReadTimeout(10 * 1000);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			// Any status but 200, even another 2xx such as 201, gives null without the body being
			// read.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				connection.disconnect();
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int length;
			while ((length = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, length);
			}
			in.close();
			connection.disconnect();
			return bytes.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
