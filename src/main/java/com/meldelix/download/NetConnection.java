/*
 * Looks up a download's file name from its ETag as soon as it is constructed. The header is read
 * on an AsyncTask thread, and onPostExecute, on the UI thread, hands the name to successCallback
 * or calls failCallback.
 */
package com.meldelix.download;

import android.os.AsyncTask;

import com.meldelix.utils.MeldelixLog;

import java.net.HttpURLConnection;
import java.net.URL;

public class NetConnection {

	public interface SuccessCallback {
		public void onSuccess(String fileName);
	}

	public interface FailCallback {
		public void onFail();
	}

	public NetConnection(final String path,final SuccessCallback successCallback,final FailCallback failCallback) {

		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				try {
					URL url = new URL(path);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					// Only the connect wait is bounded, at 5 s; no read timeout is set.
					conn.setConnectTimeout(5 * 1000);
					conn.setRequestMethod("GET");
					// Reading a header sends the GET. A missing ETag makes the replace below
					// throw, which ends in failCallback.
					String etag = conn.getHeaderField("ETag");
					conn.disconnect();
					etag = etag.replace("\"", "");
					// A quoted ETag "a1b2" becomes the file name a1b2.apk.
					etag += ".apk";
					MeldelixLog.i("NetConnection::"+path);
					return etag;
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}

			}

			@Override
			protected void onPostExecute(String result) {
				// A null result is the only failure signal; either callback may be null and is
				// then skipped.
				if (result != null) {
					if (successCallback != null) {
						successCallback.onSuccess(result);
					}
				} else {
					if (failCallback != null) {
						failCallback.onFail();
					}
				}
				super.onPostExecute(result);
			}

		}.execute();

	}
}
