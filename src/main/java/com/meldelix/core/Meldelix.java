/*
 * Keeps one process-wide instance that registers SDK components, passes each Activity and
 * Application lifecycle callback on to them, and talks to the backend. The host calls initApp with
 * the Application first. That call loads package and device data from BasicSDK, reads mst_cfg.ini
 * from assets into a Properties table and sends initApp to each registered component.
 * onCreate(Activity, Bundle) then stores gameAct, which init, every doRequest variant, the update
 * dialog, restart and exitGame rely on. init passes the callback to the account, share and adstat
 * components and sends the init request. Its reply may show an update dialog, then sets the login
 * URL and starts account init.
 */
package com.meldelix.core;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.Toast;

import com.meldelix.android.R;
import com.meldelix.basic.core.BasicSDK;
import com.meldelix.basic.model.MeldelixDevice;
import com.meldelix.basic.model.MeldelixPackage;
import com.meldelix.download.DownLoadService;
import com.meldelix.download.NetWrokServiceListener;
import com.meldelix.model.MeldelixResponse;
import com.meldelix.utils.MeldelixLog;
import com.meldelix.widgets.CustomDialog;
import com.meldelix.widgets.MeldelixDownloadDialogActivity;
import com.meldelix.widgets.MeldelixProgressDialog;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class Meldelix implements ActivityCycle {
	public static final String ACCOUNT = "account";
	public static final String SHARE = "share";
	public static final String ADSTAT = "adstat";
	public static final String CRASH = "crash";
	public static final String PUSH = "push";

	/**
	 * Created eagerly when the class loads; getInstance always returns this same object.
	 */
	private static Meldelix mst = new Meldelix();

	/**
	 * Set only through setMstAccountComp; init, getChannelInfo and getChannelInfoOld all call into
	 * it, so an account component must be registered before any of them runs.
	 */
	private MeldelixAccountComp mstAccountComp;
	/**
	 * Hub objects created here stay the ones the getters return; the setters pass registered
	 * components into them instead of replacing them.
	 */
	private MeldelixShareComp mstShareComp = new MeldelixShareComp();
	private MeldelixAdstatComp mstAdstatComp = new MeldelixAdstatComp();

	public MeldelixProgressDialog mstPd;
	/**
	 * Assigned only by onCreate(Activity, Bundle) and needed by every method that posts to the UI
	 * thread, shows a dialog or starts an activity or service.
	 */
	public Activity gameAct;
	public Application gameApp;
	public BasicSDK usdk;
	public MeldelixPackage mstPackage;
	public MeldelixDevice mstDevice;
	public final String MST_VERSION = "1.0.2";
	/**
	 * Starts as "0" and is replaced in initApp by MST_CHANNEL_MARK from mst_cfg.ini, falling back
	 * to "0" again when the key is absent.
	 */
	public String channelMark;

	/**
	 * Shared user attributes, starting with account_type "1" and an empty account_name; account
	 * components add account_id and channel_user_id after login.
	 */
	public HashMap<String, String> mstUser = null;
	private Properties prop = null;
	List<MeldelixComponent> mstCompList;
	/**
	 * Settings keyed first by component name and then by setting name.
	 */
	private HashMap<String, HashMap<String, String>> mstCompConfig = null;

	private Meldelix() {
		usdk = BasicSDK.getInstance();
		mstUser = new HashMap<String, String>();
		prop = new Properties();
		mstCompList = new ArrayList<MeldelixComponent>();
		mstCompConfig = new HashMap<String, HashMap<String, String>>();
		mstUser.put("account_type", "1");
		mstUser.put("account_name", "");
		channelMark = "0";
	}

	public static Meldelix getInstance() {
		return mst;
	}

	/**
	 * When no map exists for compName, get returns null and the put throws NullPointerException;
	 * the catch then creates a new map holding just this pair. An existing map is updated in
	 * place, so a repeated key overwrites its value.
	 */
	public void setCompConfig(String compName, String key, String value) {
		try {
			mstCompConfig.get(compName).put(key, value);
		} catch (Exception e) {
			HashMap<String, String> config = new HashMap<String, String>();
			config.put(key, value);
			mstCompConfig.put(compName, config);
		}
	}

	/**
	 * Returns null for a component that has no stored settings.
	 */
	public HashMap<String, String> getCompConfig(String compName) {
		return mstCompConfig.get(compName);
	}

	public MeldelixAccountComp getMstAccountComp() {
		return mstAccountComp;
	}

	/**
	 * The field is replaced, but the component is appended to mstCompList on every call, so each
	 * registered object receives lifecycle calls.
	 */
	public void setMstAccountComp(MeldelixAccountComp mstAccountComp) {
		this.mstAccountComp = mstAccountComp;
		mstCompList.add(mstAccountComp);
	}

	public MeldelixShareComp getMstShareComp() {
		return mstShareComp;
	}

	/**
	 * The hub made at construction keeps being returned by getMstShareComp; the argument goes into
	 * it through setShareImp and also joins the lifecycle list.
	 */
	public void setMstShareComp(MeldelixShareComp mstShareComp) {
		this.mstShareComp.setShareImp(mstShareComp);
		mstCompList.add(mstShareComp);
	}

	public MeldelixAdstatComp getMstAdstatComp() {
		return mstAdstatComp;
	}

	/**
	 * The argument receives lifecycle calls through mstCompList and tracking calls through the
	 * hub's forwarding list.
	 */
	public void setMstAdstatComp(MeldelixAdstatComp mstAdstatComp) {
		mstCompList.add(mstAdstatComp);
		this.mstAdstatComp.addComponent(mstAdstatComp);
	}

	/**
	 * Crash components are kept only in the lifecycle list, with no field or getter of their own.
	 */
	public void setMstCrashComp(MeldelixCrashComp meldelixCrashComp) {
		mstCompList.add(meldelixCrashComp);
	}

	/**
	 * The MeldelixRequest is built and loopRequest started on the UI thread of gameAct, whatever
	 * thread calls this; isShowDialog is passed straight through.
	 */
	void doRequest(final String api, final HashMap<String, String> param,
			final MeldelixHttpBacker mstHttpBacker, final boolean isShowDialog) {
		gameAct.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new MeldelixRequest(api, param, mstHttpBacker, isShowDialog)
						.loopRequest();
			}
		});
	}

	/**
	 * Same posting as doRequest, but the dialog flag is always false and loopRequest2 is started
	 * instead.
	 */
	void doRequest2(final String api, final HashMap<String, String> param,
			final MeldelixHttpBacker mstHttpBacker) {
		gameAct.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new MeldelixRequest(api, param, mstHttpBacker, false)
						.loopRequest2();
			}
		});
	}

	void doRequest(final String api, final HashMap<String, String> param,
			final MeldelixHttpBacker mstHttpBacker) {
		doRequest(api, param, mstHttpBacker, false);
	}

	/**
	 * Needs gameAct and an account component to be set first. The callback is stored in all three
	 * components before the request so that any result they report later reaches the host.
	 */
	public void init(final MeldelixCallBacker mcb) {
		mstAccountComp.setMcb(mcb);
		mstAdstatComp.setMcb(mcb);
		mstShareComp.setMcb(mcb);
		gameAct.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The progress dialog is created with the current Activity before the init
				// request, which asks for it to be shown.
				mst.mstPd = new MeldelixProgressDialog(mst.gameAct);
				HashMap<String, String> param = new HashMap<String, String>();
				doRequest(MeldelixConfig.INIT_API, param,
						new MeldelixHttpBacker() {

							@Override
							public void success(MeldelixResponse response) {

								// Adstat init runs on every successful reply before the update
								// check, so it happens even when a forced update ends the flow.
								mstAdstatComp.init();

								JSONObject data = response.getData();
								// A value of 1 shows an optional update and carries on, and 2
								// shows a forced update and returns, so the login URL is never set
								// and account init never runs. Any other value, including 0 for a
								// missing key, goes straight on.
								int update = data.optInt("update_status");
								if (update == 1) {
									showUpdate(data.optString("update_msg"), data.optString("update_url"), false);
								} else if (update == 2) {
									showUpdate(data.optString("update_msg"), data.optString("update_url"), true);
									return;
								}
								// setLoginApi ignores an empty game_server_url, so a reply without
								// one keeps the default login endpoint.
								mstAccountComp.setLoginApi(data
										.optString("game_server_url"));

								mstAccountComp.init(mcb);
							}

							@Override
							public void fail(MeldelixResponse response) {
								// A fail reply shows the server description as a long toast before
								// reporting init failure; error reports the failure without a
								// toast.
								Toast.makeText(mst.gameAct,
										response.getDescription(),
										Toast.LENGTH_LONG).show();
								mstAccountComp.initFail(mcb);
							}

							@Override
							public void error() {
								mstAccountComp.initFail(mcb);
							}
						}, true);
			}
		});
	}
	
	
	
	
	
	
	
	/**
	 * Builds a dialog that cannot be cancelled and shows the server message. Only an optional
	 * update gets a cancel button, so a forced update can only be confirmed.
	 */
	private void showUpdate(String msg, final String url, final boolean isForce) {
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(gameAct);
		customBuilder.setCancelable(false);
		customBuilder.setTitle(R.string.mst_update_title);
		customBuilder.setMessage(msg);
		customBuilder.setPositiveButton(R.string.mst_ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
							// On confirm, NetWrokServiceListener is started first, and then either
							// the download activity (forced) or DownLoadService (optional) gets
							// the url as the "path" extra; any exception is printed and the click
							// does nothing further.
							try{
								Intent servIntent = new Intent(gameAct,NetWrokServiceListener.class);
				                gameAct.startService(servIntent);
				                if(isForce){
						    	  MeldelixLog.d("Meldelix 强更");
						    	  Intent intent = new Intent(gameAct, MeldelixDownloadDialogActivity.class);
						    	  intent.putExtra("path", url);
						    	  gameAct.startActivity(intent);
								} else {
									MeldelixLog.d("Meldelix 弱更");
									Intent intent = new Intent(gameAct, DownLoadService.class);
							    	intent.putExtra("path", url);
							    	gameAct.startService(intent);
								}
							}catch(Exception e){
								e.printStackTrace();
							}

					}

				});

		if (!isForce) {
			customBuilder.setNegativeButton(R.string.mst_cancel, null);
		}
		CustomDialog dialog =  customBuilder.create();
		
		dialog.show();
	}

	/**
	 * Must run before the lifecycle calls because the components' initApp hooks run after
	 * channelMark and the package and device data are ready; only components registered before
	 * this call receive initApp.
	 */
	@Override
	public void initApp(Application app) {
		usdk.initApplication(app);
		mstPackage = usdk.getMeldelixPackage();
		mstDevice = usdk.getMeldelixDevice();
		gameApp = app;
		// initProp opens assets through gameApp, so the assignment above has to come first.
		initProp();
		channelMark = getProperty("MST_CHANNEL_MARK", "0");
		MeldelixComponent component;
		int len = mstCompList.size();
		for (int i = 0; i < len; i++) {
			component = mstCompList.get(i);
			printLog(component, "initApp");
			component.initApp(app);
		}
	}

	/**
	 * Stores the Activity for later UI work, then calls onCreate on each component; the
	 * Bundle-only overload leaves gameAct unchanged.
	 */
	public void onCreate(Activity gameAct, Bundle savedInstanceState) {
		this.gameAct = gameAct;
		onCreate(savedInstanceState);
	}

	/**
	 * Each lifecycle forwarder logs and calls the same hook on every registered component in
	 * registration order, reading the list size once before the loop.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		MeldelixComponent component;
		int len = mstCompList.size();
		for (int i = 0; i < len; i++) {
			component = mstCompList.get(i);
			printLog(component, "onCreate");
			component.onCreate(savedInstanceState);
		}
	}

	@Override
	public void onStart() {
		MeldelixComponent component;
		int len = mstCompList.size();
		for (int i = 0; i < len; i++) {
			component = mstCompList.get(i);
			printLog(component, "onStart");
			component.onStart();
		}
	}

	@Override
	public void onRestart() {
		MeldelixComponent component;
		int len = mstCompList.size();
		for (int i = 0; i < len; i++) {
			component = mstCompList.get(i);
			printLog(component, "onRestart");
			component.onRestart();
		}
	}

	@Override
	public void onResume() {
		MeldelixComponent component;
		int len = mstCompList.size();
		for (int i = 0; i < len; i++) {
			component = mstCompList.get(i);
			printLog(component, "onResume");
			component.onResume();
		}
	}

	@Override
	public void onPause() {
		MeldelixComponent component;
		int len = mstCompList.size();
		for (int i = 0; i < len; i++) {
			component = mstCompList.get(i);
			printLog(component, "onPause");
			component.onPause();
		}
	}

	@Override
	public void onStop() {
		MeldelixComponent component;
		int len = mstCompList.size();
		for (int i = 0; i < len; i++) {
			component = mstCompList.get(i);
			printLog(component, "onStop");
			component.onStop();
		}
	}

	@Override
	public void onDestroy() {
		MeldelixComponent component;
		int len = mstCompList.size();
		for (int i = 0; i < len; i++) {
			component = mstCompList.get(i);
			printLog(component, "onDestroy");
			component.onDestroy();
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		MeldelixComponent component;
		int len = mstCompList.size();
		for (int i = 0; i < len; i++) {
			component = mstCompList.get(i);
			printLog(component, "onNewIntent");
			component.onNewIntent(intent);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		MeldelixComponent component;
		int len = mstCompList.size();
		for (int i = 0; i < len; i++) {
			component = mstCompList.get(i);
			printLog(component, "onActivityResult");
			component.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		MeldelixComponent component;
		int len = mstCompList.size();
		for (int i = 0; i < len; i++) {
			component = mstCompList.get(i);
			printLog(component, "onNewIntent");
			component.onConfigurationChanged(newConfig);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		MeldelixComponent component;
		int len = mstCompList.size();
		for (int i = 0; i < len; i++) {
			component = mstCompList.get(i);
			printLog(component, "onActivityResult");
			component.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
		}
	}

	private void printLog(MeldelixComponent component, String f) {
		MeldelixLog.d("component:" + component.getCompName() + " version:"
				+ component.getCompVersion() + " call: " + f);
	}

	/**
	 * Finishes the activity and then kills the current process, so no code after this call keeps
	 * running in that process.
	 */
	public void exitGame() {
		mst.gameAct.finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Starts this package's launch Activity with no animation, then finishes and kills the current
	 * process through exitGame.
	 */
	public void restart() {
		Intent i = mst.gameAct.getPackageManager()
				.getLaunchIntentForPackage(mstPackage.getPackageName());
		i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		mst.gameAct.startActivity(i);
		exitGame();
	}

	/**
	 * Returns JSON such as {"channel_mark":"0","channel_alias":<account component name>}; if a put
	 * throws, the exception is printed and the keys added so far are still returned.
	 */
	public String getChannelInfo() {
		JSONObject channelInfo = new JSONObject();
		try {
			channelInfo.put("channel_mark", channelMark);
			channelInfo.put("channel_alias", mstAccountComp.getCompName());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return channelInfo.toString();
	}

	/**
	 * Uses OLD_CHANNEL_NAME from the config, or the account component name when that is missing or
	 * empty, joined to channelMark with a comma, for example "name,0".
	 */
	@Deprecated
	public String getChannelInfoOld() {
		String channel_alias = getProperty("OLD_CHANNEL_NAME", "");
		if ("".equals(channel_alias)) {
			channel_alias = mstAccountComp.getCompName();
		}
		return channel_alias + "," + channelMark;
	}

	/**
	 * A missing or unreadable mst_cfg.ini only logs a warning, leaving prop empty so every
	 * getProperty returns its default.
	 */
	private void initProp() {
		try (InputStreamReader inputStream = new InputStreamReader(gameApp
					.getResources().getAssets().open("mst_cfg.ini"))) {
			prop.load(inputStream);
		} catch (Exception e) {
			MeldelixLog.e("Warnning can't found mst_cfg.ini");
		}
	}

	public String getProperty(String key, String def) {
		return prop.getProperty(key, def);
	}

	/**
	 * Each top-level value is stored as its string form, so nested objects and arrays become JSON
	 * text and the number 5 becomes "5"; null input returns null.
	 */
	public HashMap<String, String> jsonToMap(JSONObject jobj) {
		if (jobj == null)
			return null;
		HashMap<String, String> map = new HashMap<String, String>();

		String key;
		Iterator<String> keys = jobj.keys();
		// 遍历jsonObject数据，添加到Map对象
		while (keys.hasNext()) {
			key = keys.next();
			try {
				map.put(key, jobj.get(key).toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return map;
	}

	/**
	 * Null, empty or unparsable text returns null instead of throwing.
	 */
	public HashMap<String, String> jsonToMap(String str) {
		if (str == null || "".equals(str))
			return null;
		try {
			JSONObject obj = new JSONObject(str);
			return jsonToMap(obj);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
