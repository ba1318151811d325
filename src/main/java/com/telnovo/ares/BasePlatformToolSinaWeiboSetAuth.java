/*
 * Builds a Weibo OAuth2 token from the JSON it is given and stores it on the shared ares instance.
 * If the session is valid, it then asks UsersAPI for that user's profile, adds the
 * WB_GETUSER_SUCCESS event to the reply and hands it to ares.platformToolCallback. All of this is
 * posted to the UI thread, so run returns null at once, before the token is even set.
 */
package com.telnovo.ares;

import android.util.Log;
import android.widget.Toast;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.UsersAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class BasePlatformToolSinaWeiboSetAuth implements BasePlatformToolActionListener {
	@Override
	public String run(final JSONObject object) throws JSONException {
		ares.getSharedAres().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.d("In SetAuth Method", object.toString());
				Oauth2AccessToken token = null;
				try{
					token = new Oauth2AccessToken(object.toString());
					ares.getSharedAres().sinaToken = token;
					// A missing uid or expires_in throws here, after the token is already stored
					// on ares, and ends in the catch that shows the toast.
					long userId = object.getLong("uid");
					// expires_in is treated as seconds and multiplied by 1000, so 7200 becomes
					// 7200000 before setExpiresTime.
					token.setExpiresTime(object.getLong("expires_in") * 1000);
					if (token.isSessionValid()){
						RequestListener listener = new RequestListener(){
							public void onComplete(String response) {
								JSONObject profile = null;
								try {
									profile = new JSONObject(response);
									profile.put("event", "WB_GETUSER_SUCCESS");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								ares.platformToolCallback(profile.toString());
							}
							@Override
							public void onError(WeiboException arg0) {
								Log.d("In SetAuth Method", arg0.toString());
							}
							@Override
							public void onIOException(IOException arg0) {
								Log.d("In SetAuth Method", arg0.toString());
							}
						};
						new UsersAPI(token).show(userId, listener);
					}
				}catch(Exception e){
					// Any failure in the steps above ends with a short toast. Failures of the
					// profile request itself are only logged by the listener.
					Toast.makeText(ares.getSharedAres(), "微博授权失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
		return null;
	}
}
