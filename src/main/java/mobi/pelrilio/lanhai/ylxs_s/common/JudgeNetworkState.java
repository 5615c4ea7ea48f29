/*
 * Runs one of two callbacks depending on CustomFunction.networkIsAvaiable, with the check and the
 * callback serialized on the class lock.
 */
package mobi.pelrilio.lanhai.ylxs_s.common;

import android.content.Context;

/**
 * 判断网络状态类
 * */
public class JudgeNetworkState {
	/**
	 * 网络状态回调处理基础类
	 * */
	public interface NetworkStateCallback {
		/**
		 * 网络可用时处理方法
		 * */
		public void avaiableHandler();
		/**
		 * 网络不可用时处理方法
		 * */
		public void unAvaiableHandler();
	}
	/**
	 * 判断设备当前网络状态的方法
	 * @param context 上下文
	 * @param callback 网络状态回调处理对象
	 * */
	public synchronized static void networkState(Context context, NetworkStateCallback callback) {
		// Exceptions from the check or from either handler are caught and printed, never passed to
		// the caller.
		try {
			if(CustomFunction.networkIsAvaiable(context)) {
				callback.avaiableHandler();
			}
			else {
				callback.unAvaiableHandler();
			}
		}
		catch(Exception ex) {
			System.out.println(String.format("JudgeNetworkState:networkState---->%s", ex.getMessage()));
		}
	}
}
