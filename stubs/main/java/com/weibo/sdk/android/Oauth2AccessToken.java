/* Stand-in for the Sina Weibo Android SDK (not served by any registry): OAuth2 access token. */
package com.weibo.sdk.android;

import org.json.JSONException;
import org.json.JSONObject;

public class Oauth2AccessToken {
    private String token = "";
    private String uid = "";
    private long expiresTime;

    /** Reads "access_token", "uid" and "expires_in" (seconds from now); bad JSON leaves it empty. */
    public Oauth2AccessToken(String json) {
        try {
            JSONObject o = new JSONObject(json);
            token = o.optString("access_token", "");
            uid = o.optString("uid", "");
            long expiresIn = o.optLong("expires_in", 0);
            if (expiresIn > 0) {
                expiresTime = System.currentTimeMillis() + expiresIn * 1000;
            }
        } catch (JSONException e) {
            // stays an empty, invalid token
        }
    }

    public String getToken() {
        return token;
    }

    public String getUid() {
        return uid;
    }

    public long getExpiresTime() {
        return expiresTime;
    }

    public void setExpiresTime(long expiresTime) {
        this.expiresTime = expiresTime;
    }

    public boolean isSessionValid() {
        return !token.isEmpty() && expiresTime > System.currentTimeMillis();
    }
}
