/* Stand-in for the Baidu map SDK (com.baidu.mapapi): only the members the app calls. Not the real SDK. */
package com.baidu.mapapi;

import java.util.List;

public class MKWalkingRouteResult extends MKRouteResult {
	public MKWalkingRouteResult(MKPlanNode start, List<MKRoutePlan> plans) {
		super(start, plans);
	}
}
