/* Stand-in for the Baidu map SDK (com.baidu.mapapi): only the members the app calls. Not the real SDK. */
package com.baidu.mapapi;

import android.os.Handler;
import android.os.Looper;

/**
 * Route search. The route service needs the licence the key check refused, so every search
 * answers, on the main thread, with error code 4 and no result.
 */
public class MKSearch {
	public static final int ERROR_PERMISSION_DENIED = 4;
	private MKSearchListener mListener;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public boolean init(BMapManager manager, MKSearchListener listener) {
		mListener = listener;
		return true;
	}

	/**
	 * Both policy setters ignore their argument, whereas the SDK uses the policy for the driving
	 * or transit searches that follow.
	 */
	public int setDrivingPolicy(int policy) {
		return 0;
	}

	public int setTransitPolicy(int policy) {
		return 0;
	}

	public int walkingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		return answer(0);
	}

	public int transitSearch(String city, MKPlanNode start, MKPlanNode end) {
		return answer(1);
	}

	public int drivingSearch(String startCity, MKPlanNode start, String endCity, MKPlanNode end) {
		return answer(2);
	}

	private int answer(final int kind) {
		mHandler.post(new Runnable() {
			public void run() {
				if (kind == 0) {
					mListener.onGetWalkingRouteResult(null, ERROR_PERMISSION_DENIED);
				} else if (kind == 1) {
					mListener.onGetTransitRouteResult(null, ERROR_PERMISSION_DENIED);
				} else {
					mListener.onGetDrivingRouteResult(null, ERROR_PERMISSION_DENIED);
				}
			}
		});
		return 0;
	}
}
