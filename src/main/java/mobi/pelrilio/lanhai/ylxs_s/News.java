/*
 * Shows articles read from a local SQLite database for the type id passed in the launching
 * intent's "typeid" extra. setUpViews wires the views and calls addDataToGridView, which loads up
 * to five child types into a menu bar. For the selected child it either lists the child's article
 * categories (the two-argument addDataToListView) or pages through its articles (the four-argument
 * addDataToListView), with an image strip above filled by getSwitchImgs. The fields curTypeid,
 * curArticlecategoryid and startRecordIndex carry the current filter and page offset between these
 * calls and the list footer's "more" tap. While the screen is visible, a Timer started in onResume
 * and cancelled in onStop periodically triggers a message update for a logged-in member.
 */
package mobi.pelrilio.lanhai.ylxs_s;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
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
import mobi.pelrilio.lanhai.ylxs_s.model.MenuAdapter;
import mobi.pelrilio.lanhai.ylxs_s.model.SwitcherAdapter;

/**
 * Implements the click listener for the back button and the message bubble; list, grid and
 * category taps use their own anonymous listeners.
 */
public class News extends Activity implements View.OnClickListener {
	
	private LinearLayout adv=null;
	private Button btnleft=null;
	private TextView tvtitle=null;
	private ListView lvnews=null;
	private LayoutInflater inflater=null;
	private View footer=null;
	private TextView tvshowmore=null;
	/**
	 * Bound to list, so rows added to list show after notifyDataSetChanged; pages accumulate in
	 * list until a menu tap or a new grid load clears it.
	 */
	private SimpleAdapter adapter=null;
	private List<HashMap<String,String>> list=null;
	private TextView nodata=null;
	/**
	 * The type filter for article queries; it is set to null when the selected type has
	 * categories, so that paging then filters by curArticlecategoryid alone.
	 */
	private String curTypeid=null;
	/**
	 * The category filter for article queries; when both filters are non-null the query methods
	 * use this one, because its branch assigns the SQL last.
	 */
	private String curArticlecategoryid=null;
	/**
	 * Offset of the next page to fetch. For example, with a page size of 10, the first load uses
	 * LIMIT 0,10 and leaves this at 10, and a footer tap then fetches LIMIT 10,10.
	 */
	private int startRecordIndex=0;
	
	private Gallery imgSwitcher=null;
	private SwitcherAdapter switcherAdapter=null;
	private LinearLayout switchPointer=null;
	/**
	 * Each map holds one Bitmap under "img" for the image strip; the bitmaps are recycled before
	 * the list is refilled and in onDestroy.
	 */
	private List<HashMap<String,Bitmap>> imgList=null;
	private Intent intent=null;
	
	private RelativeLayout topcontainer=null;
	private LinearLayout layout=null;
	
	private ListView lvcategory=null;
	/**
	 * Each map holds "articlecategoryid", "articlecategoryname" and "litpic", where litpic is
	 * expected to be a Bitmap; the instanceof checks guard the recycle loops.
	 */
	private List<HashMap<String,Object>> cateList=null;
	private ArticleCategoryAdapter cateAdapter=null;
	
