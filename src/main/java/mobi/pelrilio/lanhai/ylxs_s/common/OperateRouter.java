/*
 * Picks one IOperateData implementation and caches it for the whole process. The first call reads
 * the data source saved in the private preferences file ec. If none is saved, it chooses the SD
 * card variant when a card is available and internal memory otherwise, then saves that choice.
 * Later calls return the cached object, and later launches reuse the saved choice even if card
 * availability has changed.
 */
package mobi.pelrilio.lanhai.ylxs_s.common;

import android.content.Context;
import android.content.SharedPreferences;

import mobi.pelrilio.lanhai.ylxs_s.R;

/**
 * 数据操作对象路由类
 * */
public class OperateRouter {
	private static Object entity = null;
	/**
	 * 私有构造器(禁止实例化)
	 * */
	private OperateRouter() {}
	/**
	 * 获取数据操作实例对象
	 * @param context 上下文
	 * @return IOperateData接口的具体类实例
	 * */
	@SuppressWarnings("unchecked")
	public static synchronized <T extends IOperateData> T getOperate(Context context) {
		try {
			if(entity == null) {
				SharedPreferences sp = context.getSharedPreferences(
						"ec", 
						Context.MODE_PRIVATE);
				if(sp.getString(context.getString(R.string.data_datasource), null) == null) {
					if(CustomFunction.sdcardIsAvailable()) {
						entity = new OperateSdcardData();
						saveDatasource(context, sp, R.string.data_sdcard);
					}
					else {
						entity = new OperateMemoryData();
						saveDatasource(context, sp, R.string.data_memory);
					}
				}
				else {
					if(sp.getString(context.getString(R.string.data_datasource), null).
							equals(context.getString(R.string.data_sdcard)))
						entity= new OperateSdcardData();
					else
						entity= new OperateMemoryData();
				}
			}
		}
		catch(Exception ex) {
			System.out.println(String.format("OperateRouter:getOperate---->%s", ex.getMessage()));
		}
		// The cast is unchecked, so a T that doesn't match the cached class fails at the caller.
		// After an exception, entity stays null, null is returned, and the next call tries again.
		return (T)entity;
	}
	/**
	 * 保存数据源(SharedPreferences)
	 * @param context Activity上下文
	 * @param sp SharedPreferences对象
	 * @param value 保存数据源标记
	 * */
	private static void saveDatasource(Context context, SharedPreferences sp, int value) {
		SharedPreferences.Editor editor = null;
		try {
			editor = sp.edit();
			editor.putString(context.getString(R.string.data_datasource), context.getString(value));
			editor.commit();
		}
		catch(Exception ex) {
			System.out.println(String.format("OperateRouter:saveDatasource---->%s", ex.getMessage()));
		}
		finally {
			if(editor != null)
				editor.clear();
		}
	}
}
