/*
 * Answers the script with the external storage directory's absolute path; unlike SDCardUtils it
 * adds no separator, and it ignores params.
 */
package com.telnovo.ares;

import android.os.Environment;

import org.json.JSONException;
import org.json.JSONObject;

public class BasePlatformToolGetExternalStoragePath implements BasePlatformToolActionListener
{
    @Override
    public String run(JSONObject params) throws JSONException
    {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
