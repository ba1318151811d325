/*
 * Replies "false" when no Weibo token is stored; otherwise it replies with the token's
 * isSessionValid result as "true" or "false". A "true" reply therefore means the session is still
 * valid.
 */
package com.telnovo.ares;

import com.weibo.sdk.android.Oauth2AccessToken;

import org.json.JSONException;
import org.json.JSONObject;

public class BasePlatformToolSinaWeiboIsExpired implements BasePlatformToolActionListener
{
    @Override
    public String run(JSONObject params) throws JSONException
    {
        String ret = "";
        Oauth2AccessToken accessToken = ares.getSharedAres().sinaToken;
        if (accessToken == null) {
            ret = "false";
        } else {
            ret = String.valueOf(accessToken.isSessionValid());
        }
        return ret;
    }
}
