/*
 * Tests the map screen under a map SDK that refuses every key. Before any location fix every route
 * search fails. With a fix, the company and address are shown and the map centres on the fix. The
 * phone line dials, and each route button still finds nothing.
 */
package mobi.pelrilio.lanhai.ylxs_s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import mobi.pelrilio.lanhai.ylxs_s.model.CustomOverlay;

/** The map screen through the map SDK stand-in, whose key check refuses every key. */
@RunWith(RobolectricTestRunner.class)
public class MapTest extends AppTestBase {

	@Test
	public void refusedKeyIsToldAtStart() {
		// No screen is opened here, so the refusal toast must come from start-up.
		assertEquals("地图授权失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void beforeTheFirstFixRoutesAreNotFound() throws Exception {
		openHome();
		EmapView map = open(EmapView.class);
		// The toast is cleared so the only toast left is the route failure raised without a fix.
		ShadowToast.reset();
		map.findViewById(R.id.btnbus).performClick();
		assertEquals("没有找到路线", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void mapShowsCompanyAndMyFixButFindsNoRoutes() throws Exception {
		// A recent GPS fix with the provider enabled gives the map screen a last-known location to
		// centre on.
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.95);
		fix.setLongitude(116.35);
		fix.setTime(System.currentTimeMillis());
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

		ECMore more = open(ECMore.class, tapMenu(openHome(), R.id.gvMenubar, 4));
		((ListView) more.findViewById(R.id.lvmore)).performItemClick(null, 2, 2);
		EmapView map = open(EmapView.class, shadowOf(more).getNextStartedActivity());
		assertEquals("蓝海企业", ((TextView) map.findViewById(R.id.showCompany)).getText().toString());
		assertEquals("地址：北京市朝阳区建国路88号", ((TextView) map.findViewById(R.id.showAddr)).getText().toString());
		MapView view = (MapView) map.findViewById(R.id.bmapsView);
		// Overlays in order: the own-location layer, then the company marker.
		assertTrue(view.getOverlays().get(0) instanceof MyLocationOverlay);
		assertTrue(view.getOverlays().get(1) instanceof CustomOverlay);
		GeoPoint center = view.getController().getCenter();
		// GeoPoint stores microdegrees, so 39.95 becomes 39950000 and 116.35 becomes 116350000.
		assertEquals(39950000, center.getLatitudeE6());
		assertEquals(116350000, center.getLongitudeE6());

		map.findViewById(R.id.showPhone).performClick();
		Intent call = shadowOf(map).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel://01088886666", call.getDataString());

		for (int button : new int[] { R.id.btnwalk, R.id.btnbus, R.id.btncar }) {
			ShadowToast.reset();
			map.findViewById(button).performClick();
			// Idling lets a posted search result arrive before the toast is read.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("没有找到路线", ShadowToast.getTextOfLatestToast());
		}
	}
}
