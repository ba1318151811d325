/*
 * Stores the request's "callback" name on the shared ares instance for back-button clicks; a
 * missing field throws JSONException and leaves the old value in place.
 */
package com.telnovo.ares;

import org.json.JSONException;
import org.json.JSONObject;

public class BasePlatformToolSetBackButtonCallback implements BasePlatformToolActionListener
{
    @Override
    public String run(JSONObject params) throws JSONException
    {
        String callback = params.getString("callback");
        ares.getSharedAres().luaCallbackOnClickBackButton = callback;
        return "";
    }
}
