/* Stand-in for the Sina Weibo Android SDK (not served by any registry): statuses API. Posts are
 * kept in WeiboStore; each answer is the posted status as JSON. */
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboStore;
import com.weibo.sdk.android.net.RequestListener;

import java.io.File;
import java.io.FileNotFoundException;

public class StatusesAPI extends WeiboAPI {
    public StatusesAPI(Oauth2AccessToken token) {
        super(token);
    }

    public void update(String status, String lat, String lon, RequestListener listener) {
        request(listener, uid -> WeiboStore.addStatus(uid, status, null, null, lat, lon).toString());
    }

    public void upload(String status, String imagePath, String lat, String lon,
            RequestListener listener) {
        request(listener, uid -> {
            if (imagePath == null || !new File(imagePath).isFile()) {
                throw new FileNotFoundException("no such image: " + imagePath);
            }
            return WeiboStore.addStatus(uid, status, "pic", imagePath, lat, lon).toString();
        });
    }

    public void uploadUrlText(String status, String imageUrl, String lat, String lon,
            RequestListener listener) {
        request(listener, uid -> WeiboStore.addStatus(uid, status, "url", imageUrl, lat, lon).toString());
    }
}
