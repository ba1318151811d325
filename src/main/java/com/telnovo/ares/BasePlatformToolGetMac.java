/*
 * Answers the script with BasePlatformToolGetEquipInfo.getUUID() and ignores params.
 */
package com.telnovo.ares;

import org.json.JSONException;
import org.json.JSONObject;

public class BasePlatformToolGetMac implements BasePlatformToolActionListener
{
    @Override
    public String run(JSONObject params) throws JSONException
    {
        return BasePlatformToolGetEquipInfo.getUUID();
    }
}
