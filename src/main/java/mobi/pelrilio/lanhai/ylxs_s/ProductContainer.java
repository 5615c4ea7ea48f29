/*
 * Shows up to five child menu entries of a product type in a grid and hosts one embedded child
 * screen beneath it, read from the local SQLite database. onCreate sets the layout and then
 * setUpViews reads the launch intent. Only when that intent carries both typeid and cnid does
 * addDataToGridView query the children and open the first screen through SwitchActivity. Each
 * switch clears the content area and embeds either ArticleCategory or Product. Launch extras
 * articlecategoryid/articlecategoryname force Product until the first grid click removes them from
 * the stored intent.
 */
package mobi.pelrilio.lanhai.ylxs_s;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mobi.pelrilio.lanhai.ylxs_s.common.CustomFunction;
import mobi.pelrilio.lanhai.ylxs_s.common.OperateRouter;
import mobi.pelrilio.lanhai.ylxs_s.common.ScreenManager;
import mobi.pelrilio.lanhai.ylxs_s.model.MenuAdapter;

public class ProductContainer extends ActivityGroup {

	/**
	 * Host area whose single child is the decor view of the currently embedded activity.
	 */
	private LinearLayout contents = null;

	private GridView gvMenuBar = null;
	private MenuAdapter adapter = null;
	/**
	 * Grid rows keyed itemid (typeid), itemtext (typename) and itemtype (cnid); created once in
	 * setUpViews and filled by addDataToGridView.
	 */
	private List<HashMap<String, String>> list = null;

	/**
	 * Launch intent kept as a field so the click handler can strip its category extras and
	 * SwitchActivity can test for them.
	 */
	private Intent intent = null;

	/**
	 * Grid position to highlight on first load, taken from the "index" extra.
	 */
	private int pos = 0;
	private String topTypeid = null;
	private String topCnid = null;

