/*
 * Sets up the map manager when the process starts, using the authorization code from the string
 * resources and a listener that reports map network and permission errors as short toasts.
 * onTerminate destroys the manager and clears the public field.
 */
package mobi.pelrilio.lanhai.ylxs_s;

import android.app.Application;
import android.content.Context;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;

import mobi.pelrilio.lanhai.ylxs_s.common.CustomFunction;

public class ECApplication extends Application {
	/**
	 * Public so other code can reach it through the Application object; it is null after
	 * onTerminate.
	 */
	public BMapManager bMapManager = null;

	@Override
	public void onCreate() {
		// 初始化BMapManager
		bMapManager = new BMapManager(this);
		bMapManager.init(getString(R.string.baidumap_authorization_code),
				new MyGeneralListener(this));
	}

	@Override
	public void onTerminate() {
		// 程序结束调用
		if (bMapManager != null) {
			bMapManager.destroy();
			bMapManager = null;
		}
		super.onTerminate();
	}

	/**
	 * 内部类，用来监听网络信息
	 */
	static class MyGeneralListener implements MKGeneralListener {
		// 上下文对象
		private Context mContext = null;

		/**
		 * 构造器
		 * 
		 * @param mContext
		 */
		public MyGeneralListener(Context mContext) {
			this.mContext = mContext;
		}

		@Override
		public void onGetNetworkState(int iError) {
			// Only codes 2 and 3 produce a message; every other network state is ignored.
			switch (iError) {
			case 2:
				// 网络连接错误
				CustomFunction.CustomToast(
						mContext,
						mContext.getString(R.string.newwork_error),
						Toast.LENGTH_SHORT).show();
				break;
			case 3:
				// 网络数据错误
				CustomFunction.CustomToast(
						mContext,
						mContext.getString(R.string.network_data_error),
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}

		@Override
		public void onGetPermissionState(int iError) {
			// 授权失败
			if (iError == 300) {
				CustomFunction.CustomToast(
						mContext,
						mContext.getString(R.string.map_authorization_error),
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
