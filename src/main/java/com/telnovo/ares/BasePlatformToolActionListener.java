package com.telnovo.ares;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One script action: gets the request's parameters (null for lifecycle events) and returns the
 * text answered to the script.
 */
public interface BasePlatformToolActionListener
{
    public String run(JSONObject params) throws JSONException;
}
