/*
 * Shows the request's "message" as a toast on the shared activity and replies "" at once, without
 * waiting for the toast.
 */
package com.telnovo.ares;

import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class BasePlatformToolShowToastText implements BasePlatformToolActionListener
{
    @Override
    public String run(JSONObject params) throws JSONException
    {
        final String message = params.getString("message");
        // Long is the default. Only a duration of exactly "short" picks the short length; any
        // other value, or no value, stays long.
        int length = Toast.LENGTH_LONG;
        if (params.has("duration"))
        {
            final String duration = params.getString("duration");
            length = Toast.LENGTH_LONG;
            if (duration.equals("short"))
            {
                length = Toast.LENGTH_SHORT;
            }
        }
        // The Runnable below needs a final copy to capture.
        final int duration = length;
        // Posted to the UI thread, so the toast is created there whatever thread run was called
        // on.
        ares.getSharedAres().runOnUiThread(new Runnable()
        {
            public void run()
            {
                Toast.makeText(ares.getSharedAres(), message, duration).show();
            }
        });
        return "";
    }
}
