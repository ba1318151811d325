/*
 * Tests script-facing dialogs, analytics and scheduled pushes against a started game. Dialog tests
 * press buttons on the newest alert and compare ShadowAres.calls with the handler numbers given.
 * Analytics tests fill numbered hash maps that the metrics calls then read. Push tests store
 * pushes, replay a boot broadcast so the push service schedules alarms, and then fire those alarms
 * and notification taps. Hash-map keys come from a static counter because a key below the highest
 * one already created is refused.
 */
package com.telnovo.ares;

import static com.telnovo.ares.AppDriver.*;
import static org.junit.Assert.*;
import static com.telnovo.ares.MPAgent.*;
import static com.telnovo.ares.PCToHashMap.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.text.InputType;
import android.view.Gravity;
import android.widget.EditText;
import com.meldelix.core.MeldelixPushComp;
import com.meldelix.utils.MeldelixPushService;
import com.mixpanel.android.mpmetrics.MPMetrics;
import java.util.*;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogsAnalyticsPushTest {
    /**
     * 24 × 60 × 60 × 1000 milliseconds.
     */
    private static final long DAY = 86400000L;
    /**
     * Shared by every test in the run and raised by 10 before each use, so each test gets keys
     * above all earlier ones.
     */
    private static int key = 900000;
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Clicks a button of the newest alert dialog (-1 is BUTTON_POSITIVE, -2 BUTTON_NEGATIVE, -3
     * BUTTON_NEUTRAL), runs the posted work and returns that dialog for further checks.
     */
    private static AlertDialog press(int button) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(button).performClick();
        idle();
        return d;
    }

    @Test
    public void alertViewsShowLabelsAndCallHandlers() throws Exception {
        startGame();
        PCAlertView.alert("msg", "title");
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("title msg OK", shadowOf(d).getTitle() + " " + shadowOf(d).getMessage() + " " + d.getButton(-1).getText());
        // 8 is View.GONE: the plain alert hides its negative button.
        assertEquals(8, d.getButton(-2).getVisibility());
        press(-1);
        PCAlertView.alertWithOneButton("m", "t", "Go", 5);
        press(-1);
        PCAlertView.alertWithTwoButton("m", "t", "Yes", 0, "No", 7);
        assertEquals("No", press(-1).getButton(-2).getText());
        press(-2);
        // Only nonzero handler numbers reach the script, so the plain alert's OK and the Yes bound
        // to 0 record nothing.
        assertEquals(List.of("#5", "#7"), ShadowAres.calls);
    }

    @Test
    public void inputBoxShowsFieldAsSetAndHandsTextToEachHandler() throws Exception {
        startGame();
        PCInputBox box = new PCInputBox();
        box.setTitle("Name");
        box.setMessage("Enter");
        box.setText("abc");
        box.setPlaceHolder("hint");
        box.setStyle(PCInputBox.STYLE_PASSWORD);
        box.setTextAlignment(PCInputBox.ALIGNMENT_CENTER);
        box.setFontSize(20);
        box.addButton("A", 11);
        box.addButton("B", 12);
        box.addButton("C", 13);
        box.addButton("D", 14);
        box.show();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        EditText input = (EditText) shadowOf(d).getView();
        // Four buttons were added but only A, B and C show, since an alert dialog has three button
        // positions.
        assertEquals(List.of("Name", "Enter", "abc", "A", "B", "C"), texts(d));
        assertEquals("hint 20.0", input.getHint() + " " + input.getTextSize());
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, input.getInputType());
        assertEquals(Gravity.CENTER_HORIZONTAL, input.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        input.setText("xyz");
        press(-1);
        press(-3);
        press(-2);
        // Each handler gets the text typed after showing. The press order shows that A sits on
        // positive, B on neutral and C on negative.
        assertEquals(List.of("#11 xyz", "#12 xyz", "#13 xyz"), ShadowAres.calls);
        // No new dialog appeared after the three presses.
        assertSame(d, ShadowAlertDialog.getLatestAlertDialog());
        box = new PCInputBox();
        box.setStyle(PCInputBox.STYLE_MULTI_LINE_TEXT);
        box.addButton("A", 0);
        box.show();
        input = (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertNotEquals(0, input.getInputType() & InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        press(-1);
        // Handler 0 records nothing, so the count stays at 3.
        assertEquals(3, ShadowAres.calls.size());
    }

    @Test
    public void scriptAnalyticsReachMixpanelWithMapValues() throws Exception {
        startGame();
        // Map k holds the super and user properties; k + 1 holds the counter n, used both for an
        // event and for an increment.
        int k = key += 10;
        createOneHashMap(k);
        setObject(k, "name", "bob");
        setObject(k, "level", 3);
        setObject(k, "gold", 1.5f);
        createOneHashMap(k + 1);
        setObject(k + 1, "n", 5);
        sharedAPIWithToken("tok");
        registerSuperProperties(k);
        identifyUser("u1");
        trackNameOnly("open");
        track("buy", k + 1);
        flushEvents();
        setUserProperties(k);
        setUserProperty("v", "s");
        setUserProperty(4, "i");
        setUserProperty(2.5f, "f");
        incrementUserProperties(k + 1);
        incrementUserPropertyWithKey("a");
        incrementUserPropertyWithKey("b", 2.9f);
        incrementUserPropertyWithKey("c", 3);
        flushPeople();
        idle();
        MPMetrics m = MPMetrics.getInstance(app, "tok");
        List<JSONObject> ev = m.getLastFlushedEvents();
        assertEquals("open buy", ev.get(0).get("event") + " " + ev.get(1).get("event"));
        // The event's properties merge the super properties from map k with n from the track map,
        // all as strings (3 becomes "3", 1.5f becomes "1.5"), then add distinct_id and token.
        assertEquals("{\"gold\":\"1.5\",\"level\":\"3\",\"name\":\"bob\",\"n\":\"5\",\"distinct_id\":\"u1\",\"token\":\"tok\"}",
                ev.get(1).get("properties").toString());
        // setUserProperty takes the value first and the name second. Map values become strings
        // while single values keep their type. Increments are whole numbers, so 2.9f adds 2. The
        // distinct id on each update is stripped before comparing.
        assertEquals("[{\"$set\":{\"gold\":\"1.5\",\"level\":\"3\",\"name\":\"bob\"}}, {\"$set\":{\"s\":\"v\"}}, {\"$set\":{\"i\":4}}, "
                + "{\"$set\":{\"f\":2.5}}, {\"$add\":{\"n\":5}}, {\"$add\":{\"a\":1}}, {\"$add\":{\"b\":2}}, {\"$add\":{\"c\":3}}]",
                m.getLastFlushedPeople().toString().replace(",\"$distinct_id\":\"u1\"", ""));
        trackNameOnly("x");
        setUserProperty(1, "y");
        idle();
        // The event and people update queued after the last flushes both go out on flush(), which
        // leaves both queues empty, hence the two [].
        flush();
        assertEquals("x {\"y\":1}[][]", m.getLastFlushedEvents().get(0).get("event") + " " + m.getLastFlushedPeople().get(0).get("$set")
                + m.getEventsQueue() + m.getPeopleQueue());
    }

    @Test
    public void hashMapKeysBelowTheHighestAreRefused() throws Exception {
        startGame();
        int k = key += 10;
        // Creating k + 1 first makes k lower than the highest key, so k is refused and writes to
        // it are dropped.
        createOneHashMap(k + 1);
        createOneHashMap(k);
        setObject(k, "a", "1");
        setObject(k + 1, "a", "1");
        idle();
        assertNull(getOneHashMap(k));
        assertEquals(Map.of("a", "1"), getOneHashMap(k + 1));
    }

    /**
     * Only its push method is used here; getPushToken is overridden to return a fixed value.
     */
    private final MeldelixPushComp pushComp = new MeldelixPushComp() {
        public String getPushToken() {
            return "";
        }
    };

    private void push(int tag, String msg, long at, String type) {
        // The timestamp is stored in whole seconds and every field as a string; repeat_time is
        // "day" or "week" in these tests.
        pushComp.push(new HashMap<>(Map.of("tag", "" + tag, "message", msg, "timestamp", "" + at / 1000, "repeat_time", type)));
    }

    /**
     * Replays a device boot. The receiver must start the push service, whose onCreate schedules
     * alarms for stored pushes. The alarms come back keyed by their PendingIntent request code,
     * which the tests show equals the push tag.
     */
    private Map<Integer, ScheduledAlarm> boot() {
        // Cleared so that the started service checked next comes from this broadcast.
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MeldelixPushService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(MeldelixPushService.class, started).create();
        Map<Integer, ScheduledAlarm> alarms = new HashMap<>();
        for (ScheduledAlarm a : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            alarms.put(shadowOf(a.operation).getRequestCode(), a);
        }
        return alarms;
    }

    /** Current Android lists the app's own tasks whether or not it is in front; the process importance tells. */
    private void gameInFront(boolean front) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, ares.class);
        ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        p.importance = front ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(List.of(task));
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(List.of(p));
    }

    @Test
    public void bootSchedulesPushesAlarmNotifiesAndTapOpensTheGame() throws Exception {
        startGame();
        // past lies more than 30 days back. future is now cut to whole seconds plus 3 days, so it
        // survives the push's rounding to seconds and compares exactly.
        long now = System.currentTimeMillis(), past = now - 30 * DAY - 5000000, future = now / 1000 * 1000 + 3 * DAY;
        push(8, "weekly", future, "week");
        push(7, "hello", past, "day");
        Map<Integer, ScheduledAlarm> alarms = boot();
        assertEquals(Set.of(7, 8), alarms.keySet());
        ScheduledAlarm daily = alarms.get(7);
        assertEquals(DAY, daily.interval);
        // A daily push from the past is moved forward by whole days. Its alarm fires within the
        // next day, at the same offset within the day as past rounded to seconds.
        assertTrue(daily.triggerAtTime > now && daily.triggerAtTime <= now + DAY);
        assertEquals(past / 1000 * 1000 % DAY, daily.triggerAtTime % DAY);
        assertEquals(7 * DAY, alarms.get(8).interval);
        // A weekly push that is still in the future keeps its own time.
        assertEquals(future, alarms.get(8).triggerAtTime);
        daily.operation.send();
        idle();
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("hello", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.pushicon, n.getSmallIcon().getResId());
        // With the game not in front, tapping the notification relaunches through SplashActivity.
        gameInFront(false);
        n.contentIntent.send();
        idle();
        assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void samePushIsNotScheduledAgainAndTapInFrontStartsNothing() throws Exception {
        startGame();
        push(9, "again", System.currentTimeMillis() - DAY, "week");
        push(9, "again", System.currentTimeMillis() - DAY, "week");
        // The repeat with the same tag sets this flag, and boot then schedules nothing at all.
        assertTrue(app.getSharedPreferences(MeldelixPushComp.PUSH_FILE, 0).getBoolean("mst_push_is_same9", false));
        assertEquals(Map.of(), boot());
        // With the game in front, the notify broadcast starts no activity.
        gameInFront(true);
        app.sendBroadcast(new Intent("com.meldelix.utils.NOTIFY_RECEIVER"));
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
