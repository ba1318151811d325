/*
 * Tests the script actions for device facts, toasts, the loading overlay, navigation and storage
 * permissions, each sent as JSON through AppDriver.action after startGame. Permission tests answer
 * system requests by calling onRequestPermissionsResult by hand. They then follow the result to
 * ShadowAres.calls, where success arrives as the SUCCESS string. loading checks both loading views
 * after a show action, and consent opens the storage-consent dialog and checks its texts.
 */
package com.telnovo.ares;

import static com.telnovo.ares.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScriptToolsTest {
    private static final String SUCCESS = "PlatformToolCallback {\"event\":\"PERSSION_SUCCESS\"}";
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * more is appended raw after the action name, so it must start with a comma.
     */
    private static String act(String name, String more) {
        return action("{\"action\":\"" + name + "\"" + more + "}");
    }

    private static String act(String name) {
        return act(name, "");
    }

    private static void loading(ares game, String show, int frame, int image) {
        act("BasePlatformToolShowLoading", show);
        assertEquals(frame, game.findViewById(id("loadingFrame")).getVisibility());
        assertEquals(image, game.findViewById(id("loadingImage")).getVisibility());
    }

    private static AlertDialog consent() {
        act("DynamicRequestPermission");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Arrays.asList("权限获取提示", "更新游戏资源需要获取存储读写权限", "同意", "拒绝"), texts(dialog));
        return dialog;
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    @Test
    public void deviceAndChannelFacts() throws Exception {
        startGame();
        JSONObject equip = new JSONObject(act("BasePlatformToolGetEquipInfo"));
        assertEquals(Build.MODEL, equip.getString("model"));
        assertEquals(Build.VERSION.SDK, equip.getString("version"));
        // The imei and the mac answer both give the same fixed "deviceId" value, while
        // MostGetDeviceId follows the secure ANDROID_ID set below.
        assertEquals("deviceId", equip.getString("imei"));
        assertEquals("deviceId", act("PlatformTool_GetMac"));
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", act("MostGetDeviceId"));
        assertEquals(Build.MANUFACTURER, new JSONObject(act("MostGetDeviceInfo")).getString("manufacturer"));
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(),
                act("BasePlatformToolGetExternalStoragePath"));
        assertEquals("{\"channel_mark\":\"1001\",\"channel_alias\":\"Xiaomi\"}", act("MostGetChannelInfo"));
        // reloadChannel answers with the alias in lower case, a comma, then the mark.
        assertEquals("xiaomi,1001", act("reloadChannel"));
    }

    @Test
    public void toastLoadingNavigationBackgroundAndPage() throws Exception {
        ares game = startGame();
        assertEquals("", act("BasePlatformToolShowToastText", ",\"message\":\"hi\""));
        assertEquals("hi", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        // show 1 reveals only the frame and 2 adds the image. A following 0 leaves both shown, and
        // a missing show then hides both.
        loading(game, ",\"show\":1", View.VISIBLE, View.GONE);
        loading(game, ",\"show\":2", View.VISIBLE, View.VISIBLE);
        loading(game, ",\"show\":0", View.VISIBLE, View.VISIBLE);
        loading(game, "", View.GONE, View.GONE);
        View decor = game.getWindow().getDecorView();
        // Cleared first, so the comparison sees only the flags that hideDaohanglan sets.
        decor.setSystemUiVisibility(0);
        act("hideDaohanglan");
        assertEquals(5894, decor.getSystemUiVisibility());
        act("BasePlatformToolSwitchToBackground");
        // SwitchToBackground starts the home screen.
        Intent home = shadowOf(game).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        // With type 1, MostLoadUrl opens the url as a VIEW intent.
        act("MostLoadUrl", ",\"url\":\"http://example.com/news\",\"type\":1");
        Intent page = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://example.com/news", page.getDataString());
    }

    @Test
    public void toastIsShortOnlyOnRequestAndNeedsAMessage() throws Exception {
        startGame();
        // Only the exact value "short" gives a short toast; other values such as "brief" keep it
        // long.
        act("BasePlatformToolShowToastText", ",\"message\":\"a\",\"duration\":\"short\"");
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
        act("BasePlatformToolShowToastText", ",\"message\":\"b\",\"duration\":\"brief\"");
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        // Without a message the action answers "" and shows no toast, so two toasts are shown in
        // all.
        assertEquals("", act("BasePlatformToolShowToastText", ",\"duration\":\"short\""));
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void extraHidesAreClampedSoTheNextShowShows() throws Exception {
        ares game = startGame();
        // The game starts with loading hidden; hiding again and then show 3 keep it hidden.
        loading(game, "", View.GONE, View.GONE);
        loading(game, ",\"show\":3", View.GONE, View.GONE);
        loading(game, ",\"show\":1", View.VISIBLE, View.GONE);
        // The count is 1 after the extra hides and one show, so the hides were not counted below
        // zero.
        assertEquals(1, game.loadingShowCount);
    }

    @Test
    public void permissionHeldIsReportedAtOnce() throws Exception {
        ares game = startGame();
        // "0" means the write permission is not held and "1" means it is.
        assertEquals("0", act("GetRequestPermission"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        assertEquals("1", act("GetRequestPermission"));
        act("requestPermission");
        assertEquals(List.of(SUCCESS), ShadowAres.calls);
        // When the permission is already held, success goes to the script at once and the system
        // is never asked.
        assertNull(shadowOf(game).getLastRequestedPermission());
    }

    @Test
    public void permissionNotHeldIsAskedOfTheSystem() throws Exception {
        ares game = startGame();
        act("requestPermission");
        PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
        assertArrayEquals(new String[] {WRITE}, asked.requestedPermissions);
        assertTrue(ShadowAres.calls.isEmpty());
        // -1 is PERMISSION_DENIED and adds nothing; 0, PERMISSION_GRANTED, then reports success.
        game.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {-1});
        idle();
        assertTrue(ShadowAres.calls.isEmpty());
        game.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {0});
        idle();
        assertEquals(List.of(SUCCESS), ShadowAres.calls);
    }

    @Test
    public void consentAgreedAsksTheSystemAndAGrantReportsSuccess() throws Exception {
        ares game = startGame();
        press(consent(), DialogInterface.BUTTON_POSITIVE);
        PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, WRITE),
                Arrays.asList(asked.requestedPermissions));
        // Read and write must both be granted; a single denial reports nothing.
        game.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {0, -1});
        idle();
        assertTrue(ShadowAres.calls.isEmpty());
        game.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {0, 0});
        idle();
        assertEquals(List.of(SUCCESS), ShadowAres.calls);
    }

    @Test
    public void consentAgreedWhileARequestIsPendingIsCancelledNotASuccess() throws Exception {
        startGame();
        act("requestPermission");
        press(consent(), DialogInterface.BUTTON_POSITIVE);
        // The pending requestPermission is not answered with a success once consent is given.
        assertTrue(ShadowAres.calls.isEmpty());
    }

    @Test
    public void consentRefusedIsRecorded() throws Exception {
        ares game = startGame();
        press(consent(), DialogInterface.BUTTON_NEGATIVE);
        // Refusing stores REFUSE_PERMISSION as false and makes no system request.
        assertFalse(game.getPreferences(Context.MODE_PRIVATE).getBoolean("REFUSE_PERMISSION", true));
        assertNull(shadowOf(game).getLastRequestedPermission());
    }
}
