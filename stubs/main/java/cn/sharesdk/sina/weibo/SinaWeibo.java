/* Stand-in for the ShareSDK share service (not served by any registry): name of the Sina Weibo platform (client com.sina.weibo). */
package cn.sharesdk.sina.weibo;

public class SinaWeibo {
  public static final String NAME = "SinaWeibo";

  private SinaWeibo() {}
}
