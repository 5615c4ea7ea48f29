/*
 * Static helpers that keep a local SQLite database and local media folders in step with a remote
 * server, plus a few small UI and formatting helpers. Every database method opens its own
 * connection through OperateRouter and closes it in finally, so no handle is shared between calls,
 * and failures are printed and turned into false, "", 0 or a negative code rather than thrown.
 * createTable must have run, through asyncCreateDatabase, before any query here can find its
 * tables. packageXML reports the ids and uptimes the device already holds, getData turns a reply's
 * item elements into SQL handed to a callback, and execSQL applies such a list. The download
 * methods then fetch every image or attachment named in litpic or fileurl columns that is not yet
 * on disk.
 */
package mobi.pelrilio.lanhai.ylxs_s.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Xml;
import android.view.Display;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mobi.pelrilio.lanhai.ylxs_s.R;

import org.apache.http.client.ClientProtocolException;
import org.xmlpull.v1.XmlPullParser;

public class CustomFunction {

	/**
	 * Zero point for stored times: convertToNumber and fromLongToDateStr count seconds from this
	 * instant, and fromDateStringToLong parses it with R.string.datetime_format, so that pattern
	 * must accept this text.
	 */
	private static final String START_DATETIME = "2000-01-01 00:00:00";
	/**
	 * Result codes; downloadResAndData returns them as strings, setExceptionFlag yields the -1 to
	 * -5 values from an exception's class, and DATABASE_OPEN_ERROR (-7) is returned when the
	 * database does not open.
	 */
	public static final int IO_EXCEPTION = -2;
	public static final int CLIENT_PROTOCOL_ERROR = -1;
	public static final int OTHER_EXCEPTION = -3;
	public static final int UNKOWN_HOST_EXCEPTION = -4;
	public static final int SOCKET_TIMEOUT_EXCEPTION = -5;
	public static final int DATABASE_CREATE_ERROR = -6;
	public static final int DATABASE_OPEN_ERROR = -7;
	public static final int JDBC_EXCEPTION = 8;
	
	/**
	 * Directory selectors passed to openOrCreateDirectory and judgeResIsExist:
	 * downloadFile(Context) fills the ISTIP folder from the tip asset path and the ISUPLOADS
	 * folder from the company asset path.
	 */
	public static final int ISUPLOADS = 1;
	public static final int ISTIP = 0;
	public static final int IS_REPEAT_FLAG = 2;
	
	/**
	 * Content URI of the system SMS inbox, used by the private insertSms to add rows there.
	 */
	private static final String INSERT_SMS_URI="content://sms/inbox";
	
	// 自定义Toast
	public static Toast CustomToast(Context context, String text,
			int duration) {
		// Only builds the toast, anchored at the bottom with zero offsets; the caller must call
		// show() on it.
		try {
			Toast toast = Toast.makeText(context, text, duration);
			toast.setGravity(Gravity.BOTTOM, 0, 0);
			return toast;
		} finally {

		}
	}

	// 长时间显示提示信息
	public static void alert(Context context, String content){
		// Unlike CustomToast this shows at once, with the default gravity and the long duration.
		Toast.makeText(context, content,Toast.LENGTH_LONG).show();
	}
	
	// 异步创建数据库
	public static boolean asyncCreateDatabase(Context context) {
		
		// Returns true only when the database opened and every CREATE TABLE in createTable
		// committed; the connection is closed afterwards, so only the schema persists and no
		// handle is kept.
		SQLiteDatabase db = null;
		boolean isCreated = false;

		try {
			
			db = OperateRouter.getOperate(context)
					.openOrCreateDatabase(
							context,
							context.getString(R.string.root_directory),
							context.getString(R.string.root_directory_database_dbname));

			// A null or closed handle leaves isCreated false without touching the schema.
			if (db != null && db.isOpen()) {

				isCreated = createTable(db);
			}

		} catch (Exception e) {

			System.out.println("CustomFunction:asyncCreateDatabase---->"
					+ e.getMessage());

			isCreated = false;

		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
		}

		return isCreated;
	}

	// 轮显图片
	public static void buildSwitcher(Context context, LinearLayout group,
			int count) {
		try {

			// Clearing first lets a repeat call with a new count replace the dots instead of
			// adding to them; every dot starts with the default drawable, and showCurrenPosition
			// later marks one as selected.
			group.removeAllViews();
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Six dip on each side, scaled to pixels; on a 240 dpi screen 6 * 240 / 160 gives 9
			// px.
			params.setMargins(getCalculateSize(context, 6), 0,
					getCalculateSize(context, 6), 0);

			for (int i = 0; i < count; i++) {
				ImageView img = new ImageView(context);
				img.setBackgroundResource(R.drawable.dot_default);
				group.addView(img, params);
			}

		} catch (Exception e) {
			System.out.println("CustomFunction:buildSwitcher---->"
					+ e.getMessage());
		} finally {
		}
	}

	// 将dip转换为像素
	public static int getCalculateSize(Context context, int size) {
		try {
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay()
					.getMetrics(dm);
			// Integer arithmetic truncates, so 6 dip at 213 dpi gives 1278 / 160 = 7 px; a Context
			// that is not an Activity throws ClassCastException here and the catch returns size
			// unscaled.
			return size * dm.densityDpi / DisplayMetrics.DENSITY_DEFAULT;
		} catch (Exception e) {
			return size;
		} finally {
		}
	}

	// 日期类型转化为数值型
	public static long convertToNumber(Context context, String strDateTime) {
		try {
			// Both strings are parsed with the same pattern in the default time zone, so the
			// result is the gap in whole seconds; "2000-01-02 00:00:00" gives 86400 when
			// datetime_format matches that layout.
			return (fromDateStringToLong(context, strDateTime) - fromDateStringToLong(
					context, START_DATETIME)) / 1000;
		} finally {
		}
	}

	// 日期类型转化为数值型
	public static long convertToNumber(Context context, Date date,
			String format) {
		try {
			// The date is formatted with the caller's pattern but parsed back with
			// datetime_format, so the two patterns must agree; if parsing fails,
			// fromDateStringToLong throws a NullPointerException that reaches the caller.
			String strDateTime = getCurrentDate(date, format);
			return (fromDateStringToLong(context, strDateTime) - fromDateStringToLong(
					context, START_DATETIME)) / 1000;
		} finally {
		}
	}

	// 创建目录
	public static File createDirectory(File path, String folder) {
		try {
			// mkdir creates only the last level, so path must already exist; the File is returned
			// whether or not a directory was made, and callers check isDirectory themselves.
			File file = new File(path, String.format("/%s", folder));
			if (!file.exists()) {
				file.mkdir();
			} else if (!file.isDirectory()) {
				file.mkdir();
			}

			return file;
		} finally {
		}
	}

