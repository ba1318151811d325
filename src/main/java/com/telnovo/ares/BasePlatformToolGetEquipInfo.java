package com.telnovo.ares;

import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

public class BasePlatformToolGetEquipInfo implements BasePlatformToolActionListener
{

    @Override
    public String run(JSONObject params) throws JSONException
    {
        JSONObject result1 = new JSONObject();
        result1.put("hardware", Build.HARDWARE);
        result1.put("device", Build.DEVICE);
        result1.put("model", Build.MODEL);
        result1.put("manufacturer", Build.MANUFACTURER);
        // Build.VERSION.SDK is the API level as text, for example "19".
        result1.put("version", Build.VERSION.SDK);
        // Both fields hold the fixed text "deviceId" rather than a value read from the device.
        // getUUID returns the same text.
        result1.put("mac_address", "deviceId");
        result1.put("imei", "deviceId");

        return result1.toString();
    }
    
    public static String getUUID() {
    	return "deviceId";
    }
}
