/* Stand-in for the Sina Weibo Android SDK (not served by any registry): account API. */
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboStore;
import com.weibo.sdk.android.net.RequestListener;

public class AccountAPI extends WeiboAPI {
    public AccountAPI(Oauth2AccessToken token) {
        super(token);
    }

    /** Revokes the token; answers {"result":true}. */
    public void endSession(RequestListener listener) {
        request(listener, uid -> {
            WeiboStore.revoke(token);
            return "{\"result\":true}";
        });
    }
}