	// 创建（修改）表
	private static boolean createTable(SQLiteDatabase db) {
		// All statements share one transaction: if any throws, setTransactionSuccessful is skipped
		// and endTransaction rolls back every table made in this call; "if not exists" makes
		// reruns harmless, but an existing table keeps its old columns.
		boolean isExec = false;
		db.beginTransaction();
		try {
			
			// The four addon tables share one layout keyed by archiveid, which packageXML reports
			// as the row id for each of them.
			db.execSQL("create table if not exists addonarticles(body text,uptime int(11),aid int,archiveid int,bodyflag int)");
			
			db.execSQL("create table if not exists addoncontents(body text,uptime int(11),aid int,archiveid int,bodyflag int)");
			
			db.execSQL("create table if not exists addonimages(body text,uptime int(11),aid int,archiveid int,bodyflag int)");
			
			db.execSQL("create table if not exists addshops(saleprice float,body text,unit varchar(250),brand varchar(250),uptime int(11),price float,aid int,archiveid int,bodyflag int)");

			db.execSQL("create table if not exists archives(litpic varchar(100),shorttitle varchar(36),description varchar(255),writer varchar(20),keywords varchar(30),source varchar(30),typeid int,uptime int(11),title varchar(60),companyid int,indexof smallint,archiveid int, articlecategoryid int)");

			// arctype rows hold the column list whose typename getTypename returns and whose
			// litpic images the download methods fetch into the uploads folder.
			db.execSQL("create table if not exists arctype(litpic varchar(100),ishidden smallint,typename varchar(50),typeid int,cnid varchar(20),uptime int(11),channeltypeid int,indexof int,nid varchar(30),preid int,companyid int)");

			db.execSQL("create table if not exists articlecategory(litpic varchar(100),typeid int,uptime int(11),companyid int,indexof smallint,articlecategorysid varchar(30),preid int,articlecategoryname varchar(50),articlecategoryid int)");

			// attachment rows supply fileurl values; execSQL also records the newest uptime here
			// before applying new SQL.
			db.execSQL("create table if not exists attachment(attachmentid int,archiveid int,filename varchar(30),fileurl varchar(50),filetype varchar(30),uptime int(11))");

			db.execSQL("create table if not exists company(companyid int, companysid varchar(50), companyname varchar(50),uptime int(11), linkman varchar(30), tel varchar(30), qq varchar(30), email varchar(30), fax varchar(30), address varchar(30),longitude varchar(15),latitude varchar(15))");
			
			db.execSQL("create table if not exists data(dataid int, memberid int, companyid int, nickname varchar(30), datadatetime int(11), contractmoney float, gathermoney float, drawbackmoney float, visitcustomercount smallint, newcustomercount smallint, willcustomercount smallint, content varchar(255))");
			
			// pre_messageid links a message to the one it answers, and deleteData walks those
			// links; isaddedsms starts at 0 and insertSms sets it once the body is copied to the
			// system inbox.
			db.execSQL("create table if not exists message(messageid int, pre_messageid int, companyid int, memberid int, iscompanysms smallint, body varchar(255), isback smallint, sendtime int(11), isread smallint, readtime int(11),isaddedsms smallint default (0))");
			
			// Key/value settings per company; isShowOrdered reads the entry named by
			// R.string.config_order_key.
			db.execSQL("create table if not exists config(configid int,companyid int,configname nvarchar(30),configvalue nvarchar(500),uptime int(11))");

			isExec = true;

			// Marked successful only after every statement ran, so endTransaction commits instead
			// of rolling back.
			db.setTransactionSuccessful();

		} catch (Exception e) {
			System.out.println("CustomFunction:createTable---->"
					+ e.getMessage());
			isExec = false;
		} finally {
			db.endTransaction();
		}

		return isExec;
	}

	// 删除Sdcard目录下所有的文件
	public static void deleteAllFile(Context context, int flag) {
		try {

			// Only direct entries are deleted; a non-empty subfolder makes File.delete return
			// false and stays, and if the path is not a directory listFiles returns null and the
			// loop's NullPointerException is caught and printed.
			File file = OperateRouter.getOperate(context).openOrCreateDirectory(
					context, flag);

			File[] files = file.listFiles();

			for (int i = 0; i < files.length; i++) {
				files[i].delete();
			}

		} catch (Exception e) {

			System.out.println("CustomFunction:deleteAllFile---->"
					+ e.getMessage());

		} finally {
		}
	}

