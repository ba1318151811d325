package com.telnovo.ares;

import android.app.Application;

/**
 * Process-wide static strings, each starting empty.
 */
public class TelnovoApplication extends Application {
	public static String access_token = "";
	public static String cur_tran  = "";
	public static String pid       = "";
	public static String name      = "";
}
