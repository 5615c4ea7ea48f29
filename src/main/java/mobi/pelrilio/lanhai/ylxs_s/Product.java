/*
 * Shows archive rows from a local SQLite database for the category named in the launching intent,
 * both as a paged grid and as a gallery of up to ten picture entries. setUpViews finds the views
 * and binds the grid adapter to the shared list. It then reads either a typeid or an
 * articlecategoryid from the intent and fills both views. Each "show more" tap calls
 * addDataToGridView again with startRecordIndex, which every call advances by one page. While the
 * screen is visible, a Timer posts to a Handler that starts AsyncTimeUpdate for the stored member
 * id; onStop cancels it, and onDestroy recycles the loaded bitmaps.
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

import mobi.pelrilio.lanhai.ylxs_s.common.AsyncTimeUpdate;
import mobi.pelrilio.lanhai.ylxs_s.common.CustomFunction;
import mobi.pelrilio.lanhai.ylxs_s.common.OperateRouter;
import mobi.pelrilio.lanhai.ylxs_s.common.ScreenManager;
import mobi.pelrilio.lanhai.ylxs_s.model.OtherMainAdapter;
import mobi.pelrilio.lanhai.ylxs_s.model.ProductAdapter;

/**
 * Activity that also acts as the click listener for the back, mode, show-more and bubble views.
 */
public class Product extends Activity implements View.OnClickListener {

	private LinearLayout proContainer = null;
	private Button btnleft = null;
	private TextView tvtitle = null;
	private Button btnright = null;
	private GridView gvproduct = null;
	private TextView tvshowmore = null;
	/**
	 * Grid rows; the ProductAdapter holds this same list, so pages are appended here and then
	 * announced with notifyDataSetChanged.
	 */
	private List<HashMap<String, Object>> list = null;
	private ProductAdapter adapter = null;
	private Intent intent = null;
	private TextView nodata = null;
	/**
	 * Compared with R.string.model_imgtext on grid clicks to choose between NewsDetails and
	 * ProductDetails.
	 */
	private String cnid = null;
	/**
	 * Offset of the next page; with a page size of 10 it goes 0, 10, 20 as pages load.
	 */
	private int startRecordIndex = 0;

	/**
	 * True while the grid container is meant to be shown, false for the gallery container.
	 */
	private boolean isZoomin = true;
	private LinearLayout listContainer = null;
	private LinearLayout viewContainer = null;
	private OtherMainAdapter viewAdapter = null;
	private Gallery galleryFlow = null;
	private TextView showname = null;
	private TextView showposition = null;
	/**
	 * Gallery rows, filled once from setUpViews.
	 */
	private List<HashMap<String, Object>> viewList = null;

	private Timer smsTimer = null;
	private SharedPreferences preferences = null;
	private Button btnbuble = null;
	/**
	 * "0" means no member; the timed update is skipped in that case.
	 */
	private String memberid = null;

	/**
	 * 为相册组件添加数据
	 * 
	 * @param context
	 * @param typeid
	 * @param articlecategoryid
	 */
	private void addDataToGallery(Context context, String typeid, String articlecategoryid) {
		Cursor cursor = null;
		SQLiteDatabase database = null;

		try {
			database = OperateRouter.getOperate(context).openOrCreateDatabase(context,
					context.getString(R.string.root_directory),
					context.getString(R.string.root_directory_database_dbname));

			if (database != null && database.isOpen()) {
				// When both ids are given, the articlecategoryid query below replaces the cursor
				// from this one.
				if (typeid != null && !typeid.trim().equals("")) {
					// Only rows with a non-empty litpic are taken, newest uptime first, ties
					// broken by larger archiveid, at most ten.
					cursor = database
							.rawQuery(
									"SELECT archiveid,title,litpic,description,uptime FROM archives WHERE typeid=? AND litpic<>'' ORDER BY uptime DESC,archiveid DESC LIMIT 0,10",
									new String[] { typeid });
				}

				if (articlecategoryid != null && !articlecategoryid.trim().equals("")) {
					cursor = database
							.rawQuery(
									"SELECT archiveid,title,litpic,description,uptime FROM archives WHERE articlecategoryid=? AND litpic<>'' ORDER BY uptime DESC,archiveid DESC LIMIT 0,10",
									new String[] { articlecategoryid });
				}

				while (cursor.moveToNext()) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("archiveid", cursor.getString(cursor.getColumnIndex("archiveid")));
					map.put("productname", cursor.getString(cursor.getColumnIndex("title")));
					String description = cursor.getString(cursor.getColumnIndex("description"));
					map.put("description", description != null ? description : "");
					map.put(
							"productimg",
							OperateRouter.getOperate(context).getImg(context,
									cursor.getString(cursor.getColumnIndex("litpic")),
									R.drawable.first_view_defaultimg, false));
					map.put("date", CustomFunction.fromLongToDateStr(context,
							cursor.getLong(cursor.getColumnIndex("uptime")), context.getString(R.string.date_format)));
					// Rows are appended, so a second call in setUpViews adds to the gallery rather
					// than replacing it.
					viewList.add(map);
				}

				viewAdapter = new OtherMainAdapter(this, viewList, R.layout.other_main_item,
						new String[] { "productimg" }, new int[] { R.id.imageview });
				galleryFlow.setAdapter(viewAdapter);
				galleryFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						HashMap<String, Object> map = (HashMap<String, Object>) parent.getItemAtPosition(position);
						if (map != null && !map.isEmpty()) {
							showname.setText(map.get("productname").toString());
							// Shows the 1-based position against the total, e.g. the third of ten
							// items reads "3/10".
							showposition.setText(String.format("%s/%s", position + 1, viewList.size()));
						}

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
			}
		} finally {
			// The finally block closes the database and cursor even when a query or image load
			// throws.
			if (database != null && database.isOpen())
				database.close();

			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
	}

