/*
 * Runs on a script request and replaces one listener on the shared ares instance.
 */
package com.telnovo.ares;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills one of ares' listener slots, named by "listener" (quit, finish, resume, pause, start,
 * closeWebView, jumpWebView), with a listener that calls the Lua global function named by
 * "callback".
 */
public class BasePlatformToolAddActionListener implements BasePlatformToolActionListener
{
    @Override
    public String run(JSONObject params) throws JSONException
    {
        // Both keys are required: a missing one throws JSONException before any slot changes.
        String slot = params.getString("listener");
        final String callback = params.getString("callback");
        // This listener ignores its params and answers an empty string, so it also works for
        // lifecycle events that pass null.
        BasePlatformToolActionListener listener = new BasePlatformToolActionListener()
        {
            @Override
            public String run(JSONObject params) throws JSONException
            {
                ares.nativeExecuteGlobalFunction(callback);
                return "";
            }
        };
        ares game = ares.getSharedAres();
        // Slot names match case-sensitively. A name not listed here leaves every slot unchanged
        // and still answers an empty string. Each call replaces the listener already in its slot.
        if (slot.equals("quit")) {
            game.quitListener = listener;
        } else if (slot.equals("finish")) {
            game.finishListener = listener;
        } else if (slot.equals("resume")) {
            game.onResumeListener = listener;
        } else if (slot.equals("pause")) {
            game.onPauseListener = listener;
        } else if (slot.equals("start")) {
            game.onStartListener = listener;
        } else if (slot.equals("closeWebView")) {
            game.closeWebViewListener = listener;
        } else if (slot.equals("jumpWebView")) {
            game.jumpWebViewListener = listener;
        }
        return "";
    }
}
