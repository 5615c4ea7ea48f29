/*
 * Shows one product's details, which it reads from a local SQLite store. setUpViews, called from
 * onCreate, reads the archiveid, title and description extras; when all three are present,
 * getSingleData loads the picture bitmaps into the shared list and fills in the brand, prices and
 * intro. That list feeds both the header Gallery and the share popup built by showPop. In that
 * popup, the selected index bitmapLoaction picks the picture that sendMessage posts through
 * WeiboTools; when the stored token entries are empty, authorization through WebViewActivity and
 * onActivityResult comes first. A second popup collects an order and posts it with AsyncSaveOrder.
 * While the screen is resumed, a Timer drives periodic AsyncTimeUpdate runs for a logged-in
 * member; onStop cancels the Timer and onDestroy recycles the bitmaps.
 */
package mobi.pelrilio.lanhai.ylxs_s;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.WeakHashMap;

import mobi.pelrilio.lanhai.ylxs_s.common.ConstVariable;
import mobi.pelrilio.lanhai.ylxs_s.common.AsyncTimeUpdate;
import mobi.pelrilio.lanhai.ylxs_s.common.CustomFunction;
import mobi.pelrilio.lanhai.ylxs_s.common.DataAccess;
import mobi.pelrilio.lanhai.ylxs_s.common.OperateRouter;
import mobi.pelrilio.lanhai.ylxs_s.common.ScreenManager;
import mobi.pelrilio.lanhai.ylxs_s.common.WeiboTools;
import mobi.pelrilio.lanhai.ylxs_s.model.SwitcherAdapter;
import mobi.pelrilio.lanhai.ylxs_s.tx.MyImageAdapter;
import mobi.pelrilio.lanhai.ylxs_s.tx.WebViewActivity;
import mobi.pelrilio.lanhai.ylxs_s.tx.util.TextUtil;

/**
 * A single onClick serves the title-bar buttons and the share popup's buttons, choosing the action
 * by view id.
 */
public class ProductDetails extends Activity implements OnClickListener {
	private LinearLayout introContainer = null;
	private LinearLayout adv = null;
	private Button btnleft = null;
	private TextView tvtitle = null;
	private Button btnright = null;
	private TextView tvproductname = null;
	private TextView tvproductbrand = null;
	private TextView tvproductmarketprice = null;
	private TextView tvproductsaleprice = null;
	private TextView tvproductintro = null;
	/**
	 * Holds one map per picture row, with the bitmap under the key "img". It is filled only in
	 * getSingleData, read by index in the Gallery adapter, getData and sendMessage, and recycled
	 * in onDestroy.
	 */
	private List<HashMap<String, Bitmap>> list = null;
	private Intent intent = null;
	private Gallery imgSwitcher = null;
	private SwitcherAdapter switcherAdapter = null;
	private LinearLayout switchPointer = null;
	private Timer smsTimer = null;
	private SharedPreferences preferences = null;
	private Button btnbuble = null;
	/**
	 * Read from the "ec" preferences with a default of "0". The value "0" suppresses the periodic
	 * update in onResume; the value is also sent with every order.
	 */
	private String memberid = null;
	private EditText et_content = null;
	/**
	 * Index into list of the picture chosen in the share popup. It starts at 0 and is changed only
	 * by the popup Gallery's selection listener.
	 */
	private int bitmapLoaction = 0;
	private PopupWindow pop;
	private Gallery gallery;
	private Button btnCancle;
	private Button btnSure;
	/**
	 * Prefills the share text. It stays null when the archives row is missing, the column is NULL,
	 * or the trimmed value equals "null".
	 */
	private String description;
	private Button btnshared = null;
	/**
	 * Tags the authorization request so onActivityResult can recognise its result.
	 */
	private static final int REQUEST_CODE = 1;

	SharedPreferences pres;

	/**
	 * 分享
	 */
	private void Share() {
		// Both the first and second entries of the list from getTokenAndScrect must be non-empty.
		// Otherwise the user is sent to authorize, and showPop runs later from onActivityResult
		// instead of here.
		if (TextUtil.isEmpty(WeiboTools.getTokenAndScrect(this).get(0))
				|| TextUtil.isEmpty(WeiboTools.getTokenAndScrect(this).get(1))) {
			Toast.makeText(this, "必须先授权后，才能发布", Toast.LENGTH_LONG).show();
			startWebView();
		} else {
			showPop();
		}
	}

