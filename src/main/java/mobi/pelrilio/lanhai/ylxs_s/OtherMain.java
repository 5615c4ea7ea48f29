/*
 * Runs the home screen. An asynchronous splash task first reads files and sets up the local SQLite
 * database. Its callback then fills a menu grid with up to five top-level categories and an image
 * gallery; the gallery's selection drives a name, a description and a position pointer. Tapping a
 * menu item opens a screen chosen by that category's cnid. Two timers post messages to handlers on
 * the UI thread: one asks the server for data updates, and the other polls for member messages
 * while the screen is resumed. Neither poll sends anything until the init callback sets
 * timeUpdateDataSwitch, and the back key asks before closing every stacked activity.
 */
package mobi.pelrilio.lanhai.ylxs_s;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import mobi.pelrilio.lanhai.ylxs_s.common.AsyncSplashUpdate;
import mobi.pelrilio.lanhai.ylxs_s.common.AsyncTimeUpdate;
import mobi.pelrilio.lanhai.ylxs_s.common.AsyncVersion;
import mobi.pelrilio.lanhai.ylxs_s.common.CustomFunction;
import mobi.pelrilio.lanhai.ylxs_s.common.OperateRouter;
import mobi.pelrilio.lanhai.ylxs_s.common.ScreenManager;
import mobi.pelrilio.lanhai.ylxs_s.model.MenuAdapter;
import mobi.pelrilio.lanhai.ylxs_s.model.OtherMainAdapter;