	/**
	 * 为陈列组件添加数据
	 * 
	 * @param context
	 * @param typeid
	 * @param articlecategoryid
	 */
	private void addDataToGridView(Context context, String typeid, String articlecategoryid, String startRecordIndex,
			String pageSize) {
		Cursor cursor = null;
		SQLiteDatabase database = null;

		try {
			database = OperateRouter.getOperate(context).openOrCreateDatabase(context,
					context.getString(R.string.root_directory),
					context.getString(R.string.root_directory_database_dbname));

			if (database != null && database.isOpen()) {

				// The typeid query also filters on the companyid string resource; the
				// articlecategoryid query does not.
				if (typeid != null && !typeid.trim().equals("")) {
					// LIMIT takes the offset and count as bound strings, so startRecordIndex "20"
					// with pageSize "10" reads rows 21 to 30.
					cursor = database
							.rawQuery(
									"SELECT archiveid,title,litpic,description,uptime FROM archives WHERE typeid=? AND companyid=? ORDER BY uptime DESC,archiveid DESC LIMIT ?,?",
									new String[] { typeid, context.getString(R.string.companyid), startRecordIndex,
											pageSize });
				}
				if (articlecategoryid != null && !articlecategoryid.trim().equals("")) {
					cursor = database
							.rawQuery(
									"SELECT archiveid,title,litpic,description,uptime FROM archives WHERE articlecategoryid=? ORDER BY uptime DESC,archiveid DESC LIMIT ?,?",
									new String[] { articlecategoryid, startRecordIndex, pageSize });
				}

				while (cursor.moveToNext()) {
					HashMap<String, Object> map = new HashMap<String, Object>();

					map.put("archiveid", cursor.getString(cursor.getColumnIndex("archiveid")));
					map.put("productname", cursor.getString(cursor.getColumnIndex("title")));
					String description = cursor.getString(cursor.getColumnIndex("description"));
					map.put("description", description != null ? description : "");
					map.put(
							"productimg",
							OperateRouter.getOperate(context).getImg(context,
									cursor.getString(cursor.getColumnIndex("litpic")),
									R.drawable.product_item_default_img, true));
					map.put("date", CustomFunction.fromLongToDateStr(context,
							cursor.getLong(cursor.getColumnIndex("uptime")), context.getString(R.string.date_format)));
					// Appends to the existing rows, so earlier pages stay in the grid.
					list.add(map);
				}
				adapter.notifyDataSetChanged();

				// 显示查看更多初始化
				if (cursor != null && cursor.getCount() == Integer.parseInt(pageSize))
					tvshowmore.setVisibility(View.VISIBLE);
				else
					tvshowmore.setVisibility(View.GONE);

				// 计算下次请求游标
				this.startRecordIndex = Integer.parseInt(startRecordIndex) + Integer.parseInt(pageSize);

				// Checks the whole accumulated list, so an empty later page does not hide earlier
				// rows.
				if (list != null && list.size() > 0) {
					proContainer.setVisibility(View.VISIBLE);
					nodata.setVisibility(View.GONE);
				} else {
					proContainer.setVisibility(View.GONE);
					nodata.setVisibility(View.VISIBLE);
				}
			}
		} finally {
			if (database != null && database.isOpen())
				database.close();

			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
	}

	/**
	 * GridView绑定数据
	 */
	private void bindDataToGridView() {
		// Binds the productimg and productname keys to the item views; list must already exist,
		// since the adapter keeps it.
		adapter = new ProductAdapter(this, list, R.layout.product_item, new String[] { "productimg", "productname" },
				new int[] { R.id.productimg, R.id.productname });
		gvproduct.setSelector(R.drawable.main_item_bg);
		gvproduct.setAdapter(adapter);

		gvproduct.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HashMap<String, Object> map = (HashMap<String, Object>) parent.getItemAtPosition(position);
				Intent intent = new Intent();

				if (map != null && !map.isEmpty()) {
					// The image-text model opens NewsDetails, which also gets the formatted date;
					// other models open ProductDetails.
					if (cnid.equals(getString(R.string.model_imgtext))) {
						intent.setClass(Product.this, NewsDetails.class);
						intent.putExtra("archiveid", map.get("archiveid").toString());
						intent.putExtra("title", map.get("productname").toString());
						intent.putExtra("description", map.get("description").toString());
						intent.putExtra("date", map.get("date").toString());
					} else {
						intent.setClass(Product.this, ProductDetails.class);
						intent.putExtra("archiveid", map.get("archiveid").toString());
						intent.putExtra("title", map.get("productname").toString());
						intent.putExtra("description", map.get("description").toString());
					}

					startActivity(intent);
				}


			}
		});
	}

	/**
	 * 初始化视图
	 */
	private void setUpViews() {
		proContainer = (LinearLayout) findViewById(R.id.proContainer);
		btnleft = (Button) findViewById(R.id.btnleft);
		btnleft.setText(getString(R.string.back));
		btnleft.setVisibility(View.VISIBLE);
		btnleft.setOnClickListener(Product.this);
		tvtitle = (TextView) findViewById(R.id.tvtitle);
		btnright = (Button) findViewById(R.id.btnright);
		btnright.setBackgroundResource(R.drawable.zoomin_button);// 在zoomin和zoomout间切换
		btnright.setText(getString(R.string.button_zoomin));
		btnright.setVisibility(View.VISIBLE);
		btnright.setOnClickListener(Product.this);
		gvproduct = (GridView) findViewById(R.id.gvproduct);
		tvshowmore = (TextView) findViewById(R.id.tvshowmore);
		tvshowmore.setOnClickListener(Product.this);

		listContainer = (LinearLayout) findViewById(R.id.listContainer);
		viewContainer = (LinearLayout) findViewById(R.id.viewContainer);
		galleryFlow = (Gallery) findViewById(R.id.galleryFlow);
		showname = (TextView) findViewById(R.id.showname);
		showposition = (TextView) findViewById(R.id.showposition);
		viewList = new ArrayList<HashMap<String, Object>>();

		// Registers this activity with the shared ScreenManager stack.
		ScreenManager.getScreenManager().pushActivity(this);
		// Created before bindDataToGridView, which hands this list to the adapter.
		list = new ArrayList<HashMap<String, Object>>();
		nodata = (TextView) findViewById(R.id.nodata);

		// GridView绑定数据
		bindDataToGridView();
		// 在消息模块被打开之前，默认的memberid=0
		preferences = getSharedPreferences("ec", Context.MODE_PRIVATE);
		// Read once here; onResume reads it again.
		memberid = preferences.getString("memberid", "0");
		btnbuble = (Button) findViewById(R.id.btnbuble);
		btnbuble.setOnClickListener(Product.this);

		// 获取传进来的内容并填充相关界面视图
		intent = getIntent();
		if (intent != null) {
			// All three extras are needed for this branch; if the intent also carries the
			// articlecategoryid extras, the second branch runs too and appends its rows.
			if (intent.getStringExtra("typeid") != null && intent.getStringExtra("typename") != null
					&& intent.getStringExtra("cnid") != null) {
				// An empty name falls back to the no_data_title text.
				tvtitle.setText(intent.getStringExtra("typename").equals("") ? getString(R.string.no_data_title)
						: intent.getStringExtra("typename"));
				cnid = intent.getStringExtra("cnid");
				// 为组件添加数据
				addDataToGridView(Product.this, intent.getStringExtra("typeid"), null, String.valueOf(startRecordIndex),
						getString(R.string.text_list_pagesize));
				addDataToGallery(Product.this, intent.getStringExtra("typeid"), null);
			}

			if (intent.getStringExtra("articlecategoryid") != null
					&& intent.getStringExtra("articlecategoryname") != null && intent.getStringExtra("cnid") != null) {
				tvtitle.setText(intent.getStringExtra("articlecategoryname").equals("") ? getString(R.string.no_data_title)
						: intent.getStringExtra("articlecategoryname"));
				cnid = intent.getStringExtra("cnid");
				// 为组件添加数据
				addDataToGridView(Product.this, null, intent.getStringExtra("articlecategoryid"),
						String.valueOf(startRecordIndex), getString(R.string.text_list_pagesize));
				addDataToGallery(Product.this, null, intent.getStringExtra("articlecategoryid"));
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnleft:
			finish();
			break;
		case R.id.tvshowmore:
			if (intent != null) {
				// Prefers articlecategoryid when present, otherwise pages by typeid, reusing
				// startRecordIndex from the previous load.
				if (intent.getStringExtra("articlecategoryid") != null)
					addDataToGridView(Product.this, null, intent.getStringExtra("articlecategoryid"),
							String.valueOf(startRecordIndex), getString(R.string.text_list_pagesize));
				else
					addDataToGridView(Product.this, intent.getStringExtra("typeid"), null, String.valueOf(startRecordIndex),
							getString(R.string.text_list_pagesize));
			}
			break;
		case R.id.btnright:
			// The flag flips first; gallery mode is shown only when viewList has rows.
			isZoomin = !isZoomin;
			if (isZoomin) {
				listContainer.setVisibility(View.VISIBLE);
				viewContainer.setVisibility(View.GONE);
				btnright.setBackgroundResource(R.drawable.zoomin_button);
				btnright.setText(getString(R.string.button_zoomin));
			} else {
				if (viewList != null && !viewList.isEmpty()) {
					listContainer.setVisibility(View.GONE);
					viewContainer.setVisibility(View.VISIBLE);
					btnright.setBackgroundResource(R.drawable.zoomout_button);
					btnright.setText(getString(R.string.button_zoomout));
				} else {
					// Tells the user that gallery mode cannot be used because no large images are
					// available.
					Toast.makeText(Product.this, "没有上传大图,无法使用大图模式", Toast.LENGTH_LONG).show();
				}
			}
			break;
		case R.id.btnbuble:
			startActivity(new Intent(getApplicationContext(), SmsCenter.class));
			break;
		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product);

		// 初始化视图
		setUpViews();
	}

	@Override
	protected void onDestroy() {
		// 回收图片空间
		if (list != null && !list.isEmpty()) {
			// Recycles each Bitmap not yet recycled in both lists, then clears them so the
			// adapters hold no recycled images.
			for (HashMap<String, Object> item : list) {
				if (item.get("productimg") != null && item.get("productimg") instanceof Bitmap
						&& !((Bitmap) item.get("productimg")).isRecycled())
					((Bitmap) item.get("productimg")).recycle();
			}

			list.clear();
		}

		if (viewList != null && !viewList.isEmpty()) {
			for (HashMap<String, Object> item : viewList) {
				if (item.get("productimg") != null && item.get("productimg") instanceof Bitmap
						&& !((Bitmap) item.get("productimg")).isRecycled())
					((Bitmap) item.get("productimg")).recycle();
			}

			viewList.clear();
		}
		// Parent teardown runs after the images are released.
		super.onDestroy();
	}

	/**
	 * 开启定时任务处理
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Read again on each resume, so a login made on another screen is seen here.
		memberid = preferences.getString("memberid", "0");

		// Created on the main thread, so handleMessage runs there even though the TimerTask fires
		// on the Timer's own thread.
		final Handler smsHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// Skips the request while no member is stored ("0").
					if (!memberid.equals("0")) {
						// Sends nothing when the network check fails; the next tick tries again.
						if (CustomFunction.networkIsAvaiable(Product.this)) {
							// Posts the packaged message XML to server_address joined with
							// server_action_async_url; AsyncTimeUpdate is given btnbuble and the
							// member id.
							new AsyncTimeUpdate(Product.this, btnbuble, memberid).execute(CustomFunction
									.packageSmsXml(
											Product.this,
											getString(R.string.timeupdate_params_xmlversion),
											getString(R.string.timeupdate_params_msgversion),
											memberid),
									String.format("%s%s", getString(R.string.server_address),
											getString(R.string.server_action_async_url)));
						}
					}
					break;
				}
			}
		};

		TimerTask smsTask = new TimerTask() {
			@Override
			public void run() {
				// Message what 1 is the only case the handler acts on.
				Message msg = new Message();
				msg.what = 1;
				smsHandler.sendMessage(msg);
			}
		};

		// A new Timer is made on every resume; onStop cancels it, and so does a resume without a
		// stop in between.
		if (smsTimer != null) {
			smsTimer.cancel();
		}
		smsTimer = new Timer();
		// Delay and period come from string resources and are parsed as integers, in milliseconds
		// as Timer.schedule takes them.
		smsTimer.schedule(smsTask, Integer.parseInt(getString(R.string.smsTimer_delay)),
				Integer.parseInt(getString(R.string.smsTimer_interval)));
	}

	/**
	 * 关闭定时任务
	 */
	@Override
	protected void onStop() {
		// Cancels and purges the timer, then sets it to null so the next onResume builds a fresh
		// one.
		if (smsTimer != null) {
			smsTimer.cancel();
			smsTimer.purge();
			smsTimer = null;
		}
		super.onStop();
	}

}
