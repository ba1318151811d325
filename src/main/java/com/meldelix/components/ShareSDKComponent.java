/*
 * Routes the game's share requests to ShareSDK platforms (Sina Weibo, WeChat friends and Moments,
 * QQ, QZone and SMS) on the UI thread. onCreate must run first so that ShareSDK is initialized
 * with the configured app key before share is called. share picks a helper by the "type" entry.
 * Each helper registers per-platform developer info built from this component's config, turns the
 * same string map into share params, and calls the platform's share. Where a ShareListener is
 * attached, it maps completion, error and cancel onto the inherited shareSuccess, shareFail and
 * shareCancel.
 */
package com.meldelix.components;

import android.content.Context;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.meldelix.core.MeldelixShareComp;
import com.meldelix.utils.MeldelixLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;

public class ShareSDKComponent extends MeldelixShareComp {

  /**
   * The config is fetched by component name when the component is constructed, and every getCfg
   * lookup below reads from this map.
   */
  public ShareSDKComponent() {
    this.setCompName("ShareSDK");
    this.setCompVersion("2.8.0");

    HashMap<String, String> mapCfg = mst.getCompConfig("ShareSDK");
    this.setCfg(mapCfg);
  }
  @Override
  public void onCreate(Bundle savedInstanceState) {
    MeldelixLog.d("share key "+getCfg("appKey"));
    // gameAct is the context passed to ShareSDK; both timeouts are then set to the same 20000
    // value.
    ShareSDK.initSDK( mst.gameAct, getCfg("appKey") );

    ShareSDK.setConnTimeout( 20000 );
    ShareSDK.setReadTimeout( 20000 );
  }
  @Override
  public void share( final HashMap<String, String> shareParams ) {
    // Dispatch runs on the UI thread, where the QQ helpers show Toasts. A missing or unrecognised
    // type matches no branch, so nothing is shared and no result method is called.
    mst.gameAct.runOnUiThread( new Runnable() {
      public void run() {
        String shareType = shareParams.get("type");
        if ( "sinaShare".equals(shareType) ) {
          SinaShare(shareType, shareParams);
        } else if ( "sessionShare".equals(shareType) || "timelineShare".equals(shareType) ) {
          wxShare(shareType, shareParams);
        } else if ( "QQFriend".equals(shareType) || "QZone".equals(shareType) ) {
          QQShare(shareType, shareParams);
        } else if ( "SMS".equals(shareType) ) {
          MsgShare(shareType, shareParams);
        }
      }
    } );
  }

  /**
   * Uses WeChat friends for "sessionShare" and Moments for any other type. A non-empty titleUrl
   * selects a share built only from title and message. Without a titleUrl, imageUrl must name an
   * existing file, otherwise the method logs and returns without reporting any result.
   */
  private void wxShare(String type, HashMap<String, String> shareParams) {
    String wxTitle = shareParams.get("title");//标题
    String wxMessage = shareParams.get("message");//描述
    String url = shareParams.get("titleUrl");//点击后打开的网址
    String filePath = shareParams.get("imageUrl");//圖片

    Platform wechat;
    if ("sessionShare".equals(type)) {
      // Developer info is registered on every call, right before getPlatform, so the platform is
      // fetched after its credentials are set.
      ShareSDK.setPlatformDevInfo(Wechat.NAME, getWechatCfg());
      wechat = ShareSDK.getPlatform(Wechat.NAME);
    } else {
      ShareSDK.setPlatformDevInfo(WechatMoments.NAME, getWechatCfg());
      wechat = ShareSDK.getPlatform(WechatMoments.NAME);
    }
    wechat.setPlatformActionListener(new ShareListener());

    Wechat.ShareParams sp = new Wechat.ShareParams();
    if (url != null && !url.isEmpty()) {
      sp.setShareType(1);
      sp.setTitle(shareParams.get("title"));
      sp.setText(shareParams.get("message"));
      wechat.share(sp);
    } else {
      //图片分享
      if (filePath == null || !new File(filePath).exists()) {
        MeldelixLog.d("图片文件不存在");
        return;
      }
      // Before sharing, the image is also copied into the system media store.
      insertImageToSystem(mst.gameAct, filePath);
      sp.setShareType(2);
      if (filePath != null) {
        if( filePath.startsWith("http") )
          sp.setImageUrl(filePath);
        else
          sp.setImagePath(filePath);
      }
      wechat.share(sp);
    }
  }

