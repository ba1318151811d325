/*
 * Starts Weibo OAuth authorization on the UI thread and replies "" at once. The outcome reaches
 * the caller later through ares.platformToolCallback, as a JSON string with an "event" field.
 * Success adds uid, access_token and, when one is given, an absolute expiry time. A Weibo
 * exception or a dialog error sends WB_LOGIN_FAIL, and cancelling sends nothing.
 */
package com.telnovo.ares;

import android.os.Bundle;
import android.util.Log;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;

import org.json.JSONException;
import org.json.JSONObject;

public class BasePlatformToolSinaWeiboLogin implements BasePlatformToolActionListener
{
    @Override
    public String run(final JSONObject params) throws JSONException
    {
        ares.getSharedAres().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // app_key and redirect_url come from the request, with fixed fallbacks when they
                // are absent.
                Weibo weibo = Weibo.getInstance(params.optString("app_key",
                        "YOUR_WEIBO_APP_KEY"),params.optString("redirect_url",
                        "http://redirect.example/oauth"));

                weibo.authorize(ares.getSharedAres(), new WeiboAuthListener()
                {
                    // One object per authorize call, filled by whichever callback fires.
                    JSONObject o = new JSONObject();
                    @Override
                    public void onComplete(Bundle values) {
                        try
                        {
                            o.put("event", "WB_LOGIN_SUCCESS");
                            o.put("uid", values.getString("uid"));
                            o.put("access_token", values.getString("access_token"));
                            
                            // expires_in arrives as a count of seconds and is turned into an
                            // absolute time in seconds since the epoch. For example, a current
                            // time of 1,000,000 s and "7200" give 1,007,200. A null value or "0"
                            // leaves the key out. A non-numeric value throws
                            // NumberFormatException, which the JSONException handler does not
                            // catch.
                            String expires_in = values.getString("expires_in");
                            if (expires_in != null && !expires_in.equals("0"))
                            {
                                long time = System.currentTimeMillis() / 1000;
                                time += Long.parseLong(expires_in);
                                o.put("expires_in", time);
                            }
                            Log.d("Login msg", String.valueOf(expires_in));
                        }
                        catch (JSONException e)
                        {
                            // A put failure is only logged; the callback below still sends
                            // whatever o holds so far.
                            e.printStackTrace();
                        }
                        // only the keys are logged, the bundle holds the access token
                        Log.d("Login Ok================", values.keySet().toString());
                        ares.platformToolCallback(o.toString());
                    }

                    @Override
                    public void onWeiboException(WeiboException woe)
                    {
                        try
                        {
                            o.put("event", "WB_LOGIN_FAIL");
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                        ares.platformToolCallback(o.toString());
                    }

                    @Override
                    public void onError(WeiboDialogError woe)
                    {
                        try
                        {
                            o.put("event", "WB_LOGIN_FAIL");
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                        ares.platformToolCallback(o.toString());
                    }

                    // No callback is sent on cancel, so a caller waiting for a login event
                    // receives none.
                    @Override
                    public void onCancel() {

                    }
                });
            }
        });
        return "";
    }
}
