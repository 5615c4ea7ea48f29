/*
 * Shows one member's messages with the company, read page by page from the local SQLite message
 * table, and lets the member send a new message to the server. setUpViews wires the views, loads
 * the company name, binds the adapter to the shared list, reads memberid from the "ec"
 * preferences, loads the first page and marks messages read. addDataToListView appends pages to
 * that list and advances startRecordIndex, while the send task puts each sent message at the front
 * of the same list. Between onResume and onStop a Timer drives a main-thread Handler that polls
 * the server for new messages.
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;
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
import mobi.pelrilio.lanhai.ylxs_s.model.SmsAdapter;

/**
 * 短信中心
 * @category    主程序活动类        
 */
public class SmsCenter extends Activity implements View.OnClickListener {

	/** 标题  */
	private TextView tvtitle=null;
	/** 返回按钮  */
	private Button btnleft=null;
	/** 公司名称  */
	private TextView tvcompanyname=null;
	
	/** 信息数据列表  */
	private ListView lvsms=null;
	/** 短信列表适配器  */
	private SmsAdapter adapter=null;
	/** 布局填充对象  */
	private LayoutInflater inflater=null;
	/** 自定义页脚布局   */
	private View footer=null;
	/** 显示更多页脚文本    */
	private TextView tvshowmore=null;
	/** 数据列表  */
	private List<HashMap<String, String>> list=null;
	/** 参数对象  */
	private SharedPreferences preferences=null;
	/** 当前会员编号  */
	private String memberid=null;
	/** 起始记录索引  */
	private int startRecordIndex=0;
	/** 无数据提示  */
	private TextView nodata=null;
	
	/** 短信内容编辑框  */
	private EditText etsmscontent=null;
	/** 发送短信按钮  */
	private Button btnsendsms=null;
	/** 日期  */
	private Date date=null;
	/** 内容  */
	private String content=null;
	/** 意图 */
	private Intent intent=null;
	
	/** 定时器  */
	private Timer smsTimer=null;
	/** 新消息提示按钮  */
	private Button btnbuble=null;
	
