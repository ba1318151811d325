/*
 * Robolectric tests for the WeChat share and Sina Weibo actions, driven through AppDriver's
 * action() with hand-built JSON strings. Each test starts the game fresh. A share-result listener
 * records every share result code into shared. ShadowAres.calls is emptied so that the only
 * entries left are callbacks raised by the test, each a "PlatformToolCallback " prefix followed by
 * a JSON object. Assertions read those callbacks, the activities and gallery inserts that
 * Robolectric recorded, and the game's sinaToken field.
 */
package com.telnovo.ares;

import static com.telnovo.ares.AppDriver.*;
import static com.meldelix.core.MeldelixShareComp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.meldelix.core.Meldelix;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SocialTest {
    private ares game;
    private final List<Integer> shared = new ArrayList<>();

    @Before
    public void startAndRecordShares() throws Exception {
        game = startGame();
        // Records only the result code, in arrival order, so a test can compare the whole sequence
        // with List.of(...).
        Meldelix.getInstance().getMstShareComp().setMcb((code, data) -> shared.add(code));
        // Clears calls left over from startGame(), so that callback(0) is the first callback
        // raised by the test itself.
        ShadowAres.calls.clear();
    }

    private File image() throws Exception {
        // Writes a real 4x4 PNG into the app files dir, so the path names an existing file rather
        // than a missing one such as "/no/such.png".
        File img = new File(game.getFilesDir(), "s.png");
        try (FileOutputStream out = new FileOutputStream(img)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return img;
    }

    private void installWechat() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        // Registers the package with the shadow PackageManager, so package lookups for
        // com.tencent.mm succeed only after this call.
        shadowOf(game.getPackageManager()).installPackage(info);
    }

    private String share(String params) {
        // params is spliced in raw and must start with a comma, e.g. ",\"a\":1" gives
        // {"action":"PlatformToolWeixinShare","a":1}; an empty string gives just the action.
        return action("{\"action\":\"PlatformToolWeixinShare\"" + params + "}");
    }

    private String sina(String name, String params) {
        return action("{\"action\":\"SinaWeibo" + name + "\"" + params + "}");
    }

    private JSONObject callback(int i) throws Exception {
        // Assumes entry i starts with "PlatformToolCallback "; the rest must be one JSON object,
        // or the constructor throws JSONException.
        return new JSONObject(ShadowAres.calls.get(i).substring("PlatformToolCallback ".length()));
    }

    private JSONObject last() throws Exception {
        // With no recorded calls this asks for index -1 and throws IndexOutOfBoundsException.
        return callback(ShadowAres.calls.size() - 1);
    }

    private List<String> events() throws Exception {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < ShadowAres.calls.size(); i++) {
            out.add(callback(i).getString("event"));
        }
        return out;
    }

    @Test
    public void methodCheckShareAnswersOne() {
        assertEquals("1", action("{\"action\":\"MostMethodCheckShare\"}"));
    }

    @Test
    public void weixinShareHandsImageToWechatAndAddsItToGallery() throws Exception {
        installWechat();
        File img = image();
        // The share action itself answers with an empty string; the result arrives separately
        // through the recorded share code.
        assertEquals("", share(",\"imageUrl\":\"" + img + "\",\"description\":\"d\""));
        Intent sent = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.tencent.mm", sent.getPackage());
        assertEquals(Uri.fromFile(img), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("sharePicture", shadowOf(game.getContentResolver()).getInsertStatements().get(0)
                .getContentValues().getAsString(MediaStore.Images.Media.DISPLAY_NAME));
        // Exactly one result, the success code, is reported for the one share.
        assertEquals(List.of(SHARE_SUCCESS), shared);
    }

    @Test
    public void weixinShareFailsWithoutWechatAndSkipsBadParams() throws Exception {
        File img = image();
        // Without WeChat installed, no activity is started and a single SHARE_FAIL is reported.
        share(",\"imageUrl\":\"" + img + "\",\"description\":\"d\"");
        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals(List.of(SHARE_FAIL), shared);

        installWechat();
        assertEquals("", share(",\"imageUrl\":\"" + img + "\""));
        assertEquals("", share(",\"description\":\"d\""));
        // Across the three calls with WeChat installed (no description, no imageUrl, a missing
        // file), no activity starts, only one gallery insert exists in the whole test, and none of
        // the three adds any code to shared.
        share(",\"imageUrl\":\"/no/such.png\",\"description\":\"d\"");
        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals(1, shadowOf(game.getContentResolver()).getInsertStatements().size());
        assertEquals(List.of(SHARE_FAIL), shared);
    }

    @Test
    public void sinaLoginSendsTokenWithAbsoluteExpiryOrFails() throws Exception {
        // Epoch seconds, the same unit as the expires_in sent back by the login callback.
        long now = System.currentTimeMillis() / 1000;
        sina("Login", ",\"app_key\":\"k1\"");
        JSONObject login = last();
        assertEquals("WB_LOGIN_SUCCESS", login.getString("event"));
        assertFalse(login.getString("uid").isEmpty() || login.getString("access_token").isEmpty());
        // expires_in is an absolute time: about now + 86400 s, with a 10 s tolerance because the
        // longs widen to the double overload.
        assertEquals(now + 86400, login.getLong("expires_in"), 10);

        sina("Login", ",\"app_key\":\"\"");
        // An empty app_key yields a callback whose JSON has only the event field.
        assertEquals("{\"event\":\"WB_LOGIN_FAIL\"}", last().toString());
    }

    @Test
    public void sinaSetAuthStoresLoginTokenAndSendsProfile() throws Exception {
        assertEquals("false", sina("IsExpired", ""));
        sina("Login", ",\"app_key\":\"k2\"");
        JSONObject login = last();
        // Replays the login callback (uid, access_token, expires_in and event) as the SetAuth
        // request by adding the action field to it.
        action(login.put("action", "SinaWeiboSetAuth").toString());
        JSONObject user = last();
        assertEquals("WB_GETUSER_SUCCESS", user.getString("event"));
        // The profile's id must match the uid from login.
        assertEquals(login.getLong("uid"), user.getLong("id"));
        assertTrue(user.has("screen_name"));
        assertEquals(login.getString("access_token"), game.sinaToken.getToken());
        assertEquals("true", sina("IsExpired", ""));
    }

    @Test
    public void sinaSendPostsTextImageOrUrlFirst() throws Exception {
        long expires = System.currentTimeMillis() / 1000 + 3600;
        // Authorises with a token valid for one more hour, so every send below has a live token.
        sina("SetAuth", ",\"uid\":\"7\",\"access_token\":\"send\",\"expires_in\":" + expires);
        // Drops the SetAuth callback so that events() lists only the four send results.
        ShadowAres.calls.clear();
        sina("Send", ",\"msg\":\"m\"");
        sina("Send", ",\"msg\":\"m\",\"img\":\"" + image() + "\"");
        // A missing img file still succeeds when img_url is given; the next call, with only the
        // missing img, fails.
        sina("Send", ",\"msg\":\"m\",\"img\":\"/no/such.png\",\"img_url\":\"http://x/y.png\"");
        sina("Send", ",\"msg\":\"m\",\"img\":\"/no/such.png\"");
        assertEquals(List.of("WB_SEND_SUCCESS", "WB_SEND_SUCCESS", "WB_SEND_SUCCESS", "WB_SEND_FAIL"), events());
    }

    @Test
    public void sinaLogoutReportsAndClearsToken() throws Exception {
        long expires = System.currentTimeMillis() / 1000 + 3600;
        sina("SetAuth", ",\"uid\":\"7\",\"access_token\":\"logout\",\"expires_in\":" + expires);
        ShadowAres.calls.clear();
        sina("Logout", "");
        assertEquals(List.of("WB_LOGOUT_SUCCESS"), events());
        assertNull(game.sinaToken);
    }

    @Test
    public void sinaSetAuthWithoutUidToastsAndExpiredTokenCannotSend() throws Exception {
        // Without a uid, SetAuth only shows the toast; because events() later holds just one
        // entry, neither SetAuth call here raises a callback.
        sina("SetAuth", ",\"access_token\":\"t\",\"expires_in\":4000000000");
        assertEquals("微博授权失败", ShadowToast.getTextOfLatestToast());
        // expires_in 1000 is an epoch second long past, yet IsExpired answers "false" and Send
        // fails.
        sina("SetAuth", ",\"uid\":\"7\",\"access_token\":\"t\",\"expires_in\":1000");
        assertEquals("false", sina("IsExpired", ""));
        sina("Send", ",\"msg\":\"m\"");
        assertEquals(List.of("WB_SEND_FAIL"), events());
    }
}
