/* Stand-in for the Baidu map SDK (com.baidu.mapapi): only the members the app calls. Not the real SDK. */
package com.baidu.mapapi;

import java.util.List;

/** What the three route results share: the start node and the plans. */
public class MKRouteResult {
	private final MKPlanNode mStart;
	private final List<MKRoutePlan> mPlans;

	public MKRouteResult(MKPlanNode start, List<MKRoutePlan> plans) {
		mStart = start;
		mPlans = plans;
	}

	public MKPlanNode getStart() {
		return mStart;
	}

	public MKRoutePlan getPlan(int index) {
		return mPlans.get(index);
	}
}
