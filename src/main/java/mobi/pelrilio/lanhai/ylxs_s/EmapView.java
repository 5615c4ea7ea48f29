/*
 * Shows one company, read from the local SQLite database, on a Baidu map, and draws a walking,
 * transit or driving route to it from the device's position. onCreate calls setUpViews. That
 * method reuses or creates the application's shared BMapManager, wires the views and centres the
 * map on the last known location or a default from resources. It then adds the company marker and
 * prepares the route search. Location updates pass through a small AsyncTask that stores the
 * newest fix in location, which onClick uses as the route start; latitude and longitude, read from
 * the database row, give the end. Search results come back to MySearchListener, which swaps the
 * single route overlay.
 */
package mobi.pelrilio.lanhai.ylxs_s;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKLocationManager;
import com.baidu.mapapi.MKPlanNode;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;
import com.baidu.mapapi.RouteOverlay;

import mobi.pelrilio.lanhai.ylxs_s.common.CustomFunction;
import mobi.pelrilio.lanhai.ylxs_s.common.OperateRouter;
import mobi.pelrilio.lanhai.ylxs_s.common.ScreenManager;
import mobi.pelrilio.lanhai.ylxs_s.model.CustomOverlay;

public class EmapView extends MapActivity implements View.OnClickListener,LocationListener {

	private TextView tvtitle=null;
	private Button btnleft=null;
	private TextView showCompany=null,showAddr=null,showPhone=null;
	private Button btnwalk=null,btnbus=null,btncar=null;
	
