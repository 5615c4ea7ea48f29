/* Stand-in for the Baidu map SDK (com.baidu.mapapi): only the members the app calls. Not the real SDK. */
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/** A plain view that keeps the centre, zoom and overlays; it draws the overlays, no map tiles. */
public class MapView extends FrameLayout {
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private final MapController mController = new MapController(this);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public MapController getController() {
		return mController;
	}

	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	/**
	 * Ignored here, whereas the SDK shows zoom buttons when on.
	 */
	public void setBuiltInZoomControls(boolean on) {}

	public void setDrawOverlayWhenZooming(boolean on) {}

	public Projection getProjection() {
		return new Projection() {
			public Point toPixels(GeoPoint in, Point out) {
				Point p = out != null ? out : new Point();
				GeoPoint c = mController.getCenter();
				// A flat linear scale rather than the SDK's map projection: at zoom 14, 100
				// microdegrees span one pixel.
				double scale = Math.pow(2, mController.getZoom() - 14) / 100.0;
				p.x = getWidth() / 2 + (int) ((in.getLongitudeE6() - (c == null ? 0 : c.getLongitudeE6())) * scale);
				p.y = getHeight() / 2 - (int) ((in.getLatitudeE6() - (c == null ? 0 : c.getLatitudeE6())) * scale);
				return p;
			}
		};
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Overlay overlay : new ArrayList<Overlay>(mOverlays)) {
			overlay.draw(canvas, this, false);
		}
	}
}
