/*
 * Receives location updates for the login library; LoginApiImpl creates one shared instance. Only
 * onLocationChanged acts, handing the newest fix to ProtocolUrls. The provider and status
 * callbacks just log, and only in debug mode.
 */
package com.netease.loginapi;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.netease.loginapi.url.ProtocolUrls;

class LoginLocationListener implements LocationListener {
	final LoginApiImpl apiImpl;

	LoginLocationListener(LoginApiImpl apiImpl) {
		this.apiImpl = apiImpl;
	}

	@Override
	public void onLocationChanged(Location location) {
		ProtocolUrls.setLastLocation(location);
		LoginLog.logInfo("NELoginAPIImpl", "onLocationChanged");
	}

	@Override
	public void onProviderDisabled(String provider) {
		LoginLog.logInfo("NELoginAPIImpl", "onProviderDisabled");
	}

	@Override
	public void onProviderEnabled(String provider) {
		LoginLog.logInfo("NELoginAPIImpl", "onProviderEnabled");
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		LoginLog.logInfo("NELoginAPIImpl", "onStatusChanged");
	}
}
