/*
 * Shows the privacy policy HTML bundled in the app's assets in a WebView. The layout and the view
 * are looked up by name at run time with getIdentifier, so the activity_privacy layout and the
 * privacy id must exist in the app package.
 */
package com.telnovo.ares;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.webkit.WebView;

public class PrivacyActivity extends Activity {
	private String packageName;
	private Resources rs;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rs = this.getResources();
        packageName = this.getApplication().getPackageName();
        setContentView(rs.getIdentifier("activity_privacy", "layout", packageName));
        WebView web=(WebView)findViewById(rs.getIdentifier("privacy", "id", packageName));
        web.loadUrl("file:///android_asset/privacy_policy.html"); 
    }
}
