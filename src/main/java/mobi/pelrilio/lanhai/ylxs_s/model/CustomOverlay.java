/*
 * Draws one marker icon on a Baidu map at a fixed geographic point. The point is built once from
 * the constructor's lat and lng. Each draw call converts it to screen pixels through the map
 * view's projection, so the icon follows the map as it moves.
 */
package mobi.pelrilio.lanhai.ylxs_s.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;

import mobi.pelrilio.lanhai.ylxs_s.R;

/**
 * 自定义覆盖物
 */
public class CustomOverlay extends Overlay {
	
	GeoPoint geoPoint = null;
	Paint paint = null;
	MapView mMapView = null;
	Context mContext = null;
	
	/**
	 * @param context
	 * @param mapView
	 * @param lat
	 * @param lng
	 */
	public CustomOverlay(Context context, MapView mapView, int lat, int lng) {
		mContext = context;
		mMapView = mapView;
		paint = new Paint();
		geoPoint = new GeoPoint(lat, lng);
	}
	
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// The projection comes from the map given at construction, not from the draw argument. The
		// shadow flag is not checked, so each call draws the icon with its top-left corner at the
		// point.
		Point point = mMapView.getProjection().toPixels(geoPoint, null);
		Bitmap bitmap = ((BitmapDrawable)mContext.getResources().getDrawable(
				R.drawable.icon_marka)).getBitmap();
		canvas.drawBitmap(bitmap, point.x, point.y, paint);
	}
}
