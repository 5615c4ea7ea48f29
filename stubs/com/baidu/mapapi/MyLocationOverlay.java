/* Stand-in for the Baidu map SDK (com.baidu.mapapi): only the members the app calls. Not the real SDK. */
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;

/** Marks the device's last known fix with a dot. */
public class MyLocationOverlay extends Overlay {
	private final MKLocationManager mLocation;
	private boolean mEnabled;

	public MyLocationOverlay(Context context, MapView mapView) {
		mLocation = new MKLocationManager(context);
	}

	/**
	 * Only sets a flag, while the SDK starts location updates, so draw rereads the last known fix.
	 */
	public boolean enableMyLocation() {
		mEnabled = true;
		return true;
	}

	public boolean enableCompass() {
		return false;
	}

	public boolean isMyLocationEnabled() {
		return mEnabled;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		Location fix = mEnabled ? mLocation.getLocationInfo() : null;
		if (fix != null) {
			Point p = mapView.getProjection().toPixels(new GeoPoint((int) (fix.getLatitude() * 1E6), (int) (fix.getLongitude() * 1E6)), null);
			Paint paint = new Paint();
			paint.setColor(Color.BLUE);
			canvas.drawCircle(p.x, p.y, 8, paint);
		}
	}
}
