/*
 * Connects the account component to the Xiaomi game center SDK. init reports success immediately.
 * The user agreement, login, payment and exit calls all post their SDK work to the UI thread of
 * gameAct. Login results go to loginVerify with the uid and session. Payments are built from the
 * order map, and their result codes are mapped onto chargeSuccess, chargeCancel or chargeFail.
 * Exit ends the game only on one result code.
 */
package com.meldelix.components;

import android.app.Application;
import android.os.Bundle;

import com.meldelix.core.MeldelixAccountComp;
import com.meldelix.core.MeldelixCallBacker;
import com.meldelix.utils.MeldelixLog;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class XiaomiComponent extends MeldelixAccountComp {

  public XiaomiComponent() {
    this.setCompName("Xiaomi");
    this.setCompVersion("3.2.8");

    HashMap<String, String> mapCfg = mst.getCompConfig("Xiaomi");
    this.setCfg(mapCfg);
  }

  @Override
  public void init(MeldelixCallBacker mstCB) {
    // No SDK setup happens here; success is reported to the callback at once.
    this.initSuccess(mstCB);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void initApp(Application application) {

  }

  @Override
  public void xiaomiAgree () {
    mst.gameAct.runOnUiThread(new Runnable() {
      public void run() {
        MiCommplatform.getInstance().onUserAgreed(mst.gameAct);
      }
    } );
  }

  @Override
  public void login() {
    mst.gameAct.runOnUiThread(new Runnable() {
      public void run() {
        OnLoginProcessListener loginListener = new OnLoginProcessListener() {
          @Override
          public void finishLoginProcess(int code, MiAccountInfo userInfo) {
            System.out.println("登录数据："+code+" "+userInfo);
            // Code 0 puts the uid and session into a JSON object and hands it to loginVerify with
            // false. Codes -102 and -12 report loginFail. Any other code reports nothing. A
            // JSONException is only printed.
            switch (code) {
              case 0://登录成功
                JSONObject loginObj = new JSONObject();
                try {
                  MeldelixLog.i("uid>>"+userInfo.getUid()+"session>>"+userInfo.getSessionId());
                  loginObj.put("uid", userInfo.getUid());
                  loginObj.put("session", userInfo.getSessionId());
                  loginVerify(loginObj, false);
                } catch (JSONException e) {
                  e.printStackTrace();
                }
                break;
              case -102:
                loginFail();
                break;
              case -12:
                loginFail();
                break;
              default:
                break;
            }
          }
        };
        MiCommplatform.getInstance().miLogin(mst.gameAct, loginListener);
      }
    } );
  }

  @Override
  protected void notifyUrlSuccess(HashMap<String, String> cbParams, String orderid, String goodsOrder) {}
  @Override
  protected void notifyUrlFail(HashMap<String, String> cbParams, String orderid, String goodsOrder) {
    chargeFail();
  }
  @Override
  protected void chargeDetail(HashMap<String, String> orderParams) {
    MeldelixLog.d("orderParams>>>>>>>>" + orderParams.toString());
    final String transaction_id = orderParams.get("bill_id");
    // cash is divided by 100 using integer division: "650" gives 6 and "99" gives 0. A missing or
    // non-numeric cash throws NumberFormatException on the calling thread, before anything is
    // posted to the UI thread.
    final int money = Integer.parseInt(orderParams.get("cash"))/100;
    final String vip = mst.mstUser.get("vip");
    final String level = mst.mstUser.get("level");
    final String roleName = mst.mstUser.get("role_name");
    final String roleId = mst.mstUser.get("role_id");
    final String sec_name = mst.mstUser.get("sec_name");
    mst.gameAct.runOnUiThread( new Runnable() {
      public void run() {
        final MiBuyInfo buyInfo = new MiBuyInfo();
        buyInfo.setCpOrderId(transaction_id);
        // bill_id is sent as both the order id and the user info.
        buyInfo.setCpUserInfo(transaction_id);
        buyInfo.setAmount(money);
        try{
          MiCommplatform.getInstance().miUniPay(mst.gameAct, buyInfo, new OnPayProcessListener() {
            public void finishPayProcess(int code) {
              System.out.println("finishPayProcess"+code);
              // 0 reports chargeSuccess with the bill id, -18004 reports chargeCancel and -18003
              // reports chargeFail; any other code reports nothing.
              switch (code) {
                case 0:
                  System.out.println("支付成功，订单号为："+transaction_id);
                  chargeSuccess(transaction_id);
                  break;
                case -18004:
                  chargeCancel();
                  break;
                case -18003:
                  chargeFail();
                  break;
              }
            }
          });
        } catch (Exception e) {
          // An exception thrown by miUniPay itself is only printed, and no charge result is
          // reported.
          e.printStackTrace();
        }
      }
    } );
  }
  @Override
  public void exitPop() {
    mst.gameAct.runOnUiThread(new Runnable() {
      public void run() {
        MiCommplatform.getInstance().miAppExit(mst.gameAct, new OnExitListner() {
          public void onExit(int code) {
            // Only code 10001 calls exitGame; any other code leaves the game running.
            if (code == 10001) {
              mst.exitGame();
            }
          }
        });
      }
    } );
  }


  @Override
  public void queryPurchases(String orderId) {}

}
