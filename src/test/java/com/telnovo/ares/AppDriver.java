/*
 * Drives the app under Robolectric the way a user would, so tests share one path from launch to a
 * running game screen. launch resets the static flag and recorded-call list that later steps read,
 * then resolves the launcher activity from the manifest and brings it up. startGame then agrees to
 * the first-launch dialog and waits for SDK initialisation. click, action and waitFor run the
 * paused main looper afterwards, so work the app posted has finished before the caller asserts.
 */
package com.telnovo.ares;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.meldelix.server.SdkServer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Starts the app as Android does: the manifest's application, then its launcher activity. */
public class AppDriver {
    public static Activity launch() throws Exception {
        SdkServer.start();
        // Both are static and outlive a test's activities. A flag left true would let waitFor
        // return before this run has initialised, and calls from earlier runs would still be
        // listed.
        ares.isMostInited = false;
        ShadowAres.calls.clear();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume until it is visible.
        return Robolectric.buildActivity(launcher, main).setup().get();
    }

    /** First launch: ticks the privacy dialog, presses OK and starts the game it asks for. */
    public static ares startGame() throws Exception {
        Activity splash = launch();
        View dialog = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        // The checkbox must be ticked before OK; OK alone only shows a toast and starts nothing.
        click(dialog, "ck_system");
        click(dialog, "but_ok");
        ares game = start(ares.class, splash);
        waitFor(() -> ares.isMostInited);
        return game;
    }

    /** Builds and shows the activity that {@code from} started last. */
    public static <T extends Activity> T start(Class<T> type, Activity from) {
        // This takes the intent off the queue, so a second start for the same launch finds
        // nothing.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("not started: " + type.getSimpleName() + ", got " + next);
        }
        return Robolectric.buildActivity(type, next).setup().get();
    }

    public static void click(View root, String idName) {
        root.findViewById(id(idName)).performClick();
        idle();
    }

    public static int id(String name) {
        return RuntimeEnvironment.getApplication().getResources()
                .getIdentifier(name, "id", "com.telnovo.ares");
    }

    public static String action(String json) {
        String answer = ares.doPlatformAction(json);
        idle();
        return answer;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, as work from other threads arrives. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of idle plus a 20 ms sleep, about 10 seconds, before failing. A
        // condition that already holds returns after one idle without sleeping.
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Only the view's own visibility is checked. Buttons count as TextViews, so dialog button
        // labels appear after the title and message in tree order.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    public static List<String> texts(Dialog dialog) {
        return texts(dialog.getWindow().getDecorView());
    }
}
