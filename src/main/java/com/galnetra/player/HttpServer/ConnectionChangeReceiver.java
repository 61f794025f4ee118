package com.galnetra.player.HttpServer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galnetra.player.play.PlayAction;
import com.galnetra.tools.WifiState;

/**
 * On a connectivity change with a network available, restarts the shared local server if it is
 * not listening. A running server keeps its port, so URLs already handed to a player stay valid.
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {

	public ConnectionChangeReceiver(Context context) {
		super();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		ServerManager serverManager = PlayAction.serverManager;
		if (serverManager != null && serverManager.Port() <= 0 && new WifiState(context).isConnected())
			serverManager.ReStart();
	}
}
