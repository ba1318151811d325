/*
 * Registers two script actions with BasePlatformTool on the shared ares instance:
 * requestPermission calls requestPermission, and DynamicRequestPermission calls askPermission.
 * Both ignore params and answer an empty string.
 */
package com.telnovo.ares;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers last, so these replace the placeholders BasePlatformTool registers under the same
 * names.
 */
public class BasePlatformToolInit
{
    public static void init()
    {
        BasePlatformTool.addActionListener("requestPermission", new BasePlatformToolActionListener()
        {
            @Override
            public String run(JSONObject params) throws JSONException
            {
                ares.getSharedAres().requestPermission();
                return "";
            }
        });
        BasePlatformTool.addActionListener("DynamicRequestPermission", new BasePlatformToolActionListener()
        {
            @Override
            public String run(JSONObject params) throws JSONException
            {
                ares.getSharedAres().askPermission();
                return "";
            }
        });
    }
}
