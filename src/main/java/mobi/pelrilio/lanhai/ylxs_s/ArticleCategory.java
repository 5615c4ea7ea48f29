/*
 * Shows the article categories stored in the local SQLite database for one typeid taken from the
 * launching Intent, and opens ProductContainer for the tapped category. setUpViews reads the
 * extras and the saved member id, creates the list, and then fills it through addDataToListView;
 * the list must exist before that call. While the screen is resumed, a Timer posts a message to a
 * main-thread Handler. That Handler starts AsyncTimeUpdate against the server to refresh the
 * message bubble button. onStop cancels the Timer and onDestroy recycles the category bitmaps held
 * in the list.
 */
package mobi.pelrilio.lanhai.ylxs_s;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import mobi.pelrilio.lanhai.ylxs_s.common.AsyncTimeUpdate;
import mobi.pelrilio.lanhai.ylxs_s.common.CustomFunction;
import mobi.pelrilio.lanhai.ylxs_s.common.OperateRouter;
import mobi.pelrilio.lanhai.ylxs_s.common.ScreenManager;
import mobi.pelrilio.lanhai.ylxs_s.model.ArticleCategoryAdapter;

public class ArticleCategory extends Activity implements View.OnClickListener {

	// 标题
	private TextView tvtitle = null;
	// 页面左按钮
	private Button btnleft = null;
	/**
	 * Filled once by addDataToListView; its items are the maps in list, so a click reads the same
	 * map that was built from the cursor.
	 */
	private ListView lvcategory = null;
	// 存放列表数据
	private List<HashMap<String, Object>> list = null;
	// 列表适配器
	private ArticleCategoryAdapter adapter = null;
	private Intent intent = null;
	// 表示那个节点点击进入这个页
	private String cnid = null;
	// 离开页面时返回值
	private int index = 0;
	/**
	 * This value and topCnid are only forwarded: a click passes them to ProductContainer as
	 * "typeid" and "cnid".
	 */
	private String topTypeid = null;
	private String topCnid = null;
	// 定时器
	private Timer smsTimer = null;
	// 个人信息
	private SharedPreferences preferences = null;
	// 消息中问气泡按钮
	private Button btnbuble = null;
	/**
	 * Read from the "ec" preferences with "0" as the default; the timer Handler calls the server
	 * only when this is not "0".
	 */
	private String memberid = null;

