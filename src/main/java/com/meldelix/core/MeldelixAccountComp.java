/*
 * Base for channel account components: it holds the shared login, payment and real-name flows and
 * reports each outcome to the host through mcb.finish with a numeric code. Subclasses supply init,
 * login, queryPurchases, chargeDetail and the notify callbacks, and call back into loginVerify,
 * loginSuccess, chargeSuccess and the other report methods. A charge checks required keys, asks
 * the server for a bill, then hands the enriched parameters to chargeDetail. Login verification
 * posts channel data to loginApi, which Meldelix.init may replace with the server's
 * game_server_url. User data lives in the shared mstUser map of the Meldelix instance.
 */
package com.meldelix.core;

import android.util.Base64;
import android.widget.Toast;

import com.meldelix.model.MeldelixResponse;
import com.meldelix.utils.MeldelixLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MeldelixAccountComp extends MeldelixComponent {
	protected JSONObject channelData;
	/**
	 * A bill_type with this value is reported as paid at once, without going through chargeDetail.
	 */
	private final int MST_TEST_BILL = 3;
	/**
	 * Default login endpoint, replaced by setLoginApi only with a non-null, non-empty value.
	 */
	private String loginApi = MeldelixConfig.LOGIN_API;
	/**
	 * Keys a charge must contain; product_price and product_num must also be integer strings
	 * because getOrderID multiplies them.
	 */
	public String[] chargeParams = {
		"role_id", "sec", "product_id", "product_name", "product_num",
		"product_price"
	};

	public MeldelixAccountComp() {
		compType = Meldelix.ACCOUNT;
	}
	
	public void setLoginApi(String api) {
		if (api != null && !"".equals(api)) {
			loginApi = api;
		}
	}

	public abstract void init(MeldelixCallBacker mcb);

	public abstract void login();

	public abstract void xiaomiAgree();
	public void openUserCenter() {
	}

	public void checkRealNameStatus() {
	}

	public void exitPop() {
	}

	public void logout() {
	}

	public void openForum() {
	}

	public void switchUser() {
	}
	public abstract void queryPurchases(String t);

	/**
	 * Stops at the first missing key, logging its name, and sends nothing; only presence is
	 * checked, so an empty value passes.
	 */
	public void charge(HashMap<String, String> chargeParam) {
		String key;
		int len = chargeParams.length;
		int i;
		for (i = 0; i < len; i++) {
			key = chargeParams[i];
			if (!chargeParam.containsKey(key)) {
				MeldelixLog
						.e("The required params of charge missed. Forget the key: "
								+ key);
				return;
			}
		}
		getOrderID(chargeParam);
	}

	protected abstract void chargeDetail(HashMap<String, String> chargeParam);

	/**
	 * Merges the entries into the shared user map, overwriting matching keys, then passes only the
	 * given map to every registered component in order.
	 */
	public void sendUserInfo(HashMap<String, String> userInfo) { // 设置用户信息
		for (Map.Entry<String, String> entry : userInfo.entrySet()) {
			mst.mstUser.put(entry.getKey(), entry.getValue());
		}
		int len = mst.mstCompList.size();
		for (int i = 0; i < len; i++) {
			mst.mstCompList.get(i).userInfoChanged(userInfo);
		}
	}

	/**
	 * Reports code 0 with the app id, SDK version, app version text and code, and this component's
	 * name; if building the JSON throws, nothing is reported.
	 */
	public void initSuccess(MeldelixCallBacker mstcb) {
		JSONObject jobj = new JSONObject();
		try {
			jobj.put("app_id", MeldelixConfig.APP_ID);
			jobj.put("client_version", mst.MST_VERSION);
			jobj.put("version_text", mst.mstPackage.getVersionText());
			jobj.put("version_code", mst.mstPackage.getVersionCode());
			jobj.put("channel_alias", this.getCompName());
			mstcb.finish(0, jobj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void initFail(MeldelixCallBacker mstcb) {
		mstcb.finish(1, "");
	}

	/**
	 * Needs an account_id saved by loginSuccess; without one, a short toast asks the user to log
	 * in and no request is made. The account id is written into the caller's own map, which is
	 * then sent as the request parameters.
	 */
	private void getOrderID(final HashMap<String, String> orderParams) {
		String accountID = mst.mstUser.get("account_id");
		if (accountID == null || "".equals(accountID)) {
			Toast.makeText(mst.gameAct, "请先登录，才可以支付哦。", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		orderParams.put("account_id", accountID);
		mst.doRequest(MeldelixConfig.GET_BILL_API, orderParams,
				new MeldelixHttpBacker() {
					@Override
					public void success(MeldelixResponse response) {
						JSONObject data = response.getData();
						String billID = data.optString("bill_id");
						int billType = data.optInt("bill_type");
						if (billType == MST_TEST_BILL) {
							chargeSuccess(billID);
							return;
						}
						orderParams.put("bill_id", billID);
						orderParams.put("channel_data",
								data.optString("channel_data"));
						// cash is price times count; for example, price 600 and num 2 give "1200",
						// and a non-numeric value makes parseInt throw inside this callback.
						int productPrice = Integer.parseInt(orderParams
								.get("product_price"));
						int productNum = Integer.parseInt(orderParams
								.get("product_num"));
						orderParams.put("cash",
								String.valueOf(productPrice * productNum));
						// The channel payment starts before the order is tracked, and both get the
						// same map, now carrying bill_id, channel_data and cash.
						chargeDetail(orderParams);
						mst.getMstAdstatComp().trackGetOrder(orderParams);
					}

					// Fail and error replies send no code to the host for this charge.
					@Override
					public void fail(MeldelixResponse r) {
					}

					@Override
					public void error() {
					}
				});

	}

	/**
	 * The channel's login JSON is sent as single-line Base64 together with the component name,
	 * with the progress dialog shown; success goes to loginSuccess with the switch flag, while
	 * fail and error both go to loginFail.
	 */
	protected void loginVerify(JSONObject jobj, final boolean isSwitch) {
		final HashMap<String, String> params = new HashMap<String, String>();

		params.put("origin_data",
				Base64.encodeToString(jobj.toString().getBytes(), Base64.NO_WRAP));
		params.put("channel_alias", this.getCompName());
		mst.doRequest(loginApi, params, new MeldelixHttpBacker() {
			@Override
			public void success(MeldelixResponse response) {
				loginSuccess(response, isSwitch);
			}

			@Override
			public void fail(MeldelixResponse r) {
				loginFail();
			}

			@Override
			public void error() {
				loginFail();
			}
		}, true);
	}
	/**
	 * Reads notifyUrl from the config stored under a fixed component key and posts the order map
	 * there with doRequest2; if that entry was never set, getCompConfig returns null and the get
	 * throws. Fail and error both go to notifyUrlFail.
	 */
	protected void notifyUrlFahuo(final HashMap<String, String> orderParams,final String purchaseToken,final String developerPayload  ) {
		
		String notifyUrl = mst.getCompConfig("Huawei").get("notifyUrl");
		mst.doRequest2(notifyUrl, orderParams, new MeldelixHttpBacker() {
			@Override
			public void success(MeldelixResponse response) {
				notifyUrlSuccess(orderParams,purchaseToken,developerPayload);
			}

			@Override
			public void fail(MeldelixResponse r) {
				notifyUrlFail(orderParams,purchaseToken,developerPayload);
			}

			@Override
			public void error() {
				notifyUrlFail(orderParams,purchaseToken,developerPayload);
			}
		});
	}
	protected void loginVerify(JSONObject jobj) {
		loginVerify(jobj, false);
	}
	protected abstract void notifyUrlSuccess(HashMap<String, String> orderParams,String purchaseToken,String developerPayload);
	protected abstract void notifyUrlFail(HashMap<String, String> orderParams,String purchaseToken,String developerPayload);
	/**
	 * Saves account_id and channel_user_id. An account_name already set through sendUserInfo is
	 * kept, otherwise the server's name is used, and the server data plus account_name and
	 * account_type goes back to the host. If channel_data is not valid JSON, only an error is
	 * logged and channelData keeps its previous value.
	 */
	public void loginSuccess(MeldelixResponse response, boolean isSwitch) {
		JSONObject data = response.getData();
		mst.mstUser.put("account_id", data.optString("account_id"));
		mst.mstUser.put("channel_user_id", data.optString("channel_user_id"));
		String accountName = mst.mstUser.get("account_name");
		String accountType = mst.mstUser.get("account_type");
		if (accountName == null || "".equals(accountName)) {
			accountName = data.optString("account_name");
			mst.mstUser.put("account_name", accountName);
		}
		try {
			data.put("account_name", accountName);
			data.put("account_type", accountType);
			channelData = new JSONObject(data.optString("channel_data"));
		} catch (JSONException e) {
			MeldelixLog.e("set account_name error or parse channel_data error");
		}
		// 12: switch user success, 2: login success
		int resultCode = isSwitch ? 12 : 2;
		mcb.finish(resultCode, data.toString());
	}

	public void loginFail() {
		mcb.finish(3, "");
	}

	public void loginCancel() {
		mcb.finish(4, "");
	}

	/**
	 * Reports code 8 before notifying the adstat hub; if building the JSON throws, neither
	 * happens.
	 */
	public void chargeSuccess(String billID) {
		try {
			JSONObject jobj = new JSONObject();
			jobj.put("bill_id", billID);
			jobj.put("client_version", mst.MST_VERSION);
			jobj.put("msg", "charge success");
			mcb.finish(8, jobj.toString());
			mst.getMstAdstatComp().trackPay(billID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void chargeFail() {
		mcb.finish(9, "");
	}

	public void chargeCancel() {
		mcb.finish(10, "");
	}

	/**
	 * Resets the shared user map to its two starting defaults before reporting code 5, so a later
	 * charge finds no account_id.
	 */
	public void logoutSuccess() {
		cleanUserInfo();
		mcb.finish(5, "");
	}

	public void logoutFail() {
		mcb.finish(6, "");
	}

	private void cleanUserInfo() {
		mst.mstUser.clear();
		mst.mstUser.put("account_type", "1");
		mst.mstUser.put("account_name", "");
	}

	public void realNameFail() {
		mcb.finish(18, "");
	}

	/**
	 * The three real-name success methods all report code 17 and differ only in status: "0" here,
	 * "1" for minor and "2" for adult.
	 */
	public void realNameSuccessNone() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("status", "0");
			mcb.finish(17,
					jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void realNameSuccessMinor() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("status", "1");
			mcb.finish(17,
					jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void realNameSuccessAdult() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("status", "2");
			mcb.finish(17,
					jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
