/*
 * Implements IOperateData on the app's internal files directory, context.getFilesDir(), under the
 * root folder. Databases are opened or created at root/dbType/root_directory_database/dbName,
 * while deletion looks under root/root_directory/root_directory_database. Images live under
 * root/root_directory/root_directory_files in a tip or uploads subfolder, which
 * openOrCreateDirectory creates and getImg reads. Each method catches its own exceptions and
 * reports failure through its return value instead of throwing.
 */
package mobi.pelrilio.lanhai.ylxs_s.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.File;

import mobi.pelrilio.lanhai.ylxs_s.R;

/**
 * 操作无SdCard数据源信息
 * */
public class OperateMemoryData implements IOperateData {
	/**
	 * 创建或打开数据库
	 * @param context Context对象
	 * @param dbType 数据库类型
	 * @param dbName 数据源名称
	 * @return 返回SQLiteDatabase对象
	 * */
	public SQLiteDatabase openOrCreateDatabase(Context context, String dbType, String dbName) {
		// Each folder level is made through CustomFunction.createDirectory, and the next step runs
		// only if that returned a directory. Any failed level or exception yields null, so callers
		// must check for null. Example: dbType a and dbName b.db open
		// filesDir/root/a/root_directory_database/b.db, with each folder name taken from its
		// string resource.
		SQLiteDatabase sqliteDb = null;
		File collectionRootPath = null;
		try {
			collectionRootPath = CustomFunction.createDirectory(context.getFilesDir(), 
					context.getString(R.string.root));
			if(collectionRootPath != null && collectionRootPath.isDirectory()) {
				collectionRootPath = CustomFunction.createDirectory(collectionRootPath, dbType);	
				if(collectionRootPath != null && collectionRootPath.isDirectory()) {
					collectionRootPath = CustomFunction.createDirectory(
							collectionRootPath, 
							context.getString(R.string.root_directory_database));
					if(collectionRootPath != null && collectionRootPath.isDirectory()) {
						File dbFile = new File(collectionRootPath, dbName);
						if(dbFile != null) {
							sqliteDb = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
						}
					}
				}
			}
		}
		catch(Exception ex) {
			sqliteDb = null;
		}
		return sqliteDb;
	}
	/**
	 * 删除数据库
	 * @param context Context对象
	 * @param dbName 数据源名称
	 * @return 删除成功返回true,否则返回false
	 * */
	public boolean deleteDatabase(Context context, String dbName) {
		// A missing folder at any level, or a missing file, returns true because there is nothing
		// to delete. False comes only from File.delete failing or from an exception.
		boolean isSuccess = false;
		File collectionRootPath = null;
		try {
			collectionRootPath = new File(context.getFilesDir(), context.getString(R.string.root));
			if(collectionRootPath != null) {
				if(collectionRootPath.exists()) {
					collectionRootPath = new File(collectionRootPath, context.getString(R.string.root_directory));
					if(collectionRootPath != null) {
						if(collectionRootPath.exists()) {
							collectionRootPath = new File(collectionRootPath, context.getString(R.string.root_directory_database));
							if(collectionRootPath != null) {
								if(collectionRootPath.exists()) {
									collectionRootPath = new File(collectionRootPath, dbName);
									if(collectionRootPath != null) {
										if(collectionRootPath.exists())
											isSuccess = collectionRootPath.delete();
										else
											isSuccess = true;
									}
								}
								else
									isSuccess = true;
							}
						}
						else
							isSuccess = true;
					}
				}
				else
					isSuccess = true;
			}
		}
		catch(Exception ex) {
			System.out.println(String.format("OperateMemoryData:deleteDatabase---->%s", ex.getMessage()));
		}
		return isSuccess;
	}
	
	/**
	 * 创建或打开目录
	 * @param context Context对象
	 * @param filesType 图片存放类型(0:Tip图片;1:照片)
	 * @return 返回File类对象
	 * */
	public File openOrCreateDirectory(Context context, int filesType) {
		// ISTIP and ISUPLOADS return the tip or uploads folder, and any other filesType returns
		// the root_directory_files folder itself. If a level fails, whatever createDirectory
		// returned for it is returned, which may be null or not a directory, so callers should
		// check isDirectory.
		File collectionRootPath = null;
		try {
			collectionRootPath = CustomFunction.createDirectory(context.getFilesDir(), 
					context.getString(R.string.root));
			if(collectionRootPath != null && collectionRootPath.isDirectory()) {
				collectionRootPath = CustomFunction.createDirectory(collectionRootPath, 
						context.getString(R.string.root_directory));	
				if(collectionRootPath != null && collectionRootPath.isDirectory()) {
					collectionRootPath = CustomFunction.createDirectory(
							collectionRootPath, 
							context.getString(R.string.root_directory_files));
					if(collectionRootPath != null && collectionRootPath.isDirectory()) {
						switch(filesType) {
						case CustomFunction.ISTIP:
							collectionRootPath = CustomFunction.createDirectory(
									collectionRootPath, 
									context.getString(R.string.root_directory_files_tip));
							break;
						case CustomFunction.ISUPLOADS:
							collectionRootPath = CustomFunction.createDirectory(
									collectionRootPath, 
									context.getString(R.string.root_directory_files_uploads));
							break;
						}
					}
				}
			}
		}
		catch(Exception ex) {
			//出错时返回最后一次获取到的目录
		}
		return collectionRootPath;
	}
	/**
     * 获取文件(Bitmap格式)
     * @param context 当前Activity的Context对象
     * @param fileName 文件名
	 * @param defaultImgId 文件不存在时默认图片
     * @param isTip 是否为Tip图片 
     * @return 文件图片
     * */
    public Bitmap getImg(Context context, String fileName, int defaultImgId, 
    		boolean isTip) {
    	// If loading the default drawable throws, currentImg is still null and null is returned.
    	Bitmap currentImg = null;
    	try {
    		// The default image is loaded first, so it is returned when fileName is blank or the
    		// file is missing or unreadable. A null fileName throws and also returns it.
    		currentImg = ((BitmapDrawable)context.getResources().
    				getDrawable(defaultImgId)).getBitmap();
    		if(!fileName.trim().equals("")) {
    			// The path follows the same folder chain that openOrCreateDirectory builds, using
    			// tip when isTip is true and uploads otherwise. The file must already exist there,
    			// because nothing is created.
    			Bitmap fileImg = BitmapFactory.decodeFile(String.format(
    					"%s/%s/%s/%s/%s/%s", 
    					context.getFilesDir().getAbsolutePath(), 
    					context.getString(R.string.root),  
                    	context.getString(R.string.root_directory),
                    	context.getString(R.string.root_directory_files),
                    	(isTip?context.
                    		getString(R.string.root_directory_files_tip):
                    			context.getString(R.string.root_directory_files_uploads)), 
                		fileName));
    			if(fileImg != null)
    				currentImg = fileImg;
    		}
    		return currentImg;
    	}
    	catch(Exception ex) {
    		System.out.println(String.format("OperateMemoryData:getImg---->%s", ex.getMessage()));
    		return currentImg;
    	}
    }
}
