/*
 * Runs the whole app start as one printed walk-through: the launch and the first dialog's texts,
 * agreeing, the game screen, two script actions, and a permission request granted by hand. It ends
 * with every callback recorded for the script side. Nothing is asserted, so it fails only when a
 * step throws.
 */
package com.telnovo.ares;

import static com.telnovo.ares.AppDriver.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (README): runs the app from its launcher activity with the SDK server
 * stand-in, prints the first screen, agrees, and prints the game screen and what reached the
 * script side.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void run() throws Exception {
        Activity splash = launch();
        View dialog = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        System.out.println("First screen: " + splash.getClass().getSimpleName() + ", dialog: " + texts(dialog));
        click(dialog, "ck_system");
        click(dialog, "but_ok");
        ares game = start(ares.class, splash);
        waitFor(() -> ares.isMostInited);
        System.out.println("Game screen: " + game.getClass().getSimpleName()
                + ", GL view shown: " + (game.findViewById(id("game_gl_surfaceview")) != null));
        System.out.println("MostIsInited -> " + action("{\"action\":\"MostIsInited\"}"));
        System.out.println("MostGetChannelInfo -> " + action("{\"action\":\"MostGetChannelInfo\"}"));
        // In a fresh run the storage permission is not held, so the request goes to the system and
        // the shadow keeps it for answering below.
        action("{\"action\":\"requestPermission\"}");
        PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
        System.out.println("requestPermission asks the system for " + String.join(", ", asked.requestedPermissions)
                + "; the user grants it");
        // 0 is PackageManager.PERMISSION_GRANTED, so this plays the user accepting, which is what
        // sends the success callback to the script side.
        game.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {0});
        idle();
        System.out.println("Script side received: " + ShadowAres.calls);
    }
}
