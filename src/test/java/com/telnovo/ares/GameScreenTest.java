/*
 * Exercises the game screen and the agreement dialog through real key events, lifecycle calls and
 * script actions. Each test starts the app through AppDriver and then checks three things: what
 * reached ShadowAres.calls, which activity was started next, and which dialogs or views appeared.
 * An opened web page is added as the last child of the window's decor view, which is what top
 * reads. assertHome checks a move to the home screen.
 */
package com.telnovo.ares;

import static com.telnovo.ares.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.mixpanel.android.mpmetrics.MPMetrics;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {
    /**
     * Sends a full press, down then up, then runs posted work so any dialog or started activity it
     * causes is visible to the caller.
     */
    private static void back(ares game) {
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    private static ViewGroup decor(Activity a) {
        return (ViewGroup) a.getWindow().getDecorView();
    }

    private static ViewGroup top(Activity a) {
        // The last child is the one added most recently, which is where the web overlay ends up.
        return (ViewGroup) decor(a).getChildAt(decor(a).getChildCount() - 1);
    }

    private static void assertHome(Activity a) {
        Intent home = shadowOf(a).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        // The flags must be exactly NEW_TASK, with no others set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, home.getFlags());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void agreementLinksShowTheirPagesAndTheDialogStays() throws Exception {
        Activity splash = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Instrumentation in = ShadowInstrumentation.getInstrumentation();
        // Each row holds the clickable id in the dialog, the page activity, its WebView id, the
        // asset it loads and a heading that asset must contain.
        Object[][] links = {{"YongHu", ProtocolActivity.class, "protocol", "user_agreement.html", "用户协议"},
                {"YinSi", PrivacyActivity.class, "privacy", "privacy_policy.html", "隐私政策"}};
        for (Object[] link : links) {
            click(dialog.findViewById(android.R.id.content), (String) link[0]);
            // Pauses the splash as the system would when a page covers it, and resumes it after
            // the page closes, so the dialog is checked across that cycle.
            in.callActivityOnPause(splash);
            Activity page = start((Class<? extends Activity>) link[1], splash);
            WebView web = page.findViewById(id((String) link[2]));
            assertEquals("file:///android_asset/" + link[3], shadowOf(web).getLastLoadedUrl());
            assertTrue(new String(page.getAssets().open((String) link[3]).readAllBytes(), "UTF-8").contains((String) link[4]));
            page.finish();
            in.callActivityOnResume(splash);
            assertTrue(dialog.isShowing());
        }
        // Across both round trips the dialog was shown once, so resuming the splash does not show
        // it again.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void laterLaunchGoesStraightToTheGame() throws Exception {
        launch();
        View first = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        click(first, "ck_system");
        click(first, "but_ok");
        // The second launch finds the agreement stored, shows no further dialog, starts the game
        // and finishes itself.
        Activity splash = launch();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        start(ares.class, splash);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void backKeyRunsTheScriptCallbackElseQuitsThroughTheExitPopup() throws Exception {
        ares game = startGame();
        int shown = ShadowDialog.getShownDialogs().size();
        action("{\"action\":\"BasePlatformToolSetBackButtonCallback\",\"callback\":\"onBack\"}");
        back(game);
        // With a callback set, back goes to the script and no exit dialog is shown.
        assertEquals(List.of("onBack"), ShadowAres.calls);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        // An empty callback falls back to the exit popup. Its negative button keeps the game; its
        // positive button finishes it and kills the process.
        action("{\"action\":\"BasePlatformToolSetBackButtonCallback\",\"callback\":\"\"}");
        back(game);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(game.isFinishing());
        back(game);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(game.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void backKeyHideAndUnknownGoHomeAndAMissingActionKeepsIt() throws Exception {
        ares game = startGame();
        int shown = ShadowDialog.getShownDialogs().size();
        for (String a : new String[] {"hide", "other"}) {
            // Both "hide" and an unknown value send the app home.
            action("{\"action\":\"BasePlatformToolSetBackButtonAction\",\"button_action\":\"" + a + "\"}");
            back(game);
            assertHome(game);
        }
        // Without button_action the call answers "" and the previous setting stays, so back still
        // goes home. No dialog is shown in any of these cases.
        assertEquals("", action("{\"action\":\"BasePlatformToolSetBackButtonAction\"}"));
        back(game);
        assertHome(game);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void addActionListenerCallsTheScriptOnEachEvent() throws Exception {
        ares game = startGame();
        for (String slot : new String[] {"quit", "finish", "resume", "pause", "start", "closeWebView", "jumpWebView"}) {
            action("{\"action\":\"BasePlatformToolAddActionListener\",\"listener\":\"" + slot + "\",\"callback\":\"on_" + slot + "\"}");
        }
        // Clears the calls made while registering, so only event callbacks remain.
        ShadowAres.calls.clear();
        Instrumentation in = ShadowInstrumentation.getInstrumentation();
        in.callActivityOnPause(game);
        in.callActivityOnStop(game);
        in.callActivityOnRestart(game);
        in.callActivityOnStart(game);
        // The five lifecycle steps yield four calls in this order: on_pause, on_finish, on_start
        // and on_resume.
        in.callActivityOnResume(game);
        shadowOf(game.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        game.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        // Losing the network sets networkStatus to "none" but adds no script call.
        assertEquals("none", game.networkStatus);
        action("{\"action\":\"BasePlatformToolOpenWebView\",\"url\":\"https://example.com/\"}");
        ViewGroup overlay = top(game);
        WebView web = (WebView) overlay.getChildAt(0);
        // Following a link inside the page reports jumpWebView; the X button at index 1 reports
        // closeWebView.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.com/next");
        overlay.getChildAt(1).performClick();
        action("{\"action\":\"BasePlatformToolQuitGame\"}");
        assertEquals(List.of("on_pause", "on_finish", "on_start", "on_resume", "on_jumpWebView", "on_closeWebView", "on_quit"),
                ShadowAres.calls);
    }

    @Test
    public void quitGameOpensTheUrlFlushesAnalyticsAndEnds() throws Exception {
        ares game = startGame();
        MPAgent.sharedAPIWithToken("tok");
        idle();
        MPAgent.trackNameOnly("quitting");
        idle();
        // Read by reflection so the test holds the same client that the quit path flushes.
        MPMetrics metrics = ReflectionHelpers.getStaticField(MPAgent.class, "sharedAPI");
        action("{\"action\":\"BasePlatformToolSetOpenURLBeforeQuit\",\"url\":\"https://example.com/bye\"}");
        action("{\"action\":\"BasePlatformToolQuitGame\"}");
        Intent view = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/bye", view.getDataString());
        // Quitting flushes queued events before the process ends, and opens the URL set beforehand
        // as a VIEW intent.
        assertTrue(metrics.getEventsQueue().isEmpty());
        assertTrue(metrics.getLastFlushedEvents().toString().contains("quitting"));
        assertTrue(game.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void openUrlStartsAViewOfIt() throws Exception {
        ares game = startGame();
        action("{\"action\":\"BasePlatformToolOpenURL\",\"url\":\"https://example.com/news\"}");
        Intent view = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/news", view.getDataString());
    }

    @Test
    public void openWebViewLaysThePageOverTheGameUntilX() throws Exception {
        ares game = startGame();
        int children = decor(game).getChildCount();
        // Without a url nothing is added and the answer is "".
        assertEquals("", action("{\"action\":\"BasePlatformToolOpenWebView\"}"));
        assertEquals(children, decor(game).getChildCount());

        action("{\"action\":\"BasePlatformToolOpenWebView\",\"url\":\"https://example.com/event\"}");
        ViewGroup overlay = top(game);
        assertEquals("https://example.com/event", shadowOf((WebView) overlay.getChildAt(0)).getLastLoadedUrl());
        Button x = (Button) overlay.getChildAt(1);
        assertEquals("X", x.getText().toString());
        // X removes the overlay, which brings the decor view back to its earlier child count.
        x.performClick();
        assertEquals(children, decor(game).getChildCount());
    }
}
