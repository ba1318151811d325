/*
 * Robolectric tests that drive the game through its script actions and check login, user info,
 * method checks and charging against the SdkServer fake. The fake records each request and can be
 * set down or set to refuse logins. MiCommplatform's static instance is swapped by reflection so
 * that a test can fake payment. Helpers wait for the callback event sent to the script, parse its
 * data and count bill requests.
 */
package com.telnovo.ares;

import static com.telnovo.ares.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.util.Base64;
import android.view.View;

import com.meldelix.core.Meldelix;
import com.meldelix.server.SdkServer;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * A charge with every key; with price 600 and count 2, the paid test expects the payment to
     * carry an amount of 12.
     */
    static final String CHARGE = "{\"action\":\"MostCharge\",\"role_id\":\"r1\",\"sec\":\"s1\",\"product_id\":\"p1\","
            + "\"product_name\":\"Gems\",\"product_num\":\"2\",\"product_price\":\"600\"}";
    /**
     * The shared user map from Meldelix, which the tests read and reset directly.
     */
    final HashMap<String, String> user = Meldelix.getInstance().mstUser;

    /**
     * Runs before and after each test, so user data, server records, server flags and a replaced
     * MiCommplatform never leak between tests.
     */
    @Before
    @After
    public void reset() throws Exception {
        user.remove("account_id");
        user.put("account_name", "");
        SdkServer.requests.clear();
        SdkServer.down = SdkServer.refuseLogin = false;
        setMi(null);
    }

    @Test
    public void xiaomiAgreeHandsTheAgreementToXiaomi() throws Exception {
        startGame();
        assertFalse(MiCommplatform.getInstance().isUserAgreed());
        assertEquals("", action("{\"action\":\"xiaomiAgree\"}"));
        assertTrue(MiCommplatform.getInstance().isUserAgreed());
    }

    @Test
    public void loginAnswersTheServersAccountAndTheSameOneAgain() throws Exception {
        startGame();
        JSONObject a = login();
        String uid = user.get("channel_user_id");
        // origin_data arrives Base64-encoded, and the uid in its decoded JSON must equal the
        // channel user id kept in the user map.
        assertEquals(uid, new JSONObject(new String(Base64.decode(SdkServer.lastParams("/api/login").get("origin_data"), 0))).get("uid"));
        assertEquals(user.get("account_id"), a.getString("account_id"));
        assertEquals("player" + uid, a.getString("account_name"));
        assertEquals("1", a.getString("account_type"));
        // A second login gives the same account_id as the first.
        assertEquals(a.getString("account_id"), login().getString("account_id"));
    }

    @Test
    public void refusedLoginSendsEvent3() throws Exception {
        startGame();
        SdkServer.refuseLogin = true;
        action("{\"action\":\"MostLogin\"}");
        event(3);
        // A refused login stores no account id.
        assertNull(user.get("account_id"));
    }

    @Test
    public void userInfoMergesAndANameSentBeforeLoginWins() throws Exception {
        startGame();
        action("{\"action\":\"MostSendUserInfo\",\"account_name\":\"Hero\",\"level\":\"7\"}");
        assertEquals("7", user.get("level"));
        // The name sent before login replaces the default of player plus uid.
        assertEquals("Hero", login().getString("account_name"));
    }

    @Test
    public void methodCheckAnswersWhatXiaomiDeclaresAndTheRestDoNothing() throws Exception {
        startGame();
        for (String m : new String[] {"login", "exitPop"}) {
            assertEquals(m, "1", action("{\"action\":\"MostMethodCheck\",\"method\":\"" + m + "\"}"));
        }
        // The request count and the latest dialog are taken before the unsupported calls, so any
        // request or dialog those calls cause fails the asserts below.
        int sent = SdkServer.requests.size();
        Object dialog = ShadowDialog.getLatestDialog();
        for (String m : new String[] {"logout", "openForum", "openUserCenter", "switchUser"}) {
            assertEquals(m, "0", action("{\"action\":\"MostMethodCheck\",\"method\":\"" + m + "\"}"));
        }
        for (String a : new String[] {"MostLogout", "MostSwitchUser", "MostOpenForum", "MostOpenUserCenter"}) {
            assertEquals("", action("{\"action\":\"" + a + "\"}"));
        }
        // None of these four actions sent a callback to the script.
        assertTrue(ShadowAres.calls.isEmpty());
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals(sent, SdkServer.requests.size());
    }

    @Test
    public void chargeBeforeLoginAsksToLogIn() throws Exception {
        startGame();
        action(CHARGE);
        assertEquals("请先登录，才可以支付哦。", ShadowToast.getTextOfLatestToast());
        assertEquals(0, bills());
    }

    @Test
    public void chargeNeedsEveryKeyThenBillsAndReportsUnpaid() throws Exception {
        startGame();
        login();
        // Renaming the sec key makes this charge incomplete; bills() equal to 1 then shows that
        // only the full charge was billed.
        action(CHARGE.replace("\"sec\"", "\"x\""));
        action(CHARGE);
        event(9);
        assertEquals(1, bills());
        assertEquals(user.get("account_id"), SdkServer.lastParams("/api/bill").get("account_id"));
    }

    @Test
    public void paidChargeReportsTheBill() throws Exception {
        MiBuyInfo[] bought = {null};
        setMi(new MiCommplatform() {
            @Override
            public void miUniPay(Activity act, MiBuyInfo info, OnPayProcessListener l) {
                bought[0] = info;
                l.finishPayProcess(0);
            }
        });
        startGame();
        login();
        action(CHARGE);
        String bill = event(8).getString("bill_id");
        assertTrue(SdkServer.bills.containsKey(bill));
        assertEquals(bill, bought[0].getCpOrderId());
        assertEquals(12, bought[0].getAmount());
    }

    @Test
    public void isInitedTurnsToOneWhenInitAnswers() throws Exception {
        Activity splash = launch();
        View dialog = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        click(dialog, "ck_system");
        click(dialog, "but_ok");
        // Starts the game activity with the intent the splash started after both clicks.
        Robolectric.buildActivity(ares.class, shadowOf(splash).getNextStartedActivity()).create();
        // Asked right away, before init answers, the game reports 0.
        assertEquals("0", ares.doPlatformAction("{\"action\":\"MostIsInited\"}"));
        waitFor(() -> ares.isMostInited);
        assertEquals("1", action("{\"action\":\"MostIsInited\"}"));
    }

    @Test
    public void initFailingStillEndsInited() throws Exception {
        // With SdkServer.down set, init fails, yet the game still ends up counted as inited.
        SdkServer.down = true;
        startGame();
        assertEquals("1", action("{\"action\":\"MostIsInited\"}"));
    }

    static JSONObject login() throws Exception {
        // Clearing the recorded calls first makes event(2) find this login's answer, not an
        // earlier one.
        ShadowAres.calls.clear();
        action("{\"action\":\"MostLogin\"}");
        return event(2);
    }

    static JSONObject event(int code) throws Exception {
        // The trailing comma keeps code 2 from matching a call that starts with event 23.
        String head = "PlatformToolCallback {\"event\":" + code + ",";
        String[] hit = {null};
        waitFor(() -> {
            // Scans a copy of the calls, since the list can change meanwhile; the last match wins.
            for (String c : ShadowAres.calls.toArray(new String[0])) {
                if (c.startsWith(head)) hit[0] = c;
            }
            return hit[0] != null;
        });
        // substring(21) drops the 20-character PlatformToolCallback prefix and its space; data
        // holds JSON text, so it is parsed a second time.
        return new JSONObject(new JSONObject(hit[0].substring(21)).getString("data"));
    }

    static long bills() {
        return SdkServer.requests.stream().filter(r -> r.startsWith("POST /api/bill")).count();
    }

    static void setMi(MiCommplatform mi) throws Exception {
        // Sets MiCommplatform's static field instance directly; passing null clears it again.
        java.lang.reflect.Field f = MiCommplatform.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, mi);
    }
}
