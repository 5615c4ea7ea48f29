/* Stand-in for the Baidu map SDK (com.baidu.mapapi): only the members the app calls. Not the real SDK. */
package com.baidu.mapapi;

import android.app.Activity;

/**
 * Draws nothing, unlike the SDK's route line.
 */
public class RouteOverlay extends Overlay {
	private MKRoute mRoute;

	public RouteOverlay(Activity activity, MapView mapView) {}

	public void setData(MKRoute route) {
		mRoute = route;
	}
}
