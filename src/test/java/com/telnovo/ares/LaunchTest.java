/*
 * Checks the first launch and the game start. The splash activity shows an agreement dialog and
 * refuses to continue until its box is ticked. Agreeing stores the first-start flag. The started
 * game has initialised the SDK against SdkServer and hidden its loading frame.
 */
package com.telnovo.ares;

import static com.telnovo.ares.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.meldelix.server.SdkServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void firstLaunchAsksForAgreementAndRemembersIt() throws Exception {
        Activity splash = launch();
        assertTrue(splash instanceof SplashActivity);
        View dialog = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        assertTrue(texts(dialog).containsAll(java.util.List.of("《用户协议》", "《隐私政策》", "我已阅读并同意")));

        click(dialog, "but_ok");
        // OK without the tick shows a toast and starts nothing.
        assertEquals("请勾选同意按钮！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(splash).getNextStartedActivity());

        click(dialog, "ck_system");
        click(dialog, "but_ok");
        start(ares.class, splash);
        assertTrue(splash.isFinishing());
        // Agreeing stores FIRST_STARTNew as false, so a later launch skips the dialog.
        assertFalse(splash.getSharedPreferences("NB_FIRST_STARTNew", Context.MODE_PRIVATE)
                .getBoolean("FIRST_STARTNew", true));
    }

    @Test
    public void gameStartsAndInitialisesTheSdkAgainstTheServer() throws Exception {
        ares game = startGame();
        assertNotNull(game.findViewById(id("game_gl_surfaceview")));
        assertEquals(View.GONE, game.findViewById(id("loadingFrame")).getVisibility());
        // The init request reached the server carrying this app_id.
        assertEquals("10086", SdkServer.lastParams("/api/init").get("app_id"));
        assertEquals("1", action("{\"action\":\"MostIsInited\"}"));
    }
}
