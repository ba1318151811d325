/*
 * Lists the callbacks a component receives: initApp with the Application, then activity events
 * named after the Activity methods they mirror, including results, new intents, configuration
 * changes and permission answers.
 */
package com.meldelix.core;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * The application and activity lifecycle calls that Meldelix forwards to its components.
 */
public interface ActivityCycle {
	public void initApp(Application app);

	public void onCreate(Bundle savedInstanceState);

	public void onStart();

	public void onRestart();

	public void onResume();

	public void onPause();

	public void onStop();

	public void onDestroy();

	public void onNewIntent(Intent intent);

	public void onActivityResult(int requestCode, int resultCode, Intent data);

	public void onConfigurationChanged(Configuration newConfig);

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
