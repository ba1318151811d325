/* Stand-in for the Xiaomi game centre SDK (not served by any registry): exit dialog result (10001 exit, 10002 stay). */
package com.xiaomi.gamecenter.sdk;

public interface OnExitListner {
  void onExit(int code);
}
