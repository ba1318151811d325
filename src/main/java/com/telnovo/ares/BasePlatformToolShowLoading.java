package com.telnovo.ares;

import org.json.JSONException;
import org.json.JSONObject;

public class BasePlatformToolShowLoading implements BasePlatformToolActionListener
{
    /**
     * "show": 1 shows the loading frame, 2 shows it with the loading image, any other value (or
     * none) hides one.
     */
    @Override
    public String run(JSONObject params) throws JSONException
    {
        ares.getSharedAres().showProgress(params.optInt("show"));
        return "";
    }
}
