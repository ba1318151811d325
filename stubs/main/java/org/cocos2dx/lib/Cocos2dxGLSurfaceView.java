/*
 * Stand-in for the Cocos2d-x GL surface (the renderer is not rebuilt here): a plain View that runs
 * queued events on the UI looper, as the GL thread would run them.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

public class Cocos2dxGLSurfaceView extends View {
    private final Handler handler;
    private Cocos2dxEditText textField;
    private boolean paused;

    public Cocos2dxGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler = new Handler(context.getMainLooper());
    }

    public void setTextField(Cocos2dxEditText textField) {
        this.textField = textField;
    }

    public void onPause() {
        paused = true;
    }

    public void onResume() {
        paused = false;
    }

    public void queueEvent(Runnable event) {
        handler.post(event);
    }
}
