package mobi.pelrilio.lanhai.ylxs_s.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import java.io.File;

/**
 * 数据操作接口
 * */
public interface IOperateData {
	/**
	 * 创建或打开数据库
	 * @param context Context对象
	 * @param dbType 数据库类型
	 * @param dbName 数据源名称
	 * @return 返回SQLiteDatabase对象
	 * */
	public SQLiteDatabase openOrCreateDatabase(Context context, String dbType, String dbName);
	/**
	 * 删除数据库
	 * @param context Context对象
	 * @param dbName 数据源名称
	 * @return 删除成功返回true,否则返回false
	 * */
	public boolean deleteDatabase(Context context, String dbName);
	/**
	 * 创建或打开目录
	 * @param context Context对象
	 * @param filesType 图片存放类型(0:Tip图片;1:照片)
	 * @return 返回File类对象
	 * */
	public File openOrCreateDirectory(Context context, int filesType);
	/**
	 * 获取文件(Bitmap格式)
	 * @param context 当前Activity的Context对象
	 * @param fileName 文件名
	 * @param defaultImgId 文件不存在时默认图片
	 * @param isTip 是否为Tip图片 
	 * @return 文件图片
	 * */
	public Bitmap getImg(Context context, String fileName, int defaultImgId, boolean isTip);
}
