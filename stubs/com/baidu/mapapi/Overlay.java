/* Stand-in for the Baidu map SDK (com.baidu.mapapi): only the members the app calls. Not the real SDK. */
package com.baidu.mapapi;

import android.graphics.Canvas;

public class Overlay {
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {}
}
