/* Stand-in for the Baidu map SDK (com.baidu.mapapi): only the members the app calls. Not the real SDK. */
package com.baidu.mapapi;

public interface MKSearchListener {
	void onGetAddrResult(MKAddrInfo info, int error);

	void onGetDrivingRouteResult(MKDrivingRouteResult result, int error);

	void onGetPoiResult(MKPoiResult result, int type, int error);

	void onGetTransitRouteResult(MKTransitRouteResult result, int error);

	void onGetWalkingRouteResult(MKWalkingRouteResult result, int error);
}
