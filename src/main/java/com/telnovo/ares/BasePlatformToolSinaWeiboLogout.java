/*
 * Ends the Weibo session for the stored token on the UI thread, reports to the caller through
 * ares.platformToolCallback and then clears the shared token. The success path and the error path
 * both send WB_LOGOUT_SUCCESS and set sinaToken to null. After any answer from endSession, the
 * game side therefore counts as logged out. run itself returns null, which doAction hands back as
 * is.
 */
package com.telnovo.ares;

import android.util.Log;

import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.AccountAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class BasePlatformToolSinaWeiboLogout implements BasePlatformToolActionListener
{
    @Override
    public String run(JSONObject params) throws JSONException
    {
        ares.getSharedAres().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // The token is read when the Runnable runs on the UI thread, not when run was
                // called.
                AccountAPI ac = new AccountAPI(ares.getSharedAres().sinaToken);
                ac.endSession(new RequestListener()
                {
                    @Override
                    public void onComplete(String response)
                    {
                        JSONObject o = new JSONObject();
                        try
                        {
                            o.put("event", "WB_LOGOUT_SUCCESS");
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                        // The event is sent before the token is cleared, so code reacting to it
                        // still sees the old token.
                        ares.platformToolCallback(o.toString());
                        ares.getSharedAres().sinaToken = null;
                        Log.d("SinaWeibo", "Logout successfully");
                    }

                    @Override
                    public void onIOException(IOException ioException) //ioException.getMessage() 通信异常信息
                    {
                        // An IO failure is answered as a server error is.
                        Log.d("SinaWeibo", "Logout Exception:" + ioException.getMessage());
                        // Wrapping the message in a WeiboException lets onError do the reporting
                        // and the clearing in one place.
                        onError(new WeiboException(ioException.getMessage()));
                    }

                    @Override
                    public void onError(WeiboException weiboException) //weiboException.getMessage()错误描述和weiboException.getStatusCode HTTP错误代码
                    {
                        // Each outcome builds a new object, unlike the login and send listeners,
                        // which reuse one.
                        JSONObject o = new JSONObject();
                        try
                        {
                            o.put("event", "WB_LOGOUT_SUCCESS");
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                        ares.platformToolCallback(o.toString());
                        ares.getSharedAres().sinaToken = null;
                        Log.d("SinaWeibo", "Logout Error:" + weiboException.getMessage());
                    }
                });
            }
        });
        return null;
    }
}
