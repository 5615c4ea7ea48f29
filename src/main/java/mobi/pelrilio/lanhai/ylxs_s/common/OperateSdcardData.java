/*
 * Implements IOperateData on external storage, Environment.getExternalStorageDirectory(), with the
 * same folder layout as the internal-memory variant. Databases go at
 * root/dbType/root_directory_database, deletion looks under
 * root/root_directory/root_directory_database, and images go under
 * root/root_directory/root_directory_files in tip or uploads. Every method first checks
 * CustomFunction.sdcardIsAvailable, and without a card it returns null, false or the default
 * image. Exceptions are caught inside each method.
 */
package mobi.pelrilio.lanhai.ylxs_s.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;

import java.io.File;

import mobi.pelrilio.lanhai.ylxs_s.R;

/**
 * 操作SdCard数据源信息
 * */
public class OperateSdcardData implements IOperateData {
	/**
	 * 创建或打开数据库
	 * @param context Context对象
	 * @param dbType 数据库类型
	 * @param dbName 数据源名称
	 * @return 返回SQLiteDatabase对象
	 * */
	public SQLiteDatabase openOrCreateDatabase(Context context, String dbType, String dbName) {
		// Returns null when the card is unavailable, when a folder level fails, or when SQLite
		// throws. OperateRouter keeps this class once chosen even if the card later goes away, so
		// callers must handle null.
		SQLiteDatabase sqliteDb = null;
		File sdCardPath = null;
		try {
			if(CustomFunction.sdcardIsAvailable()) {
				sdCardPath = CustomFunction.createDirectory(Environment.getExternalStorageDirectory(), 
						context.getString(R.string.root));
				if(sdCardPath != null && sdCardPath.isDirectory()) {
					sdCardPath = CustomFunction.createDirectory(sdCardPath, dbType);	
					if(sdCardPath != null && sdCardPath.isDirectory()) {
						sdCardPath = CustomFunction.createDirectory(
								sdCardPath, 
								context.getString(R.string.root_directory_database));
						if(sdCardPath != null && sdCardPath.isDirectory()) {
							File dbFile = new File(sdCardPath, dbName);
							if(dbFile != null) {
								sqliteDb = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
							}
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
		// Missing folders or a missing file return true, but an unavailable card returns false, so
		// false means either no card or a failed delete.
		boolean isSuccess = false;
		File sdcardRootFile = null;
		try {
			if(CustomFunction.sdcardIsAvailable()) {
				sdcardRootFile = new File(Environment.getExternalStorageDirectory(), 
						context.getString(R.string.root));
				if(sdcardRootFile != null) {
					if(sdcardRootFile.exists()) {
						sdcardRootFile = new File(sdcardRootFile, context.getString(R.string.root_directory));
						if(sdcardRootFile != null) {
							if(sdcardRootFile.exists()) {
								sdcardRootFile = new File(sdcardRootFile, context.getString(R.string.root_directory_database));
								if(sdcardRootFile != null) {
									if(sdcardRootFile.exists()) {
										sdcardRootFile = new File(sdcardRootFile, dbName);
										if(sdcardRootFile != null) {
											if(sdcardRootFile.exists())
												isSuccess = sdcardRootFile.delete();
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
		}
		catch(Exception ex) {
			System.out.println(String.format("OperateSdcardData:deleteDatabase---->%s", ex.getMessage()));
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
		// Returns null without a card. Otherwise ISTIP or ISUPLOADS add their subfolder, other
		// values stop at root_directory_files, and a failed level returns whatever createDirectory
		// gave.
		File dirFile = null;
		try {
			if(CustomFunction.sdcardIsAvailable()) {
				dirFile = CustomFunction.createDirectory(Environment.getExternalStorageDirectory(), 
						context.getString(R.string.root));
				if(dirFile != null && dirFile.isDirectory()) {
					dirFile = CustomFunction.createDirectory(dirFile, 
							context.getString(R.string.root_directory));	
					if(dirFile != null && dirFile.isDirectory()) {
						dirFile = CustomFunction.createDirectory(
								dirFile, 
								context.getString(R.string.root_directory_files));
						if(dirFile != null && dirFile.isDirectory()) {
							switch(filesType) {
							case CustomFunction.ISTIP:
								dirFile = CustomFunction.createDirectory(
										dirFile, 
										context.getString(R.string.root_directory_files_tip));
								break;
							case CustomFunction.ISUPLOADS:
								dirFile = CustomFunction.createDirectory(
										dirFile, 
										context.getString(R.string.root_directory_files_uploads));
								break;
							}
						}
					}
				}
			}
		}
		catch(Exception ex) {
			//出错时返回最后一次获取到的目录
		}
		return dirFile;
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
    		boolean isTip){
    	// A null fileName throws inside the try, so the default image is returned. Null is
    	// returned only if the default drawable itself can't be loaded.
    	Bitmap currentImg = null;
    	try {
    		// The default image is loaded first, so it is returned when fileName is blank, there
    		// is no card, or the file is missing or unreadable.
    		currentImg = ((BitmapDrawable)context.getResources().
    				getDrawable(defaultImgId)).getBitmap();
    		if(!fileName.trim().equals("")) {
    			if(CustomFunction.sdcardIsAvailable()) {
    				// Reads from the same folder chain on the card that openOrCreateDirectory
    				// creates, using tip when isTip is true and uploads otherwise.
    				Bitmap fileImg = BitmapFactory.decodeFile(String.format(
        					"%s/%s/%s/%s/%s/%s", 
        					Environment.getExternalStorageDirectory().
        						getAbsolutePath(), 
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
    		}
    	}
    	catch(Exception ex) {
    		System.out.println(String.format("OperateSdcardData:getImg---->%s", ex.getMessage()));
    	}
    	return currentImg;
    }
}
