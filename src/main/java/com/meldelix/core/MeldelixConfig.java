package com.meldelix.core;

/**
 * The SDK server's address is a setting: the system property "meldelix.server", by default a
 * server on this machine.
 */
public class MeldelixConfig {
	public static final String APP_ID = "10086";
	public static final String SERVER = System.getProperty("meldelix.server", "http://127.0.0.1:18630");
	public static final String INIT_API = SERVER + "/api/init";
	public static final String LOGIN_API = SERVER + "/api/login";
	public static final String GET_BILL_API = SERVER + "/api/bill";
}
