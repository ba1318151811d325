/*
 * Reads url from params, then posts the viewer start to the UI thread, so the script gets its
 * empty answer before the activity starts. A missing url throws JSONException.
 */
package com.telnovo.ares;

import android.content.Intent;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

public class BasePlatformToolOpenURL implements BasePlatformToolActionListener
{
    @Override
    public String run(JSONObject params) throws JSONException
    {
        final String url = params.getString("url");
        ares.getSharedAres().runOnUiThread(new Runnable()
        {
            public void run()
            {
                ares.getSharedAres().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });
        return "";
    }
}
