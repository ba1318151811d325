/* Stand-in for the Sina Weibo Android SDK (not served by any registry): users API. */
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboStore;
import com.weibo.sdk.android.net.RequestListener;

public class UsersAPI extends WeiboAPI {
    public UsersAPI(Oauth2AccessToken token) {
        super(token);
    }

    /** Answers {"id":uid,"screen_name":...}. */
    public void show(long uid, RequestListener listener) {
        request(listener, me -> WeiboStore.user(uid, me).toString());
    }
}
