/*
 * Stores params' url in openUrlbeforeQuit, replacing any earlier one; a missing url throws
 * JSONException.
 */
package com.telnovo.ares;

import org.json.JSONException;
import org.json.JSONObject;

public class BasePlatformToolSetOpenURLBeforeQuit implements BasePlatformToolActionListener
{
    @Override
    public String run(JSONObject params) throws JSONException
    {
        ares.getSharedAres().openUrlbeforeQuit = params.getString("url");
        return "";
    }
}