  /**
   * "QQFriend" shares through setParams; every other type that reaches here goes to QZone with its
   * own params. On both paths, when isClientValid is false, the method shows a Toast and reports
   * shareFail instead of sharing.
   */
  private void QQShare(String type, HashMap<String, String> shareParams) {
    if ("QQFriend".equals(type)) {
      ShareSDK.setPlatformDevInfo(QQ.NAME, getQQCfg());
      Platform qq = ShareSDK.getPlatform(QQ.NAME);

      if (qq.isClientValid() == false) {
        Toast.makeText(mst.gameAct, "QQ客户端未安装，请检查后重试", Toast.LENGTH_SHORT).show();
        shareFail();
        return;
      }

      qq.share(setParams(shareParams));
    } else {
      ShareSDK.setPlatformDevInfo(QZone.NAME, getQZoneCfg());
      Platform qzone = ShareSDK.getPlatform(QZone.NAME);
      // QZone params carry titleUrl in addition to the fields that setParams copies.
      QZone.ShareParams sp = new QZone.ShareParams();
      sp.setTitle(shareParams.get("title"));
      sp.setText(shareParams.get("message"));
      sp.setTitleUrl(shareParams.get("titleUrl"));
      sp.setExtInfo(shareParams.get("description"));
      String sqFilePath = shareParams.get("imageUrl");
      if (sqFilePath != null) {
        if( sqFilePath.startsWith("http") )
          sp.setImageUrl(sqFilePath);
        else
          sp.setImagePath(sqFilePath);
      }
      sp.setUrl(shareParams.get("url"));
      if (qzone.isClientValid() == false) {
        Toast.makeText(mst.gameAct, "QQ客户端未安装，请检查后重试", Toast.LENGTH_SHORT).show();
        shareFail();
        return;
      }
      qzone.share(sp);
    }
  }
  private void SinaShare(String type, HashMap<String, String> shareParams) {
    ShareSDK.setPlatformDevInfo(SinaWeibo.NAME, getSinaCfg());
    Platform sina = ShareSDK.getPlatform(SinaWeibo.NAME);
    sina.SSOSetting(true);
    sina.setPlatformActionListener(new ShareListener());
    sina.share(setParams(shareParams));
  }
  private void MsgShare(String type, HashMap<String, String> shareParams) {
    ShareSDK.setPlatformDevInfo(ShortMessage.NAME, getMsgCfg());
    Platform shortMsg = ShareSDK.getPlatform(ShortMessage.NAME);
    shortMsg.setPlatformActionListener(new ShareListener());
    shortMsg.share(setParams(shareParams));
  }

  /**
   * Each callback logs the platform and action code and then reports to the inherited result
   * method. onError calls toString on the throwable, so it relies on ShareSDK passing a non-null
   * throwable.
   */
  private class ShareListener implements PlatformActionListener {//分享监听器
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
      MeldelixLog.d("分享成功。信息：" + platform + " " + i);
      shareSuccess();
    }

    public void onError(Platform platform, int i, Throwable throwable) {
      MeldelixLog.d("分享失败。失败信息：" + platform + " " + i + " " + throwable.toString());
      shareFail();
    }

