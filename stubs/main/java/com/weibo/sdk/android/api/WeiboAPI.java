/* Stand-in for the Sina Weibo Android SDK (not served by any registry): shared request plumbing.
 * Each request checks the token, is answered from WeiboStore, and calls back on the main looper. */
package com.weibo.sdk.android.api;

import android.os.Handler;
import android.os.Looper;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.WeiboStore;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;

abstract class WeiboAPI {
    interface Call {
        String run(String uid) throws WeiboException, IOException;
    }

    protected final Oauth2AccessToken token;

    WeiboAPI(Oauth2AccessToken token) {
        this.token = token;
    }

    void request(final RequestListener listener, final Call call) {
        new Handler(Looper.getMainLooper()).post(() -> {
            String response;
            try {
                String uid = WeiboStore.signedInUid(token);
                if (uid == null) {
                    throw new WeiboException("invalid token", 401);
                }
                response = call.run(uid);
            } catch (WeiboException e) {
                listener.onError(e);
                return;
            } catch (IOException e) {
                listener.onIOException(e);
                return;
            }
            listener.onComplete(response);
        });
    }
}