	private BMapManager mBMapMan=null;
	private MapView mMapView=null;
	private MKLocationManager locationManager=null;
	private MapController mMapController=null;
	/**
	 * Initial map centre only; it is not updated when later fixes arrive.
	 */
	private GeoPoint point=null;
	/**
	 * Stays null until a fix is known; the route buttons refuse to search while it is null.
	 */
	private Location location=null;
	private MKSearch mMKSearch=null;
	/**
	 * The one route currently drawn; each new search result removes it and replaces it.
	 */
	private RouteOverlay routeOverlay=null;
	/**
	 * Company coordinates in degrees; they remain 0 unless addMarkToMapView reads both from the
	 * row.
	 */
	private double latitude=0,longitude=0;
	
	
	//向地图添加标注
	private void addMarkToMapView(Context context)
	{
		// Declared outside the try so the finally block can close whatever was opened.
		Cursor cursor=null;
		SQLiteDatabase sdb=null;
		try
		{
			// Directory and database file names both come from string resources.
			sdb=OperateRouter.getOperate(context).openOrCreateDatabase(context, context.getString(R.string.root_directory), context.getString(R.string.root_directory_database_dbname));
			if(sdb!=null&&sdb.isOpen())
			{
				// The company id is bound as a query parameter from resources; only the first
				// matching row is read.
				cursor=sdb.rawQuery("SELECT companyname,address,tel,latitude,longitude FROM company WHERE companyid=?", new String[]{context.getString(R.string.companyid)});
				if(cursor.moveToFirst())
				{
					// Each text column is shown only when it is non-null, not blank and not the
					// literal text "null"; otherwise the no-data message takes its place.
					if(!cursor.isNull(cursor.getColumnIndex("companyname"))&&!cursor.getString(cursor.getColumnIndex("companyname")).trim().equals("")&&!cursor.getString(cursor.getColumnIndex("companyname")).trim().equals("null"))
					{
						showCompany.setText(cursor.getString(cursor.getColumnIndex("companyname")));
					}
					else
					{
						showCompany.setText(getString(R.string.no_data_msg));
					}
					if(!cursor.isNull(cursor.getColumnIndex("address"))&&!cursor.getString(cursor.getColumnIndex("address")).trim().equals("")&&!cursor.getString(cursor.getColumnIndex("address")).trim().equals("null"))
					{
						showAddr.setText(String.format(context.getString(R.string.emapview_addr), cursor.getString(cursor.getColumnIndex("address"))));
					}
					else
					{
						showAddr.setText(String.format(context.getString(R.string.emapview_addr), getString(R.string.no_data_msg)));
					}
					if(!cursor.isNull(cursor.getColumnIndex("tel"))&&!cursor.getString(cursor.getColumnIndex("tel")).trim().equals("")&&!cursor.getString(cursor.getColumnIndex("tel")).trim().equals("null"))
					{
						showPhone.setText(String.format(context.getString(R.string.emapview_phone),cursor.getString(cursor.getColumnIndex("tel"))));
					}
					else
					{
						showPhone.setText(String.format(context.getString(R.string.emapview_phone),getString(R.string.no_data_msg)));
					}
					// Both coordinates must pass the same test before the marker is added; degrees
					// times 1E6 give the integer microdegrees GeoPoint takes, e.g. 30.5 becomes
					// 30500000.
					if(!cursor.isNull(cursor.getColumnIndex("latitude"))&&!cursor.getString(cursor.getColumnIndex("latitude")).trim().equals("")&&!cursor.getString(cursor.getColumnIndex("latitude")).trim().equals("null")&&!cursor.isNull(cursor.getColumnIndex("longitude"))&&!cursor.getString(cursor.getColumnIndex("longitude")).trim().equals("")&&!cursor.getString(cursor.getColumnIndex("longitude")).trim().equals("null"))
					{
						latitude=cursor.getDouble(cursor.getColumnIndex("latitude"));
						longitude=cursor.getDouble(cursor.getColumnIndex("longitude"));
						mMapView.getOverlays().add(new CustomOverlay(EmapView.this, mMapView, (int)(latitude*1E6), (int)(longitude*1E6)));
					}
				}
			}
		}
		catch(Exception ex)
		{
			// Any failure is only printed; text views already filled keep their values and no
			// marker is added.
			System.out.println("EmapView:addMarkToMapView---->"+ex.getMessage());
		}
		finally
		{
			// The database and cursor are both closed whether or not the query succeeded.
			if(sdb!=null&&sdb.isOpen())
			{
				sdb.close();
			}
			if(cursor!=null&&!cursor.isClosed())
			{
				cursor.close();
			}
		}
	}
	
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	//实始化控件
	private void setUpViews()
	{
		// The manager lives on ECApplication, so it is shared across activities; a new one is
		// built and initialised only when the field is null, as after onDestroy here.
		mBMapMan=((ECApplication)getApplication()).bMapManager;
		if(mBMapMan==null)
		{
			((ECApplication)getApplication()).bMapManager=new BMapManager(getApplication());
			((ECApplication)getApplication()).bMapManager.init(getString(R.string.baidumap_authorization_code),new ECApplication.MyGeneralListener(EmapView.this));
			mBMapMan=((ECApplication)getApplication()).bMapManager;
		}
		// Binds this activity to the manager before the MapView and location manager are used
		// below.
		super.initMapActivity(mBMapMan);
		
		tvtitle=(TextView)findViewById(R.id.tvtitle);
		tvtitle.setText(getString(R.string.main_mapview));
		btnleft=(Button)findViewById(R.id.btnleft);
		btnleft.setText(getString(R.string.back));
		btnleft.setVisibility(View.VISIBLE);
		btnleft.setOnClickListener(this);
		showCompany=(TextView)findViewById(R.id.showCompany);
		showAddr=(TextView)findViewById(R.id.showAddr);
		showPhone=(TextView)findViewById(R.id.showPhone);
		showPhone.setOnClickListener(this);
		btnwalk=(Button)findViewById(R.id.btnwalk);
		btnwalk.setOnClickListener(this);
		btnbus=(Button)findViewById(R.id.btnbus);
		btnbus.setOnClickListener(this);
		btncar=(Button)findViewById(R.id.btncar);
		btncar.setOnClickListener(this);
		// Registers this screen on the ScreenManager stack.
		ScreenManager.getScreenManager().pushActivity(EmapView.this);
		
		mMapView=(MapView)findViewById(R.id.bmapsView);
		mMapView.setDrawOverlayWhenZooming(true);
		mMapView.setBuiltInZoomControls(true);
		locationManager=mBMapMan.getLocationManager();
		// Fixes are delivered to onLocationChanged from here on.
		locationManager.requestLocationUpdates(this);
		mMapController=mMapView.getController();
		MyLocationOverlay myLocationOverlay=new MyLocationOverlay(EmapView.this, mMapView);
		myLocationOverlay.enableCompass();
		myLocationOverlay.enableMyLocation();
		mMapView.getOverlays().add(myLocationOverlay);
		// Last known location; when there is none, the centre falls back to the default latitude
		// and longitude strings, parsed as doubles.
		location=locationManager.getLocationInfo();
		if(location!=null)
		{
			point=new GeoPoint((int)(location.getLatitude()*1E6), (int)(location.getLongitude()*1E6));
		}
		else
		{
			point=new GeoPoint((int)(Double.parseDouble(getString(R.string.default_latitude))*1E6), (int)(Double.parseDouble(getString(R.string.default_longitude))*1E6));
		}
		mMapController.setCenter(point);
		mMapController.setZoom(14);
		// Runs after mMapView and the text views exist, since the marker and labels are written
		// into them.
		addMarkToMapView(EmapView.this);
		mMKSearch=new MKSearch();
		// Route results arrive asynchronously in MySearchListener.
		mMKSearch.init(mBMapMan, new MySearchListener());
	}
	
