/*
 * Shows the single-page content of one menu type, read from a local SQLite database, and lets the
 * user share it to Weibo. setUpViews runs from onCreate and loads up to five archives for the
 * intent's "typeid" into the menu grid, then opens the first one. Each grid tap calls
 * getSingleData, which refills the shared bitmap list, the picture gallery and the HTML text.
 * Sharing first checks for a saved token; without one it authorises through WebViewActivity and
 * continues in onActivityResult. showPop then lets the user pick a bitmap and sendMessage posts
 * it, while a timer started on resume polls for the message count.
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
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import mobi.pelrilio.lanhai.ylxs_s.common.AsyncTimeUpdate;
import mobi.pelrilio.lanhai.ylxs_s.common.CustomFunction;
import mobi.pelrilio.lanhai.ylxs_s.common.OperateRouter;
import mobi.pelrilio.lanhai.ylxs_s.common.ScreenManager;
import mobi.pelrilio.lanhai.ylxs_s.common.WeiboTools;
import mobi.pelrilio.lanhai.ylxs_s.model.MenuAdapter;
import mobi.pelrilio.lanhai.ylxs_s.model.SwitcherAdapter;
import mobi.pelrilio.lanhai.ylxs_s.tx.MyImageAdapter;
import mobi.pelrilio.lanhai.ylxs_s.tx.WebViewActivity;
import mobi.pelrilio.lanhai.ylxs_s.tx.util.TextUtil;

/**
 * 页面描述：单页展示（图片/文本），可分享到微博
 */
public class AboutUs extends Activity implements OnClickListener {
	/**
	 * Request code passed to startActivityForResult for authorisation; onActivityResult acts only
	 * on this code together with result code 1.
	 */
	private static final int REQUEST_CODE = 1;
	private LinearLayout adv = null;
	private Button btnleft = null;
	private TextView tvtitle = null;
	private Button btnright = null;
	/**
	 * Bitmaps of the page on screen, one map per attachment row under the key "img", in query
	 * order. getData, the popup gallery and sendMessage index it the same way, and getSingleData
	 * and onDestroy recycle its bitmaps before clearing it.
	 */
	private List<HashMap<String, Bitmap>> list = null;
	private TextView tvcontent = null;
	private ScrollView showContent = null;
	private TextView nodata = null;
	private Gallery imgSwitcher = null;
	private SwitcherAdapter switcherAdapter = null;
	private LinearLayout switchPointer = null;
	private Intent intent = null;
	private Timer smsTimer = null;
	SharedPreferences pres;
	private SharedPreferences preferences = null;
	private Button btnbuble = null;
	/**
	 * Read from preferences "ec" with default "0"; onResume skips the message update while it is
	 * "0".
	 */
	private String memberid = null;
	private EditText et_content = null;
	/**
	 * Index into list of the picture chosen in the share popup; set by the popup gallery's
	 * selection listener and read by sendMessage.
	 */
	private int bitmapLoaction = 0;
	/**
	 * Share popup built by showPop; btn_cancle, btn_sure (through sendMessage) and onDestroy
	 * dismiss it.
	 */
	private PopupWindow pop;

