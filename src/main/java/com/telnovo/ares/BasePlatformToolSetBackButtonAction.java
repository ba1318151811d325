/*
 * Stores the request's "button_action" on the shared ares instance as its back-button action; a
 * missing field throws JSONException and leaves the old value in place.
 */
package com.telnovo.ares;

import org.json.JSONException;
import org.json.JSONObject;

public class BasePlatformToolSetBackButtonAction implements BasePlatformToolActionListener
{
    @Override
    public String run(JSONObject params) throws JSONException
    {
        String buttonAction = params.getString("button_action");
        ares.getSharedAres().backButtonAction = buttonAction;
        return "";
    }
}
