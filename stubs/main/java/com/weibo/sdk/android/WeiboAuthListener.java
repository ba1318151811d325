/* Stand-in for the Sina Weibo Android SDK (not served by any registry): sign-in outcome callbacks. */
package com.weibo.sdk.android;

import android.os.Bundle;

public interface WeiboAuthListener {
    void onComplete(Bundle values);

    void onWeiboException(WeiboException e);

    void onError(WeiboDialogError e);

    void onCancel();
}
