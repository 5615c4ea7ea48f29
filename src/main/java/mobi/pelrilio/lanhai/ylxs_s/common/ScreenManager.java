/*
 * Keeps one stack of activities per process: screens add themselves through pushActivity, and
 * popAllActivity later finishes every one still on it, newest first, leaving the stack empty.
 */
package mobi.pelrilio.lanhai.ylxs_s.common;

import android.app.Activity;

import java.util.Stack;

/**
 * Activity管理栈(每个进程一个)
 * */
public class ScreenManager {
	private static ScreenManager instance = null;
	private Stack<Activity> activityStack = new Stack<Activity>();

	private ScreenManager() {}

	public static synchronized ScreenManager getScreenManager() {
		if(instance == null) {
			instance = new ScreenManager();
		}
		return instance;
	}

	/**
	 * 将Activity加入管理栈
	 * @param activity 当前Activity
	 * */
	public void pushActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * 关闭管理栈中所有的Activity
	 * */
	public void popAllActivity() {
		while(!activityStack.isEmpty()) {
			Activity activity = activityStack.pop();
			// Null entries and screens that are already finishing are popped without a second
			// finish call.
			if(activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
