/*
 * Reads two facts about the device's network: the active network's type name from
 * ConnectivityManager, and a local IPv4 address from the network interfaces.
 */
package com.netease.pushservice.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class DeviceInfo {

	private static final String LOGTAG = LogUtil.makeLogTag(DeviceInfo.class);

	/** "WIFI", "MOBILE" ... or "NONE" without a network. */
	public static String getNetworkType(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo gives null when no default network is up, hence "NONE".
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info == null ? "NONE" : info.getTypeName();
	}

	/** The device's first IPv4 address outside loopback, or "". */
	public static String getIp(Context context) {
		try {
			// The first match wins, so with several interfaces up the result follows the system's
			// interface order.
			for (NetworkInterface face : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(face.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			LogUtil.e(LOGTAG, "get ip failed --> socket exception", e);
		}
		return "";
	}
}
