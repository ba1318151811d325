/* Stand-in for the Xiaomi game centre SDK (not served by any registry): what the game asks to buy. */
package com.xiaomi.gamecenter.sdk.entry;

public class MiBuyInfo {
  private String cpOrderId;
  private String cpUserInfo;
  private int amount;

  public void setCpOrderId(String v) { cpOrderId = v; }
  public void setCpUserInfo(String v) { cpUserInfo = v; }
  public void setAmount(int v) { amount = v; }

  public String getCpOrderId() { return cpOrderId; }
  public String getCpUserInfo() { return cpUserInfo; }
  public int getAmount() { return amount; }
}