	private Timer smsTimer=null;
	private SharedPreferences preferences=null;
	private Button btnbuble=null;
	private String memberid=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news);
		setUpViews();
	}
	
	@Override
	protected void onDestroy() {
		// Releases list data and recycles every Bitmap still held, so the image memory is freed
		// with the screen rather than waiting for collection.
		if(list!=null&&!list.isEmpty()){
			list.clear();
		}
		if(imgList!=null&&!imgList.isEmpty()){
			for(HashMap<String,Bitmap> map:imgList){
				if(map.get("img")!=null&&!map.get("img").isRecycled()){
					map.get("img").recycle();
				}
			}
			imgList.clear();
		}
		if(cateList!=null&&!cateList.isEmpty()){
			for(HashMap<String,Object> map:cateList){
				if(map.get("litpic")!=null&&map.get("litpic") instanceof Bitmap){
					if(!((Bitmap)map.get("litpic")).isRecycled()){
						((Bitmap)map.get("litpic")).recycle();
					}
				}
			}
			cateList.clear();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Read again on each resume, so a login made on another screen is seen here.
		memberid=preferences.getString("memberid", "0");
		// Created here on the main thread, so handleMessage runs there; this matters because
		// AsyncTask.execute must be called from the UI thread, while the TimerTask runs on the
		// Timer's own thread.
		Handler handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				case 1:
					// Skips the update when no member is stored ("0" is the default read from
					// preferences) or when no network is available; the timer keeps firing either
					// way.
					if(!memberid.equals("0")&&CustomFunction.networkIsAvaiable(News.this)){
						new AsyncTimeUpdate(News.this, btnbuble, memberid).execute(new String[]{CustomFunction.packageSmsXml(News.this, getString(R.string.timeupdate_params_xmlversion), getString(R.string.timeupdate_params_msgversion), memberid),String.format("%s%s", getString(R.string.server_address),getString(R.string.server_action_async_url))});
					}
					break;
				default:
					break;
				}
			}
		};
		TimerTask task=new TimerTask() {
			@Override
			public void run() {
				Message msg=new Message();
				msg.what=1;
				handler.sendMessage(msg);
			}
		};
		// A new timer is created on every resume and cancelled in onStop, or here when a resume
		// comes without a stop, so at most one poller runs while the screen is visible.
		if(smsTimer!=null){
			smsTimer.cancel();
		}
		smsTimer=new Timer();
		// The delay and the period are string resources parsed as milliseconds; a non-numeric
		// value would throw NumberFormatException here during onResume.
		smsTimer.schedule(task, Integer.parseInt(getString(R.string.smsTimer_delay)), Integer.parseInt(getString(R.string.smsTimer_interval)));
	}
	
	@Override
	protected void onStop() {
		// purge drops the cancelled task, and nulling the field lets onResume tell that no timer
		// is running.
		if(smsTimer!=null){
			smsTimer.cancel();
			smsTimer.purge();
			smsTimer=null;
		}
		super.onStop();
	}
	
	private void setUpViews(){
		adv=(LinearLayout)findViewById(R.id.adv);
		btnleft=(Button)findViewById(R.id.btnleft);
		btnleft.setText(getString(R.string.back));
		btnleft.setVisibility(View.VISIBLE);
		btnleft.setOnClickListener(this);
		tvtitle=(TextView)findViewById(R.id.tvtitle);
		lvnews=(ListView)findViewById(R.id.lvnews);
		inflater=getLayoutInflater();
		footer=inflater.inflate(R.layout.list_footer, null);
		tvshowmore=(TextView)footer.findViewById(R.id.tvshowmore);
		list=new ArrayList<HashMap<String,String>>();
		nodata=(TextView)findViewById(R.id.nodata);
		imgSwitcher=(Gallery)findViewById(R.id.imgSwitcher);
		switchPointer=(LinearLayout)findViewById(R.id.switchPointer);
		imgList=new ArrayList<HashMap<String,Bitmap>>();
		ScreenManager.getScreenManager().pushActivity(this);
		topcontainer=(RelativeLayout)findViewById(R.id.topcontainer);
		layout=(LinearLayout)findViewById(R.id.layout);
		lvcategory=(ListView)findViewById(R.id.lvcategory);
		cateList=new ArrayList<HashMap<String,Object>>();
		// The "ec" preferences file supplies the stored "memberid", and onResume reads it again.
		preferences=getSharedPreferences("ec", Activity.MODE_PRIVATE);
		memberid=preferences.getString("memberid", "0");
		btnbuble=(Button)findViewById(R.id.btnbuble);
		btnbuble.setOnClickListener(this);
		// The adapter and footer are attached before any data load, because addDataToGridView
		// fills list and calls adapter.notifyDataSetChanged.
		bindDataToListView();
		intent=getIntent();
		// Without a "typeid" extra no data is loaded and the screen keeps its layout defaults.
		if(intent!=null&&intent.getStringExtra("typeid")!=null){
			addDataToGridView(this, intent.getStringExtra("typeid"));
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btnleft:
			finish();
			break;
		case R.id.btnbuble:
			Intent intent=new Intent(getApplicationContext(),SmsCenter.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	private void bindDataToListView(){
		adapter=new SimpleAdapter(News.this, list, R.layout.news_item, new String[]{"title","description"}, new int[]{R.id.tvtitle,R.id.tvdescription});
		// The footer view is added before setAdapter so that the ListView wraps the adapter and
		// shows the "more" row below the last item.
		lvnews.addFooterView(footer);
		lvnews.setFooterDividersEnabled(false);
		lvnews.setAdapter(adapter);
		lvnews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// The footer is detected by view identity; any other row's position maps through
				// the adapter to a HashMap from list.
				if(!arg1.equals(footer)){
					HashMap<String, String> map=(HashMap<String, String>)arg0.getItemAtPosition(position);
					if(map!=null&&!map.isEmpty()){
						Intent intent=new Intent();
						intent.setClass(News.this, NewsDetails.class);
						intent.putExtra("archiveid", map.get("id"));
						intent.putExtra("title", map.get("title"));
						intent.putExtra("description", map.get("description"));
						intent.putExtra("date", map.get("date"));
						startActivity(intent);
					}
				}else{
					// footer tapped: load the next page if more records are available
					if(!tvshowmore.getText().equals("")){
						addDataToListView(News.this, curTypeid, curArticlecategoryid,String.valueOf(startRecordIndex), getString(R.string.text_list_pagesize));
					}
				}
			}
		});
	}
	
	/**
	 * This method has no catch, so a database or parse error propagates to the caller; when it is
	 * called from addDataToGridView the error is caught and printed there.
	 */
	private void addDataToListView(Context context,String typeid,String articlecategoryid,String startIndex,String listPagesize){
		SQLiteDatabase database=null;
		Cursor cursor=null;
		// With no filter at all, the empty-state view replaces the list and no query runs.
		if(typeid==null&&articlecategoryid==null){
			lvnews.setVisibility(View.GONE);
			nodata.setVisibility(View.VISIBLE);
			return;
		}
		try {
			String sql=null;
			String[] args=null;
			database=OperateRouter.getOperate(context).openOrCreateDatabase(context, context.getString(R.string.root_directory), context.getString(R.string.root_directory_database_dbname));
			if(database!=null&&database.isOpen()){
				if(typeid!=null){
					// The offset and page size are parsed and formatted into LIMIT as integers,
					// while the filter value is bound as a query argument.
					sql=String.format("SELECT archiveid,title,description,uptime FROM archives WHERE typeid=? ORDER BY uptime DESC,archiveid DESC LIMIT %d,%d", Integer.parseInt(startIndex),Integer.parseInt(listPagesize));
					args=new String[]{typeid};
				}
				if(articlecategoryid!=null){
					sql=String.format("SELECT archiveid,title,description,uptime FROM archives WHERE articlecategoryid=? ORDER BY uptime DESC,archiveid DESC LIMIT %d,%d", Integer.parseInt(startIndex),Integer.parseInt(listPagesize));
					args=new String[]{articlecategoryid};
				}
				cursor=database.rawQuery(sql, args);
				while(cursor.moveToNext()){
					HashMap<String, String> map=new HashMap<String, String>();
					map.put("id", cursor.getString(cursor.getColumnIndex("archiveid")));
					map.put("title", cursor.getString(cursor.getColumnIndex("title")));
					map.put("description", cursor.getString(cursor.getColumnIndex("description")));
					map.put("date", CustomFunction.fromLongToDateStr(context, cursor.getLong(cursor.getColumnIndex("uptime")),context.getString(R.string.date_format)));
					list.add(map);
				}
				adapter.notifyDataSetChanged();
				// getCount covers only this page. A full page (e.g. 10 of 10) shows the "more"
				// text, and a short page (e.g. 4 of 10) clears the text, which ends paging.
				if(cursor!=null&&cursor.getCount()==Integer.parseInt(listPagesize)){
					tvshowmore.setText(context.getString(R.string.list_more));
				}else{
					tvshowmore.setText("");
				}
				// The offset advances by a full page size even when the page was short; that is
				// harmless because the footer text is already cleared.
				startRecordIndex=Integer.parseInt(startIndex)+Integer.parseInt(listPagesize);
				// Decided on the accumulated list, so the empty view appears only if no page has
				// produced rows.
				if(list!=null&&list.size()>0){
					lvnews.setVisibility(View.VISIBLE);
					nodata.setVisibility(View.GONE);
				}else{
					lvnews.setVisibility(View.GONE);
					nodata.setVisibility(View.VISIBLE);
				}
				layout.setVisibility(View.VISIBLE);
			}
		}finally{
			if(database!=null&&database.isOpen()){
				database.close();
			}
			if(cursor!=null&&!cursor.isClosed()){
				cursor.close();
			}
		}
	}
	
	/**
	 * Loads up to five non-empty litpic images of the newest archives for the current filter into
	 * imgList and binds them to the Gallery.
	 */
	private void getSwitchImgs(Context context,LinearLayout advLayout,String typeid,String articlecategoryid){
		SQLiteDatabase database=null;
		Cursor cursor=null;
		if(typeid==null&&articlecategoryid==null){
			advLayout.setVisibility(View.GONE);
			return;
		}
		try {
			String sql=null;
			String[] args=null;
			database=OperateRouter.getOperate(context).openOrCreateDatabase(context, context.getString(R.string.root_directory), context.getString(R.string.root_directory_database_dbname));
			if(database!=null&&database.isOpen()){
				if(typeid!=null){
					sql="SELECT litpic FROM archives WHERE typeid=? AND litpic<>'' ORDER BY archiveid DESC LIMIT 0,5";
					args=new String[]{typeid};
				}
				if(articlecategoryid!=null){
					sql="SELECT litpic FROM archives WHERE articlecategoryid=? AND litpic<>'' ORDER BY archiveid DESC LIMIT 0,5";
					args=new String[]{articlecategoryid};
				}
				cursor=database.rawQuery(sql, args);
				// The old bitmaps are recycled only when new rows exist; when none are found the
				// strip is just hidden and imgList keeps its previous images.
				if(cursor!=null&&cursor.getCount()>0){
					if(imgList!=null&&!imgList.isEmpty()){
						for(HashMap<String,Bitmap> map:imgList){
							if(map.get("img")!=null&&!map.get("img").isRecycled()){
								map.get("img").recycle();
							}
						}
						imgList.clear();
					}
					while(cursor.moveToNext()){
						HashMap<String, Bitmap> maps=new HashMap<String, Bitmap>();
						// getImg is given a default drawable resource to use for the image; the
						// boolean argument differs from the one used for category thumbnails.
						maps.put("img", OperateRouter.getOperate(context).getImg(context, cursor.getString(cursor.getColumnIndex("litpic")), R.drawable.litpic_default, false));
						imgList.add(maps);
					}
					// Builds one pointer indicator per image, and the selection listener below
					// highlights the indicator at the Gallery's current position.
					CustomFunction.buildSwitcher(this, switchPointer, imgList.size());
					switcherAdapter=new SwitcherAdapter(context, imgList, R.layout.switcher_item, new String[]{"img"}, new int[]{R.id.imageview});
					imgSwitcher.setAdapter(switcherAdapter);
					imgSwitcher.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							CustomFunction.showCurrenPosition(News.this, switchPointer, position);
						}
						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});
					advLayout.setVisibility(View.VISIBLE);
				}else{
					advLayout.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			System.out.println("News:getSwitchImgs---->"+e.getMessage());
		}finally{
			if(database!=null&&database.isOpen()){
				database.close();
			}
			if(cursor!=null&&!cursor.isClosed()){
				cursor.close();
			}
		}
	}
	
	/**
	 * Builds the menu bar from the child types of typeid, selects the first child and loads its
	 * content, or lists typeid itself when it has no children.
	 */
	private void addDataToGridView(Context context,String typeid){
		SQLiteDatabase database=null;
		Cursor cursor=null;
		try {
			GridView menuList=(GridView)findViewById(R.id.gvMenubar);
			List<HashMap<String, String>> lists=new ArrayList<HashMap<String, String>>();
			database=OperateRouter.getOperate(context).openOrCreateDatabase(context, context.getString(R.string.root_directory), context.getString(R.string.root_directory_database_dbname));
			if(database!=null&&database.isOpen()){
				// LIMIT 0,5 caps the menu at five children, taken in indexof order and then by
				// typeid.
				cursor=database.rawQuery("SELECT typeid,typename FROM arctype WHERE preid=? ORDER BY indexof ASC,typeid ASC LIMIT 0,5", new String[]{typeid});
				int i=0;
				while(cursor.moveToNext()){
					HashMap<String, String> maps=new HashMap<String, String>();
					maps.put("itemid", cursor.getString(0));
					maps.put("itemtext", cursor.getString(1));
					// The zero-based row position is stored as text so that the click handler can
					// pass it back to setFocus.
					maps.put("index", String.valueOf(i));
					lists.add(maps);
					i++;
				}
				if(lists.size()>0){
					final MenuAdapter adapter=new MenuAdapter(context, R.layout.menu_item, lists, new String[]{"itemtext"}, new int[]{R.id.itemtext});
					// A transparent selector (colour 0) suppresses the grid's default highlight,
					// leaving the MenuAdapter's focus to mark the current item.
					menuList.setSelector(new ColorDrawable(0));
					menuList.setAdapter(adapter);
					adapter.setFocus(0);
					tvtitle.setText(lists.get(0).get("itemtext"));
					curTypeid=lists.get(0).get("itemid");
					// Called while curArticlecategoryid is still at its previous value (null on
					// first load), so the strip uses the type filter unless a category was already
					// chosen.
					getSwitchImgs(context, adv, curTypeid, curArticlecategoryid);
					if(list!=null&&!list.isEmpty()){
						list.clear();
					}
					// For a type with categories, the category list is shown instead of articles,
					// and curTypeid is cleared so later paging filters only by the chosen
					// category.
					if(CustomFunction.isHasCategory(this, curTypeid)){
						addDataToListView(this, curTypeid);
						curTypeid=null;
						layout.setVisibility(View.GONE);
						lvcategory.setVisibility(View.VISIBLE);
						topcontainer.setBackgroundResource(R.drawable.main_bg);
					}else{
						curArticlecategoryid=null;
						// startRecordIndex is still 0 here on the first load from setUpViews.
						addDataToListView(this, curTypeid, curArticlecategoryid, String.valueOf(startRecordIndex), getString(R.string.text_list_pagesize));
						layout.setVisibility(View.VISIBLE);
						lvcategory.setVisibility(View.GONE);
						topcontainer.setBackgroundColor(0xffebebeb);
					}
					menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int position, long arg3) {
							HashMap<String, String> itemMap=(HashMap<String, String>)arg0.getItemAtPosition(position);
							if(itemMap!=null&&!itemMap.isEmpty()){
								adapter.setFocus(Integer.parseInt(itemMap.get("index")));
								tvtitle.setText(itemMap.get("itemtext"));
								curTypeid=itemMap.get("itemid");
								// A menu tap restarts paging at the first page and clears list, so
								// rows from the previous type do not mix with the new ones.
								startRecordIndex=0;
								if(list!=null&&!list.isEmpty()){
									list.clear();
								}
								if(CustomFunction.isHasCategory(News.this, curTypeid)){
									addDataToListView(News.this, curTypeid);
									curTypeid=null;
									layout.setVisibility(View.GONE);
									lvcategory.setVisibility(View.VISIBLE);
									topcontainer.setBackgroundResource(R.drawable.main_bg);
								}else{
									curArticlecategoryid=null;
									getSwitchImgs(News.this, adv, curTypeid, curArticlecategoryid);
									addDataToListView(News.this, curTypeid, curArticlecategoryid, String.valueOf(startRecordIndex), getString(R.string.text_list_pagesize));
									layout.setVisibility(View.VISIBLE);
									lvcategory.setVisibility(View.GONE);
									topcontainer.setBackgroundColor(0xffebebeb);
								}
							}
						}
					});
				}else{
					// With no child types, typeid itself is listed (and paged by the footer) and the
					// menu bar is hidden.
					curTypeid=typeid;
					addDataToListView(this, typeid, null, String.valueOf(startRecordIndex), getString(R.string.text_list_pagesize));
					getSwitchImgs(context, adv, typeid, null);
					menuList.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			System.out.println("News:addDataToGridView---->"+e.getMessage());
		}finally{
			if(database!=null&&database.isOpen()){
				database.close();
			}
			if(cursor!=null&&!cursor.isClosed()){
				cursor.close();
			}
		}
	}
	
	/**
	 * Fills the category list for type preid, recycling the thumbnails of any previous load first;
	 * it loads every matching row with no LIMIT.
	 */
	private void addDataToListView(Context context,String preid){
		SQLiteDatabase database=null;
		Cursor cursor=null;
		try {
			database=OperateRouter.getOperate(context).openOrCreateDatabase(context, context.getString(R.string.root_directory), context.getString(R.string.root_directory_database_dbname));
			if(database!=null&&database.isOpen()){
				cursor=database.rawQuery("SELECT articlecategoryid,articlecategoryname,litpic FROM articlecategory WHERE typeid=? ORDER BY indexof ASC,articlecategoryid ASC", new String[]{preid});
				if(cateList!=null&&!cateList.isEmpty()){
					for(HashMap<String,Object> thumb:cateList){
						if(thumb.get("litpic")!=null&&thumb.get("litpic") instanceof Bitmap){
							if(!((Bitmap)thumb.get("litpic")).isRecycled()){
								((Bitmap)thumb.get("litpic")).recycle();
							}
						}
					}
					cateList.clear();
				}
				while(cursor.moveToNext()){
					HashMap<String, Object> maps=new HashMap<String, Object>();
					maps.put("articlecategoryid", cursor.getString(cursor.getColumnIndex("articlecategoryid")));
					maps.put("articlecategoryname", cursor.getString(cursor.getColumnIndex("articlecategoryname")));
					// Category thumbnails use their own default drawable, with true as the last
					// getImg argument.
					maps.put("litpic", OperateRouter.getOperate(context).getImg(context, cursor.getString(cursor.getColumnIndex("litpic")), R.drawable.articlecategory_list_defaultimg, true));
					cateList.add(maps);
				}
				cateAdapter=new ArticleCategoryAdapter(context, cateList, R.layout.articlecategory_item, new String[]{"litpic","articlecategoryname"}, new int[]{R.id.showlitpic,R.id.showname});
				lvcategory.setAdapter(cateAdapter);
				lvcategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						// A tap switches from the category list to the paged article list filtered
						// by that category; curTypeid is null here after the has-category branch,
						// so the query uses the category id.
						HashMap<String,Object> map= (HashMap<String, Object>)arg0.getItemAtPosition(position);
						if(map!=null&&!map.isEmpty()){
							curArticlecategoryid=((String)map.get("articlecategoryid")).toString();
							tvtitle.setText((String)map.get("articlecategoryname"));
							getSwitchImgs(News.this, adv, curTypeid, curArticlecategoryid);
							// startRecordIndex and list are used as they stand at this point, so
							// the page offset continues from the last load.
							addDataToListView(News.this, curTypeid, curArticlecategoryid, String.valueOf(startRecordIndex), getString(R.string.text_list_pagesize));
							layout.setVisibility(View.VISIBLE);
							lvcategory.setVisibility(View.GONE);
							topcontainer.setBackgroundColor(0xffebebeb);
							System.out.println("News---->"+startRecordIndex);
						}
					}
				});
			}
		} catch (Exception e) {
			// Errors in this method are printed and swallowed, leaving the previous category list
			// and adapter in place.
			System.out.println("ArticleCategory:addDataListView---->"+e.getMessage());
		}finally{
			if(database!=null&&database.isOpen()){
				database.close();
			}
			if(cursor!=null&&!cursor.isClosed()){
				cursor.close();
			}
		}
	}
}
