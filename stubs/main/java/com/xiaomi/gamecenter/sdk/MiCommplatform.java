/* Stand-in for the Xiaomi game centre SDK (not served by any registry). Sign-in and billing are NOT
   rebuilt: login answers a stable per-device uid with a fresh session, billing always answers unpaid. */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.security.SecureRandom;
import java.util.UUID;

public class MiCommplatform {
  private static MiCommplatform instance;
  private volatile boolean userAgreed;

  protected MiCommplatform() {}

  public static synchronized MiCommplatform getInstance() {
    if (instance == null) instance = new MiCommplatform();
    return instance;
  }

  public void onUserAgreed(Activity activity) { userAgreed = true; }

  public boolean isUserAgreed() { return userAgreed; }

  /** Answers code 0 right away with this device's uid (kept in prefs "mi_stand_in") and a new session. */
  public void miLogin(Activity activity, OnLoginProcessListener listener) {
    SharedPreferences prefs = activity.getSharedPreferences("mi_stand_in", Context.MODE_PRIVATE);
    String uid = prefs.getString("uid", null);
    if (uid == null) {
      long n = new SecureRandom().nextLong() >>> 1;
      uid = String.valueOf(n == 0 ? 1 : n);
      prefs.edit().putString("uid", uid).commit();
    }
    if (listener != null) listener.finishLoginProcess(0, new MiAccountInfo(uid, UUID.randomUUID().toString()));
  }

  /** Billing is not available here: answers -18003 (pay failed) on the main looper. */
  public void miUniPay(Activity activity, MiBuyInfo buyInfo, OnPayProcessListener listener) {
    if (listener != null) new Handler(Looper.getMainLooper()).post(() -> listener.finishPayProcess(-18003));
  }

  /** Asks "Exit game?": Exit answers 10001, Cancel (or dismissing) answers 10002. */
  public void miAppExit(Activity activity, OnExitListner listener) {
    activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
        .setMessage("Exit game?")
        .setPositiveButton("Exit", (d, w) -> { if (listener != null) listener.onExit(10001); })
        .setNegativeButton("Cancel", (d, w) -> d.cancel())
        .setOnCancelListener(d -> { if (listener != null) listener.onExit(10002); })
        .show());
  }
}
