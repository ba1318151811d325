/* Stand-in for the ShareSDK share service (not served by any registry): name of the QZone platform (client com.tencent.mobileqq). */
package cn.sharesdk.tencent.qzone;

public class QZone {
  public static final String NAME = "QZone";

  public static class ShareParams extends cn.sharesdk.framework.Platform.ShareParams {}

  private QZone() {}
}
