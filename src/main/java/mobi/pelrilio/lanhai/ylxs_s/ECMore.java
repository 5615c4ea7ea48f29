/*
 * Builds the "more" menu screen from two parallel arrays: seven titles and seven icons. Item
 * clicks are routed by comparing the tapped title with the same string resources. The entries open
 * the weibo, contact, map and password screens, compose an SMS invitation, start a version check,
 * or confirm exit. Exit asks ScreenManager to pop every activity that was pushed. setUpViews must
 * fill both arrays and create the list before addDataToListView runs.
 */
package mobi.pelrilio.lanhai.ylxs_s;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mobi.pelrilio.lanhai.ylxs_s.common.AsyncVersion;
import mobi.pelrilio.lanhai.ylxs_s.common.CustomFunction;
import mobi.pelrilio.lanhai.ylxs_s.common.ScreenManager;
import mobi.pelrilio.lanhai.ylxs_s.model.MoreAdapter;

public class ECMore extends Activity implements View.OnClickListener {
	private TextView tvtitle = null;
	private Button btnleft = null;
	private ListView lvmore = null;
	private MoreAdapter adapter = null;
	private List<HashMap<String, String>> list = null;
	/**
	 * Paired with resIds by position: title i is shown with icon i.
	 */
	private String[] arrays = null;
	private int[] resIds = null;
	private Intent intent = null;

	/**
	 * 向ListView添加数据
	 */
	private void addDataToListView() {
		try {
			HashMap<String, String> map = null;
			// The loop is bounded by resIds.length. An extra title is silently dropped. An
			// extra icon throws before the adapter is set, which the catch below prints, and leaves
			// the list empty.
			for (int i = 0; i < resIds.length; i++) {
				map = new HashMap<String, String>();
				// 图标
				map.put("ico", String.valueOf(resIds[i]));
				// 标题
				map.put("title", arrays[i]);
				list.add(map);
			}
			adapter = new MoreAdapter(this, list, R.layout.more_item,
					new String[] { "ico", "title" }, new int[] {
							R.id.dataIco, R.id.showTitle });
			lvmore.setAdapter(adapter);
			lvmore.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@SuppressWarnings("unchecked")
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					try {
						HashMap<String, String> map = (HashMap<String, String>) parent
								.getItemAtPosition(position);
						if (map != null && !map.isEmpty()) {
							Intent intent = new Intent();
							// Routing compares display text, so a title with no matching branch
							// does nothing on click. Renaming a string resource changes the list
							// and the routing together, because both read the same resource.
							if (map.get("title").equals(
									getString(R.string.ecmore_weibo))) {
								// 判断是否存在网络
								if (CustomFunction
										.networkIsAvaiable(ECMore.this)) {
									// 企业微博
									intent
											.setClass(ECMore.this,
													Weibo.class);
									startActivity(intent);
								} else {
									// The weibo and update entries both need a network and show
									// this literal message instead of acting when there is none.
									Toast.makeText(ECMore.this, "网络不可用",
											Toast.LENGTH_LONG)
											.show();
								}
							} else if (map
									.get("title")
									.equals(
											getString(R.string.main_touchus))) {
								// 联系我们
								intent.setClass(ECMore.this, TouchUs.class);
								startActivity(intent);
							} else if (map
									.get("title")
									.equals(
											getString(R.string.ecmore_checkupdate))) {
								// 检查更新
								// 判断是否存在网络
								if (CustomFunction
										.networkIsAvaiable(ECMore.this)) {
									// The object is only constructed here and not kept; whatever
									// check it performs is started by its constructor.
									new AsyncVersion(ECMore.this, false);
								} else {
									Toast.makeText(ECMore.this, "网络不可用",
											Toast.LENGTH_LONG)
											.show();
								}
							} else if (map
									.get("title")
									.equals(
											getString(R.string.main_mapview))) {
								// 线路导航
								intent.setClass(ECMore.this, EmapView.class);
								startActivity(intent);
							} else if (map.get("title").equals(
									getString(R.string.ecmore_invite))) {
								// 短信邀请
								Intent sms_intent = new Intent(
										Intent.ACTION_SENDTO, Uri
												.parse("smsto:"));
								sms_intent.putExtra("sms_body", String
										.format(
												getString(R.string.invite_msg),
												getString(R.string.companyid)));
								startActivity(sms_intent);
							} else if (map
									.get("title")
									.equals(
											getString(R.string.ecmore_password))) {
								// 修改密码
								intent.setClass(ECMore.this,
										UpdatePwd.class);
								startActivity(intent);
							} else if (map.get("title").equals(
									getString(R.string.ecmore_exit))) {
								// 安全退出
								AlertDialog.Builder builder = CustomFunction
										.setAlertDialog(
												ECMore.this,
												R.string.operate_tip,
												R.string.operate_exit_msg);
								// Confirming pops every activity registered through pushActivity,
								// this one included, which ends the visible app.
								builder
										.setPositiveButton(
												getString(R.string.confirm),
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														// 释放所有activity
														ScreenManager
																.getScreenManager()
																.popAllActivity();
													}
												});
								builder
										.setNegativeButton(
												getString(R.string.cancel),
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														// 关闭对话框就行
														dialog.dismiss();
													}
												});
								builder.show();
							}
						}
					} catch (Exception e) {
						// Errors from any branch are only printed, so a failing entry gives the
						// user no feedback.
						System.out.println("ECMore:onItemClick---->"
								+ e.getMessage());
					}
				}
			});
		} catch (Exception e) {
			System.out.println("ECMore:addDataToListView---->"
					+ e.getMessage());
		}
	}

	/**
	 * 初始化控件
	 */
	private void setUpViews() {
		tvtitle = (TextView) findViewById(R.id.tvtitle);
		intent = this.getIntent();
		// The title comes from CustomFunction.getTypename and is set only when a "typeid" extra is
		// present; otherwise it keeps the layout's text.
		if (intent != null && intent.getStringExtra("typeid") != null) {
			tvtitle.setText(CustomFunction.getTypename(this, intent
					.getStringExtra("typeid")));
		}
		btnleft = (Button) findViewById(R.id.btnleft);
		btnleft.setText(getString(R.string.back));
		btnleft.setVisibility(View.VISIBLE);
		btnleft.setOnClickListener(this);
		lvmore = (ListView) findViewById(R.id.lvmore);
		list = new ArrayList<HashMap<String, String>>();
		// 标识当前的程序可以上下页面跳转
		ScreenManager.getScreenManager().pushActivity(this);
		// Seven titles and seven icons; keep both arrays the same length and in the same order.
		arrays = new String[] { getString(R.string.ecmore_weibo),
				getString(R.string.main_touchus),
				getString(R.string.main_mapview),
				getString(R.string.ecmore_invite),
				getString(R.string.ecmore_password),
				getString(R.string.ecmore_checkupdate),
				getString(R.string.ecmore_exit) };
		resIds = new int[] { R.drawable.more_weibo, R.drawable.more_touchus,
				R.drawable.more_mapview, R.drawable.more_invite,
				R.drawable.more_password, R.drawable.more_update,
				R.drawable.more_exit };
		addDataToListView();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnleft:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.ecmore);
		setUpViews();
	}

	@Override
	protected void onDestroy() {
		// Only clears the string maps; no bitmaps are held here to recycle.
		if (list != null && list.size() > 0) {
			list.clear();
		}
		super.onDestroy();
	}
}
