/* Stand-in for the Baidu map SDK (com.baidu.mapapi): only the members the app calls. Not the real SDK. */
package com.baidu.mapapi;

public class MapController {
	private final MapView mMapView;
	private GeoPoint mCenter;
	private int mZoom = 12;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mCenter = point;
		mMapView.invalidate();
	}

	/**
	 * Jumps at once, where the SDK pans smoothly.
	 */
	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	public int setZoom(int zoom) {
		mZoom = zoom;
		mMapView.invalidate();
		return mZoom;
	}

	public GeoPoint getCenter() {
		return mCenter;
	}

	public int getZoom() {
		return mZoom;
	}
}
