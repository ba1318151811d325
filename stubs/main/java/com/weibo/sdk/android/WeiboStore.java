/* Stand-in for the Sina Weibo Android SDK (not served by any registry): the "server side" kept in
 * memory for this process: users, issued tokens and posted statuses. */
package com.weibo.sdk.android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class WeiboStore {
    private record Grant(String uid, long expiresAt) {
    }

    private static final Map<String, String> users = new HashMap<>();
    private static final Map<String, Grant> grants = new HashMap<>();
    private static final List<JSONObject> statuses = new ArrayList<>();

    private WeiboStore() {
    }

    static synchronized String issueToken(String uid, long expiresInSeconds) {
        users.putIfAbsent(uid, "weibo_user_" + uid);
        String token = UUID.randomUUID().toString().replace("-", "");
        grants.put(token, new Grant(uid, System.currentTimeMillis() + expiresInSeconds * 1000));
        return token;
    }

    /** The uid signed in with this token, or null if the token is not usable. Tokens not issued
     * in this process (e.g. kept from an earlier run) are taken at their word. */
    public static synchronized String signedInUid(Oauth2AccessToken t) {
        if (t == null || !t.isSessionValid()) {
            return null;
        }
        Grant g = grants.get(t.getToken());
        if (g == null) {
            return t.getUid().isEmpty() ? null : t.getUid();
        }
        return g.expiresAt() > System.currentTimeMillis() ? g.uid() : null;
    }

    public static synchronized void revoke(Oauth2AccessToken t) {
        grants.put(t.getToken(), new Grant(t.getUid(), 0));
    }

    /** A signed-in user seen for the first time is registered with a generated screen name. */
    public static synchronized JSONObject user(long uid, String signedInUid) throws WeiboException {
        String id = String.valueOf(uid);
        if (id.equals(signedInUid)) {
            users.putIfAbsent(id, "weibo_user_" + id);
        }
        String name = users.get(id);
        if (name == null) {
            throw new WeiboException("user does not exist", 404);
        }
        try {
            return new JSONObject().put("id", uid).put("screen_name", name);
        } catch (JSONException e) {
            throw new WeiboException(e.getMessage(), 500);
        }
    }

    public static synchronized JSONObject addStatus(String uid, String text, String picKey,
            String pic, String lat, String lon) throws WeiboException {
        try {
            JSONObject s = new JSONObject().put("id", statuses.size() + 1).put("text", text)
                    .put("uid", uid);
            if (picKey != null) {
                s.put(picKey, pic);
            }
            if (lat != null && !lat.isEmpty()) {
                s.put("lat", lat).put("lon", lon);
            }
            statuses.add(s);
            return s;
        } catch (JSONException e) {
            throw new WeiboException(e.getMessage(), 500);
        }
    }
}
