/* Stand-in for the ShareSDK share service (not served by any registry): name of the SMS platform (the system SMS app). */
package cn.sharesdk.system.text;

public class ShortMessage {
  public static final String NAME = "ShortMessage";

  private ShortMessage() {}
}
