/* Stand-in for the Baidu map SDK (com.baidu.mapapi): only the members the app calls. Not the real SDK. */
package com.baidu.mapapi;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

/** Hands on the device's fixes from android.location. */
public class MKLocationManager {
	private final LocationManager mManager;
	private android.location.LocationListener mForward;

	MKLocationManager(Context context) {
		mManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/** The newest last known fix of any provider, or null. */
	public Location getLocationInfo() {
		Location best = null;
		for (String provider : mManager.getProviders(true)) {
			Location fix = mManager.getLastKnownLocation(provider);
			if (fix != null && (best == null || fix.getTime() > best.getTime())) {
				best = fix;
			}
		}
		return best;
	}

	/**
	 * Package-private and argument-free here, unlike the SDK's public removeUpdates(listener), so
	 * a new requestLocationUpdates call is what drops the previous listener.
	 */
	public boolean requestLocationUpdates(final LocationListener listener) {
		removeUpdates();
		mForward = new android.location.LocationListener() {
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(location);
			}

			public void onStatusChanged(String provider, int status, Bundle extras) {}

			public void onProviderEnabled(String provider) {}

			public void onProviderDisabled(String provider) {}
		};
		for (String provider : mManager.getProviders(true)) {
			mManager.requestLocationUpdates(provider, 5000, 0, mForward);
		}
		return true;
	}

	void removeUpdates() {
		if (mForward != null) {
			mManager.removeUpdates(mForward);
			mForward = null;
		}
	}
}