	/**
	 * Description：加载菜单栏数据（最多5个）
	 * 
	 * @param context
	 *            上下文
	 * @param typeid
	 *            菜单栏ID
	 */
	private void addDataToGridView(final Context context, String typeid) {
		SQLiteDatabase database = null;
		Cursor cursor = null;
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> map = null;

		try {
			GridView gridView = (GridView) findViewById(R.id.gvMenubar);
			database = OperateRouter.getOperate(context).openOrCreateDatabase(
					context,
					context.getString(R.string.root_directory),
					context.getString(R.string.root_directory_database_dbname));
			if (database != null && database.isOpen()) {
				// Rows come in indexof order, then archiveid, and at most five are kept.
				cursor = database
						.rawQuery(
								"SELECT archiveid,title,description FROM archives WHERE typeid=? ORDER BY indexof ASC,archiveid ASC LIMIT 0,5",
								new String[] { typeid });
				int i = 0;
				while (cursor.moveToNext()) {
					map = new HashMap<String, String>();
					map.put("itemid", cursor.getString(0));
					map.put("itemtext", cursor.getString(1));
					map.put("des", cursor.getString(2));
					// The row position is stored as a string and parsed back by the click listener
					// to set the adapter's focus, so the first row is "0" and the fifth "4".
					map.put("index", String.valueOf(i));
					list.add(map);
					i++;
				}
				if (list.size() > 0) {
					MenuAdapter adapter = new MenuAdapter(context,
							R.layout.menu_item, list,
							new String[] { "itemtext" },
							new int[] { R.id.itemtext });
					gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));// 取消默认背景色
					gridView.setAdapter(adapter);
					// The first row is opened without a click: its title, description tag and page
					// content load at once, the same steps the listener repeats for a tapped item.
					adapter.setFocus(0);// 默认获取焦点
					tvtitle.setText(list.get(0).get("itemtext"));// 默认加载标题
					// The description rides on the content view's tag, not its text; showPop reads
					// it later to prefill the share text.
					tvcontent.setTag(list.get(0).get("des")); // 默认加载简介
					getSingleData(context, adv, list.get(0).get("itemid"));
					gridView.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, final int position, long rowid) {
							Map<String, Object> map = (Map<String, Object>) parent
									.getItemAtPosition(position);
							if (map != null && !map.isEmpty()) {
								adapter.setFocus(Integer.parseInt((String) map
										.get("index")));
								tvtitle.setText((CharSequence) map.get("itemtext"));
								tvcontent.setTag(map.get("des"));
								getSingleData(AboutUs.this, adv,
										(String) map.get("itemid"));
							}
						}
					});
				} else {
					// With no archive for the type the grid is hidden and getSingleData never
					// runs, so the content views keep their layout state.
					gridView.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			// Any failure is only printed; the grid stays as far as it got.
			System.out
					.println("AboutUs:addDataToGridView---->" + e.getMessage());
		} finally {
			// Database and cursor are closed here on every path, including after an exception.
			if (database != null && database.isOpen()) {
				database.close();
			}
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
	}

	/**
	 * Description：加载单页数据（图片/文本）
	 * 
	 * @param context
	 *            上下文
	 * @param layout
	 *            图片切换容器
	 * @param archiveid
	 *            文档ID
	 */
	private void getSingleData(final Context context, LinearLayout layout,
			String archiveid) {
		SQLiteDatabase database = null;
		Cursor cursor = null;
		String body = null;

		try {
			database = OperateRouter.getOperate(context).openOrCreateDatabase(
					context,
					context.getString(R.string.root_directory),
					context.getString(R.string.root_directory_database_dbname));
			if (database != null && database.isOpen()) {
				// Two queries run in turn: attachment file URLs for the picture gallery, then the
				// addoncontents body for the text. Both set visibility before the no-data check at
				// the end.
				cursor = database.rawQuery(
						"SELECT fileurl FROM attachment WHERE archiveid=?",
						new String[] { archiveid });
				// Old bitmaps are recycled on every page load, so a page without attachment rows
				// neither shows nor shares the previous page's pictures.
				if (list != null && !list.isEmpty()) {
					Iterator<HashMap<String, Bitmap>> iterator = list
							.iterator();
					while (iterator.hasNext()) {
						HashMap<String, Bitmap> map = iterator.next();
						if (map.get("img") != null
								&& !map.get("img").isRecycled())
							map.get("img").recycle();
					}
					list.clear();
				}
				if (cursor != null && cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						HashMap<String, Bitmap> map = new HashMap<String, Bitmap>();
						// getImg gets litpic_default and false for each file URL, and its result
						// is added either way, so list size equals the attachment row count.
						map.put(
								"img",
								OperateRouter.getOperate(context).getImg(
										context,
										cursor.getString(cursor
												.getColumnIndex("fileurl")),
										R.drawable.litpic_default, false));
						list.add(map);
					}
					// The pointer strip is rebuilt with one indicator per picture and the gallery
					// gets a new adapter over list; for example three attachment rows give three
					// indicators, and selecting position 2 marks the third.
					CustomFunction.buildSwitcher(AboutUs.this, switchPointer,
							list.size());
					switcherAdapter = new SwitcherAdapter(context, list,
							R.layout.switcher_item, new String[] { "img" },
							new int[] { R.id.imageview });
					imgSwitcher.setAdapter(switcherAdapter);
					imgSwitcher
							.setOnItemSelectedListener(new OnItemSelectedListener() {

								@Override
								public void onItemSelected(
										AdapterView<?> parent, View view,
										int position, long rowid) {
									// 修改指示器
									CustomFunction.showCurrenPosition(
											AboutUs.this, switchPointer,
											position);
								}

								@Override
								public void onNothingSelected(
										AdapterView<?> parent) {

								}
							});
					layout.setVisibility(View.VISIBLE);
				} else {
					layout.setVisibility(View.GONE);
				}
				// The attachment cursor is closed before the variable is reused, since finally
				// only closes the last cursor.
				if (cursor != null && !cursor.isClosed())
					cursor.close();
				cursor = database
						.rawQuery(
								"SELECT body FROM addoncontents WHERE archiveid=?",
								new String[] { archiveid });
				// Only the first body row is used; no row hides the text.
				if (cursor.moveToFirst()) {
					// A NULL column or text that trims to "null" hides the text, so " null " is
					// hidden. The emptiness check below is not trimmed, so a body of one space is
					// still shown.
					if (!cursor.isNull(cursor.getColumnIndex("body"))
							&& !cursor
									.getString(cursor.getColumnIndex("body"))
									.trim().equals("null")) {
						body = cursor.getString(cursor.getColumnIndex("body"));
						if (body.equals("")) {
							tvcontent.setVisibility(View.GONE);
						} else {
							tvcontent.setText(Html.fromHtml(body));
							tvcontent.setVisibility(View.VISIBLE);
						}
					} else {
						tvcontent.setVisibility(View.GONE);
					}
				} else {
					tvcontent.setVisibility(View.GONE);
				}
				// When neither pictures nor text are visible, the scroll area gives way to the
				// no-data view; either one visible shows the scroll area.
				if (tvcontent.getVisibility() == View.GONE
						&& layout.getVisibility() == View.GONE) {
					showContent.setVisibility(View.GONE);
					nodata.setVisibility(View.VISIBLE);
				} else {
					showContent.setVisibility(View.VISIBLE);
					nodata.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			// Errors are only printed; views keep whatever visibility was set before the failure.
			System.out
					.println("AboutUs:getSingleData---->" + e.getMessage());
		} finally {
			if (database != null && database.isOpen()) {
				database.close();
			}
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
	}

	/**
	 * 发送消息
	 */
	private void sendMessage() {
		// With pictures, the one at bitmapLoaction is sent with the text; without pictures only
		// the text goes. Both append the tx_official string.
		if (list.size() > 0) {
			WeiboTools.sendMessageWidthPic(et_content.getText().toString()
					+ getString(R.string.tx_official), list.get(bitmapLoaction)
					.get("img"));
		} else {
			WeiboTools.sendMessage(et_content.getText().toString()
					+ getString(R.string.tx_official));
		}
		// The popup is dismissed and success is toasted as soon as the call returns; its outcome
		// is not checked here.
		pop.dismiss();
		Toast.makeText(this, "发送成功", Toast.LENGTH_LONG).show();
	}

	/**
	 * Description：资源文件的初始化
	 */
	private void setUpViews() {
		adv = ((LinearLayout) findViewById(R.id.adv));

		btnleft = ((Button) findViewById(R.id.btnleft));
		btnleft.setText(getString(R.string.back));
		btnleft.setVisibility(View.VISIBLE);
		btnleft.setOnClickListener(this);
		tvtitle = ((TextView) findViewById(R.id.tvtitle));
		btnright = (Button) findViewById(R.id.btnright);
		btnright.setBackgroundResource(R.drawable.wbshare_button);
		btnright.setText(getString(R.string.button_share));
		btnright.setVisibility(View.VISIBLE);
		btnright.setOnClickListener(this);
		tvcontent = ((TextView) findViewById(R.id.tvcontent));
		showContent = ((ScrollView) findViewById(R.id.showContent));
		nodata = ((TextView) findViewById(R.id.nodata));
		// list must exist before addDataToGridView below, since getSingleData clears and fills it.
		list = new ArrayList<HashMap<String, Bitmap>>();
		imgSwitcher = ((Gallery) findViewById(R.id.imgSwitcher));
		switchPointer = ((LinearLayout) findViewById(R.id.switchPointer));

		ScreenManager.getScreenManager().pushActivity(this);

		preferences = getSharedPreferences("ec",
				android.content.Context.MODE_PRIVATE);
		memberid = preferences.getString("memberid", "0");
		btnbuble = ((Button) findViewById(R.id.btnbuble));
		btnbuble.setOnClickListener(this);

		// Without a "typeid" extra nothing is loaded, and all content views keep their layout
		// defaults.
		intent = getIntent();
		if (intent != null && intent.getStringExtra("typeid") != null) {
			// 初始化数据
			addDataToGridView(this, intent.getStringExtra("typeid"));
		}
	}

	/**
	 * 取得当前单页的图片列表
	 * 
	 * @return 图片列表
	 */
	public List<Bitmap> getData() {
		// Copies the bitmap references into a plain list in the same order as list, so a popup
		// gallery position equals an index into list.
		List<Bitmap> data = new ArrayList<Bitmap>();
		for (int i = 0; i < this.list.size(); i++) {
			data.add(this.list.get(i).get("img"));
		}

		return data;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Runs after startWebView's activity finishes. Result code 1 with a non-empty "verifier"
		// extra exchanges it for an access token, then opens the share popup.
		if (requestCode == REQUEST_CODE && resultCode == 1) {
			Bundle b = data.getExtras();
			String verifier = b.getString("verifier");
			if (!TextUtil.isEmpty(verifier)) {
				WeiboTools.getAccessToken(this, verifier);
				showPop();
			}

		}
	}

	@Override
	public void onClick(View v) {
		// One listener serves the title-bar buttons and the popup buttons; btn_cancle and btn_sure
		// only reach here after showPop set this listener on them.
		switch (v.getId()) {
		case R.id.btnleft:// 返回
			this.finish();
			break;
		case R.id.btnright:// 分享

			// Without a network, sharing is refused with a toast and no token check happens.
			if (CustomFunction.networkIsAvaiable(this)) {
				this.Share();
			} else {
				Toast.makeText(this, "网络不可用",
						Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.btnbuble:// 消息中心
			Intent it = new Intent(getApplicationContext(), SmsCenter.class);
			startActivity(it);
			break;
		case R.id.btn_cancle:
			pop.dismiss();
			break;
		case R.id.btn_sure:
			sendMessage();
			break;
		default:
			break;
		}
	}

	/**
	 * Description：自定义方法 分享
	 */
	private void Share() {

		// getTokenAndScrect gives the token at index 0 and the secret at index 1. If either is
		// empty the user authorises first, and the popup opens later from onActivityResult.
		String token = WeiboTools.getTokenAndScrect(this).get(0);
		String secret = WeiboTools.getTokenAndScrect(this).get(1);

		if (TextUtil.isEmpty(token) || TextUtil.isEmpty(secret)) {
			Toast.makeText(this, "必须先授权后，才能发布", Toast.LENGTH_LONG).show();
			this.startWebView();
		} else {
			this.showPop();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setUpViews needs the aboutus layout set first, since it looks up every view by id.
		setContentView(R.layout.aboutus);
		setUpViews();
	}

	@Override
	protected void onDestroy() {
		// The share popup goes with the screen, before the pictures it shows are recycled.
		if (pop != null && pop.isShowing())
			pop.dismiss();
		// Recycles every remaining picture so the last page's bitmaps are released with the
		// screen; afterwards list is empty and getData returns nothing.
		if (list != null && !list.isEmpty()) {
			Iterator<HashMap<String, Bitmap>> iterator = list.iterator();
			while (iterator.hasNext()) {
				HashMap<String, Bitmap> map = iterator.next();
				if (map.get("img") != null && !map.get("img").isRecycled())
					map.get("img").recycle();
			}
			list.clear();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The handler is created on the UI thread, while the timer task runs on the timer's own
		// thread. The task only posts message 1, so AsyncTimeUpdate is built and executed on the
		// UI thread.
		final Handler smsHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// The update runs only for a member id other than "0" and while the network is
					// available. Its arguments are the packaged request XML and the server address
					// joined with the async action path.
					if (!memberid.equals("0")
							&& CustomFunction.networkIsAvaiable(AboutUs.this))
						new AsyncTimeUpdate(AboutUs.this, btnbuble, memberid)
								.execute(
										CustomFunction.packageSmsXml(
												AboutUs.this,
												getString(R.string.timeupdate_params_xmlversion),
												getString(R.string.timeupdate_params_msgversion),
												memberid),
										String.format(
												"%s%s",
												getString(R.string.server_address),
												getString(R.string.server_action_async_url)));
					break;
				}
			}
		};
		TimerTask smsTask = new TimerTask() {
			public void run() {
				Message message = new Message();
				message.what = 1;
				smsHandler.sendMessage(message);
			}
		};
		if (smsTimer != null)
			smsTimer.cancel();
		smsTimer = new Timer();
		// Delay and interval come from string resources and must parse as integers, or parseInt
		// throws here. A new timer is created on every resume, after the one of a resume without
		// a stop is cancelled; onStop cancels it.
		smsTimer.schedule(smsTask,
				Integer.parseInt(getString(R.string.smsTimer_delay)),
				Integer.parseInt(getString(R.string.smsTimer_interval)));
	}

	@Override
	protected void onStop() {
		// Cancelling, purging and nulling the timer stops polling while the screen is hidden;
		// onResume then starts a new one.
		if (smsTimer != null) {
			smsTimer.cancel();
			smsTimer.purge();
			smsTimer = null;
		}
		super.onStop();
	}

	private Gallery gallery;
	private Button btnCancle;
	private Button btnSure;

	/**
	 * 
	 * 弹出窗处理
	 */
	public void showPop() {
		// A new view, gallery and popup are built on each call. The gallery shows getData's
		// bitmaps, so its positions line up with list and bitmapLoaction.
		View v = getLayoutInflater().inflate(R.layout.pop, null);
		gallery = (Gallery) v.findViewById(R.id.gallery);
		gallery.setAdapter(new MyImageAdapter(this, this.getData()));

		gallery.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,
					long rowid) {
			}
		});
		// Item clicks do nothing; a picture is chosen through selection, which clears the
		// background of every visible child and colours the selected one.
		gallery.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long rowid) {

				try {
					for (int i = 0; i < parent.getChildCount(); i++) {
						LinearLayout layout = (LinearLayout) parent.getChildAt(i);
						layout.setBackgroundColor(Color.TRANSPARENT);
					}
					// Children hold only the visible items, so the selected one is at the position
					// less the first visible position; if that child is missing or not a
					// LinearLayout, the catch highlights the first child and falls back to index 0.
					LinearLayout layout = (LinearLayout) parent.getChildAt(position
							- parent.getFirstVisiblePosition());
					layout.setBackgroundColor(0xFFD34F0E);
					// Only a successful highlight stores the real position; the fallback below
					// stores 0, so sendMessage then sends the first picture.
					bitmapLoaction = position;

				} catch (Exception e) {
					LinearLayout layout = (LinearLayout) parent.getChildAt(0);
					layout.setBackgroundColor(0xFFD34F0E);
					bitmapLoaction = 0;
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		btnCancle = (Button) v.findViewById(R.id.btn_cancle);

		btnCancle.setOnClickListener(this);
		btnSure = (Button) v.findViewById(R.id.btn_sure);

		btnSure.setOnClickListener(this);

		et_content = (EditText) v.findViewById(R.id.et_content);
		// Prefills the share text with the selected item's description, which addDataToGridView
		// stored as the tag; a page without a description, or no page at all, leaves it empty.
		et_content.setText((String) tvcontent.getTag());

		// The popup is 550 by 650 pixels, focusable so the text field can take input, and centred
		// over the view with id layout.
		pop = new PopupWindow(v, 550, 650, true);
		pop.showAtLocation((View) findViewById(R.id.layout), Gravity.CENTER, 0, 0);

	}

	/**
	 * 启动WebView获取验证码
	 */
	public void startWebView() {
		// Opens WebViewActivity on the request-token URL under the key "urlStr"; its result
		// returns to onActivityResult with REQUEST_CODE.
		Intent i = new Intent(this, WebViewActivity.class);
		Bundle bd = new Bundle();
		bd.putString("urlStr", WeiboTools.getUrlForRequestToken());
		i.putExtras(bd);
		startActivityForResult(i, REQUEST_CODE);
	}
}
