package com.galnetra.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;

public class WifiState {
	private Context context;

	public WifiState(Context context) {

		this.context = context;
	}

	// 判断是否有网络连接
	// ConnectivityManager:Class that answers queries about the state of
	// network connectivity.
	public boolean isConnected() {
		ConnectivityManager conMan = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// NetworkInfo:Describes the status of a network interface of a given
		// type (currently either Mobile or Wi-Fi).
		NetworkInfo networkinfo = conMan.getActiveNetworkInfo();
		if (networkinfo != null && networkinfo.isAvailable()) {
			return true;
		}
		return false;
	}

	// 判断手机是否为Wifi
	public boolean isWifi() {
		ConnectivityManager conMan = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// mobile 3G Data Network（无此网络的设备上为null）
		NetworkInfo mobileInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		State mobile = mobileInfo != null ? mobileInfo.getState() : null;
		// wifi
		NetworkInfo wifiInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		State wifi = wifiInfo != null ? wifiInfo.getState() : null;

		// 仅当wifi已连接时返回true
		if (wifi == State.CONNECTED) {
			return true;
		} else if (mobile == State.CONNECTED) {
			return false;
		}
		return false;

	}

}
