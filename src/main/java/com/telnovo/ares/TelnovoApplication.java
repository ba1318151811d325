/*
 * Sets up and starts the Meldelix SDK when the application process starts. ShareSDK settings are
 * passed as key/value pairs, the Xiaomi account component and the ShareSDK share component are
 * registered, and then initApp runs.
 */
package com.telnovo.ares;

import android.app.Application;

import com.meldelix.components.ShareSDKComponent;
import com.meldelix.components.XiaomiComponent;
import com.meldelix.core.Meldelix;

public class TelnovoApplication extends Application {
	/**
	 * Strings shared across the process. They start empty, and nothing here assigns them.
	 */
	public static String access_token = "";
	public static String cur_tran  = "";
	public static String pid       = "";
	public static String name      = "";

	/**
	 * Registers the SDK's account and share components, then starts the SDK.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		Meldelix mst = Meldelix.getInstance();
		// Each pair is a ShareSDK config key followed by its value, applied in order.
		String[][] shareCfg = {
			{"appKey", "share_app_key"}, {"wechatAppId", "wx_app_id"}, {"wechatSecret", "wx_secret"},
			{"QQ_APPID", "qq_app_id"}, {"QQ_AppKey", "qq_app_key"}, {"sinaAppKey", "sina_app_key"},
			{"sinaAppSecret", "sina_app_secret"}, {"sinaRedirectUrl", "https://sina.example.invalid/callback"}
		};
		for (String[] entry : shareCfg) {
			mst.setCompConfig("ShareSDK", entry[0], entry[1]);
		}
		mst.setMstAccountComp(new XiaomiComponent());
		mst.setMstShareComp(new ShareSDKComponent());
		// Called last, so the config and both components are already registered when it runs.
		mst.initApp(this);
	}
}