	/**
	 * 查询短信列表数据
	 * @param context				上下文对象
	 * @param memberId				当前会员编号
	 * @param startRecord			起始记录索引
	 * @param pageSize				页面大小
	 */
	private void addDataToListView(Context context,String memberId,String startRecord,String pageSize){
		//查询短信数据
		SQLiteDatabase database=null;
		Cursor cursor=null;
		try{
			// Opens a new database handle on every call; the finally block closes it, so no handle
			// outlives this method.
			database=OperateRouter.getOperate(context).openOrCreateDatabase(context, context.getString(R.string.root_directory), context.getString(R.string.root_directory_database_dbname));
			if(database!=null&&database.isOpen())
			{
				// LIMIT offset,count pages through rows newest first, with messageid breaking ties
				// in send time. For example, startRecord "0" and pageSize "10" return rows 1 to
				// 10, and the next call passes "10".
				cursor = database.rawQuery("SELECT messageid,body,sendtime,iscompanysms FROM message WHERE companyid=? AND memberid=? ORDER BY sendtime DESC,messageid DESC LIMIT ?,?",new String[]{getString(R.string.companyid),memberId,startRecord,pageSize});
				 
				while(cursor!=null&&cursor.moveToNext()){
					// Each row becomes a map keyed by the same names the adapter and the delete
					// handler read.
					HashMap<String, String> map=new HashMap<String, String>();
					map.put("messageid", cursor.getString(cursor.getColumnIndex("messageid")));
					map.put("body", cursor.getString(cursor.getColumnIndex("body")));
					// sendtime is stored as a long and is turned into display text here, so the
					// list never holds the raw number.
					map.put("sendtime", CustomFunction.fromLongToDateStr(context,cursor.getLong(cursor.getColumnIndex("sendtime")), context.getString(R.string.datetime_format)));
					map.put("iscompanysms", cursor.getString(cursor.getColumnIndex("iscompanysms")));
					list.add(map);
				}
				// Rows were appended to the list the adapter already holds, so a notify is enough
				// to redraw it.
				adapter.notifyDataSetChanged();
				 
				// Only a full page suggests more rows may exist. With pageSize 10, a page of 10
				// shows the "more" text, while 7 or 0 rows blank it, which also turns off footer
				// clicks.
				if(cursor!=null&&cursor.getCount()==Integer.parseInt(pageSize)){
						 tvshowmore.setText(context.getString(R.string.list_more));
				}else {
						 tvshowmore.setText("");
				}
				// The offset grows by pageSize even when fewer rows came back. For example, "10"
				// plus "10" gives 20 for the next footer click.
				startRecordIndex=Integer.parseInt(startRecord)+Integer.parseInt(pageSize);
				
				// Switches between the list and the no-data text; an empty first page shows only
				// the no-data text.
				if(list!=null&&list.size()>0){
						lvsms.setVisibility(View.VISIBLE);
						nodata.setVisibility(View.GONE);
				}else {
						lvsms.setVisibility(View.GONE);
						nodata.setVisibility(View.VISIBLE);
				}
			}
		}catch(Exception e){
			// Errors are only printed, so rows added before the failure stay in the list.
			System.out.println("SmsCenter:addDataToListView---->"+e.getMessage());
		}finally{
			if(database!=null&&database.isOpen()){
				database.close();
			}
			
			if(cursor!=null&&cursor.isClosed()==false){
				cursor.close();
			}
		}
	}
	/**
	 * 绑定数据到列表视图
	 * @return          无
	 */
	private void bindDataToListView(){
		// The adapter holds the list field itself, so later changes to that list show after
		// notifyDataSetChanged.
		adapter=new SmsAdapter(this,list,R.layout.sms_item,new String[]{"body","sendtime","iscompanysms"},new int[]{R.id.tvsmscontent,R.id.tvshowdate});
		// The footer is added before setAdapter, which older Android versions require for footer
		// views.
		lvsms.addFooterView(footer);
		lvsms.setFooterDividersEnabled(false);
		lvsms.setAdapter(adapter);
		
		//点击事件
		lvsms.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only a click on the footer does anything; clicks on message rows are ignored.
				if(view.equals(footer)){
					// Blank footer text means the last page was short, so there is nothing more to
					// load.
					if(tvshowmore.getText().equals("")==false){
						addDataToListView(SmsCenter.this,memberid,String.valueOf(startRecordIndex),getString(R.string.text_list_pagesize));
					}
				}
			}});
		
		//长按项操作
		lvsms.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// The item is one of the row maps built in addDataToListView or onPostExecute; its
				// messageid picks the row to delete.
				final HashMap<String, String> hashMap=(HashMap<String, String>)parent.getItemAtPosition(position);
				//设置长按操作对话框
				AlertDialog.Builder builder=CustomFunction.setAlertDialog(SmsCenter.this, R.string.operate_tip, R.string.operate_del_msg);
				//设置确定按钮（点击事件）
				builder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// After a successful delete the screen starts a fresh SmsCenter and
						// finishes this one, so the list reloads from offset 0.
						if(CustomFunction.deleteData(SmsCenter.this,hashMap.get("messageid"))){
							SmsCenter.this.startActivity(new Intent(SmsCenter.this,SmsCenter.class));
							SmsCenter.this.finish();
						}else {
							CustomFunction.CustomToast(SmsCenter.this, getString(R.string.server_operate_error), Toast.LENGTH_SHORT).show();
						}
					}});
				//设置取消按钮（点击事件）
				builder.setNegativeButton(getString(R.string.cancel),  new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}});
				//显示对话框
				builder.show();
				// Returning true consumes the long press, so the item click listener does not also
				// fire.
				return true;
			}});
	}
	/**
	 * 获取短信中心标题
	 * @param context			            	上下文对象
	 * @return          		            无
	 * @exception SQLiteException 			数据库操作异常时抛出 
	 */
	private void getTitle(Context context){
		//查询公司名称
		SQLiteDatabase database=null;
		Cursor cursor=null;
		try{
			database=OperateRouter.getOperate(context).openOrCreateDatabase(context, context.getString(R.string.root_directory), context.getString(R.string.root_directory_database_dbname));
			if(database!=null&&database.isOpen()){
				// Looks up the display name for the company id held in resources.
				cursor = database.rawQuery("SELECT companyname FROM company WHERE companyid=?", new String[]{context.getString(R.string.companyid)});
				
				if(cursor!=null&&cursor.moveToFirst()){
					// A missing or blank name still fills the company_name format, using the
					// no-data text in its place.
					if(cursor.isNull(cursor.getColumnIndex("companyname"))||cursor.getString(cursor.getColumnIndex("companyname")).trim().equals("")){
						tvcompanyname.setText(String.format(getString(R.string.company_name), getString(R.string.no_data_msg)));
					}else {
						tvcompanyname.setText(String.format(getString(R.string.company_name), cursor.getString(cursor.getColumnIndex("companyname"))));
					}
				}
		   }
		}finally{
			if(database!=null&&database.isOpen()){
				database.close();
			}
			if(cursor!=null&&cursor.isClosed()==false){
				cursor.close();
			}
		}
	}
	/**
	 * 保存信息数据
	 * @param context	      		上下文内容
	 * @param messageid				信息编号
	 * @return boolean     			true|false          			    
	 */
	private boolean insertData(Context context,String messageid,String content,Date date){
		SQLiteDatabase database=null;
		try{
			database=OperateRouter.getOperate(context).openOrCreateDatabase(context, context.getString(R.string.root_directory), context.getString(R.string.root_directory_database_dbname));
			if(database!=null&&database.isOpen()){
				// Stores the sent message as a member message, marked isback and already read,
				// with sendtime and readtime both taken from the same date.
				database.execSQL("INSERT INTO message(messageid," +
						"pre_messageid,companyid,memberid,iscompanysms,body,isback,sendtime,isread,readtime) " +
						"values(?,?,?,?,?," +
						"?,?,?,?,?)",
						new Object[]{messageid,String.valueOf(ConstVariable.MESSAGE_PRE_MESSAGEID),context.getString(R.string.companyid),memberid,String.valueOf(ConstVariable.MESSAGE_ISCOMPANYSMS_NO),
						content,String.valueOf(ConstVariable.MESSAGE_ISBACK_YES),String.valueOf(CustomFunction.convertToNumber(context, date, context.getString(R.string.datetime_format))),String.valueOf(ConstVariable.MESSAGE_ISREAD_YES),String.valueOf(CustomFunction.convertToNumber(context, date, context.getString(R.string.datetime_format)))});
				 // True only after execSQL returned without throwing.
				 return true;
			}
			// False when the database could not be opened.
			return false;
		}catch(Exception e){
			System.out.println("SmsCenter:insertData---->"+e.getMessage());
			return false;
		}finally{
			if(database!=null&&database.isOpen()){
				database.close();
			}
		}
	}
	/**
	 * 保存返送短信异步任务类
	 */
	private class AsyncSaveMessageInfo extends AsyncTask<WeakHashMap<String, String>, Integer, String>{
		/** 本次发送的日期和内容: a second send before this reply changes the screen's fields */
		private final Date date=SmsCenter.this.date;
		private final String content=SmsCenter.this.content;
		/**
		 * 在子线程中执行
		 */
		@Override
		protected String doInBackground(WeakHashMap<String, String>... maps){
			String result=null;
			try{
				 DataAccess dataAccess=new DataAccess(SmsCenter.this);
			     // The map is posted to the server, and the response text becomes the result
			     // passed to onPostExecute.
			     result=dataAccess.HandlerByHttpPostRequest(maps[0]);
			}catch(Exception e){
				System.out.println("SmsCenter:AsyncSaveMessageInfo:doInBackground-->"+e.getMessage());
				// On failure the result is a numeric flag string, which onPostExecute tells apart
				// from a real response.
				result=String.valueOf(CustomFunction.setExceptionFlag(e));
			}
			return result;
		}
		/**
		 * 在主线程中执行
		 * @param result 后台任务的执行结果 
		 */
		@Override
		protected void onPostExecute(String result){
			
			// A result made only of digits, optionally with a leading minus such as "-1", is taken
			// as an error flag. Any other text is parsed as a server response.
			if(!CustomFunction.validInput(result, "^-?\\d+$")){
				CustomFunction.getData(SmsCenter.this,result,new CustomFunction.XmlHandlerCallBack() {
					@Override
					public void successHandler(List<String> data) {
				    	// The first value is the id the server gave the message; "0" counts as a
				    	// failed save.
				    	if(!data.get(0).trim().equals("0")){
				    		//保存本地短信数据
					    	if(insertData(SmsCenter.this, data.get(0), content, date)){
					    		try{
						    		HashMap<String, String> hashMap=new HashMap<String, String>();
					    			hashMap.put("messageid", data.get(0));
					    			hashMap.put("body", content);
					    			// Display time comes from the same Date that was sent and
					    			// stored, so all three agree.
					    			hashMap.put("sendtime", CustomFunction.getCurrentDate(date, getString(R.string.datetime_format)));
					    			hashMap.put("iscompanysms", String.valueOf(ConstVariable.MESSAGE_ISCOMPANYSMS_NO));
					    			// Index 0 keeps the list newest first, matching the query
					    			// order.
					    			list.add(0, hashMap);
					    			adapter.notifyDataSetChanged();
					    			
					    			if(list!=null&&list.size()>0){
										 lvsms.setVisibility(View.VISIBLE);
										 nodata.setVisibility(View.GONE);
								    }else {
										 lvsms.setVisibility(View.GONE);
									     nodata.setVisibility(View.VISIBLE);
								     }
					    		}catch(Exception e){
					    			System.out.println("SmsCenter:AsyncSaveMessageInfo:onPostExecute---->"+e.getMessage());
					    		}
					    	}else {
								CustomFunction.CustomToast(SmsCenter.this, getString(R.string.server_operate_error), Toast.LENGTH_SHORT).show();
							 }
				    	}else {
							CustomFunction.CustomToast(SmsCenter.this, getString(R.string.server_operate_error), Toast.LENGTH_SHORT).show();
						}
				    }});
		   }else {
			   // Flags other than the five handled cases show no message.
			   switch(Integer.parseInt(result)){
				    case CustomFunction.IO_EXCEPTION:
					    CustomFunction.CustomToast(SmsCenter.this, getString(R.string.dataaccess_io_err), Toast.LENGTH_SHORT).show();
					    break;
				    case CustomFunction.CLIENT_PROTOCOL_ERROR:
					    CustomFunction.CustomToast(SmsCenter.this, getString(R.string.dataaccess_clientprotocol_error), Toast.LENGTH_SHORT).show();
					    break;
				    case CustomFunction.OTHER_EXCEPTION:
					     CustomFunction.CustomToast(SmsCenter.this, getString(R.string.dataaccess_error), Toast.LENGTH_SHORT).show();
					     break;
				    case CustomFunction.UNKOWN_HOST_EXCEPTION:
					     CustomFunction.CustomToast(SmsCenter.this, getString(R.string.dataaccess_server_unknownHostException), Toast.LENGTH_SHORT).show();
					     break;
				    case CustomFunction.SOCKET_TIMEOUT_EXCEPTION:
					     CustomFunction.CustomToast(SmsCenter.this, getString(R.string.dataaccess_socket_timeout_exception), Toast.LENGTH_SHORT).show();
					     break;
			    }
		   }
		}
		
	}
	/**
	 * 初始化View
	 */
	private void setUpViews() {
		tvtitle=(TextView)findViewById(R.id.tvtitle);
		intent=getIntent();
		// Without a typeid extra, the title keeps its layout text.
		if(intent!=null&&intent.getStringExtra("typeid")!=null){
			tvtitle.setText(CustomFunction.getTypename(SmsCenter.this,intent.getStringExtra("typeid")));
		} 
		
		btnleft=(Button)findViewById(R.id.btnleft);
		btnleft.setText(getString(R.string.back));
		btnleft.setVisibility(View.VISIBLE);
		btnleft.setOnClickListener(this);
		
		etsmscontent=(EditText)findViewById(R.id.etsmscontent);
		btnsendsms=(Button)findViewById(R.id.btnsendsms);
		btnsendsms.setOnClickListener(this);
		
		tvcompanyname=(TextView)findViewById(R.id.tvcompanyname);
		// Must follow the assignment of tvcompanyname, which getTitle writes into.
		getTitle(this);
		
		lvsms=(ListView)findViewById(R.id.lvsms);
		inflater=getLayoutInflater();
		// Inflated with no parent; the ListView takes it as a footer in bindDataToListView.
		footer=inflater.inflate(R.layout.list_footer, null);
		tvshowmore=(TextView)footer.findViewById(R.id.tvshowmore);
		// Created before bindDataToListView because the adapter keeps this list object.
		list=new ArrayList<HashMap<String,String>>();
		nodata=(TextView)findViewById(R.id.nodata);
		bindDataToListView();
		
		preferences=getSharedPreferences("ec",Activity.MODE_PRIVATE);
		// With no stored member id the value is "0", and the polling Handler skips members with
		// that id.
		memberid=preferences.getString("memberid","0");
		
		btnbuble=(Button)findViewById(R.id.btnbuble);
		btnbuble.setOnClickListener(this);
		
		//添加Activity到堆栈
	    ScreenManager.getScreenManager().pushActivity(SmsCenter.this);
		
		// startRecordIndex is still 0 here, so this loads the first page.
		addDataToListView(this,memberid,String.valueOf(startRecordIndex),getString(R.string.text_list_pagesize));
		
		// Opening this screen marks the messages as read.
		CustomFunction.updateSmsReadStatus(this,String.valueOf(ConstVariable.MESSAGE_ISREAD_YES));
	}
	/**
	 * 用户按钮点击事件响应处理
	 * @param view		视图对象
	 * @return          无
	 */
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		  case R.id.btnleft:
			   finish();
		       break;
		  case R.id.btnbuble:
			   // Starts another SmsCenter without finishing this one; the new screen reloads its
			   // list from the database.
			   startActivity(new Intent(getApplicationContext(), SmsCenter.class));
			   break;
		  case R.id.btnsendsms:
			   // Input that is empty or only whitespace is rejected before any request is made.
			   if(etsmscontent.getText().toString().trim().equals("")){
				   CustomFunction.CustomToast(SmsCenter.this, getString(R.string.freesms_body_noempty_tip), Toast.LENGTH_SHORT).show();
			   }else {
				   // date and content are kept in fields, which the send task takes as its own, so
				   // insertData and onPostExecute use this send's values when the server replies.
				   date=new Date();
				   content=etsmscontent.getText().toString().trim();
				   // The box is cleared right away, before the server replies.
				   etsmscontent.setText("");
				   WeakHashMap<String,String> map=new WeakHashMap<String, String>();
				   // Request fields select the server's message class and its savemessageinfo
				   // method for this company and member.
				   map.put("version", "1.0");
				   map.put("classname", "message");
				   map.put("method", "savemessageinfo");
				   map.put("companyid", getString(R.string.companyid));
				   map.put("memberid", memberid);
				   map.put("body", content);
				   // sendtime is formatted from the same date the task later stores locally.
				   map.put("sendtime", CustomFunction.getCurrentDate(date, getString(R.string.datetime_format)));
				   //启动异步任务发送短信息--保存
				   new AsyncSaveMessageInfo().execute(map);
			   }
			   break;
		 }
		
	}
	/**
	 * 系统机制处理	
	 * @param savedInstanceState   数据包
	 * @return                     无
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smscenter);
		setUpViews();
	}
	/**
	 * 系统机制处理	
	 * @return                     无
	 */
	@Override
	protected void onDestroy(){
		//释放资源
        if(list!=null&&list.size()>0){
		   // Empties the list the adapter holds as the screen is torn down.
		   list.clear();
        }
        super.onDestroy();
		
	}
	/**
	 * 系统机制处理
	 * @return                     	无
	 */
	@Override
	protected void onResume() {
		super.onResume();
		//定义消息处理器
		Handler smsHandler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				switch (message.what) {
				case 1:
					// Polls only for a real member id while the network is available; otherwise
					// the tick is dropped.
					if(memberid.equals("0")==false&&CustomFunction.networkIsAvaiable(SmsCenter.this)){
						//定时更新短信异步任务
						new AsyncTimeUpdate(SmsCenter.this,btnbuble,memberid).execute(CustomFunction.packageSmsXml(SmsCenter.this,getString(R.string.timeupdate_params_xmlversion),getString(R.string.timeupdate_params_msgversion),memberid),String.format("%s%s", getString(R.string.server_address),getString(R.string.server_action_async_url)));
					}
					break;
				default:
					break;
				}
			}
		};
		// 创建定时器任务
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run(){
				// The TimerTask runs on the Timer's own thread and must not touch views, so it
				// only posts what=1 to the Handler.
				Message message = new Message();
				message.what = 1;
				smsHandler.sendMessage(message);
			}
		};
		// 创建定时器 (a resume without a stop cancels the previous one first)
		if (smsTimer != null) {
			smsTimer.cancel();
		}
		// A cancelled Timer cannot take new tasks, so each resume builds a new one.
		smsTimer = new Timer();
		// 计划任务，delay参数(第一次延时)，period参数(间隔)
		smsTimer.schedule(timerTask, Integer.parseInt(getString(R.string.smsTimer_delay)), Integer.parseInt(getString(R.string.smsTimer_interval)));
	}
	/**
	 * 系统机制处理方法
	 * @return                     	无
	 */
	@Override
	protected void onStop() {
		if (smsTimer != null) {
			// cancel stops further ticks, purge drops the cancelled task, and setting null lets
			// the next onResume skip its own cancel.
			smsTimer.cancel();
			smsTimer.purge();
			smsTimer = null;
		}
		super.onStop();
	}
}
