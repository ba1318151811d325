/* Stand-in for the ShareSDK share service (not served by any registry): name of the QQ platform (client com.tencent.mobileqq). */
package cn.sharesdk.tencent.qq;

public class QQ {
  public static final String NAME = "QQ";

  private QQ() {}
}
