/* Stand-in for the Baidu map SDK (com.baidu.mapapi): only the members the app calls. Not the real SDK. */
package com.baidu.mapapi;

import android.content.Context;

/** The map engine. Its key check is a licence check: this stand-in refuses every key. */
public class BMapManager {
	private final Context mContext;
	private MKLocationManager mLocationManager;

	public BMapManager(Context context) {
		mContext = context;
	}

	/** Checks the key: no key is valid here, so the listener hears permission error 300. */
	public boolean init(String key, MKGeneralListener listener) {
		if (listener != null) {
			listener.onGetPermissionState(300);
		}
		return true;
	}

	public MKLocationManager getLocationManager() {
		if (mLocationManager == null) {
			mLocationManager = new MKLocationManager(mContext);
		}
		return mLocationManager;
	}

	/**
	 * Does nothing and reports success, while the real SDK's start starts the map engine.
	 */
	public boolean start() {
		return true;
	}

	public boolean stop() {
		if (mLocationManager != null) {
			mLocationManager.removeUpdates();
		}
		return true;
	}

	public void destroy() {
		stop();
	}
}
