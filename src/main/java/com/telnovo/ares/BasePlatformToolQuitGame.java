/*
 * Calls directQuit on the shared ares instance and answers an empty string; params are ignored.
 */
package com.telnovo.ares;

import org.json.JSONException;
import org.json.JSONObject;

public class BasePlatformToolQuitGame implements BasePlatformToolActionListener
{
    @Override
    public String run(JSONObject params) throws JSONException
    {
        ares.getSharedAres().directQuit();
        return "";
    }
}
