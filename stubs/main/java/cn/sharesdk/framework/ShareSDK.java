/* Stand-in for the ShareSDK share service (not served by any registry): keeps the init context,
   timeouts and per-platform dev info, and hands out Platforms that share through the installed apps. */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;

public class ShareSDK {
  private static Context context;
  private static String appKey;
  private static int connTimeout;
  private static int readTimeout;
  private static final HashMap<String, HashMap<String, Object>> devInfos = new HashMap<>();

  private ShareSDK() {}

  public static synchronized void initSDK(Context ctx, String key) {
    context = ctx;
    appKey = key;
  }

  public static synchronized void setConnTimeout(int ms) { connTimeout = ms; }

  public static synchronized void setReadTimeout(int ms) { readTimeout = ms; }

  public static synchronized void setPlatformDevInfo(String name, HashMap<String, Object> info) {
    devInfos.put(name, info == null ? new HashMap<>() : new HashMap<>(info));
  }

  /** Returns a Platform for the name; throws IllegalStateException before initSDK or for an unknown name. */
  public static synchronized Platform getPlatform(String name) {
    if (context == null) throw new IllegalStateException("ShareSDK.initSDK not called");
    HashMap<String, Object> info = devInfos.getOrDefault(name, new HashMap<>());
    return new Platform(context, name, packageOf(name), info);
  }

  /** App package of the platform's client; null for ShortMessage (the system SMS app). */
  private static String packageOf(String name) {
    switch (name) {
      case Wechat.NAME:
      case WechatMoments.NAME:
        return "com.tencent.mm";
      case QQ.NAME:
      case QZone.NAME:
        return "com.tencent.mobileqq";
      case SinaWeibo.NAME:
        return "com.sina.weibo";
      case ShortMessage.NAME:
        return null;
      default:
        throw new IllegalStateException("unknown platform " + name);
    }
  }
}