	@Override
	public void onClick(View v) {
		Intent intent=null;
		MKPlanNode start=null,end=null;
		// The routes start at my location, so before the first fix there is no route to find.
		if(location==null&&(v.getId()==R.id.btnwalk||v.getId()==R.id.btnbus||v.getId()==R.id.btncar))
		{
			CustomFunction.CustomToast(EmapView.this, getString(R.string.map_getdrivingrouter_notfound), Toast.LENGTH_SHORT).show();
			return;
		}
		switch(v.getId())
		{
			case R.id.btnleft:
				finish();
				break;
			case R.id.showPhone:
				intent=new Intent();
				intent.setAction(Intent.ACTION_CALL);
				// Dials the whole text of showPhone, which is the emapview_phone format applied to
				// either the number or the no-data message.
				intent.setData(Uri.parse(String.format("tel://%s",showPhone.getText().toString().trim())));
				startActivity(intent);
				break;
			case R.id.btnwalk:
				start=new MKPlanNode();
				// Start is the latest fix and end is the company, both converted to microdegrees.
				start.pt=new GeoPoint((int)(location.getLatitude()*1E6), (int)(location.getLongitude()*1E6));
				end=new MKPlanNode();
				end.pt=new GeoPoint((int)(latitude*1E6), (int)(longitude*1E6));
				mMKSearch.setDrivingPolicy(0);
				mMKSearch.walkingSearch(null, start, null, end);
				break;
			case R.id.btnbus:
				start=new MKPlanNode();
				start.pt=new GeoPoint((int)(location.getLatitude()*1E6), (int)(location.getLongitude()*1E6));
				end=new MKPlanNode();
				end.pt=new GeoPoint((int)(latitude*1E6), (int)(longitude*1E6));
				// Transit search takes a city name, read from the emapview_city resource.
				mMKSearch.setTransitPolicy(4);
				mMKSearch.transitSearch(getString(R.string.emapview_city), start, end);
				break;
			case R.id.btncar:
				start=new MKPlanNode();
				start.pt=new GeoPoint((int)(location.getLatitude()*1E6), (int)(location.getLongitude()*1E6));
				end=new MKPlanNode();
				end.pt=new GeoPoint((int)(latitude*1E6), (int)(longitude*1E6));
				mMKSearch.setDrivingPolicy(0);
				mMKSearch.drivingSearch(null, start, null, end);
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.emapview);
		setUpViews();
	}

