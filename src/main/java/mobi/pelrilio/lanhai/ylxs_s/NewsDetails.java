/*
 * Shows one news article named by intent extras. setUpViews fills in the title and date, then
 * getSingleData loads the article's attachment pictures into list and its HTML body from a local
 * SQLite database. The pictures feed a header gallery with position pointers. The share button
 * checks the network, then either opens web authorization, whose result comes back through
 * onActivityResult, or opens a popup where the user edits text and picks one of the same pictures
 * to post through WeiboTools. While the screen is resumed, a timer drives a handler that refreshes
 * the bubble button for a member.
 */
package mobi.pelrilio.lanhai.ylxs_s;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import mobi.pelrilio.lanhai.ylxs_s.common.WeiboTools;
import mobi.pelrilio.lanhai.ylxs_s.model.SwitcherAdapter;
import mobi.pelrilio.lanhai.ylxs_s.tx.MyImageAdapter;
import mobi.pelrilio.lanhai.ylxs_s.tx.WebViewActivity;
import mobi.pelrilio.lanhai.ylxs_s.tx.util.TextUtil;

/**
 * 为指定新闻添加详细内容及图片，并添加按钮分享功能 NewsDetails.java
 */
public class NewsDetails extends Activity implements View.OnClickListener {

	/**
	 * Used both as the request code for startActivityForResult and as the result code that
	 * onActivityResult expects.
	 */
	private static final int REQUEST_CODE = 1;
	private Button btnleft = null;
	private TextView tvtitle = null;
	private Button btnright = null;

	/**
	 * Each map holds one bitmap under the key "img". The list is created in setUpViews, filled by
	 * getSingleData, read by getData and sendMessage, and recycled in onDestroy.
	 */
	private List<HashMap<String, Bitmap>> list = null;
	private Intent intent = null;
	private TextView tvshowtitle = null;
	private TextView tvshowcontent = null;
	private TextView tvshowdate = null;
	private LinearLayout adv = null;// 控件外框
	private Gallery imgSwitcher = null;
	private SwitcherAdapter switcherAdapter = null;
	private LinearLayout switchPointer = null;
	private Timer smsTimer = null;
	private SharedPreferences preferences = null;
	private Button btnbuble = null;
	/**
	 * Falls back to "0" when the preference is missing, and the timer handler skips the bubble
	 * refresh for "0".
	 */
	private String memberid = null;

	SharedPreferences pres;
	private Gallery gallery;
	private Button btnCancle;
	private PopupWindow pop;
	private Button btnSure;
	private EditText et_content;
	/**
	 * Index into list of the picture chosen in the popup; it stays 0 when no selection event
	 * arrives, so the first picture is sent.
	 */
	private int bitmapLoaction = 0;

	/**
	 * Both the token and the secret must be non-empty; otherwise the user is sent to authorization
	 * and the popup opens later from onActivityResult.
	 */
	private void Share() {
		if (TextUtil.isEmpty(WeiboTools.getTokenAndScrect(this).get(0))
				|| TextUtil.isEmpty(WeiboTools.getTokenAndScrect(this).get(1))) {
			Toast.makeText(this, "必须先授权后，才能发布", Toast.LENGTH_LONG).show();
			startWebView();
		} else {
			showPop();
		}
	}

