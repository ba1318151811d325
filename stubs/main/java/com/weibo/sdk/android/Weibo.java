/* Stand-in for the Sina Weibo Android SDK (not served by any registry): sign-in. No dialog or
 * network: the user for the app key is signed in against the in-memory WeiboStore and a token is
 * issued through the listener on the main looper. */
package com.weibo.sdk.android;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Weibo {
    static final long EXPIRES_IN_SECONDS = 86400;
    private static Weibo instance;

    private String appKey;

    private Weibo() {
    }

    public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
        if (instance == null) {
            instance = new Weibo();
        }
        instance.appKey = appKey;
        return instance;
    }

    public void authorize(Context context, final WeiboAuthListener listener) {
        final String key = appKey;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (key == null || key.isEmpty()) {
                listener.onWeiboException(new WeiboException("invalid app key", 400));
                return;
            }
            // The same app key always signs in the same user.
            String uid = String.valueOf(1000000000L + (key.hashCode() & 0x7fffffffL));
            Bundle values = new Bundle();
            values.putString("uid", uid);
            values.putString("access_token", WeiboStore.issueToken(uid, EXPIRES_IN_SECONDS));
            values.putString("expires_in", String.valueOf(EXPIRES_IN_SECONDS));
            listener.onComplete(values);
        });
    }
}