public class OtherMain extends Activity implements View.OnClickListener
{
	private TextView tvtitle = null;
	private Button btnleft = null;
	private Button btnbuble = null;
	private Gallery galleryFlow = null;
	private OtherMainAdapter adapter = null;	
	/**
	 * Gallery rows keyed "fileUrl" (whatever getImg returns), "name" and "description".
	 * addDataToGallery appends to it, and onDestroy recycles any Bitmaps in it and clears it.
	 */
	private List<HashMap<String, Object>> list = null;
	private TextView showname = null;
	private TextView showdescription = null;
	private LinearLayout switchPointer = null;
	/**
	 * Message-poll timer. It is rebuilt in onResume and cancelled and set to null in onStop.
	 */
	private Timer smsTimer = null;
	/**
	 * Data-update timer. It is created only when update_switch is "true" and is cancelled in
	 * onDestroy.
	 */
	private Timer timer = null;
	private SharedPreferences preferences = null;
	private String memberid = null;
	/**
	 * Set to true only by the splash callback. Both handlers check it, so no server request goes
	 * out before the local database has been set up.
	 */
	private boolean timeUpdateDataSwitch = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.othermain);

		// 判断是否联网
		if (CustomFunction.networkIsAvaiable(this))
		{
			// 异步版本更新
			new AsyncVersion(this, true);
		}
		
		// Builds the views, reads the stored login state, starts the splash init and, if enabled,
		// the update timer.
		setUpViews();
	}
	
	private void setUpViews()
	{
		tvtitle = (TextView) findViewById(R.id.tvtitle);
		tvtitle.setText(getString(R.string.companyname));
		btnleft = (Button) findViewById(R.id.btnleft);
		btnleft.setVisibility(View.VISIBLE);

		// 将Activity添加到栈集合
		ScreenManager.getScreenManager().pushActivity(OtherMain.this);

		btnbuble = (Button) findViewById(R.id.btnbuble);
		btnbuble.setOnClickListener(this);
		galleryFlow = (Gallery) findViewById(R.id.galleryFlow);
		// Created empty before the splash task starts, so addDataToGallery has a list to append to
		// and onDestroy sees a non-null list.
		list = new ArrayList<HashMap<String, Object>>();
		showname = (TextView) findViewById(R.id.showname);
		showdescription = (TextView) findViewById(R.id.showdescription);
		switchPointer = (LinearLayout) findViewById(R.id.switchPointer);
		
		// 获取会员登录信息
		preferences = getSharedPreferences("ec", Context.MODE_PRIVATE);
		// "0" means no member is logged in. memberid is read again on each resume, so the poll and
		// the free-SMS check see a login made on another screen.
		memberid = preferences.getString("memberid", "0");
		// The label depends on a stored mobile number, not on memberid. Only when no number is
		// stored does btnleft get a click listener, so the logged-in label does nothing when
		// tapped.
		if (!preferences.getString("mobile", "").equals(""))
		{
			btnleft.setText(getString(R.string.btn_logined));
		}else
		{
			btnleft.setText(getString(R.string.btn_login));
			btnleft.setOnClickListener(this);
		}
		
		// 异步读取文件和数据库资源，初始化数据库
		AsyncSplashUpdate splash = new AsyncSplashUpdate(this, new AsyncSplashUpdate.InitCallback()
		{
			@Override
			public void initSuccess()
			{
				// The flag is raised before the grid and gallery are filled, so a timer tick
				// arriving during the load can already poll.
				timeUpdateDataSwitch = true;
				addDataToGridView(OtherMain.this, getString(R.string.companyid));
				addDataToGallery(OtherMain.this);
			}
		});
		// The two strings are passed to AsyncSplashUpdate as they stand; initSuccess is the only
		// hook back into this screen.
		splash.execute(new String[] { "database", "sql.xml" });

		// 更新开关 ,时间间隔的异步更新数据
		if (getString(R.string.update_switch).equals("true"))
		{
			// UI线程
			final Handler handler = new Handler()
			{
				public void handleMessage(Message msg)
				{
					switch (msg.what)
					{
						// Only what == 1 is handled, which is the value the TimerTask below posts.
						// The request is built with member argument "0" even when someone is
						// logged in. The URL is server_address followed by
						// server_action_async_url.
						case 1:
							// 判断是否初始化完成
							if (timeUpdateDataSwitch)
							{
								// 判断是否联网
								if (CustomFunction.networkIsAvaiable(OtherMain.this))
								{
									// 定时异步更新数据
									new AsyncTimeUpdate(OtherMain.this).execute(new String[] { CustomFunction.packageXML(OtherMain.this, getString(R.string.timeupdate_params_xmlversion), getString(R.string.timeupdate_params_msgversion), "0"), String.format("%s%s", getString(R.string.server_address), getString(R.string.server_action_async_url)) });
								}
							}
						break;
					}
				}
			};
			// The task runs on the Timer's own thread, so it only posts a message. The handler,
			// created on the UI thread, makes the network call there.
			TimerTask task = new TimerTask()
			{
				public void run()
				{
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				}
			};
			timer = new Timer();
			// Delay and interval are resource strings parsed as milliseconds. A non-numeric value
			// throws NumberFormatException out of onCreate.
			timer.schedule(task, Integer.parseInt(getString(R.string.timer_delay)), Integer.parseInt(getString(R.string.timer_interval)));

		}
	}
	
	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			// 登陆
			case R.id.btnleft:
				startActivity(new Intent(OtherMain.this, Login.class));
			break;
			// 消息气泡
			case R.id.btnbuble:
				startActivity(new Intent(OtherMain.this, SmsCenter.class));
			break;
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		memberid = preferences.getString("memberid", "0");
		// 开始记时器 Ui线程
		final Handler handler = new Handler()
		{
			// A new handler and task are made on each resume, and each reads the memberid field
			// when it runs.
			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
					// Three gates are checked in order: a member other than "0", init finished,
					// network up. Unlike the data poll, this AsyncTimeUpdate also receives
					// btnbuble and memberid.
					case 1:
						// 是否登陆
						if (!memberid.equals("0"))
						{
							// 判断初始化是否完成
							if (timeUpdateDataSwitch)
							{
								// 是否联网
								if (CustomFunction.networkIsAvaiable(OtherMain.this))
								{
									// 异步获取最新事件消息
									new AsyncTimeUpdate(OtherMain.this, btnbuble, memberid).execute(new String[] { CustomFunction.packageSmsXml(OtherMain.this, getString(R.string.timeupdate_params_xmlversion), getString(R.string.timeupdate_params_msgversion), memberid), String.format("%s%s", getString(R.string.server_address), getString(R.string.server_action_async_url)) });
								}
							}
						}
					break;
				}
			}
		};
		TimerTask task = new TimerTask()
		{
			public void run()
			{
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		};
		// A new timer is built on every resume and onStop cancels and clears it (a resume without
		// a stop cancels it here), so the message poll runs only while the screen is visible and
		// only for a logged-in member.
		if (smsTimer != null)
		{
			smsTimer.cancel();
		}
		smsTimer = new Timer();
		// Uses the smsTimer_delay and smsTimer_interval strings, in milliseconds, separate from
		// the data timer's values.
		smsTimer.schedule(task, Integer.parseInt(getString(R.string.smsTimer_delay)), Integer.parseInt(getString(R.string.smsTimer_interval)));
	}
	
	@Override
	protected void onStop()
	{
		// 取消计时器
		if (smsTimer != null)
		{
			smsTimer.cancel();
			smsTimer.purge();
			// With the field set to null, the next onResume skips its cancel and just builds a
			// fresh timer.
			smsTimer = null;
		}
		super.onStop();
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				// 创建退出对话框
				AlertDialog.Builder builder = CustomFunction.setAlertDialog(OtherMain.this, R.string.operate_tip, R.string.operate_exit_msg);
				// 设置确定按钮监听事件
				builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener()
				{
					// popAllActivity acts on the ScreenManager stack that setUpViews pushed this
					// activity onto.
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// 关闭窗口
						ScreenManager.getScreenManager().popAllActivity();
					}
				});
				builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});
				builder.show();
			break;
		}
		// Returns true for every key without calling the superclass, so the default back handling
		// never runs here. Leaving goes only through the dialog's confirm button.
		return true;
	}
	
	@Override
	protected void onDestroy()
	{
		// 取消更新计时器
		if (timer != null)
		{
			// Only the data timer is cancelled here; smsTimer has already been stopped in onStop.
			timer.cancel();
		}
		if (list != null && !list.isEmpty())
		{
			for (HashMap<String, Object> map : list)
			{
				// Only values that really are Bitmaps are recycled. The insert does not check
				// getImg's result type, so any other value is skipped.
				if (map.get("fileUrl") != null && map.get("fileUrl") instanceof Bitmap)
				{
					if (!((Bitmap)map.get("fileUrl")).isRecycled())
					{
						((Bitmap)map.get("fileUrl")).recycle();
					}
				}
			}
			list.clear();
		}
		super.onDestroy();
	}
	
	/**
	 * 添加数据到GridView菜单菜单按钮
	 */
	private void addDataToGridView(Context context, String companyid)
	{
		Cursor cursor = null;
		SQLiteDatabase database = null;
		try
		{
			GridView gridView = (GridView) findViewById(R.id.gvMenubar);
			// This local list shadows the gallery field and holds menu rows as strings.
			List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
			// The database is opened on each call and closed in the finally block, so nothing
			// stays open after the menu is built.
			database = OperateRouter.getOperate(context).openOrCreateDatabase(context, context.getString(R.string.root_directory), context.getString(R.string.root_directory_database_dbname));
			if (database != null && database.isOpen())
			{
				// LIMIT 0,5 means offset 0 and count 5. It keeps the first five rows for this
				// company with ishidden=1 and preid=0, sorted by indexof and then typeid.
				cursor = database.rawQuery("SELECT typeid,typename,cnid FROM arctype WHERE companyid=? AND ishidden=1 AND preid=0 ORDER BY indexof ASC,typeid ASC LIMIT 0,5", new String[] { companyid });
				int index = 0;
				while (cursor.moveToNext())
				{
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("typeid", cursor.getString(0));
					map.put("typename", cursor.getString(1));
					map.put("cnid", cursor.getString(2));
					// Records each row's position, 0 to 4, in query order.
					map.put("index", String.valueOf(index));
					list.add(map);
					index++;
				}
					// When no category matches, the grid is hidden rather than shown empty.
					if (list != null && list.size() > 0)
					{
						MenuAdapter adapter = new MenuAdapter(context, R.layout.menu_item, list, new String[] { "typename" }, new int[] { R.id.itemtext });
						gridView.setSelector(R.drawable.menu_item_bg);
						gridView.setAdapter(adapter);
						gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
						{
							@Override
							@SuppressWarnings("unchecked")
							public void onItemClick(AdapterView<?> parent, View view, int position, long id)
							{
								// The adapter's item is the same string map built above, so typeid
								// and cnid come straight from the row.
								HashMap<String, String> map = (HashMap<String, String>) parent.getItemAtPosition(position);
								if (map != null && !map.isEmpty())
								{
									// 处理相应操作
									startOtherActivity(OtherMain.this, map.get("typeid"), map.get("cnid"));
								}
							}
						});

						// 显示Gridview
						gridView.setVisibility(View.VISIBLE);

					} else
					{
						// 隐藏Gridview
						gridView.setVisibility(View.GONE);
					}
			}
		} catch (Exception e)
		{
			// Any failure is only printed, and the grid stays as the layout left it.
			System.out.println("OtherMain:addDataToGridView---->" + e.getMessage());
		} finally
		{
			// Each handle is closed only if it was opened and is still open, so an early failure
			// with nulls is handled.
			if (database != null && database.isOpen())
				database.close();
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
	}
	
	/**
	 * 添加数据到Gallery库中
	 * @param context
	 */
	private void addDataToGallery(Context context)
	{
		// 加载相册
		SQLiteDatabase database = null;
		Cursor cursor = null;
		try
		{
			// 连接数据库
			database = OperateRouter.getOperate(context).openOrCreateDatabase(context, context.getString(R.string.root_directory), context.getString(R.string.root_directory_database_dbname));
			// The query takes archives whose category nid equals the main_nid_pagepic string and
			// whose litpic is not empty. Rows are sorted by indexof and then by newest archiveid.
			if (database != null && database.isOpen())
			{
				// 查询记录
				cursor = database.rawQuery("SELECT title,litpic,description FROM archives WHERE typeid=(SELECT typeid FROM arctype WHERE nid = ?) AND litpic<>'' ORDER BY indexof ASC,archiveid DESC", new String[] { context.getString(R.string.main_nid_pagepic) });
				while (cursor.moveToNext())
				{
					HashMap<String, Object> map = new HashMap<String, Object>();
					// Loads the litpic image and falls back to first_view_defaultimg. The result
					// is stored as returned, which is why onDestroy checks its type.
					map.put("fileUrl", OperateRouter.getOperate(context).getImg(context, cursor.getString(cursor.getColumnIndex("litpic")), R.drawable.first_view_defaultimg, false));
					map.put("name", cursor.getString(cursor.getColumnIndex("title")));
					map.put("description", cursor.getString(cursor.getColumnIndex("description")));
					list.add(map);
				}
				// 绘制图片指针栏目
				CustomFunction.buildSwitcher(OtherMain.this, switchPointer, list.size());
				// 链接数据到图库
				adapter = new OtherMainAdapter(OtherMain.this, list, R.layout.other_main_item, new String[] { "fileUrl" }, new int[] { R.id.imageview });
				// The pointer bar is drawn with one marker per row, so the position passed on
				// selection lines up with those markers.
				galleryFlow.setAdapter(adapter);
				// 设置相册状态改变监听事件
				galleryFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
				{
					@SuppressWarnings("unchecked")
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
					{
						// 获取图集当前播放中的位置对应的图信息
						HashMap<String, Object> map = (HashMap<String, Object>) parent.getItemAtPosition(position);
						// Selecting item 2, for example, shows that row's name and description and
						// moves the pointer to marker 2.
						if (map != null && !map.isEmpty())
						{
							// 设置图片播发名称
							showname.setText((String) map.get("name"));
							// 设置图片播放信息描述
							showdescription.setText((String) map.get("description"));
							// 设置指针的位置(切换)
							CustomFunction.showCurrenPosition(OtherMain.this, switchPointer, position);
						}
					}
					
					@Override
					public void onNothingSelected(AdapterView<?> parent)
					{
					}
				});
			}
		} catch (Exception e)
		{
			// An error stops the loop. Rows already added stay in list, but the adapter is not
			// set.
			System.out.println("OtherMain:addDataToGallery---->" + e.getMessage());
		} finally
		{
			if (database != null && database.isOpen())
				database.close();
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
	}
	
	/**
	 * 通过栏目id和栏目的指义(model)打开相应的Activity,和使用相应的功能 	栏目表中的arctype表的cnid(栏目表)
	 * @param context
	 * @param typeid
	 * @param cnid
	 */
	private void startOtherActivity(Context context, String typeid, String cnid)
	{
		try
		{
			// If cnid matches no model, the intent has no target and startActivity throws. A null
			// cnid throws too. Both end in the catch below.
			Intent intent = new Intent();
			// 单页
			if (cnid.equals(context.getString(R.string.model_content)))
			{
				intent.setClass(context, AboutUs.class);
				intent.putExtra("typeid", typeid);
				intent.putExtra("cnid", cnid);
			}
			// 列表
			else if (cnid.equals(context.getString(R.string.model_article)))
			{
				intent.setClass(context, News.class);
				intent.putExtra("typeid", typeid);
				intent.putExtra("cnid", cnid);
			}
			// 商品
			else if (cnid.equals(context.getString(R.string.model_goods)))
			{
				intent.setClass(context, ProductContainer.class);
				intent.putExtra("typeid", typeid);
				intent.putExtra("cnid", cnid);
			}
			// 免费短信
			else if (cnid.equals(context.getString(R.string.model_freesms)))
			{
				// memberid is refreshed on each resume, so a login made on the Login screen counts
				// once this screen comes back.
				if (memberid.equals("0"))
				{
					CustomFunction.CustomToast(context, getString(R.string.login_tip), Toast.LENGTH_SHORT).show();
					intent.setClass(context, Login.class);
				}else
				{
					intent.setClass(context, SmsCenter.class);
					intent.putExtra("typeid", typeid);
				}
			}
			// 更多
			else if (cnid.equals(context.getString(R.string.model_more)))
			{
				// ECMore receives only typeid, not cnid.
				intent.setClass(context, ECMore.class);
				intent.putExtra("typeid", typeid);
			}
			startActivity(intent);
		} catch (Exception e)
		{
			System.out.println("OtherMain:startOtherActivity---->" + e.getMessage());
		}
	}

}