	/**
	 * 读取数据库信息
	 * 
	 * @param context
	 *            Activity.this
	 * @param adv
	 *            广告外框LinearLayout
	 * @param archiveid
	 *            主键，读取对应信息时使用
	 */
	private void getSingleData(Context context, LinearLayout adv, String archiveid) {
		// Declared outside the try so that finally can close whatever was opened, even when a
		// query throws.
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = OperateRouter.getOperate(context).openOrCreateDatabase(context,
					context.getString(R.string.root_directory), context.getString(R.string.root_directory_database_dbname));
			if ((null != db) && (db.isOpen())) {
				// Each attachment row for this archiveid becomes one gallery entry, built by
				// passing its fileurl and R.drawable.litpic_default to getImg.
				cursor = db.rawQuery("SELECT fileurl FROM attachment WHERE archiveid=?", new String[] { archiveid });
				if (null != cursor && cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						// 生成gallery数据列
						HashMap<String, Bitmap> map = new HashMap<String, Bitmap>();
						map.put("img",
								OperateRouter.getOperate(context).getImg(context,
										cursor.getString(cursor.getColumnIndex("fileurl")), R.drawable.litpic_default, false));
						list.add(map);
					}
					// The pointer count equals the picture count; for example, three rows give
					// three pointers, and each gallery selection highlights the pointer at that
					// position.
					CustomFunction.buildSwitcher(this, switchPointer, list.size());// 构建指针
					switcherAdapter = new SwitcherAdapter(context, list, R.layout.switcher_item, new String[] { "img" },
							new int[] { R.id.imageview });
					imgSwitcher.setAdapter(switcherAdapter);
					imgSwitcher.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
							CustomFunction.showCurrenPosition(NewsDetails.this, switchPointer, position);
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {

						}
					});
				} else {
					// With no attachments the whole frame is hidden and list stays empty, so
					// sendMessage posts text only.
					adv.setVisibility(View.GONE);
				}
				// The first cursor must be closed here before the variable is reused, because
				// finally only sees the last cursor assigned.
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}

				// Only the first row is read. The body is hidden when it is SQL NULL, when it
				// trims to the text "null" (for example "  null "), or when it is empty.
				cursor = db.rawQuery("SELECT body FROM addonarticles WHERE archiveid=?", new String[] { archiveid });
				if (cursor.moveToFirst()) {// 游标首行存在
					if (cursor.isNull(cursor.getColumnIndex("body"))
							|| cursor.getString(cursor.getColumnIndex("body")).trim().equals("null")) {
						tvshowcontent.setVisibility(View.GONE);// 当正文为空时，控件不显示
					} else {
						String body = cursor.getString(cursor.getColumnIndex("body"));
						if (body.equals("")) {
							tvshowcontent.setVisibility(View.GONE);// 当正文为空白时，控件不显示
						} else {
							tvshowcontent.setText(Html.fromHtml(body));// 通过html方式显示正文
						}
					}
				} else {
					tvshowcontent.setVisibility(View.GONE);// 当正文为空时，控件不显示
				}
			}
		} finally {
			// Runs whether or not the queries succeeded, and it also handles a database that never
			// opened.
			if (null != db && db.isOpen()) {
				db.close();
			}
			if (null != cursor && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}

	/**
	 * 发送微博
	 */
	private void sendMessage() {
		// The message is the edited text followed by R.string.tx_official. When pictures exist,
		// the one at bitmapLoaction is attached; for example, picking the third picture sends
		// list.get(2). The popup closes and the success toast shows without checking any result
		// from WeiboTools.
		if (list.size() > 0) {
			WeiboTools.sendMessageWidthPic(et_content.getText().toString() + getString(R.string.tx_official),
					list.get(bitmapLoaction).get("img"));
		} else {
			WeiboTools.sendMessage(et_content.getText().toString() + getString(R.string.tx_official));
		}
		pop.dismiss();
		Toast.makeText(this, "发送成功", Toast.LENGTH_LONG).show();
	}

	/**
	 * 初始化视图
	 */
	private void setUpViews() {
		// Must run after setContentView because every view is looked up by id, and list must exist
		// before getSingleData adds to it.
		btnleft = (Button) findViewById(R.id.btnleft);
		btnleft.setText(getString(R.string.back));
		btnleft.setVisibility(View.VISIBLE);
		btnleft.setOnClickListener(this);
		tvtitle = (TextView) findViewById(R.id.tvtitle);
		btnright = (Button) findViewById(R.id.btnright);
		btnright.setBackgroundResource(R.drawable.wbshare_button);
		btnright.setText(getString(R.string.button_share));
		btnright.setVisibility(View.VISIBLE);
		btnright.setOnClickListener(this);
		list = new ArrayList<HashMap<String, Bitmap>>();
		tvshowtitle = (TextView) findViewById(R.id.tvshowtitle);
		tvshowcontent = (TextView) findViewById(R.id.tvshowcontent);
		tvshowdate = (TextView) findViewById(R.id.tvshowdate);
		adv = (LinearLayout) findViewById(R.id.adv);
		imgSwitcher = (Gallery) findViewById(R.id.imgSwitcher);
		switchPointer = (LinearLayout) findViewById(R.id.switchPointer);
		ScreenManager.getScreenManager().pushActivity(this);// 添加到栈中，方便管理
		preferences = getSharedPreferences("ec", Activity.MODE_PRIVATE);
		memberid = preferences.getString("memberid", "0");
		btnbuble = (Button) findViewById(R.id.btnbuble);
		btnbuble.setOnClickListener(this);

		// 获取前一activity的传值
		intent = getIntent();
		// All four extras must be present. If any is missing, the article data stays unloaded and
		// the description tag stays unset, so showPop starts with empty text.
		if (intent != null && intent.getStringExtra("archiveid") != null && intent.getStringExtra("title") != null
				&& intent.getStringExtra("description") != null && intent.getStringExtra("date") != null) {
			tvtitle.setText(intent.getStringExtra("title"));
			tvshowtitle.setText(tvtitle.getText().toString());
			// The description is kept as a tag and becomes the starting text of the popup's editor
			// in showPop.
			tvshowtitle.setTag(intent.getStringExtra("description"));
			tvshowdate.setText(intent.getStringExtra("date"));
			getSingleData(this, adv, intent.getStringExtra("archiveid"));
		}
	}

	/**
	 * 传递图片
	 * 
	 * @return
	 */
	public List<Bitmap> getData() {
		// Copies bitmap references in list order, so a position in the popup gallery equals an
		// index in list, which sendMessage relies on.
		List<Bitmap> bitmaps = new ArrayList<Bitmap>();
		for (int i = 0; i < list.size(); i++) {
			bitmaps.add(list.get(i).get("img"));
		}
		return bitmaps;
	}

	/**
	 * 跳转微博界面后，返回时数据处理
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Acts only when both codes equal 1, then reads the extras of data directly. An empty
		// verifier ends the flow without a popup; otherwise the verifier is exchanged for an
		// access token before the popup opens.
		if (requestCode == REQUEST_CODE && resultCode == REQUEST_CODE) {
			Bundle bundle = data.getExtras();
			String verifier = bundle.getString("verifier");// 取出Bundle中的验证码
			if (TextUtil.isEmpty(verifier)) {
				return;
			}
			WeiboTools.getAccessToken(this, verifier);
			showPop();
		}
	}

	@Override
	public void onClick(View v) {
		// One listener serves the header buttons, the bubble button and the popup buttons.
		// btn_sure and btn_cancle exist only after showPop has inflated the popup.
		switch (v.getId()) {
		case R.id.btn_sure:
			sendMessage();
			break;
		case R.id.btn_cancle:
			pop.dismiss();
			break;
		case R.id.btnbuble:
			startActivity(new Intent(getApplicationContext(), SmsCenter.class));
			break;
		case R.id.btnleft:
			finish();
			break;
		case R.id.btnright:
			if (CustomFunction.networkIsAvaiable(this)) {
				Share();
			} else {
				Toast.makeText(this, "网络不可用", Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newsdetails);
		setUpViews();
	}

	@Override
	protected void onDestroy() {
		// The share popup goes with the screen, before the pictures it shows are recycled.
		if (pop != null && pop.isShowing()) {
			pop.dismiss();
		}
		// Each bitmap is recycled once, skipping null or already recycled ones. Its map and then
		// the list are cleared, so a later getData returns an empty list.
		if (null != list && !list.isEmpty()) {
			// 释放图片资源
			for (HashMap<String, Bitmap> map : list) {
				if (null != map.get("img") && !map.get("img").isRecycled()) {
					map.get("img").recycle();
					map.clear();
				}
			}
			list.clear();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 开启消息定时器
		Handler smsHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:// 打开气泡提示功能
					if (!memberid.equals("0") && CustomFunction.networkIsAvaiable(NewsDetails.this)) {
						new AsyncTimeUpdate(NewsDetails.this, btnbuble, memberid).execute(
								// 打包请求XML
								CustomFunction.packageSmsXml(NewsDetails.this, getString(R.string.timeupdate_params_xmlversion),
										getString(R.string.timeupdate_params_msgversion), memberid),
								// 打包上传地址
								String.format("%s%s", getString(R.string.server_address),
										getString(R.string.server_action_async_url)));
					}
					break;
				default:
					break;
				}
			}
		};

		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				// Runs on the Timer's background thread, so it only posts message 1 and leaves all
				// UI work to the handler.
				Message message = new Message();
				message.what = 1;
				smsHandler.sendMessage(message);
			}
		};
		// A new timer starts on every resume and is cancelled in onStop, or here when a resume
		// comes without a stop. The delay and interval come from string resources in
		// milliseconds, which must parse as integers or parseInt throws.
		if (smsTimer != null) {
			smsTimer.cancel();
		}
		smsTimer = new Timer();// 计时器
		smsTimer.schedule(timerTask, Integer.parseInt(getString(R.string.smsTimer_delay)),
				Integer.parseInt(getString(R.string.smsTimer_interval)));
	}

	@Override
	protected void onStop() {
		// Setting the timer to null lets the next onResume start a fresh one.
		if (smsTimer != null) {
			smsTimer.cancel();
			smsTimer.purge();
			smsTimer = null;
		}
		super.onStop();
	}

	public void showPop() {
		// Every call inflates a new popup and rebinds gallery, both buttons and et_content to the
		// new views, so sendMessage and cancel act on the latest popup.
		View popview = getLayoutInflater().inflate(R.layout.pop, null);
		gallery = (Gallery) popview.findViewById(R.id.gallery);
		gallery.setAdapter(new MyImageAdapter(this, getData()));
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			}
		});
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				try {
					// Clears the highlight of every visible child, then marks the selected one (at the
					// position less the first visible position) and records its index for
					// sendMessage. If the lookup or cast throws, the first child is highlighted and
					// index 0 is used.
					for (int i = 0; i < parent.getChildCount(); i++) {
						((LinearLayout) parent.getChildAt(i)).setBackgroundColor(Color.TRANSPARENT);
					}
					((LinearLayout) parent.getChildAt(position - parent.getFirstVisiblePosition()))
							.setBackgroundColor(0xFFD34F0E);
					bitmapLoaction = position;
				} catch (Exception e) {
					((LinearLayout) parent.getChildAt(0)).setBackgroundColor(0xFFD34F0E);
					bitmapLoaction = 0;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		btnCancle = (Button) popview.findViewById(R.id.btn_cancle);
		btnCancle.setOnClickListener(this);
		btnSure = (Button) popview.findViewById(R.id.btn_sure);
		btnSure.setOnClickListener(this);
		et_content = (EditText) popview.findViewById(R.id.et_content);
		et_content.setText((String) tvshowtitle.getTag());
		// Width and height are in pixels. focusable is true so the EditText can take input, and
		// the popup is centred over R.id.layout.
		pop = new PopupWindow(popview, 550, 650, true);
		pop.showAtLocation((View) findViewById(R.id.layout), Gravity.CENTER, 0, 0);
	}

	/**
	 * 开启认证intent
	 */
	public void startWebView() {
		Intent intent = new Intent(this, WebViewActivity.class);
		Bundle bundle = new Bundle();
		// Passes the request-token URL as "urlStr"; the verifier returns through onActivityResult
		// under REQUEST_CODE.
		bundle.putString("urlStr", WeiboTools.getUrlForRequestToken());
		intent.putExtras(bundle);
		startActivityForResult(intent, REQUEST_CODE);
	}
}