	/**
	 * Runs three queries for the same archiveid on the calling (UI) thread, in order: attachment,
	 * addshops, archives. The finally block closes the database and any open cursor even when a
	 * query throws, but the exception still propagates, since there is no catch.
	 */
	private void getSingleData(Context context, String archiveid) {
		Cursor productPic = null;
		Cursor productInfo = null;
		SQLiteDatabase database = null;
		try {
			// Both the database directory and the file name come from string resources. If no open
			// database is returned, nothing is loaded and the views keep their layout defaults.
			database = OperateRouter.getOperate(context).openOrCreateDatabase(
					context, context.getString(R.string.root_directory),
					context.getString(R.string.root_directory_database_dbname));
			if (database != null && database.isOpen()) {
				productPic = database
						.rawQuery(
								"SELECT fileurl FROM attachment WHERE archiveid=?",
								new String[] { archiveid });
				// Each fileurl row becomes one bitmap through getImg, with litpic_default passed
				// as the default drawable. The list is not cleared first, so it only ever grows
				// within one call.
				if (productPic != null && productPic.getCount() > 0) {
					while (productPic.moveToNext()) {
						HashMap<String, Bitmap> map = new HashMap<String, Bitmap>();
						map.put(
								"img",
								OperateRouter
										.getOperate(context)
										.getImg(
												context,
												productPic
														.getString(productPic
																.getColumnIndex("fileurl")),
												R.drawable.litpic_default,
												false));
						list.add(map);
					}
					// 创建切换图片指定按钮
					CustomFunction.buildSwitcher(ProductDetails.this,
							switchPointer, list.size());

					// 创建Gallery适配器加载数据
					switcherAdapter = new SwitcherAdapter(context, list,
							R.layout.switcher_item_h,
							new String[] { "img" },
							new int[] { R.id.imageview });
					// The adapter binds the "img" key to R.id.imageview in switcher_item_h. The
					// pointer strip was built with list.size() dots, and the listener below keeps
					// the current dot in step with the Gallery position.
					imgSwitcher.setAdapter(switcherAdapter);
					imgSwitcher
							.setOnItemSelectedListener(new OnItemSelectedListener() {

								@Override
								public void onItemSelected(
										AdapterView<?> parent, View view,
										int position, long id) {
									// 显示滚动图片当前位置
									CustomFunction.showCurrenPosition(
											ProductDetails.this,
											switchPointer, position);
								}

								@Override
								public void onNothingSelected(
										AdapterView<?> parent) {
								}
							});
				} else {
					// With no attachment rows, the whole header area is hidden rather than showing
					// an empty Gallery.
					adv.setVisibility(View.GONE);
				}
				// Closed here because the cursor is finished; the finally block's isClosed check
				// keeps it from being closed twice.
				if (productPic != null && !productPic.isClosed()) {
					productPic.close();
				}

				productInfo = database
						.rawQuery(
								"SELECT brand,saleprice,price,body FROM addshops WHERE archiveid=?",
								new String[] { archiveid });
				// Each of the four fields is hidden when its column is SQL NULL or an empty
				// string; otherwise its value is formatted into its resource string. Prices go
				// through getDouble and transCurrencyFromDouble, and the body goes through
				// Html.fromHtml, so markup such as "<b>x</b>" shows as styled text.
				if (productInfo.moveToFirst()) {
					// 品牌
					if (productInfo.isNull(productInfo
							.getColumnIndex("brand"))
							|| productInfo
									.getString(
											productInfo.getColumnIndex("brand"))
									.equals("")) {
						tvproductbrand.setVisibility(View.GONE);
					} else {
						tvproductbrand
								.setText(String
										.format(getString(R.string.product_brand),
												productInfo
														.getString(productInfo
																.getColumnIndex("brand"))));
					}

					// 销售价格
					if (productInfo.isNull(productInfo
							.getColumnIndex("saleprice"))
							|| productInfo
									.getString(
											productInfo
													.getColumnIndex("saleprice"))
									.equals("")) {
						tvproductsaleprice.setVisibility(View.GONE);
					} else {
						tvproductsaleprice
								.setText(String
										.format(getString(R.string.product_saleprice),
												CustomFunction
														.transCurrencyFromDouble(productInfo
																.getDouble(productInfo
																		.getColumnIndex("saleprice")))));
					}

					// 市场价格
					if (productInfo.isNull(productInfo
							.getColumnIndex("price"))
							|| productInfo
									.getString(
											productInfo.getColumnIndex("price"))
									.equals("")) {
						tvproductmarketprice.setVisibility(View.GONE);
					} else {
						tvproductmarketprice
								.setText(String
										.format(getString(R.string.product_marketprice),
												CustomFunction
														.transCurrencyFromDouble(productInfo
																.getDouble(productInfo
																		.getColumnIndex("price")))));
					}

					// 简介
					if (productInfo.isNull(productInfo
							.getColumnIndex("body"))
							|| productInfo
									.getString(
											productInfo.getColumnIndex("body"))
									.equals("")) {
						introContainer.setVisibility(View.GONE);
					} else {
						tvproductintro.setText(Html.fromHtml(productInfo
								.getString(productInfo.getColumnIndex("body"))));
					}
				} else {
					// Without an addshops row, the four fields are all hidden, and only the name
					// line set in setUpViews remains.
					tvproductbrand.setVisibility(View.GONE);
					tvproductsaleprice.setVisibility(View.GONE);
					tvproductmarketprice.setVisibility(View.GONE);
					introContainer.setVisibility(View.GONE);
				}
				if (productInfo != null && !productInfo.isClosed()) {
					productInfo.close();
				}

				// The productInfo variable is reused here, so the previous cursor has to be closed
				// beforehand or it would no longer be reachable for the finally block.
				productInfo = database
						.rawQuery(
								"SELECT description FROM archives WHERE archiveid=?",
								new String[] { archiveid });
				// Only SQL NULL and the text "null" are filtered out. For example, " null " trims
				// to "null" and is skipped, while an empty string is kept as the description.
				if (productInfo.moveToFirst()) {
					if (!productInfo.isNull(productInfo
							.getColumnIndex("description"))
							&& !productInfo
									.getString(
											productInfo
													.getColumnIndex("description"))
									.trim().equals("null"))
						description = productInfo.getString(productInfo
								.getColumnIndex("description"));
				}
			}
		} finally {
			if (database != null && database.isOpen()) {
				database.close();
			}
			if (productPic != null && !productPic.isClosed()) {
				productPic.close();
			}
			if (productInfo != null && !productInfo.isClosed()) {
				productInfo.close();
			}
		}
	}

