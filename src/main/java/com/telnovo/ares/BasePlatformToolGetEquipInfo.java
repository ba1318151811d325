/*
 * Answers a device-info request with a JSON string holding the Build hardware, device, model and
 * manufacturer fields and the SDK level as text. The MAC and IMEI fields, and getUUID, give the
 * fixed text "deviceId" and are not read from the device.
 */
package com.telnovo.ares;

import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

public class BasePlatformToolGetEquipInfo implements BasePlatformToolActionListener
{

    @Override
    public String run(JSONObject params) throws JSONException
    {
        JSONObject result = new JSONObject();
        result.put("hardware", Build.HARDWARE);
        result.put("device", Build.DEVICE);
        result.put("model", Build.MODEL);
        result.put("manufacturer", Build.MANUFACTURER);
        result.put("version", Build.VERSION.SDK);
        result.put("mac_address", "deviceId");
        result.put("imei", "deviceId");

        return result.toString();
    }
    
    public static String getUUID() {
    	return "deviceId";
    }
}