	// switch activity
	private void SwitchActivity(int position, String typeid, String typename,
			String cnid) {
		// set focus
		adapter.setFocus(position);
		// change activity
		contents.removeAllViews();
		Window window = null;
		Intent intent = new Intent();
		// Category extras on the launch intent win over the typeid argument: the given type is
		// ignored and Product opens with that category.
		if (this.intent != null
				&& this.intent.getStringExtra("articlecategoryid") != null
				&& this.intent.getStringExtra("articlecategoryname") != null) {
			// set params
			intent.putExtra("articlecategoryid",
					this.intent.getStringExtra("articlecategoryid"));
			intent.putExtra("articlecategoryname",
					this.intent.getStringExtra("articlecategoryname"));
			// curCnid is forwarded as cnid only when it is non-blank; otherwise Product gets no
			// cnid at all.
			if (this.intent.getStringExtra("curCnid") != null
					&& !this.intent.getStringExtra("curCnid").trim()
							.equals("")) {
				intent.putExtra("cnid", this.intent.getStringExtra("curCnid"));
			}
			intent.setClass(this, Product.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			window = getLocalActivityManager().startActivity("product",
					intent);
		} else {
			// set params
			intent.putExtra("cnid", cnid);
			intent.putExtra("typeid", typeid);
			intent.putExtra("typename", typename);
			// A type with at least one articlecategory row gets the category list; any other type
			// goes straight to Product.
			if (hasCategory(this, typeid)) {
				intent.putExtra("topTypeid", topTypeid);
				intent.putExtra("topCnid", topCnid);
				intent.putExtra("isfrom", "ProductContainer");
				// The clicked position travels with the top type so ArticleCategory can hand it
				// back as "index" and the same grid entry is focused again.
				intent.putExtra("index", position);
				intent.setClass(this, ArticleCategory.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				window = getLocalActivityManager().startActivity(
						"articlecategory", intent);
			} else {
				intent.setClass(this, Product.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				window = getLocalActivityManager().startActivity("product",
						intent);
			}
		}
		// The child window fills the whole container, replacing what removeAllViews cleared above.
		contents.addView(window.getDecorView(),
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
	}

	// add data for GridView
	private void addDataToGridView(Context context, String typeid, String cnid) {
		SQLiteDatabase database = null;
		Cursor cursor = null;
		try {
			database = OperateRouter.getOperate(context)
					.openOrCreateDatabase(
							context,
							context.getString(R.string.root_directory),
							context.getString(R.string.root_directory_database_dbname));
			if (database != null && database.isOpen()) {
				cursor = database
						.rawQuery(
								"SELECT typeid,typename,cnid FROM arctype WHERE preid=? ORDER BY indexof ASC, typeid DESC LIMIT 0,5",
								new String[] { typeid });
				if (cursor != null && cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("itemid", cursor.getString(cursor
								.getColumnIndex("typeid")));
						map.put("itemtext", cursor.getString(cursor
								.getColumnIndex("typename")));
						map.put("itemtype", cursor.getString(cursor
								.getColumnIndex("cnid")));
						// Rows are appended; list is never cleared here, so a second call would
						// duplicate entries.
						list.add(map);
					}
				}
				adapter = new MenuAdapter(context, R.layout.menu_item,
						list, new String[] { "itemtext", }, new int[] {
								R.id.itemtext, });
				gvMenuBar.setSelector(new ColorDrawable(Color.TRANSPARENT));
				gvMenuBar.setAdapter(adapter);

				gvMenuBar
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@SuppressWarnings("unchecked")
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								HashMap<String, String> map = (HashMap<String, String>) parent
										.getItemAtPosition(position);
								// Rows built above always hold three keys, so an empty or null map
								// means no usable item was clicked.
								if (map != null && !map.isEmpty()) {
									// remove params
									intent.removeExtra("articlecategoryid");
									intent.removeExtra("articlecategoryname");
									// show list
									SwitchActivity(position,
											map.get("itemid"),
											map.get("itemtext"),
											map.get("itemtype"));
								}
							}
						});

				if (list.size() > 0) {
					// Opens with pos, the menu position ArticleCategory hands back as "index"
					// (0 otherwise), and always uses the first row's data.
					SwitchActivity(pos, list.get(0).get("itemid"), list
							.get(0).get("itemtext"), list.get(0).get(
							"itemtype"));
					gvMenuBar.setVisibility(View.VISIBLE);
				} else {
					// With no children the top type itself is shown at position 0, its name looked
					// up through CustomFunction, and the grid is hidden.
					SwitchActivity(
							0,
							typeid,
							CustomFunction.getTypename(context, typeid),
							cnid);
					gvMenuBar.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			// Failures are only printed, so the content area can stay empty.
			System.out.println("ProductContainer:addDataToGridView---->"
					+ e.getMessage());
		} finally {
			// Both database and cursor are released even when the query throws.
			if (database != null && database.isOpen()) {
				database.close();
			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}

	// check category
	private boolean hasCategory(Context context, String typeid) {
		// Stays false if the database cannot be opened or the query fails, so such types fall back
		// to Product.
		boolean flag = false;
		SQLiteDatabase database = null;
		Cursor cursor = null;
		try {
			database = OperateRouter.getOperate(context)
					.openOrCreateDatabase(
							context,
							context.getString(R.string.root_directory),
							context.getString(R.string.root_directory_database_dbname));
			if (database != null && database.isOpen()) {
				cursor = database
						.rawQuery(
								"SELECT articlecategoryid FROM articlecategory WHERE typeid=?",
								new String[] { typeid });
				if (cursor != null && cursor.getCount() > 0) {
					flag = true;
				}
			}
		} catch (Exception e) {
			System.out.println("ProductContainer:hasCategory---->"
					+ e.getMessage());
		} finally {
			if (database != null && database.isOpen()) {
				database.close();
			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return flag;
	}

	private void setUpViews() {
		contents = (LinearLayout) findViewById(R.id.contents);
		gvMenuBar = (GridView) findViewById(R.id.gvMenuBar);
		list = new ArrayList<HashMap<String, String>>();

		// push to list for finish all activities
		ScreenManager.getScreenManager().pushActivity(this);
		intent = this.getIntent();
		// Without both extras nothing is queried and the screen stays empty.
		if (intent != null && intent.getStringExtra("typeid") != null
				&& intent.getStringExtra("cnid") != null) {
			topTypeid = intent.getStringExtra("typeid");
			topCnid = intent.getStringExtra("cnid");
			// Missing "index" gives 0, focusing the first grid entry.
			pos = intent.getIntExtra("index", 0);
			// add data for GridView
			addDataToGridView(this, topTypeid, topCnid);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.productcontainer);
		setUpViews();
	}

	@Override
	protected void onDestroy() {
		// Detaches the embedded window and empties the grid data before the group is destroyed.
		if (contents != null && contents.getChildCount() > 0) {
			contents.removeAllViews();
		}
		if (list != null && !list.isEmpty()) {
			list.clear();
		}
		super.onDestroy();
	}

}