	// 删除信息
	public static boolean deleteData(Context context, String messageid) {

		// Deletes a message together with every reply under it. getMemberids appends ids to the
		// shared builder depth-first, then one DELETE ... IN(...) removes them all. Example:
		// message 5 has replies 7 and 9, and 9 has reply 12; the builder grows "(5", ",7", ",9",
		// ",12", and the statement runs with IN(5,7,9,12). Returns true once the DELETE ran, even
		// if no row matched.
		SQLiteDatabase db = null;
		Cursor cursor = null;
		boolean isSuccess = false;

		try {

			db = OperateRouter.getOperate(context).openOrCreateDatabase(
					context,
					context.getString(R.string.root_directory),
					context.getString(R.string.root_directory_database_dbname));

			if (db != null && db.isOpen()) {
				
				// messageid is written straight into the SQL text, so it must be a bare numeric
				// id; the query below binds it as an argument instead.
				StringBuilder sb = new StringBuilder(
						String.format("(%s", messageid));

				cursor = db.rawQuery(
						"SELECT messageid FROM message WHERE pre_messageid=?",
						new String[] { messageid });

				// With no replies the list stays "(id" and only that message is deleted.
				if (cursor != null && cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						getMemberids(db, sb, cursor.getString(cursor
								.getColumnIndex("messageid")));
					}
				}

				db.execSQL(String.format("DELETE FROM message WHERE messageid IN%s",
						sb.append(")").toString()));

				isSuccess = true;
			}

		} catch (Exception e) {
			System.out.println("CustomFunction:deleteData---->"
					+ e.getMessage());
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
				cursor = null;
			}
		}

		return isSuccess;
	}

	// 从网络上下载栏目LOGO或小图文件和查询结果中的文件
	public static void downloadCommonToSdCard(Context context, String[] querys) {

		// Fetches every image or attachment named in the local tables that is not yet on disk:
		// arctype logos go only to the uploads folder, articlecategory images and both caller
		// queries' results go to both folders. querys[0] must return a litpic column and querys[1]
		// a fileurl column; a blank query skips that pass, and querys needs at least two entries.
		// Values that are NULL, blank or the text "null" are skipped, and judgeResIsExist keeps
		// existing files from being fetched again.
		String urlTip = "";
		String urlUploads = "";
		SQLiteDatabase db = null;
		Cursor cursor = null;

		try {

			db = OperateRouter.getOperate(context).openOrCreateDatabase(
					context,
					context.getString(R.string.root_directory),
					context.getString(R.string.root_directory_database_dbname));

			if (db != null && db.isOpen()) {

				// Each base URL is server_address followed by the tip or uploads media path filled
				// with companyid; downloadFile appends the file name to it.
				urlTip = String.format("%s%s",
						context.getString(R.string.server_address), String
								.format(context
										.getString(R.string.server_media_url_tip),
										context.getString(R.string.companyid)));
				urlUploads = String.format("%s%s",
						context.getString(R.string.server_address), String
								.format(context
										.getString(R.string.server_media_url_uploads),
										context.getString(R.string.companyid)));

				cursor = db.rawQuery("SELECT litpic FROM arctype", null);
				while (cursor != null && cursor.moveToNext()) {
					if (!cursor.isNull(cursor.getColumnIndex("litpic"))
							&& !cursor
									.getString(cursor.getColumnIndex("litpic"))
									.trim().equals("")
							&& !cursor
									.getString(cursor.getColumnIndex("litpic"))
									.trim().equals("null")) {
						// downloadFile catches its own errors, so one missing or failing file does
						// not stop the loop over the other rows.
						if (!judgeResIsExist(
								context,
								cursor.getString(cursor.getColumnIndex("litpic")),
								ISUPLOADS)) {
							downloadFile(
									context,
									urlUploads,
									cursor.getString(cursor
											.getColumnIndex("litpic")),
									ISUPLOADS);
						}
					}
				}
				// Closed before the variable is reused so the previous cursor is not left open.
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
					cursor = null;
				}

				cursor = db
						.rawQuery("SELECT litpic FROM articlecategory", null);
				while (cursor != null && cursor.moveToNext()) {
					if (!cursor.isNull(cursor.getColumnIndex("litpic"))
							&& !cursor
									.getString(cursor.getColumnIndex("litpic"))
									.trim().equals("")
							&& !cursor
									.getString(cursor.getColumnIndex("litpic"))
									.trim().equals("null")) {
						if (!judgeResIsExist(
								context,
								cursor.getString(cursor.getColumnIndex("litpic")),
								ISTIP)) {
							downloadFile(
									context,
									urlTip,
									cursor.getString(cursor
											.getColumnIndex("litpic")),
									ISTIP);
						}

						if (!judgeResIsExist(
								context,
								cursor.getString(cursor.getColumnIndex("litpic")),
								ISUPLOADS)) {
							downloadFile(
									context,
									urlUploads,
									cursor.getString(cursor
											.getColumnIndex("litpic")),
									ISUPLOADS);
						}
					}
				}
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
					cursor = null;
				}

				// A blank query skips the pass; a null entry throws, and the outer catch ends the
				// whole method.
				if (!querys[0].trim().equals("")) {
					cursor = db.rawQuery(querys[0], null);
					while (cursor != null && cursor.moveToNext()) {
						if (!cursor.isNull(cursor.getColumnIndex("litpic"))
								&& !cursor
										.getString(
												cursor.getColumnIndex("litpic"))
										.trim().equals("")
								&& !cursor
										.getString(
												cursor.getColumnIndex("litpic"))
										.trim().equals("null")) {

							if (!judgeResIsExist(context, cursor
									.getString(cursor.getColumnIndex("litpic")),
									ISTIP)) {
								downloadFile(
										context,
										urlTip,
										cursor.getString(cursor
												.getColumnIndex("litpic")),
										ISTIP);
							}

							if (!judgeResIsExist(context, cursor
									.getString(cursor.getColumnIndex("litpic")),
									ISUPLOADS)) {
								downloadFile(
										context,
										urlUploads,
										cursor.getString(cursor
												.getColumnIndex("litpic")),
										ISUPLOADS);
							}
						}
					}
					if (cursor != null && !cursor.isClosed()) {
						cursor.close();
						cursor = null;
					}
				}

				// This cursor is left open after its loop and is closed in finally.
				if (!querys[1].trim().equals("")) {
					cursor = db.rawQuery(querys[1], null);
					while (cursor != null && cursor.moveToNext()) {
						if (!cursor.isNull(cursor.getColumnIndex("fileurl"))
								&& !cursor
										.getString(
												cursor.getColumnIndex("fileurl"))
										.trim().equals("")
								&& !cursor
										.getString(
												cursor.getColumnIndex("fileurl"))
										.trim().equals("null")) {

							if (!judgeResIsExist(context, cursor
									.getString(cursor
											.getColumnIndex("fileurl")), ISTIP)) {
								downloadFile(
										context,
										urlTip,
										cursor.getString(cursor
												.getColumnIndex("fileurl")),
										ISTIP);
							}

							if (!judgeResIsExist(context, cursor
									.getString(cursor
											.getColumnIndex("fileurl")),
									ISUPLOADS)) {
								downloadFile(
										context,
										urlUploads,
										cursor.getString(cursor
												.getColumnIndex("fileurl")),
										ISUPLOADS);
							}
						}
					}
				}

			}

		} catch (Exception e) {

			System.out
					.println("CustomFunction:downloadCommonToSdCard---->"
							+ e.getMessage());

		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
				cursor = null;
			}
		}
	}

	// 将assets中的文件复制到本地相应的目录下（.3gp文件除外）
	public static void downloadFile(Context context) {

		// Copies bundled assets into the two local folders, skipping any file already present, so
		// downloaded or edited copies are never overwritten. The tip asset folder goes to the
		// ISTIP directory and the company asset folder, minus .3gp files, goes to the ISUPLOADS
		// directory.
		AssetManager am = context.getAssets();
		InputStream is = null;
		FileOutputStream fos = null;

		try {

			File dir = OperateRouter.getOperate(context).openOrCreateDirectory(
					context, ISTIP);
			if (dir != null && dir.isDirectory()) {
				String tipPath = String.format("%s/%s/%s",
						context.getString(R.string.root_directory_files),
						context.getString(R.string.companyid),
						context.getString(R.string.root_directory_files_tip));

				// AssetManager.list returns bare names, so each one is joined back onto tipPath
				// before opening.
				String[] strTipFiles = am.list(tipPath);

				for (String strTipFile : strTipFiles) {

					File file = new File(dir, strTipFile);
					if (file != null && !file.exists()) {
						is = am.open(String.format("%s/%s", tipPath,
								strTipFile));
						if (is != null) {
							// Copied in 1 KB chunks until read returns -1 at end of stream.
							byte[] buffer = new byte[1024];
							fos = new FileOutputStream(file);
							int byteCount = 0;
							while ((byteCount = is.read(buffer)) != -1) {
								fos.write(buffer, 0, byteCount);
							}
							// Closed per file so the shared is and fos can be reused for the next
							// one; finally closes whichever pair an exception interrupted.
							if (is != null) {
								is.close();
							}
							if (fos != null) {
								fos.close();
							}

						}

					}

				}
			}

			dir = OperateRouter.getOperate(context).openOrCreateDirectory(
					context, ISUPLOADS);
			if (dir != null && dir.isDirectory()) {
				String uploadsPath = String.format("%s/%s",
						context.getString(R.string.root_directory_files),
						context.getString(R.string.companyid));

				String[] strUploadsFiles = am.list(uploadsPath);

				for (String strUploadsFile : strUploadsFiles) {

					// The lower-case test also skips names ending in ".3GP".
					if (strUploadsFile.toLowerCase().endsWith(".3gp")) {
						continue;
					}

					File dir2 = new File(dir, strUploadsFile);
					if (dir2 != null && !dir2.exists()) {
						is = am.open(String.format("%s/%s", uploadsPath,
								strUploadsFile));
						if (is != null) {
							byte[] buffer = new byte[1024];
							fos = new FileOutputStream(dir2);
							int byteCount = 0;
							while ((byteCount = is.read(buffer)) != -1) {
								fos.write(buffer, 0, byteCount);
							}
							if (is != null) {
								is.close();
							}
							if (fos != null) {
								fos.close();
							}
						}
					}
				}
			}

		} catch (Exception e) {

			System.out.println("CustomFunction:downloadFile---->"
					+ e.getMessage());

		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (IOException ioe) {
				System.out.println("CustomFunction:downloadFile---->"
						+ ioe.getMessage());
			}
		}
	}

	// 创建流，以写文件的方式写入到本地
	// 注意：要加<uses-permission
	// android:name="android.permission.INTERNET"></uses-permission>权限
	private static void downloadFile(Context context, String url,
			String fileName, int tag) {

		// Fetches url + fileName into the directory chosen by tag, unless a file of that name
		// already exists there. The FileNotFoundException that URL.openStream raises for a missing
		// remote file is swallowed, leaving is null so nothing is written; every other failure is
		// printed and ignored.
		try {

			File file = OperateRouter.getOperate(context).openOrCreateDirectory(
					context, tag);

			if (file != null && file.isDirectory()) {
				// Plain concatenation: the base must end with whatever separator the server
				// expects, and a fileName with folder parts needs those folders to exist locally.
				String urlStr = String.format("%s%s", url, fileName);

				URL myfileUrl = new URL(urlStr);
				InputStream is = null;

				try {
					is = myfileUrl.openStream();
				} catch (FileNotFoundException fnf) {

				}
				File dir = new File(file, fileName);

				// Writes only when the stream opened and no local file exists yet.
				if (dir != null && !dir.exists() && is != null) {
					byte[] buffer = new byte[1024];
					int byteCount = 0;

					FileOutputStream fos = new FileOutputStream(dir);
					while ((byteCount = is.read(buffer)) != -1) {
						fos.write(buffer, 0, byteCount);
					}
					if (is != null) {
						is.close();
					}
					if (fos != null) {
						fos.close();
					}
				}
			}

		} catch (Exception e) {
			System.out.println("CustomFunction:downloadFile---->"
					+ e.getMessage());
		} finally {
		}
	}

	// 从网络上下载查询结果中的小图和附件文件
	public static void downloadLitpicAndAttach(Context context, String[] querys) {

		// Same download passes as downloadCommonToSdCard for the two caller queries only, without
		// the arctype and articlecategory passes; querys[0] must yield litpic, querys[1] fileurl,
		// and a blank entry skips its pass.
		String urlTip = "";
		String urlUploads = "";
		SQLiteDatabase db = null;
		Cursor cursor = null;

		try {

			db = OperateRouter.getOperate(context).openOrCreateDatabase(
					context,
					context.getString(R.string.root_directory),
					context.getString(R.string.root_directory_database_dbname));

			if (db != null && db.isOpen()) {

				urlTip = String.format("%s%s",
						context.getString(R.string.server_address), String
								.format(context
										.getString(R.string.server_media_url_tip),
										context.getString(R.string.companyid)));
				urlUploads = String.format(
						"%s%s",
						context.getString(R.string.server_address),
						String.format(
								context.getString(R.string.server_media_url_uploads),
								context.getString(R.string.companyid)));

				if (!querys[0].trim().equals("")) {
					cursor = db.rawQuery(querys[0], null);
					while (cursor != null && cursor.moveToNext()) {
						if (!cursor.isNull(cursor.getColumnIndex("litpic"))
								&& !cursor
										.getString(
												cursor.getColumnIndex("litpic"))
										.trim().equals("")
								&& !cursor
										.getString(
												cursor.getColumnIndex("litpic"))
										.trim().equals("null")) {

							if (!judgeResIsExist(context, cursor
									.getString(cursor.getColumnIndex("litpic")),
									ISTIP)) {
								downloadFile(
										context,
										urlTip,
										cursor.getString(cursor
												.getColumnIndex("litpic")),
										ISTIP);
							}

							if (!judgeResIsExist(context, cursor
									.getString(cursor.getColumnIndex("litpic")),
									ISUPLOADS)) {
								downloadFile(
										context,
										urlUploads,
										cursor.getString(cursor
												.getColumnIndex("litpic")),
										ISUPLOADS);
							}
						}
					}
					if (cursor != null && !cursor.isClosed()) {
						cursor.close();
						cursor = null;
					}
				}

				if (!querys[1].trim().equals("")) {
					cursor = db.rawQuery(querys[1], null);
					while (cursor != null && cursor.moveToNext()) {
						if (!cursor.isNull(cursor.getColumnIndex("fileurl"))
								&& !cursor
										.getString(
												cursor.getColumnIndex("fileurl"))
										.trim().equals("")
								&& !cursor
										.getString(
												cursor.getColumnIndex("fileurl"))
										.trim().equals("null")) {

							if (!judgeResIsExist(context, cursor
									.getString(cursor
											.getColumnIndex("fileurl")), ISTIP)) {
								downloadFile(
										context,
										urlTip,
										cursor.getString(cursor
												.getColumnIndex("fileurl")),
										ISTIP);
							}

							if (!judgeResIsExist(context, cursor
									.getString(cursor
											.getColumnIndex("fileurl")),
									ISUPLOADS)) {
								downloadFile(
										context,
										urlUploads,
										cursor.getString(cursor
												.getColumnIndex("fileurl")),
										ISUPLOADS);
							}
						}
					}
				}

			}

		} catch (Exception e) {

			System.out
					.println("CustomFunction:downloadCommonToSdCard---->"
							+ e.getMessage());

		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
				cursor = null;
			}
		}
	}

	// 从网络上下载文件
	public static String downloadResAndData(Context context, String[] querys) {

		// Downloads missing media like downloadCommonToSdCard, except that arctype and
		// articlecategory images go only to the uploads folder. It then posts querys[2] to
		// server_address plus server_action_async_url through DataAccess and returns the response
		// text unchanged. It returns "-7" when the database does not open, or the setExceptionFlag
		// code as a string when anything throws, so callers must tell a negative code from a
		// server reply. querys needs three entries.
		String urlTip = "";
		String urlUpdates = "";
		String msg = "";
		SQLiteDatabase db = null;
		Cursor cursor = null;

		try {

			db = OperateRouter.getOperate(context).openOrCreateDatabase(
					context,
					context.getString(R.string.root_directory),
					context.getString(R.string.root_directory_database_dbname));

			if (db != null && db.isOpen()) {

				urlTip = String.format("%s%s",
						context.getString(R.string.server_address), String
								.format(context
										.getString(R.string.server_media_url_tip),
										context.getString(R.string.companyid)));
				urlUpdates = String.format(
						"%s%s",
						context.getString(R.string.server_address),
						String.format(
								context.getString(R.string.server_media_url_uploads),
								context.getString(R.string.companyid)));

				cursor = db.rawQuery("SELECT litpic FROM arctype", null);
				while (cursor != null && cursor.moveToNext()) {
					if (!cursor.isNull(cursor.getColumnIndex("litpic"))
							&& !cursor
									.getString(cursor.getColumnIndex("litpic"))
									.trim().equals("")
							&& !cursor
									.getString(cursor.getColumnIndex("litpic"))
									.trim().equals("null")) {
						if (!judgeResIsExist(
								context,
								cursor.getString(cursor.getColumnIndex("litpic")),
								ISUPLOADS)) {
							downloadFile(
									context,
									urlUpdates,
									cursor.getString(cursor
											.getColumnIndex("litpic")),
									ISUPLOADS);
						}
					}
				}
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
					cursor = null;
				}

				cursor = db
						.rawQuery("SELECT litpic FROM articlecategory", null);
				while (cursor != null && cursor.moveToNext()) {
					if (!cursor.isNull(cursor.getColumnIndex("litpic"))
							&& !cursor
									.getString(cursor.getColumnIndex("litpic"))
									.trim().equals("")
							&& !cursor
									.getString(cursor.getColumnIndex("litpic"))
									.trim().equals("null")) {
						if (!judgeResIsExist(
								context,
								cursor.getString(cursor.getColumnIndex("litpic")),
								ISUPLOADS)) {
							downloadFile(
									context,
									urlUpdates,
									cursor.getString(cursor
											.getColumnIndex("litpic")),
									ISUPLOADS);
						}
					}
				}
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
					cursor = null;
				}

				if (!querys[0].trim().equals("")) {
					cursor = db.rawQuery(querys[0], null);
					while (cursor != null && cursor.moveToNext()) {
						if (!cursor.isNull(cursor.getColumnIndex("litpic"))
								&& !cursor
										.getString(
												cursor.getColumnIndex("litpic"))
										.trim().equals("")
								&& !cursor
										.getString(
												cursor.getColumnIndex("litpic"))
										.trim().equals("null")) {

							if (!judgeResIsExist(context, cursor
									.getString(cursor.getColumnIndex("litpic")),
									ISTIP)) {
								downloadFile(
										context,
										urlTip,
										cursor.getString(cursor
												.getColumnIndex("litpic")),
										ISTIP);
							}

							if (!judgeResIsExist(context, cursor
									.getString(cursor.getColumnIndex("litpic")),
									ISUPLOADS)) {
								downloadFile(
										context,
										urlUpdates,
										cursor.getString(cursor
												.getColumnIndex("litpic")),
										ISUPLOADS);
							}
						}
					}
					if (cursor != null && !cursor.isClosed()) {
						cursor.close();
						cursor = null;
					}
				}

				if (!querys[1].trim().equals("")) {
					cursor = db.rawQuery(querys[1], null);
					while (cursor != null && cursor.moveToNext()) {
						if (!cursor.isNull(cursor.getColumnIndex("fileurl"))
								&& !cursor
										.getString(
												cursor.getColumnIndex("fileurl"))
										.trim().equals("")
								&& !cursor
										.getString(
												cursor.getColumnIndex("fileurl"))
										.trim().equals("null")) {

							if (!judgeResIsExist(context, cursor
									.getString(cursor
											.getColumnIndex("fileurl")), ISTIP)) {
								downloadFile(
										context,
										urlTip,
										cursor.getString(cursor
												.getColumnIndex("fileurl")),
										ISTIP);
							}

							if (!judgeResIsExist(context, cursor
									.getString(cursor
											.getColumnIndex("fileurl")),
									ISUPLOADS)) {
								downloadFile(
										context,
										urlUpdates,
										cursor.getString(cursor
												.getColumnIndex("fileurl")),
										ISUPLOADS);
							}

						}
					}
				}

				// The post runs only after every download pass, with the database still open; it
				// is released in finally.
				DataAccess da = new DataAccess(context);
				String resStr = String.format("%s%s",
						context.getString(R.string.server_address),
						context.getString(R.string.server_action_async_url));
				msg = da.HandlerByHttpPostRequest(querys[2], resStr);

			} else {
				msg = String.valueOf(DATABASE_OPEN_ERROR);
			}

		} catch (Exception e) {

			System.out.println("CustomFunction:downloadResAndData---->"
					+ e.getMessage());

			// Maps the exception's exact class to one of the negative codes, e.g. a plain
			// IOException becomes "-2".
			msg = String.valueOf(setExceptionFlag(e));

		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
				cursor = null;
			}
		}

		return msg;
	}

	/**
	 * Copies raw resource id into the uploads folder as fileName; there is no existence check, so
	 * FileOutputStream replaces any file already there.
	 */
	public static void downloadVideo(Context context, String fileName, int id) {

		InputStream is = null;
		FileOutputStream fos = null;
		File file = null;

		try {

			is = context.getResources().openRawResource(id);

			file = new File(OperateRouter.getOperate(context)
					.openOrCreateDirectory(context, ISUPLOADS), fileName);

			fos = new FileOutputStream(file);

			byte[] buffer = new byte[1024];

			int byteCount = 0;

			while ((byteCount = is.read(buffer)) != -1) {
				fos.write(buffer, 0, byteCount);
			}

			// Flushed before finally closes both streams.
			fos.flush();

		} catch (Exception e) {
			System.out.println("CustomFunction:downloadVideo---->"
					+ e.getMessage());
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (IOException ioe) {
				System.out.println("CustomFunction:downloadFile---->"
						+ ioe.getMessage());
			}
		}
	}

	// 执行SQL
	public static boolean execSQL(Context context, List<String> sqlList) {

		// Applies a list of SQL statements in order. Before that it stores the newest archives
		// uptime under preference key "archiveid" and the newest attachment uptime under
		// "attachmentid" in the "ec" preferences, so the saved values describe the data as it was
		// before this batch. Statements run outside any transaction: if one fails, those before it
		// stay applied and false is returned. Empty strings are skipped.
		boolean isExec = false;
		SQLiteDatabase db = null;
		Cursor cursor = null;

		try {

			db = OperateRouter.getOperate(context).openOrCreateDatabase(
					context,
					context.getString(R.string.root_directory),
					context.getString(R.string.root_directory_database_dbname));

			if (db != null && db.isOpen()) {

				SharedPreferences settings = context.getSharedPreferences("ec",
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = null;

				if (settings != null && (editor = settings.edit()) != null) {
					cursor = db
							.rawQuery(
									"SELECT uptime FROM archives ORDER BY uptime DESC LIMIT 0,1",
									null);

					if (cursor != null && cursor.moveToFirst()) {
						// getInt reads the uptime column; with no rows moveToFirst is false and
						// the saved value is left as it was.
						editor.putInt("archiveid", cursor.getInt(0));
						editor.commit();
					}

					if (cursor != null && !cursor.isClosed()) {
						cursor.close();
						cursor = null;
					}

					cursor = db
							.rawQuery(
									"SELECT uptime FROM attachment ORDER BY uptime DESC LIMIT 0,1",
									null);

					if (cursor != null && cursor.moveToFirst()) {
						editor.putInt("attachmentid", cursor.getInt(0));
						editor.commit();
					}
				}

				for (String sql : sqlList) {
					if (!sql.equals("")) {
						// Each statement is URL-decoded with dataaccess_encoding before running,
						// so callers pass URL-encoded text: "+" becomes a space and "%" must begin
						// a valid escape.
						db.execSQL(URLDecoder.decode(sql, context
								.getString(R.string.dataaccess_encoding)));
					}
				}

				isExec = true;
			}

		} catch (Exception e) {

			System.out.println("CustomFunction:execSQL---->" + e.getMessage());

			isExec = false;
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
				cursor = null;
			}
		}

		return isExec;
	}

	// 将字符串转化为long类型日期
	private static long fromDateStringToLong(Context context,
			String strDateTime) {
		// Parses in the default time zone; a parse failure is printed and leaves d null, so
		// d.getTime() throws NullPointerException to the caller.
		try {
			Date d = null;

			SimpleDateFormat sdf = new SimpleDateFormat(
					context.getString(R.string.datetime_format));
			try {
				d = sdf.parse(strDateTime);
			} catch (Exception e) {
				System.out
						.println("CustomFunction:fromDateStringToLong---->"
								+ e.getMessage());
			}

			return d.getTime();
		} finally {
		}
	}

	// 将long类型日期转化为字符串
	public static String fromLongToDateStr(Context context, long seconds,
			String format) {
		try {
			// Inverse of convertToNumber: seconds become milliseconds added to the base instant,
			// so 86400 yields one day after START_DATETIME, formatted with the caller's pattern.
			Date date = new Date(
					seconds * 1000
							+ fromDateStringToLong(context, START_DATETIME));
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			return sdf.format(date);
		} finally {
		}
	}

	// 获取默认显示屏
	public static Display getDisplay(Context context) {
		Display d = null;

		try {
			// Returns null when the context is not an Activity, since the failed cast is
			// swallowed.
			d = ((Activity) context).getWindowManager().getDefaultDisplay();
		} catch (Exception e) {
		} finally {
		}

		return d;
	}

	// 获取当前日期对象（系统日期）
	public static String getCurrentDate(String format) {
		try {
			// Formats the current time in the default locale and time zone.
			Date date = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			return sdf.format(date);
		} finally {
		}
	}

	// 按指定格式格式化日期
	public static String getCurrentDate(Date date, String format) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			return sdf.format(date);
		} finally {
		}
	}

	// Handler消息处理方法回调
	public static interface XmlHandlerCallBack {
		/**
		 * Receives the decoded statements from getData; it is called only when the whole document
		 * parsed, and possibly with an empty list.
		 */
		public void successHandler(List<String> sqlList);
	}

	public static interface XmlHandlerCallBackForVersion {
		/**
		 * Keys present are a subset of AppID, AppVer, AppIsNeed, AppUpdateintro and AppDown, each
		 * only when its element had non-blank text.
		 */
		public void successHandler(HashMap<String, String> versionDatas);
	}

	// 数据xml解析
	public synchronized static void getData(Context context, String xmlData,
			XmlHandlerCallBack xmlHandlerCallBack) {

		// Collects the text of every item element at any depth, URL-decodes it as UTF-8 and drops
		// blank ones. Being static synchronized, it shares the class lock with getDataFromAssets
		// and getVersionData, so these parses never run together. The callback runs while the lock
		// is held and is skipped if parsing throws.
		List<String> sqlList = new ArrayList<String>();

		StringReader sr = null;

		try {

			XmlPullParser pullparser = Xml.newPullParser();

			sr = new StringReader(xmlData);

			pullparser.setInput(sr);

			int event = pullparser.getEventType();

			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_TAG:
					if ("item".equals(pullparser.getName())) {
						// nextText leaves the parser on the item's end tag; an item holding child
						// elements makes nextText throw, and the whole parse is abandoned.
						String sql = pullparser.nextText();
						if (!sql.trim().equals("")) {
							sqlList.add(URLDecoder.decode(sql, "UTF-8"));
						}
					}
					break;
				}

				event = pullparser.next();
			}

			xmlHandlerCallBack.successHandler(sqlList);

		} catch (Exception e) {
			System.out.println("CustomFunction:getData---->" + e.getMessage());
		} finally {
			if (sr != null) {
				sr.close();
			}
		}
	}

	// 数据xml解析
	public synchronized static boolean getDataFromAssets(Context context,
			String filename) {

		// Reads the asset file in dataaccess_encoding and collects item texts as they are, without
		// decoding, since execSQL decodes them. The statements run only after the whole file
		// parsed, so a malformed file returns false without executing anything. execSQL runs while
		// the class lock is still held.
		boolean isSuccess = false;

		List<String> sqlList = new ArrayList<String>();

		InputStream is = null;

		try {

			XmlPullParser pullparser = Xml.newPullParser();

			is = context.getAssets().open(filename);

			pullparser.setInput(is,
					context.getString(R.string.dataaccess_encoding));

			int event = pullparser.getEventType();

			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_TAG:
					if ("item".equals(pullparser.getName())) {
						String sql = pullparser.nextText();
						if (!sql.trim().equals("")) {
							sqlList.add(sql);
						}
					}
					break;
				}

				event = pullparser.next();
			}

			// 执行SQL
			isSuccess = execSQL(context, sqlList);

		} catch (Exception e) {
			System.out.println("CustomFunction:getDataFromAssets---->"
					+ e.getMessage());
		} finally {

			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				System.out.println("CustomFunction:getDataFromAssets---->"
						+ e.getMessage());
			}
		}

		return isSuccess;
	}

	/**
	 * 删除数据的递归代码
	 */
	private static String getMemberids(SQLiteDatabase db, StringBuilder sb,
			String strid) {

		// Appends ",strid" and then, depth-first, every message whose pre_messageid is strid;
		// deleteData reads the shared builder rather than the returned copy. Each recursion level
		// keeps one cursor open until its children are done, and the pre_messageid links must form
		// a tree, because a cycle would recurse without end.
		String str = "";

		Cursor cursor = null;

		try {
			sb.append(String.format(",%s", strid));

			cursor = db.rawQuery(
					"SELECT messageid FROM message WHERE pre_messageid=?",
					new String[] { strid });

			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					getMemberids(db, sb, cursor.getString(cursor
							.getColumnIndex("messageid")));
				}
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
					cursor = null;
				}
			}

			str = sb.toString();

		} catch (Exception e) {
			System.out.println("CustomFunction:getMemberids---->"
					+ e.getMessage());
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
				cursor = null;
			}
		}

		return str;
	}

	// 统计新短信数
	public static int getNewSmsNumber(Context context, String memberid) {

		// Counts unread company messages for one member; 0 when nothing matches or the database
		// does not open.
		SQLiteDatabase db = null;
		Cursor cursor = null;
		int smsCount = 0;

		try {

			db = OperateRouter.getOperate(context).openOrCreateDatabase(
					context,
					context.getString(R.string.root_directory),
					context.getString(R.string.root_directory_database_dbname));

			if (db != null && db.isOpen()) {

				cursor = db
						.rawQuery(
								"SELECT COUNT(messageid) FROM message WHERE memberid=? AND iscompanysms=? AND isread=?",
								new String[] { memberid, String.valueOf(ConstVariable.MESSAGE_ISCOMPANYSMS_YES),
										String.valueOf(ConstVariable.MESSAGE_ISREAD_NO) });

				if (cursor != null && cursor.moveToFirst()) {
					smsCount = cursor.getInt(0);
				}
			}

		} catch (Exception e) {
			System.out.println("CustomFunction:getNewSmsNumber---->"
					+ e.getMessage());
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
				cursor = null;
			}
		}

		return smsCount;
	}

	// 获取栏目名称
	public static String getTypename(Context context, String typeid) {

		// Returns the typename of the first matching arctype row, "" when none matches, or null
		// when that column is NULL.
		SQLiteDatabase db = null;
		Cursor cursor = null;
		String typename = "";

		try {

			db = OperateRouter.getOperate(context).openOrCreateDatabase(
					context,
					context.getString(R.string.root_directory),
					context.getString(R.string.root_directory_database_dbname));

			if (db != null && db.isOpen()) {

				cursor = db.rawQuery(
						"SELECT typename FROM arctype WHERE typeid=?",
						new String[] { typeid });

				if (cursor != null && cursor.moveToFirst()) {
					typename = cursor.getString(cursor
							.getColumnIndex("typename"));
				}
			}

		} catch (Exception e) {
			System.out.println("CustomFunction:getTypename---->"
					+ e.getMessage());
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
				cursor = null;
			}
		}

		return typename;
	}

	// 获取最新版本信息xml数据解析
	public synchronized static void getVersionData(Context context,
			String versionXmlData, XmlHandlerCallBackForVersion xvhcb) {

		// Reads the five known version elements into a map; after nextText the parser sits on the
		// end tag of that same element, so at most one of the name checks matches per start tag. A
		// repeated element overwrites the earlier value, and the callback is skipped if parsing
		// throws.
		HashMap<String, String> versionDatas = new HashMap<String, String>();

		StringReader sr = null;

		try {

			XmlPullParser pullparser = Xml.newPullParser();

			sr = new StringReader(versionXmlData);

			pullparser.setInput(sr);

			int event = pullparser.getEventType();

			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_TAG:
					if ("AppID".equals(pullparser.getName())) {
						String appID = pullparser.nextText();
						if (!appID.trim().equals("")) {
							versionDatas.put("AppID",
									URLDecoder.decode(appID, "UTF-8"));
						}
					}
					if ("AppVer".equals(pullparser.getName())) {
						String appVer = pullparser.nextText();
						if (!appVer.trim().equals("")) {
							versionDatas.put("AppVer",
									URLDecoder.decode(appVer, "UTF-8"));
						}
					}
					if ("AppIsNeed".equals(pullparser.getName())) {
						String appIsNeed = pullparser.nextText();
						if (!appIsNeed.trim().equals("")) {
							versionDatas.put("AppIsNeed",
									URLDecoder.decode(appIsNeed, "UTF-8"));
						}
					}
					if ("AppUpdateintro".equals(pullparser.getName())) {
						String appUpdateintro = pullparser.nextText();
						if (!appUpdateintro.trim().equals("")) {
							versionDatas.put("AppUpdateintro",
									URLDecoder.decode(appUpdateintro, "UTF-8"));
						}
					}
					if ("AppDown".equals(pullparser.getName())) {
						String appDown = pullparser.nextText();
						if (!appDown.trim().equals("")) {
							versionDatas.put("AppDown",
									URLDecoder.decode(appDown, "UTF-8"));
						}
					}
					break;
				}

				event = pullparser.next();
			}

			xvhcb.successHandler(versionDatas);

		} catch (Exception e) {
			System.out.println("Common:getData---->" + e.getMessage());
		} finally {
			if (sr != null) {
				sr.close();
			}
		}
	}

	// 获取当前应用程序的版本名称
	public static String getVersionName(Context context) {
		// Returns null when the package lookup fails.
		String versionName = null;

		try {
			versionName = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			System.out.println(e.getMessage());
		}

		return versionName;
	}

	// 从地址中取出视频文件名
	public static String getVideoName(String url) {
		// Returns the text after the last "/", e.g. "a/b/clip.3gp" gives "clip.3gp"; with no slash
		// lastIndexOf is -1 and the whole string is returned, and a null url ends in the catch,
		// returning "".
		String videoName = "";

		try {
			if (!url.trim().equals("")) {
				videoName = url.trim().substring(url.lastIndexOf("/") + 1);
			}
		} catch (Exception e) {
			System.out.println("CustomFunction:getVideoName---->"
					+ e.getMessage());
		} finally {
		}

		return videoName;
	}

	// 判断文件是否已存在
	public static boolean judgeResIsExist(Context context, String filename,
			int flag) {

		// True only for an existing regular file; a directory with that name, or any exception,
		// reads as missing, which makes the download callers try to fetch it.
		boolean isExist = false;

		try {
			File file = OperateRouter.getOperate(context).openOrCreateDirectory(
					context, flag);

			if (file != null) {

				File f = new File(file, String.format("/%s", filename));

				if (f.isFile()) {
					isExist = f.exists();
				}
			}

		} catch (Exception e) {
		} finally {
		}

		return isExist;
	}

	// 网络是否可用
	public static boolean networkIsAvaiable(Context context) {
		// Needs the ACCESS_NETWORK_STATE permission; the SecurityException raised without it is
		// caught, so the result reads false, as it does with no active network.
		boolean isAvailable = false;
		try {

			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo ni = cm.getActiveNetworkInfo();
			if (ni != null) {
				isAvailable = ni.isAvailable();
			}

		} catch (Exception e) {
			System.out.println("CustomFunction:networkIsAvaiable---->"
					+ e.getMessage());
		} finally {
		}

		return isAvailable;
	}

	// 组装xml数据
	public static String packageSmsXml(Context context, String versionName,
			String appVersion, String newMaxMessageId) {
		 
		// Builds a BasfMessage request with one "message" item whose value is newMaxMessageId; the
		// parameters are inserted without XML escaping, so they must be plain text.
		StringBuilder sb = new StringBuilder("");

		String xmlData = "";

		try {

			sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			sb.append(String.format("<BasfMessage version=\"%s\">",
					versionName));
			sb.append("<other>");
			sb.append(String.format("<version>%s</version>", appVersion));
			sb.append(String.format("<companyId>%s</companyId>",
					context.getString(R.string.companyid)));
			sb.append("</other>");
			sb.append("<item>");
			sb.append(String.format("<modelName>%s</modelName>", "message"));
			sb.append(String.format("<value>%s</value>", newMaxMessageId));
			sb.append("</item>");
			sb.append("</BasfMessage>");

			xmlData = sb.toString();
		} catch (Exception e) {
			System.out.println("CustomFunction:packageXML---->"
					+ e.getMessage());
			xmlData = sb.toString();
		} finally {
		}

		return xmlData;
	}

	// 组装xml数据
	public static String packageXML(Context context, String versionName,
			String appVersion, String methodType) {

		SQLiteDatabase db = null;
		// The trailing "%s" argument re-inserts a literal %s so a second String.format can drop
		// the items in later; if the database does not open, the returned XML still contains that
		// %s in place of the items.
		String xmlData = String
				.format("<?xml version=\"1.0\" encoding=\"UTF-8\"?><BasfMessage version=\"%s\"><other><version>%s</version><companyId>%s</companyId><operation>%s</operation></other>%s</BasfMessage>",
						versionName, appVersion,
						context.getString(R.string.companyid), methodType, "%s");

		// modelNames and querys pair up by index, so both arrays must keep the same length and
		// order.
		String[] modelNames = new String[] { "arctype", "articlecategory",
				"company", "archives", "addonimages", "addoncontents",
				"addonarticles", "addshops", "attachment", "config" };

		String[] querys = new String[] {
				"SELECT typeid,uptime FROM arctype ORDER BY uptime DESC,typeid DESC",
				"SELECT articlecategoryid,uptime FROM articlecategory ORDER BY uptime DESC,articlecategoryid DESC",
				"SELECT companyid,uptime FROM company ORDER BY uptime DESC,companyid DESC",
				"SELECT archiveid,uptime FROM archives ORDER BY uptime DESC,archiveid DESC",
				"SELECT archiveid,uptime FROM addonimages ORDER BY uptime DESC,archiveid DESC",
				"SELECT archiveid,uptime FROM addoncontents ORDER BY uptime DESC,archiveid DESC",
				"SELECT archiveid,uptime FROM addonarticles ORDER BY uptime DESC,archiveid DESC",
				"SELECT archiveid,uptime FROM addshops ORDER BY uptime DESC,archiveid DESC",
				"SELECT attachmentid,uptime FROM attachment ORDER BY uptime DESC,attachmentid DESC",
				"SELECT configid,uptime FROM config ORDER BY uptime DESC,configid DESC" };

		try {

			db = OperateRouter.getOperate(context).openOrCreateDatabase(
					context,
					context.getString(R.string.root_directory),
					context.getString(R.string.root_directory_database_dbname));

			if (db != null && db.isOpen()) {

				StringBuilder builder = new StringBuilder("");
				StringBuilder sb = null;
				Cursor c = null;
				String tuple = "";

				for (int i = 0; i < modelNames.length; i++) {

					sb = new StringBuilder("");

					sb.append("<item>");

					sb.append(String.format("<modelName>%s</modelName>",
							modelNames[i]));

					sb.append("<value>");

					c = db.rawQuery(querys[i], null);
					while (c != null && c.moveToNext()) {

						// Each row becomes "id-uptime#", with a NULL or blank uptime sent as 0;
						// rows (12, 1500) and (7, NULL) give "12-1500#7-0#", since DESC puts the
						// NULL uptime last.
						tuple = String.format(
								"%s-%s#",
								c.getString(0),
								(!c.isNull(1) && !c.getString(1).trim()
										.equals("")) ? c.getString(1) : "0");

						sb.append(tuple);
					}
					if (c != null && !c.isClosed()) {
						c.close();
						c = null;
					}

					sb.append("</value>");

					sb.append("</item>");

					builder.append(sb.toString());
				}
				// Fills the placeholder left in the template with all the item blocks.
				xmlData = String.format(xmlData, builder.toString());
			}

		} catch (Exception e) {
			System.out.println("CustomFunction:packageXML---->"
					+ e.getMessage());
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
		}

		return xmlData;
	}

	// 按指定的模型名和值组装xml数据
	public static String packageXML(Context context, String versionName,
			String appVersion, String[] modelNames, String[] querys,
			String methodType) {

		// Needs no database: each querys[i] is sent as "value-0#", so modelNames {"archives"} with
		// querys {"35"} yields an item whose value is "35-0#". A querys array shorter than
		// modelNames throws inside the loop, is caught, and the template is returned with its
		// literal %s.
		String xmlData = String
				.format("<?xml version=\"1.0\" encoding=\"UTF-8\"?><BasfMessage version=\"%s\"><other><version>%s</version><companyId>%s</companyId><operation>%s</operation></other>%s</BasfMessage>",
						versionName, appVersion,
						context.getString(R.string.companyid), methodType, "%s");

		try {

			StringBuilder builder = new StringBuilder("");
			StringBuilder sb = null;

			for (int i = 0; i < modelNames.length; i++) {

				sb = new StringBuilder("");

				sb.append("<item>");

				sb.append(String.format("<modelName>%s</modelName>",
						modelNames[i]));

				sb.append("<value>");

				sb.append(String.format("%s-0#", querys[i]));

				sb.append("</value>");

				sb.append("</item>");

				builder.append(sb.toString());
			}
			xmlData = String.format(xmlData, builder.toString());

		} catch (Exception e) {
			System.out.println("CustomFunction:packageXML---->"
					+ e.getMessage());
		} finally {
		}

		return xmlData;
	}

	// 播放通知声音
	public static void playNotificationVoice(Context context, int res) {
		MediaPlayer mp = null;

		try {
			AudioManager am = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);

			// 获取通知声音的当前音量
			int currentVolume = am.getStreamVolume(AudioManager.STREAM_NOTIFICATION);

			// A notification stream muted to 0 skips playback entirely.
			if (currentVolume != 0) {
				mp = MediaPlayer.create(context, res);

				if (mp != null) {
					mp.stop();
				}

				// 告诉系统，MediaPlayer的播放基于一个系统通知声音
				mp.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
				mp.setLooping(false);
				// Releases the player once playback ends, so each call owns its MediaPlayer until
				// completion.
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer player) {
						if (player != null) {
							// 判断MediaPlayer是否在播放
							if (player.isPlaying()) {
								// 停止播放
								player.stop();
							}
						}

						player.release();
					}
				});

				mp.prepare();
				mp.start();
			}

		} catch (Exception e) {
			System.out.println(e.getMessage());
		} finally {
		}
	}

	// SDCARD是否可用
	public static boolean sdcardIsAvailable() {
		// Only MEDIA_MOUNTED counts; a read-only mount returns false.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	// 创建AlertDialog
	public static AlertDialog.Builder setAlertDialog(Context context,
			int titleId, int messageId) {
		try {
			// Returns the builder unshown and cancelable, so the caller adds buttons and calls
			// show().
			AlertDialog.Builder alert = new AlertDialog.Builder(context);
			alert.setIcon(R.drawable.icon);
			alert.setTitle(context.getString(titleId));
			alert.setCancelable(true);
			alert.setMessage(context.getString(messageId));

			return alert;
		} finally {
		}
	}

	// 处理异常
	public static int setExceptionFlag(Exception e) {
		try {
			// Compares exact classes, not instanceof, so a subclass such as FileNotFoundException
			// maps to OTHER_EXCEPTION (-3); UnknownHostException and SocketTimeoutException still
			// get their own codes because their classes are tested directly.
			Class<? extends Exception> classObj = e.getClass();

			if (classObj.equals(ClientProtocolException.class)) {
				return CLIENT_PROTOCOL_ERROR;
			} else if (classObj.equals(IOException.class)) {
				return IO_EXCEPTION;
			} else if (classObj.equals(UnknownHostException.class)) {
				return UNKOWN_HOST_EXCEPTION;
			} else if (classObj.equals(SocketTimeoutException.class)) {
				return SOCKET_TIMEOUT_EXCEPTION;
			}

			return OTHER_EXCEPTION;
		} finally {
		}
	}

	// 显示当前轮显图片位置
	public static void showCurrenPosition(Context context,
			LinearLayout switcher, int index) {

		try {

			// Only the child at index gets the selected drawable; an index outside 0..count-1
			// leaves every dot default, and a child that is not an ImageView throws, is caught,
			// and the rest of the dots stay unchanged.
			int count = switcher.getChildCount();

			for (int i = 0; i < count; i++) {

				ImageView img = (ImageView) switcher.getChildAt(i);

				img.setBackgroundResource(i == index ? R.drawable.dot_sel
						: R.drawable.dot_default);

			}

		} catch (Exception e) {
			System.out.println("CustomFunction:showCurrenPosition---->"
					+ e.getMessage());
		} finally {
		}
	}

	// 创建进度框
	public static ProgressDialog showLoadingDialog(Context context) {
		try {
			// Builds a cancelable spinner dialog without showing it; the caller calls show() and
			// dismiss().
			ProgressDialog pd = new ProgressDialog(context);
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setMessage(context.getString(R.string.msg_loading));
			pd.setCancelable(true);

			return pd;
		} finally {
		}
	}

	// 创建进度框
	public static ProgressDialog showLoadingDialog(Context context,
			int messageId) {
		try {
			ProgressDialog pd = new ProgressDialog(context);
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setMessage(context.getString(messageId));
			pd.setCancelable(true);

			return pd;
		} finally {
		}
	}

	public static String transCurrencyFromDouble(double money) {
		try {
			// Uses the default locale's currency symbol and fraction digits, e.g. 1234.5 becomes
			// "$1,234.50" in a US locale.
			NumberFormat nf = NumberFormat.getCurrencyInstance();
			return nf.format(money);
		} finally {
		}
	}

	// 将字符串转化为日期
	public static Calendar transDate(String source, String format) {
		// An empty source or unparseable text falls back to the current time; a null source or an
		// invalid pattern throws to the caller.
		Calendar ca = Calendar.getInstance();
		try {
			SimpleDateFormat sf = new SimpleDateFormat(format);
			Date d = null;

			try {
				d = source.equals("") ? new Date(System.currentTimeMillis())
						: sf.parse(source);

				ca.setTimeInMillis(d.getTime());
			} catch (ParseException e) {
				ca.setTimeInMillis(System.currentTimeMillis());
			}

			return ca;
		} finally {
		}
	}

	// 更新所有的短信的读取状态
	public static void updateSmsReadStatus(Context context, String readStatVal) {

		// Sets isread to readStatVal on every unread message, company or not, one row at a time
		// inside a single transaction, so either all rows change or, if any update throws, none
		// do. finally ends the transaction only when one is active.
		SQLiteDatabase db = null;
		Cursor cursor = null;

		try {

			db = OperateRouter.getOperate(context).openOrCreateDatabase(
					context,
					context.getString(R.string.root_directory),
					context.getString(R.string.root_directory_database_dbname));

			db.beginTransaction();

			if (db != null && db.isOpen()) {

				cursor = db.rawQuery(
						"SELECT messageid FROM message WHERE isread=?",
						new String[] { String.valueOf(ConstVariable.MESSAGE_ISREAD_NO) });

				while (cursor.moveToNext()) {
					db.execSQL("UPDATE message SET isread=? WHERE messageid=?",
							new Object[] {
									readStatVal,
									cursor.getInt(cursor
											.getColumnIndex("messageid")) });
				}

				db.setTransactionSuccessful();
			}

		} catch (Exception e) {
			System.out.println("CustomFunction:updateReadStatus---->"
					+ e.getMessage());
		} finally {
			if (db != null && db.inTransaction())
				db.endTransaction();

			if (db != null && db.isOpen()) {
				db.close();
			}

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
				cursor = null;
			}
		}
	}

	// 判断是否存在更新的信息
	public static boolean isExistUpdateInfo(Context context, String sql) {

		// Runs the caller's query and returns true only when the first column of the first row is
		// non-blank and reads as integer 0. A COUNT query giving 0 returns true and one giving 3
		// returns false; no rows or a NULL gives false. The return in catch still runs finally, so
		// the database is closed.
		SQLiteDatabase db = null;
		Cursor cursor = null;
		boolean isExist = false;

		try {

			db = OperateRouter.getOperate(context).openOrCreateDatabase(
					context,
					context.getString(R.string.root_directory),
					context.getString(R.string.root_directory_database_dbname));

			if (db != null && db.isOpen()) {

				cursor = db.rawQuery(sql, null);

				if (cursor != null) {
					if (cursor.moveToFirst()) {
						if (!cursor.isNull(0)) {
							if (!cursor.getString(0).trim().equals("")) {
								isExist = (cursor.getInt(0) == 0);
							}
						}
					}
				}
			}

		} catch (Exception e) {
			return false;
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
				cursor = null;
			}
		}

		return isExist;
	}

	// 判断栏目下是否有分类
	public static boolean isHasCategory(Context context, String typeid) {

		// True when at least one articlecategory row has this typeid; the ORDER BY does not affect
		// the count.
		SQLiteDatabase db = null;
		Cursor cursor = null;
		boolean isHas = false;

		try {

			db = OperateRouter.getOperate(context).openOrCreateDatabase(
					context,
					context.getString(R.string.root_directory),
					context.getString(R.string.root_directory_database_dbname));

			if (db != null && db.isOpen()) {

				cursor = db
						.rawQuery(
								"SELECT articlecategoryid FROM articlecategory WHERE typeid=? ORDER BY indexof ASC,articlecategoryid ASC",
								new String[] { typeid });
				if (cursor != null) {
					if (cursor.getCount() > 0) {
						isHas = true;
					}
				}
			}

		} catch (Exception e) {
			System.out.println("CustomFunction:isHasCategory---->"
					+ e.getMessage());
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
				cursor = null;
			}
		}

		return isHas;
	}

	// 验证是否显示订单模块
	public static boolean isShowOrdered(Context context, String companyId) {

		// The config value counts as on after trimming and lower-casing, so " ON " is true; a
		// missing row is false, and a NULL value throws, is caught, and also gives false.
		SQLiteDatabase db = null;
		Cursor cursor = null;
		boolean isShowOrdered = false;

		try {

			db = OperateRouter.getOperate(context).openOrCreateDatabase(
					context,
					context.getString(R.string.root_directory),
					context.getString(R.string.root_directory_database_dbname));

			if (db != null && db.isOpen()) {

				cursor = db
						.rawQuery(
								"SELECT configvalue FROM config WHERE companyid=? AND configname=?",
								new String[] {
										companyId,
										context.getString(R.string.config_order_key) });
				if (cursor != null && cursor.moveToFirst()) {
					isShowOrdered = cursor.getString(0).toLowerCase().trim()
							.equals("on") ? true : false;
				}
			}

		} catch (Exception e) {
			System.out.println("CustomFunction:isShowOrdered---->"
					+ e.getMessage());
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
				cursor = null;
			}
		}

		return isShowOrdered;
	}

	// 验证信息
	public static boolean validInput(String str, String regex) {
		// matches() must cover the whole string, so regex "\\d+" rejects "12a"; an invalid regex
		// throws PatternSyntaxException to the caller.
		try {
			Pattern p = Pattern.compile(regex);
			Matcher m = p.matcher(str);
			return m.matches();
		} finally {
		}
	}

	// 插入短信
	public static void insertSms(Context context){
		  
		  // Copies each unread company message not yet copied into the system inbox, using
		  // companyname as the sender, then sets isaddedsms so a later call does not add it again.
		  // The private insertSms swallows its own errors, so the flag is set even when the inbox
		  // insert failed; if the update throws, that row may be inserted again on the next call.
		  SQLiteDatabase db = null;
		  Cursor cursor = null;
		  
		  try {
			   db = OperateRouter.getOperate(context).openOrCreateDatabase(
					context,
					context.getString(R.string.root_directory),
					context.getString(R.string.root_directory_database_dbname));
			   
			   if(db != null && db.isOpen()){
				   cursor = db.rawQuery("SELECT messageid,body FROM message WHERE iscompanysms=? AND isread=? AND isaddedsms=?",
							new String[] {String.valueOf(ConstVariable.MESSAGE_ISCOMPANYSMS_YES), String.valueOf(ConstVariable.MESSAGE_ISREAD_NO),String.valueOf(ConstVariable.MESSAGE_ISADDEDSMS_NO) });
				   
				while(cursor.moveToNext()){
					
					insertSms(context,context.getString(R.string.companyname),cursor.getString(cursor.getColumnIndex("body")));
	  
		            db.execSQL("UPDATE message SET isaddedsms=? WHERE messageid=?",
							new Object[] { ConstVariable.MESSAGE_ISADDEDSMS_YES,
									cursor.getInt(cursor
											.getColumnIndex("messageid")) });
		            
				}
			   }
			
		} catch (Exception e) {
			
			System.out.println("CustomFunction:insertSms---->" + e.getMessage());
			
		}finally{
			if (db != null && db.isOpen()) {
				db.close();
			}

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
				cursor = null;
			}
		}
	}

	private static void insertSms(Context context,String address,String body){
		
		ContentValues values = null;
		
		try {
			  
			  // "read" 0 marks the inbox row unread, "type" 1 is the SMS inbox message type, and
			  // "date" is the current time in milliseconds.
			  Uri uri = Uri.parse(INSERT_SMS_URI); 
			  values = new ContentValues();
			  values.put("address", address); 
			  values.put("body", body); 
			  values.put("date", System.currentTimeMillis());
			  values.put("read", 0);
			  values.put("type", 1);

			  context.getContentResolver().insert(uri, values);
			  
		} catch (Exception e) {
			
			System.out.println("CustomFunction:insertSms---->" + e.getMessage());	
		}finally{
			// Clears the values after the insert attempt, whether or not it succeeded.
			if(values != null && values.size() > 0){
				values.clear();
			}
		}
	}

}
