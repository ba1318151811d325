/*
 * Posts a Weibo status with the stored token on the UI thread and returns null at once. The result
 * comes later through ares.platformToolCallback as WB_SEND_SUCCESS or WB_SEND_FAIL. The request
 * fields pick one of three StatusesAPI calls: by image URL, by the "img" value, or text only, each
 * with optional latitude and longitude.
 */
package com.telnovo.ares;

import android.util.Log;

import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class BasePlatformToolSinaWeiboSend implements BasePlatformToolActionListener
{
    @Override
    public String run(final JSONObject params) throws JSONException
    {
        ares.getSharedAres().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // Every field defaults to "". A request with none of them still reaches update,
                // with an empty message and empty coordinates.
                String msg = params.optString("msg", "");
                String img = params.optString("img", "");
                String imgUrl = params.optString("img_url", "");
                String latitude = params.optString("lat", "");
                String longitude = params.optString("lon", "");
                
                StatusesAPI statusAPI = new StatusesAPI(ares.getSharedAres().sinaToken);
                RequestListener listener = new RequestListener()
                {
                    // Shared by all three callbacks of this one request; each sets "event" before
                    // sending.
                    JSONObject o = new JSONObject();

                    @Override
                    public void onComplete(String response)
                    {
                        try
                        {
                            o.put("event", "WB_SEND_SUCCESS");
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                        ares.platformToolCallback(o.toString());
                        Log.d("SinaWeibo", "Send completely");
                    }

                    @Override
                    public void onIOException(IOException ioException) //ioException.getMessage() 通信异常信息
                    {
                        try
                        {
                            o.put("event", "WB_SEND_FAIL");
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                        ares.platformToolCallback(o.toString());
                        // IO failures and server errors report the same WB_SEND_FAIL event; only
                        // the log line tells them apart.
                        Log.d("SinaWeibo", "Send Exception:" + ioException.getMessage());
                    }

                    @Override
                    public void onError(WeiboException weiboException) //weiboException.getMessage()错误描述和weiboException.getStatusCode HTTP错误代码
                    {
                        try
                        {
                            o.put("event", "WB_SEND_FAIL");
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                        ares.platformToolCallback(o.toString());
                        Log.d("SinaWeibo", "Send Error:" + weiboException.getMessage());
                    }
                };
                // img_url takes precedence over img. A request with both fields uploads by URL and
                // ignores img. One with only img goes through upload, and one with neither sends
                // text through update.
                if (imgUrl != null && !"".equals(imgUrl))
                {
                    statusAPI.uploadUrlText(msg, imgUrl, latitude, longitude, listener);
                }
                else if (img != null && !"".equals(img))
                {
                    statusAPI.upload(msg,img,latitude,longitude,listener);
                }
                else
                {
                	statusAPI.update(msg, latitude, longitude, listener);
                }
            }
        });
        return null;
    }
}
