/* Stand-in for the ShareSDK share service (not served by any registry): name of the WeChat friends platform (client com.tencent.mm). */
package cn.sharesdk.wechat.friends;

public class Wechat {
  public static final String NAME = "Wechat";

  public static class ShareParams extends cn.sharesdk.framework.Platform.ShareParams {}

  private Wechat() {}
}
