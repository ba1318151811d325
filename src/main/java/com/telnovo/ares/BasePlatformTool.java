/*
 * Routes named actions, sent in as JSON strings, to listeners kept in one static map. The static
 * block fills the map when the class loads. It adds the SDK-backed actions only when
 * ares.isMostSdk is true, then the base tools, the permission stubs and the hideDaohanglan hook,
 * and it calls BasePlatformToolInit.init() last. doAction parses a request, picks the listener by
 * its "action" field and returns that listener's string, or "" when the lookup or the JSON
 * handling fails.
 */
package com.telnovo.ares;

import android.util.Log;

import com.meldelix.basic.core.BasicSDK;
import com.meldelix.core.Meldelix;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class BasePlatformTool
{
    /**
     * Keyed by action name; put replaces any earlier entry, so the last registration under a name
     * wins.
     */
    private static HashMap<String,BasePlatformToolActionListener> eventMap = new HashMap<String,BasePlatformToolActionListener>();

    static
    {
		Log.d("ares", "BasePlatformTool:" + ares.isMostSdk);
        Log.d("ares", "-------->> is or not isMostSdk" + ares.isMostSdk);
        // The flag is read once, at class load; a later change to isMostSdk neither adds nor
        // removes these actions.
        if (ares.isMostSdk) {
            addActionListener("queryPurchases", new BasePlatformToolActionListener() {
                @Override
                public String run(JSONObject params) throws JSONException {
                	// Passes null to queryPurchases and replies with an empty string at once.
                	Meldelix.getInstance().getMstAccountComp().queryPurchases(null);
                    return "";
                }
            });

            addActionListener("xiaomiAgree", new BasePlatformToolActionListener() {
                @Override
                public String run(JSONObject params) throws JSONException {
                    Meldelix.getInstance().getMstAccountComp().xiaomiAgree();
                    return "";
                }
            });
            
			//用于渠道切换	
			addActionListener("reloadChannel", new BasePlatformToolActionListener() {
				@Override
				public String run(JSONObject params) throws JSONException {
					// The reply string is whatever getChannelInfoOld returns.
					return Meldelix.getInstance().getChannelInfoOld();
				}
			});
            
            addActionListener("MostGetDeviceId", new BasePlatformToolActionListener() {
				@Override
				public String run(JSONObject params) throws JSONException {
                    return BasicSDK.getInstance().getDeviceID();
				}
			});

            addActionListener("MostGetDeviceInfo", new BasePlatformToolActionListener() {
				@Override
				public String run(JSONObject params) throws JSONException {
                    return BasicSDK.getInstance().getDeviceInfo();
				}
			});
            
            addActionListener("MostGetChannelInfo", new BasePlatformToolActionListener() {
				@Override
				public String run(JSONObject params) throws JSONException {
					
                    return Meldelix.getInstance().getChannelInfo();
				}
			});

            addActionListener("MostOpenForum", new BasePlatformToolActionListener() {
				@Override
				public String run(JSONObject params) throws JSONException {
                    Meldelix.getInstance().getMstAccountComp().openForum();
                    return "";
				}
			});

            addActionListener("MostOpenUserCenter", new BasePlatformToolActionListener() {
				@Override
				public String run(JSONObject params) throws JSONException {
                    Meldelix.getInstance().getMstAccountComp().openUserCenter();
                    return "";
				}
			});

            addActionListener("MostLogout", new BasePlatformToolActionListener() {
				@Override
				public String run(JSONObject params) throws JSONException {
                     Meldelix.getInstance().getMstAccountComp().logout();
                     return "";
				}
			});

            addActionListener("MostSwitchUser", new BasePlatformToolActionListener() {
				@Override
				public String run(JSONObject params) throws JSONException {
                    Meldelix.getInstance().getMstAccountComp().switchUser();
                    return "";
				}
			});

            addActionListener("MostLoadUrl", new BasePlatformToolActionListener() {
				@Override
				public String run(JSONObject params) throws JSONException {
					
					String loadUrl = params.optString("url");
					// "type" must hold an integer string. When it is missing, optString gives ""
					// and parseInt throws NumberFormatException, which doAction's JSONException
					// handler does not catch.
					int loadUrlType = Integer.parseInt(params.optString("type"));
                     BasicSDK.getInstance().loadUrl(Meldelix.getInstance().gameAct, loadUrl, loadUrlType);
                     return "";
				}
			});

            addActionListener("MostCharge", new BasePlatformToolActionListener() {
				@Override
				public String run(JSONObject params) throws JSONException {
					// Every field of the request, "action" included, reaches charge as a string
					// map.
					HashMap<String, String> map = json2map(params);
                     Meldelix.getInstance().getMstAccountComp().charge(map);
                     return "";
				}
			});

            addActionListener("MostSendUserInfo", new BasePlatformToolActionListener() {
				@Override
				public String run(JSONObject params) throws JSONException {
					HashMap<String, String> map = json2map(params);
                     Meldelix.getInstance().getMstAccountComp().sendUserInfo(map);
                     return "";
				}
			});
            
            addActionListener("MostLogin", new BasePlatformToolActionListener() {
				@Override
				public String run(JSONObject params) throws JSONException {
                    Meldelix.getInstance().getMstAccountComp().login();
                    return "";
				}
			});

            addActionListener("MostMethodCheck", new BasePlatformToolActionListener() {
				@Override
				public String run(JSONObject params) throws JSONException {
                    String method = params.optString("method");
                    // Replies "1" or "0", so the caller gets a plain flag string.
                    if (Meldelix.getInstance().getMstAccountComp().isMethodSupported(method)) {
                        return "1";
                    } else {
                        return "0";
                    }
				}
            });
                	
            addActionListener("MostIsInited", new BasePlatformToolActionListener() {
				@Override
				public String run(JSONObject params) throws JSONException {
					// Reports the flag as it stands at the moment of each call.
					if(ares.isMostInited) {
						return "1";
					}else{
						return "0";
					}
				}
            });
            
			addActionListener("PlatformToolWeixinShare", new BasePlatformToolActionListener() {
				@Override
				public String run(JSONObject params) throws JSONException {
					Log.d("PlatformToolWeixinShare_111", "PlatformToolWeixinShare:android_weixinshare");
					HashMap<String, String> map = new HashMap<String, String>();
					
					Log.d("PlatformToolWeixinShare_222", "PlatformToolWeixinShare:android_weixinshare");
					
					// The share type is fixed. imageUrl and description must both be present, or
					// getString throws and doAction replies "".
					map.put("type", "timelineShare");
					map.put("imageUrl", params.getString("imageUrl"));
					map.put("message", params.getString("description"));
					
					Meldelix.getInstance().getMstShareComp().share(map);
					return "";
				}
			});

            addActionListener("MostMethodCheckShare", new BasePlatformToolActionListener() {
				@Override
				public String run(JSONObject params) throws JSONException {
                    
                    Log.d("ares", "-------->> Method run in here");
                    // Asks only about the "share" method, whatever the request holds.
                    boolean isMethod = Meldelix.getInstance().getMstShareComp().isMethodSupported("share");
                    
                    Log.d("ares", "-------->> Method run in here----->" + isMethod);
                    if (isMethod) {
                        return "1";
                    } else {
                        return "0";
                    }              
				}
            });
            
        }
    	
    	// These actions are registered whatever the value of isMostSdk.
    	addActionListener("BasePlatformToolAddActionListener", new BasePlatformToolAddActionListener());
        addActionListener("BasePlatformToolOpenURL", new BasePlatformToolOpenURL());
        addActionListener("BasePlatformToolOpenWebView", new BasePlatformToolWebView());
        addActionListener("BasePlatformToolGetExternalStoragePath", new BasePlatformToolGetExternalStoragePath());
        addActionListener("BasePlatformToolQuitGame", new BasePlatformToolQuitGame());
        addActionListener("BasePlatformToolSetBackButtonAction", new BasePlatformToolSetBackButtonAction());
        addActionListener("BasePlatformToolSetBackButtonCallback", new BasePlatformToolSetBackButtonCallback());
        addActionListener("BasePlatformToolSetOpenURLBeforeQuit", new BasePlatformToolSetOpenURLBeforeQuit());
        addActionListener("BasePlatformToolShowLoading", new BasePlatformToolShowLoading());
        addActionListener("BasePlatformToolShowToastText", new BasePlatformToolShowToastText());
        addActionListener("BasePlatformToolSwitchToBackground", new BasePlatformToolSwitchToBackground());
        addActionListener("BasePlatformToolGetEquipInfo", new BasePlatformToolGetEquipInfo());
        addActionListener("PlatformTool_GetMac", new BasePlatformToolGetMac());
        
        addActionListener("SinaWeiboLogin", new BasePlatformToolSinaWeiboLogin());
        addActionListener("SinaWeiboLogout", new BasePlatformToolSinaWeiboLogout());
        addActionListener("SinaWeiboSend", new BasePlatformToolSinaWeiboSend());
        addActionListener("SinaWeiboSetAuth", new BasePlatformToolSinaWeiboSetAuth());
        addActionListener("SinaWeiboIsExpired", new BasePlatformToolSinaWeiboIsExpired());
        
        // This action and "requestPermission" both do nothing and reply "".
        addActionListener("DynamicRequestPermission", new BasePlatformToolActionListener() {
			@Override
			public String run(JSONObject params) throws JSONException {
				return "";
			}
		});
		addActionListener("GetRequestPermission", new BasePlatformToolActionListener() {
			@Override
			public String run(JSONObject params) throws JSONException {
				return ares.getSharedAres().getRequestPermission();
			}
		});
        
      addActionListener("requestPermission", new BasePlatformToolActionListener() {
			@Override
			public String run(JSONObject params) throws JSONException {
				return "";
			}
		});
      addActionListener("hideDaohanglan", new BasePlatformToolActionListener() {
          @Override
          public String run(JSONObject params) throws JSONException {
      				ares.getSharedAres().hideDaohanglan();
              return "";
          }
      });
        // Runs after all the built-in registrations, so any listener it adds under a name already
        // in use replaces the built-in one.
        BasePlatformToolInit.init();
        
    }

	/**
	 * Returns the matched listener's reply, or "" when the action is unknown or the JSON lacks a
	 * required field. actionData must not be null and must be a JSON object.
	 */
	public String doAction(String actionData)
    {
        JSONObject params;
        try
        {
            // When an app_key is present, the regex blanks each "app_key":"..." value before
            // logging. For example, {"action":"SinaWeiboLogin","app_key":"k1"} is logged as
            // {"action":"SinaWeiboLogin","app_key":""}. The pattern has no spaces around the
            // colon, so a request written with spaces there is logged unchanged.
            if(actionData.indexOf("app_key")==-1)
            {
                Log.d("ares","PlatformTool.doAction: \n" + actionData);
            }else
            {
                Log.d("ares","PlatformTool.doAction: \n" + actionData.replaceAll(
                        "\"app_key\":\".*?\"", "\"app_key\":\"\""));
            }
            // nextValue returns the parsed top-level value. A top-level array or plain value fails
            // the cast with ClassCastException, which is not caught here.
            params = (JSONObject) new JSONTokener(actionData).nextValue();
            // A missing "action" field throws JSONException, and the call ends with the "" reply.
            String action = params.getString("action");
            BasePlatformToolActionListener actionListener = eventMap.get(action);
            if(actionListener != null)
            {
                // A JSONException thrown inside the listener also lands in the catch below, so the
                // reply becomes "".
                return actionListener.run(params);
            }else
            {
                Log.d("ares", "not found PlatformTool.doAction: \n" + actionData);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Public and static, so code outside this class can add or replace actions at any time; a
     * replaced listener is dropped from the map.
     */
    public static void addActionListener(String action, BasePlatformToolActionListener listener)
    {
        eventMap.put(action, listener);
    }
    /**
     * Returns null for a name that has not been registered.
     */
    public static BasePlatformToolActionListener getActionListener(String action)
    {
        return eventMap.get(action);
    }

    public ares sharedAres;

	/**
	 * Copies each key of params into a flat string map; null input gives null.
	 */
	private static HashMap<String, String> json2map(JSONObject params) {
		if (params == null) {
			return null;
		}
		
		HashMap<String, String> map = new HashMap<String, String>();

		
		Iterator<String> it = params.keys();
		while (it.hasNext()) {
			try {
				String key = it.next();
	            // A value that getString rejects is logged and its key is left out, so the map can
	            // hold fewer keys than params.
	            map.put(key, params.getString(key));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return map;
	}
}