	@Override
	protected void onDestroy() {
		if(mBMapMan!=null)
		{
			// Clearing the application's reference makes the next setUpViews build and initialise
			// a fresh manager.
			mBMapMan.destroy();
			((ECApplication)getApplication()).bMapManager=null;
		}
		if(mMapView!=null&&mMapView.getChildCount()>0)
		{
			mMapView.removeAllViews();
		}
		super.onDestroy();
	}

	@Override
	public void onLocationChanged(final Location location) {
		// The fix is routed through an AsyncTask so that onPostExecute applies it on the UI
		// thread.
		new AsycGetMyLocation().execute(location);
	}

	@Override
	protected void onPause() {
		if(mBMapMan!=null)
		{
			mBMapMan.stop();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if(mBMapMan!=null)
		{
			mBMapMan.start();
		}
		super.onResume();
	}
	
	private class AsycGetMyLocation extends AsyncTask<Location,Integer,Location>
	{

		@Override
		protected Location doInBackground(Location... params) {
			// Returns the fix unchanged; no work is done in the background.
			return params[0];
		}

		@Override
		protected void onPostExecute(Location result) {
			if(result!=null)
			{
				// Each non-null fix recentres the map and becomes the start point for later route
				// searches.
				mMapController.animateTo(new GeoPoint((int)(result.getLatitude()*1E6), (int)(result.getLongitude()*1E6)));
				location=result;
			}
		}
	}
	
	private class MySearchListener implements MKSearchListener
	{

		/**
		 * Address and POI results are not used; only the three route callbacks act.
		 */
		@Override
		public void onGetAddrResult(MKAddrInfo info, int error) {
			
		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult result, int error) {
			// Drawing is skipped when there is an error code or no result; otherwise the first
			// route of the first plan is drawn.
			if(error!=0||result==null)
			{
				CustomFunction.CustomToast(EmapView.this, getString(R.string.map_getdrivingrouter_notfound), Toast.LENGTH_SHORT).show();
				return;
			}
			// Removing the previous overlay keeps just one route on the map.
			if(routeOverlay!=null)
			{
				mMapView.getOverlays().remove(routeOverlay);
			}
			routeOverlay=new RouteOverlay(EmapView.this, mMapView);
			// Only the first route of the first plan is drawn.
			routeOverlay.setData(result.getPlan(0).getRoute(0));
			mMapView.getOverlays().add(routeOverlay);
			mMapView.invalidate();
			// Pans to the route start, which is the device position passed in onClick.
			mMapView.getController().animateTo(result.getStart().pt);
		}

		@Override
		public void onGetPoiResult(MKPoiResult result, int type, int error) {
			
		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult result,int error) {
			// Handled exactly like a driving result.
			if(error!=0||result==null)
			{
				CustomFunction.CustomToast(EmapView.this, getString(R.string.map_getdrivingrouter_notfound), Toast.LENGTH_SHORT).show();
				return;
			}
			if(routeOverlay!=null)
			{
				mMapView.getOverlays().remove(routeOverlay);
			}
			routeOverlay=new RouteOverlay(EmapView.this, mMapView);
			routeOverlay.setData(result.getPlan(0).getRoute(0));
			mMapView.getOverlays().add(routeOverlay);
			mMapView.invalidate();
			mMapView.getController().animateTo(result.getStart().pt);
		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult result,int error) {
			// Handled exactly like a driving result.
			if(error!=0||result==null)
			{
				CustomFunction.CustomToast(EmapView.this, getString(R.string.map_getdrivingrouter_notfound), Toast.LENGTH_SHORT).show();
				return;
			}
			if(routeOverlay!=null)
			{
				mMapView.getOverlays().remove(routeOverlay);
			}
			routeOverlay=new RouteOverlay(EmapView.this, mMapView);
			routeOverlay.setData(result.getPlan(0).getRoute(0));
			mMapView.getOverlays().add(routeOverlay);
			mMapView.invalidate();
			mMapView.getController().animateTo(result.getStart().pt);
		}
		
	}
}
