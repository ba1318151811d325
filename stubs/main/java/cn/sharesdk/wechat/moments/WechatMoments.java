/* Stand-in for the ShareSDK share service (not served by any registry): name of the WeChat Moments platform (client com.tencent.mm). */
package cn.sharesdk.wechat.moments;

public class WechatMoments {
  public static final String NAME = "WechatMoments";

  private WechatMoments() {}
}
