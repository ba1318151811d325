/*
 * Stand-in for the Cocos2d-x engine's host activity (the engine is not rebuilt here). It keeps the
 * package name the game hands it and passes the back key on to onBackKeyPressed().
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
    private String packageName;

    protected void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public void onBackPressed() {
        onBackKeyPressed();
    }

    public void onBackKeyPressed() {
        super.onBackPressed();
    }
}