	// 发送消息
	private void sendMessage() {
		// The text the user typed gets the tx_official string appended. When pictures exist, the
		// one at bitmapLoaction is attached; otherwise the message goes out as text only. The
		// confirmation toast appears once the call returns without throwing; no result from
		// WeiboTools is examined.
		if (list.size() > 0) {
			WeiboTools.sendMessageWidthPic(
					et_content.getText().toString()
							+ getString(R.string.tx_official),
					list.get(bitmapLoaction).get("img"));
		} else {
			WeiboTools.sendMessage(et_content.getText().toString()
					+ getString(R.string.tx_official));
		}
		pop.dismiss();
		Toast.makeText(ProductDetails.this, "发送成功", Toast.LENGTH_LONG).show();
	}

	/**
	 * The order matters here: list must exist and the title's tag must be set before getSingleData
	 * runs, because getSingleData appends to list and is passed that tag as the archive id.
	 */
	private void setUpViews() {
		introContainer = (LinearLayout) super
				.findViewById(R.id.introContainer);
		adv = (LinearLayout) super.findViewById(R.id.adv);
		// The header and its inner rlayout both get the height computed by getCalculateSize(this,
		// 310) and fill the width.
		adv
				.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, CustomFunction
								.getCalculateSize(this, 310)));
		RelativeLayout toplayout = (RelativeLayout) adv
				.findViewById(R.id.rlayout);
		toplayout
				.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, CustomFunction
								.getCalculateSize(this, 310)));
		btnleft = (Button) super.findViewById(R.id.btnleft);
		btnleft.setText(getString(R.string.back));
		btnleft.setVisibility(View.VISIBLE);
		btnleft.setOnClickListener(this);
		tvtitle = (TextView) super.findViewById(R.id.tvtitle);
		// The order button is bound and wired only when isShowOrdered is true for the companyid
		// resource. Otherwise btnright stays null and has no listener, so its onClick case cannot
		// fire.
		if (CustomFunction.isShowOrdered(getApplicationContext(),
				getString(R.string.companyid))) {
			btnright = (Button) super.findViewById(R.id.btnright);
			btnright.setText(getString(R.string.button_order));
			btnright.setVisibility(View.VISIBLE);
			btnright.setOnClickListener(this);
		}
		btnshared = (Button) super.findViewById(R.id.btnshared);
		btnshared.setOnClickListener(this);
		tvproductname = (TextView) super.findViewById(R.id.tvproductname);
		tvproductbrand = (TextView) super.findViewById(R.id.tvproductbrand);
		tvproductmarketprice = (TextView) super
				.findViewById(R.id.tvproductmarketprice);
		tvproductsaleprice = (TextView) super
				.findViewById(R.id.tvproductsaleprice);
		tvproductintro = (TextView) super.findViewById(R.id.tvproductintro);
		list = new ArrayList<HashMap<String, Bitmap>>();
		imgSwitcher = (Gallery) super.findViewById(R.id.imgSwitcher);
		switchPointer = (LinearLayout) super
				.findViewById(R.id.switchPointer);
		// Registers this activity with ScreenManager before any data is loaded.
		ScreenManager.getScreenManager().pushActivity(this);
		preferences = getSharedPreferences("ec", Context.MODE_PRIVATE);
		memberid = preferences.getString("memberid", "0");
		btnbuble = (Button) super.findViewById(R.id.btnbuble);
		btnbuble.setOnClickListener(this);
		intent = super.getIntent();
		// All three extras are required. If any is missing, the title, the name and the product
		// data stay empty, and tvtitle has no tag; the order submit handler's catch then absorbs
		// the failure when it reads that tag.
		if (intent != null && intent.getStringExtra("archiveid") != null
				&& intent.getStringExtra("title") != null
				&& intent.getStringExtra("description") != null) {
			tvtitle.setText(intent.getStringExtra("title"));
			// The archive id is kept as tvtitle's tag; getSingleData and the order's productid
			// both read it from there.
			tvtitle.setTag(intent.getStringExtra("archiveid"));
			tvproductname
					.setText(String.format(getString(R.string.product_name),
							tvtitle.getText().toString()));
			tvproductname.setTag(intent.getStringExtra("description"));
			getSingleData(this, tvtitle.getTag().toString());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code must be exactly 1, and the data must carry a non-empty "verifier" extra.
		// Only then is the access token fetched and the share popup opened.
		if (requestCode == REQUEST_CODE && resultCode == 1) {
			String verifier = data.getExtras().getString("verifier");
			if (!TextUtil.isEmpty(verifier)) {
				WeiboTools.getAccessToken(this, verifier);
				showPop();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// btn_sure and btn_cancle exist only inside the share popup, and each showPop call wires
		// them, so pop is already set when either is clicked.
		switch (v.getId()) {
		case R.id.btn_sure:
			sendMessage();// 发送消息
			break;

		case R.id.btn_cancle:
			pop.dismiss();// 取消按钮，消除窗口
			break;

		case R.id.btnshared:
			// Sharing requires network access; without it, the user only sees a toast.
			if (CustomFunction.networkIsAvaiable(ProductDetails.this)) {
				Share();
			} else {
				Toast.makeText(ProductDetails.this, "网络不可用",
						Toast.LENGTH_LONG).show();
			}
			break;

		case R.id.btnleft:
			finish();
			break;

		case R.id.btnbuble:
			startActivity(new Intent(getApplicationContext(),
					SmsCenter.class));
			break;

		case R.id.btnright:
			showPopupWindow(ProductDetails.this, btnright);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before setUpViews, or every findViewById call in it would return
		// null.
		super.setContentView(R.layout.productdetails);
		setUpViews();
	}

	@Override
	protected void onDestroy() {
		// The share popup goes with the screen, before the pictures it shows are recycled.
		if (pop != null && pop.isShowing()) {
			pop.dismiss();
		}
		// Each bitmap is recycled at most once, and its map is cleared only after recycling.
		// Clearing list afterwards keeps getData and sendMessage from reaching recycled bitmaps.
		if (list != null && !list.isEmpty()) {
			for (HashMap<String, Bitmap> map : list) {
				if (map.get("img") != null && !map.get("img").isRecycled()) {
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
		// The Handler is created on the main thread, so handleMessage runs on the UI thread, where
		// AsyncTask.execute has to be called. The Timer thread only posts message 1 to it.
		final Handler smsHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// The update runs only for a stored member (memberid not "0") with a working
				// network. The task receives the packaged SMS XML and a URL made by joining
				// server_address and server_action_async_url with "%s%s".
				case 1:
					if (!memberid.equals("0")
							&& CustomFunction
									.networkIsAvaiable(ProductDetails.this)) {
						new AsyncTimeUpdate(ProductDetails.this, btnbuble,
								memberid)
								.execute(new String[] {
										CustomFunction
												.packageSmsXml(
														ProductDetails.this,
														getString(R.string.timeupdate_params_xmlversion),
														getString(R.string.timeupdate_params_msgversion),
														memberid),
										String.format(
												"%s%s",
												getString(R.string.server_address),
												getString(R.string.server_action_async_url)) });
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
				Message msg = new Message();
				msg.what = 1;
				smsHandler.sendMessage(msg);
			}
		};
		// A new Timer is made on every resume. onStop cancels it and sets the field to null; a
		// resume without a stop cancels the previous one here.
		if (smsTimer != null) {
			smsTimer.cancel();
		}
		smsTimer = new Timer();
		// The first delay and the repeat interval are parsed as milliseconds from string
		// resources; a non-numeric resource would make parseInt throw here.
		smsTimer.schedule(
				timerTask,
				Integer.parseInt(getString(R.string.smsTimer_delay)),
				Integer.parseInt(getString(R.string.smsTimer_interval)));
	}

	@Override
	protected void onStop() {
		if (smsTimer != null) {
			smsTimer.cancel();// 取消Timer所有任务,但是不影响正在执行的任务
			smsTimer.purge();// 清除Timer队列中已经被取消了的任务
			// Setting the field to null lets onResume's check skip cancelling a Timer that is
			// already cancelled.
			smsTimer = null;
		}
		super.onStop();
	}

	/**
	 * Builds a new share popup on every call, replacing the pop field. Its Gallery shows getData's
	 * bitmaps in list order, so a selected position maps directly to the index that sendMessage
	 * reads.
	 */
	public void showPop() {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.pop, null);
		gallery = (Gallery) layout.findViewById(R.id.gallery);
		gallery.setAdapter(new MyImageAdapter(this, getData()));
		gallery.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		// 获取位置
		gallery.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				try {
					// Clears every child's background, then highlights the selected child, which
					// stands at the position less the first visible position. If that child is
					// missing or is not a LinearLayout, the catch highlights the first child and
					// resets the index to 0.
					for (int i = 0; i < parent.getChildCount(); i++) {
						((LinearLayout) parent.getChildAt(i)).setBackgroundColor(Color.TRANSPARENT);
					}
					((LinearLayout) parent.getChildAt(position - parent.getFirstVisiblePosition()))
							.setBackgroundColor(0xFFD34F0E);
					// For example, with first visible position 3 and selected position 5, child 2
					// is highlighted and bitmapLoaction becomes 5.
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
		btnCancle = (Button) layout.findViewById(R.id.btn_cancle);
		btnCancle.setOnClickListener(this);
		btnSure = (Button) layout.findViewById(R.id.btn_sure);
		btnSure.setOnClickListener(this);
		et_content = (EditText) layout.findViewById(R.id.et_content);
		et_content.setText(description);
		// The popup is 550 by 650 pixels and focusable, so the EditText can take input. It is
		// centred on the activity's R.id.layout view.
		pop = new PopupWindow(layout, 550, 650, true);
		pop.showAtLocation((View) findViewById(R.id.layout), Gravity.CENTER, 0, 0);
	}

	/**
	 * 弹出企业订单提交window
	 * 
	 * @param context
	 *            Context
	 * @param parent
	 *            View
	 */
	public void showPopupWindow(final Context context, final View parent) {
		// Builds a popup that fills the screen for the order form. It returns silently when the
		// display or the inflater is missing, and any exception is only printed.
		try {
			Display display = CustomFunction.getDisplay(context);
			LayoutInflater layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (display == null || layoutInflater == null)
				return;
			View contentView = layoutInflater.inflate(
					R.layout.popwindow_order, null, false);
			final PopupWindow pw = new PopupWindow(contentView, display.getWidth(),
					display.getHeight(), true);
			// The product name field is prefilled with the title. The two labels are formatted
			// with "&nbsp;" arguments and passed through Html.fromHtml, so the arguments render as
			// non-breaking spaces.
			pw.setAnimationStyle(R.style.Animation_Popup);

			((EditText) contentView.findViewById(R.id.productname))
					.setText(tvtitle.getText().toString());

			((TextView) contentView.findViewById(R.id.showlinkman))
					.setText(Html.fromHtml(String.format(
							context.getString(R.string.companyorder_linkman),
							"&nbsp;", "&nbsp;", "&nbsp;", "&nbsp;")));
			((TextView) contentView.findViewById(R.id.showremark)).setText(Html
					.fromHtml(String.format(
							context.getString(R.string.companyorder_remark),
							"&nbsp;", "&nbsp;", "&nbsp;", "&nbsp;", "&nbsp;",
							"&nbsp;")));

			final EditText etLinkman = (EditText) contentView
					.findViewById(R.id.linkman);
			final EditText etTelphone = (EditText) contentView
					.findViewById(R.id.telphone);
			final EditText etOrdernum = (EditText) contentView
					.findViewById(R.id.ordernum);
			final EditText etRemark = (EditText) contentView
					.findViewById(R.id.remark);

			Button btnsubmit = (Button) contentView.findViewById(R.id.btnsubmit);
			btnsubmit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						String linkman = etLinkman.getText().toString().trim();
						String telphone = etTelphone.getText().toString()
								.trim();
						String ordernum = etOrdernum.getText().toString()
								.trim();
						String remark = etRemark.getText().toString().trim();
						// The checks run in order: contact name, telephone, order number. The
						// first empty one shows its tip and returns, while remark may be empty.
						// For example, a contact name of "   " trims to "" and stops at the first
						// tip.
						if (linkman.equals("")) {
							CustomFunction
									.CustomToast(
											context,
											context.getString(R.string.companyorder_linkman_noempty_tip),
											Toast.LENGTH_SHORT).show();
							return;
						} else if (telphone.equals("")) {
							CustomFunction
									.CustomToast(
											context,
											context.getString(R.string.companyorder_telphone_noempty_tip),
											Toast.LENGTH_SHORT).show();
							return;
						} else if (ordernum.equals("")) {
							CustomFunction
									.CustomToast(
											context,
											context.getString(R.string.companyorder_ordernum_noempty_tip),
											Toast.LENGTH_SHORT).show();
							return;
						}
						// The keys are string literals, which stay strongly reachable, so the
						// WeakHashMap does not drop these entries before the task reads them.
						WeakHashMap<String, String> params = new WeakHashMap<String, String>();
						params.put("version", "1.0");
						params.put("classname", "companyorder");
						params.put("method", "save");
						params.put("companyid",
								context.getString(R.string.companyid));
						params.put("productid", tvtitle.getTag().toString());
						params.put("linkman", linkman);
						params.put("telphone", telphone);
						params.put("number", ordernum);
						params.put("remark", remark);
						params.put("memberid", memberid);
						// The task reads only params[0], so exactly one map is passed.
						new AsyncSaveOrder(context).execute(new WeakHashMap[] { params });
					} catch (Exception e) {
						System.out
								.println("ProductDetails:showPopupWindow---->"
										+ e.getMessage());
					}
				}
			});

			Button btncancel = (Button) contentView
					.findViewById(R.id.btncancel);
			btncancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (pw != null && pw.isShowing()) {
						pw.dismiss();
					}
				}
			});
			// Shown centred relative to the anchor view passed in, which onClick supplies as
			// btnright.
			pw.showAtLocation(parent, Gravity.CENTER, 0, 0);
		} catch (Exception e) {
			System.out.println("ProductDetails:showPopupWindow---->"
					+ e.getMessage());
		}
	}

	/**
	 * The request-token URL is passed as "urlStr". The result returns to onActivityResult under
	 * REQUEST_CODE.
	 */
	public void startWebView() {
		Intent intent = new Intent(this, WebViewActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("urlStr", WeiboTools.getUrlForRequestToken());
		intent.putExtras(bundle);
		startActivityForResult(intent, REQUEST_CODE);
	}

	/**
	 * Copies the bitmap references in list order, so position i in the share Gallery is list index
	 * i.
	 */
	public List<Bitmap> getData() {
		List<Bitmap> bitmapList = new ArrayList<Bitmap>();
		for (int i = 0; i < list.size(); i++) {
			bitmapList.add(list.get(i).get("img"));
		}
		return bitmapList;
	}

	/**
	 * The loading dialog is created in the constructor on the calling thread, shown in
	 * onPreExecute and dismissed in onPostExecute. doInBackground returns either the decoded reply
	 * or a numeric exception flag as text.
	 */
	private class AsyncSaveOrder extends
			AsyncTask<WeakHashMap<String, String>, Integer, String> {
		private Context mContext = null;
		private ProgressDialog mPdialog = null;

		public AsyncSaveOrder(Context context) {
			this.mContext = context;
			mPdialog = CustomFunction.showLoadingDialog(mContext);
		}

		@Override
		protected String doInBackground(WeakHashMap<String, String>... params) {
			try {
				String json = new DataAccess(mContext)
						.HandlerByHttpPostRequest(params[0]);
				// Any exception, whether from the request or from the decoding, is turned into the
				// number from setExceptionFlag.
				return URLDecoder.decode(json,
						getString(R.string.dataaccess_encoding)).trim();
			} catch (Exception e) {
				return String.valueOf(CustomFunction.setExceptionFlag(e));
			}
		}

		@Override
		protected void onPostExecute(String result) {
			if (mPdialog != null && mPdialog.isShowing()) {
				mPdialog.dismiss();
			}
			// Results that match ^-?\d+$, such as "-2", count as exception flags and go to the
			// switch below. Anything else is handed to getData as a server reply.
			if (!CustomFunction.validInput(result, "^-?\\d+$")) {
				CustomFunction.getData(mContext, result,
						new CustomFunction.XmlHandlerCallBack() {
							@Override
							public void successHandler(List<String> list) {
								// The first parsed value decides the message: SERVER_OPERATE_ERROR
								// shows the error tip, and any other value shows the success tip.
								switch (Integer.parseInt(list.get(0))) {
								case ConstVariable.SERVER_OPERATE_ERROR:
									CustomFunction
											.CustomToast(
													mContext,
													mContext.getString(R.string.companyorder_submit_error),
													Toast.LENGTH_SHORT).show();
									break;
								default:
									CustomFunction
											.CustomToast(
													mContext,
													mContext.getString(R.string.companyorder_submit_success),
													Toast.LENGTH_SHORT).show();
								}
							}
						});
			} else {
				// A flag value that matches none of the cases shows no message; the dialog has
				// already been dismissed above.
				switch (Integer.parseInt(result)) {
				case CustomFunction.CLIENT_PROTOCOL_ERROR:
					CustomFunction
							.CustomToast(
									mContext,
									getString(R.string.dataaccess_clientprotocol_error),
									Toast.LENGTH_SHORT).show();
					break;
				case CustomFunction.IO_EXCEPTION:
					CustomFunction.CustomToast(mContext,
							getString(R.string.dataaccess_io_err),
							Toast.LENGTH_SHORT).show();
					break;
				case CustomFunction.OTHER_EXCEPTION:
					CustomFunction.CustomToast(mContext,
							getString(R.string.dataaccess_error),
							Toast.LENGTH_SHORT).show();
					break;
				case CustomFunction.UNKOWN_HOST_EXCEPTION:
					CustomFunction
							.CustomToast(
									mContext,
									getString(R.string.dataaccess_server_unknownHostException),
									Toast.LENGTH_SHORT).show();
					break;
				case CustomFunction.SOCKET_TIMEOUT_EXCEPTION:
					CustomFunction
							.CustomToast(
									mContext,
									getString(R.string.dataaccess_socket_timeout_exception),
									Toast.LENGTH_SHORT).show();
					break;
				}
			}
		}

		@Override
		protected void onPreExecute() {
			if (mPdialog != null && !mPdialog.isShowing()) {
				mPdialog.show();
			}
		}
	}
}