    public void onCancel(Platform platform, int i) {
      MeldelixLog.d("分享取消。信息：" + platform + " " + i);
      shareCancel();
    }
  }

  /**
   * Each config builder returns a fresh map for setPlatformDevInfo. Id and SortId differ per
   * platform, from "1" to "5", and the credentials are read from the component config by key.
   */
  private HashMap<String, Object> getWechatCfg() {
    HashMap<String, Object> hashMap = new HashMap();
    hashMap.put("Id", "1");
    hashMap.put("SortId", "1");
    hashMap.put("AppId", getCfg("wechatAppId"));
    hashMap.put("AppSecret", getCfg("wechatSecret"));
    hashMap.put("BypassApproval", true);
    hashMap.put("Enable", true);
    MeldelixLog.d("WXshare params:" + hashMap.toString());
    return hashMap;
  }

  private HashMap<String, Object> getQQCfg() {
    HashMap<String, Object> hashMap = new HashMap();
    hashMap.put("Id", "2");
    hashMap.put("SortId", "2");
    hashMap.put("AppId", getCfg("QQ_APPID"));
    hashMap.put("AppKey", getCfg("QQ_AppKey"));
    hashMap.put("ShareByAppClient", true);
    hashMap.put("Enable", true);
    return hashMap;
  }

  /**
   * QZone reuses the same QQ_APPID and QQ_AppKey entries as the QQ config.
   */
  private HashMap<String, Object> getQZoneCfg() {
    HashMap<String, Object> hashMap = new HashMap();
    hashMap.put("Id", "3");
    hashMap.put("SortId", "3");
    hashMap.put("AppId", getCfg("QQ_APPID"));
    hashMap.put("AppKey", getCfg("QQ_AppKey"));
    hashMap.put("ShareByAppClient", true);
    hashMap.put("Enable", true);
    return hashMap;
  }

  private HashMap<String, Object> getSinaCfg() {
    HashMap<String, Object> hashMap = new HashMap();
    hashMap.put("Id", "4");
    hashMap.put("SortId", "4");
    hashMap.put("AppKey", getCfg("sinaAppKey"));
    hashMap.put("AppSecret", getCfg("sinaAppSecret"));
    hashMap.put("RedirectUrl", getCfg("sinaRedirectUrl"));
    hashMap.put("ShareByAppClient", true);
    hashMap.put("Enable", true);
    MeldelixLog.d(hashMap.toString());
    return hashMap;
  }

  /**
   * SMS gets no credentials, only its identifiers and Enable.
   */
  private HashMap<String, Object> getMsgCfg() {
    HashMap<String, Object> hashMap = new HashMap();
    hashMap.put("Id", "5");
    hashMap.put("SortId", "5");
    hashMap.put("Enable", true);
    return hashMap;
  }

  /**
   * Copies title, message, description and url into generic params, and missing keys leave those
   * fields null. An imageUrl starting with "http" becomes a remote image URL, and any other
   * non-null value becomes a local path: for example, "/sdcard/a.png" goes to setImagePath.
   */
  private Platform.ShareParams setParams(HashMap<String, String> shareParams) {
    Platform.ShareParams sp = new Platform.ShareParams();
    sp.setTitle(shareParams.get("title"));
    sp.setText(shareParams.get("message"));
    sp.setExtInfo(shareParams.get("description"));
    String filePath = shareParams.get("imageUrl");
    if (filePath != null) {
      if( filePath.startsWith("http") )
        sp.setImageUrl(filePath);
      else
        sp.setImagePath(filePath);
    }
    sp.setUrl(shareParams.get("url"));
    return sp;
  }

  /**
   * Inserts the file into MediaStore under the title "sharePicture" and returns the resulting URI
   * string. If the file is not found, the exception is printed, not rethrown, and "" is returned.
   */
  private static String insertImageToSystem(Context context, String imagePath) {
    String url = "";
    try {
      url = MediaStore.Images.Media.insertImage(context.getContentResolver(), imagePath, "sharePicture", "游戏分享图片");
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    }
    return url;
  }

}