	/**
	 * 向ListView添加产品数据
	 * 
	 * @param context
	 * @param typeid
	 */
	@SuppressWarnings("unused")
	private void addDataToListView(final Context context, String typeid) {
		// Runs the query, builds one map per row, and appends it to list, which setUpViews must
		// have created first. The "litpic" entry holds whatever getImg returns, with
		// articlecategory_list_defaultimg as its fallback drawable; onDestroy later recycles the
		// entries that are Bitmaps.
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = OperateRouter.getOperate(context).openOrCreateDatabase(
					context,
					context.getString(R.string.root_directory),
					context.getString(R.string.root_directory_database_dbname));
			if (db != null && db.isOpen()) {
				// Rows sort by indexof first and then by newest id: indexof 1 comes before indexof
				// 2, and with equal indexof, id 9 comes before id 5.
				String sql = "SELECT articlecategoryid,articlecategoryname,litpic FROM articlecategory WHERE typeid=? ORDER BY indexof ASC,articlecategoryid DESC";
				cursor = db.rawQuery(sql, new String[] { typeid });
				HashMap<String, Object> map = null;
				while (cursor.moveToNext()) {
					map = new HashMap<String, Object>();
					// 主id
					map.put("articlecategoryid", cursor.getString(cursor
							.getColumnIndex("articlecategoryid")));
					// 名称
					map.put("articlecategoryname", cursor.getString(cursor
							.getColumnIndex("articlecategoryname")));
					// 图像
					map.put("litpic", OperateRouter.getOperate(context).getImg(
							context,
							cursor.getString(cursor.getColumnIndex("litpic")),
							R.drawable.articlecategory_list_defaultimg, true));
					// Rows are appended and never replace earlier ones, so calling this method
					// twice shows every category twice.
					list.add(map);
				}
				// The adapter binds "litpic" to showlitpic and "articlecategoryname" to showname,
				// position by position.
				adapter = new ArticleCategoryAdapter(context, list,
						R.layout.articlecategory_item, new String[] {
								"litpic", "articlecategoryname" }, new int[] {
								R.id.showlitpic, R.id.showname });
				lvcategory.setAdapter(adapter);
				lvcategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@SuppressWarnings("unchecked")
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// getItemAtPosition hands back the HashMap built in the loop above, so the
						// id and name are the values read from the cursor.
						HashMap<String, String> map = (HashMap<String, String>) parent
								.getItemAtPosition(position);
						if (map != null && !map.isEmpty()) {
							// 产品列表
							Intent intent = new Intent(
									ArticleCategory.this,
									ProductContainer.class);
							// 标识上级编号，和cnid
							intent.putExtra("typeid", topTypeid);
							// The current page's cnid travels as "curCnid", and the received index
							// is passed on unchanged.
							intent.putExtra("cnid", topCnid);
							intent.putExtra("curCnid", cnid);
							intent.putExtra("index", index);
							// 标识号
							intent.putExtra("articlecategoryid", map.get(
									"articlecategoryid").toString());
							// 名称
							intent.putExtra("articlecategoryname", map.get(
									"articlecategoryname").toString());
							startActivity(intent);
						}
					}
				});
			}
		} catch (Exception e) {
			// A failure is only printed. Rows added before it stay in list, and if it happens
			// before the adapter is set, the screen stays empty.
			System.out
					.println("ArticleCategory:addDataListView---->"
							+ e.getMessage());
		} finally {
			if (db != null && db.isOpen())
				db.close();
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
	}

	/**
	 * 初始化控件
	 */
	private void setUpViews() {
		tvtitle = (TextView) findViewById(R.id.tvtitle);
		btnleft = (Button) findViewById(R.id.btnleft);
		btnleft.setText(getString(R.string.back));
		btnleft.setVisibility(View.VISIBLE);
		btnleft.setOnClickListener(this);
		lvcategory = (ListView) findViewById(R.id.lvcategory);
		// Created before addDataToListView runs, because that method adds to it without checking
		// for null.
		list = new ArrayList<HashMap<String, Object>>();
		// 标识当前的程序可以上下页面跳转
		ScreenManager.getScreenManager().pushActivity(this);
		// 首先获取个人信息
		preferences = this.getSharedPreferences("ec", Context.MODE_PRIVATE);
		memberid = preferences.getString("memberid", "0");
		btnbuble = (Button) findViewById(R.id.btnbuble);
		btnbuble.setOnClickListener(this);
		// 接收值
		intent = this.getIntent();
		// All five string extras must be present. If any is missing, the title stays unset and no
		// rows load; "index" is optional and defaults to 0.
		if (intent != null && intent.getStringExtra("typeid") != null
				&& intent.getStringExtra("typename") != null
				&& intent.getStringExtra("cnid") != null
				&& intent.getStringExtra("topTypeid") != null
				&& intent.getStringExtra("topCnid") != null) {
			// An empty typename shows the no_data_title string instead of a blank title.
			tvtitle.setText(intent.getStringExtra("typename").equals("") ? this
					.getString(R.string.no_data_title)
					: intent.getStringExtra("typename"));
			cnid = intent.getStringExtra("cnid");
			index = intent.getIntExtra("index", 0);
			topTypeid = intent.getStringExtra("topTypeid");
			topCnid = intent.getStringExtra("topCnid");
			addDataToListView(this, intent.getStringExtra("typeid"));
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnleft:
			finish();
			break;
		case R.id.btnbuble:
			Intent intent = new Intent(ArticleCategory.this,
					SmsCenter.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.articlecategory);
		setUpViews();
	}

	@Override
	protected void onDestroy() {
		// Recycles each Bitmap held in the list so its memory is released with the activity, then
		// empties the list; entries whose "litpic" is not a Bitmap are skipped.
		Bitmap bitmap = null;
		if (list != null && !list.isEmpty()) {
			for (HashMap<String, Object> map : list) {
				if (map.get("litpic") != null
						&& map.get("litpic") instanceof Bitmap) {
					bitmap = (Bitmap) map.get("litpic");
					if (!bitmap.isRecycled()) {
						bitmap.recycle();
					}
				}
			}
			list.clear();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 创建handler
		final Handler smsHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// 判断是否登录?
					// 判断是否存在网络?
					if (!memberid.equals("0")
							&& CustomFunction
									.networkIsAvaiable(ArticleCategory.this)) {
						// The first argument is the request XML built from the two version strings
						// and the member id. The second is the server address and action path
						// joined with no separator.
						new AsyncTimeUpdate(ArticleCategory.this,
								btnbuble, memberid).execute(
								CustomFunction
										.packageSmsXml(
												ArticleCategory.this,
												getString(R.string.timeupdate_params_xmlversion),
												getString(R.string.timeupdate_params_msgversion),
												memberid),
								String.format(
										"%s%s",
										getString(R.string.server_address),
										getString(R.string.server_action_async_url)));
					}
					break;
				default:
					break;
				}
			}
		};
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				// 1 is the only code the Handler acts on; each tick sends a new Message.
				message.what = 1;
				smsHandler.sendMessage(message);
			}
		};
		// A fresh Timer on every resume, because a cancelled Timer cannot be rescheduled. Both
		// resource values are milliseconds and must parse as integers; a negative delay or a
		// non-positive interval makes schedule throw. A resume without a stop cancels the old one.
		if (smsTimer != null) {
			smsTimer.cancel();
		}
		smsTimer = new Timer();
		smsTimer
				.schedule(task, Integer.parseInt(getString(R.string.smsTimer_delay)), Integer.parseInt(getString(R.string.smsTimer_interval)));
	}

	@Override
	protected void onStop() {
		// Cancelling and nulling here stops server polling while the screen is not visible, and
		// lets the next onResume build a new Timer.
		if (smsTimer != null) {
			smsTimer.cancel();
			smsTimer.purge();
			smsTimer = null;
		}
		super.onStop();
	}
}
