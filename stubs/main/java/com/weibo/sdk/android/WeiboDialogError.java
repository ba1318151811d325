/* Stand-in for the Sina Weibo Android SDK (not served by any registry): error from the sign-in dialog. */
package com.weibo.sdk.android;

public class WeiboDialogError extends Throwable {
    public WeiboDialogError(String message) {
        super(message);
    }
}
