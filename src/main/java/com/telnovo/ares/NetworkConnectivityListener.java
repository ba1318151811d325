/*
 * Registers a receiver for connectivity broadcasts and rewrites the status on the shared ares
 * instance at each one. startListening and stopListening pair up, and the context given at start
 * is the one used to unregister.
 */
package com.telnovo.ares;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Keeps ares.networkStatus current: "none", "wifi" or "mobile".
 */
public class NetworkConnectivityListener
{
    private Context mContext;
    private boolean mListening = false;

    private BroadcastReceiver mReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            updateStatus();
        }
    };

    public void startListening(Context context)
    {
        // A second start while listening is ignored and keeps the first context.
        if (mListening) {
            return;
        }
        mContext = context;
        // Reads the status once right away, so it is correct before the first broadcast arrives.
        updateStatus();
        mContext.registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        mListening = true;
    }

    public void stopListening()
    {
        if (mListening) {
            mContext.unregisterReceiver(mReceiver);
            mListening = false;
        }
    }

    private void updateStatus()
    {
        ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        String status = "none";
        if (info != null && info.isConnected()) {
            // Any connected network that is not Wi-Fi counts as mobile; for example, ethernet
            // gives mobile.
            status = info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
        }
        ares game = ares.getSharedAres();
        // Without a shared ares instance, the status is dropped.
        if (game != null) {
            game.networkStatus = status;
        }
    }
}
