/*
 * Shows the company's contact details from a local SQLite table and, while the screen is visible,
 * runs a repeating server update for a logged-in member. onCreate sets the layout and calls
 * setUpViews, which binds the views, reads the stored member id from the "ec" preferences and then
 * calls showData to fill the fields from the first matching company row. onResume builds a Handler
 * on the main thread and a TimerTask that posts message 1 to it; the handler starts an
 * AsyncTimeUpdate only when a member id is stored and the network is up. Tapping the phone field
 * calls the shown number, and the bubble button opens SmsCenter.
 */
package mobi.pelrilio.lanhai.ylxs_s;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import mobi.pelrilio.lanhai.ylxs_s.common.AsyncTimeUpdate;
import mobi.pelrilio.lanhai.ylxs_s.common.CustomFunction;
import mobi.pelrilio.lanhai.ylxs_s.common.OperateRouter;
import mobi.pelrilio.lanhai.ylxs_s.common.ScreenManager;

/**
 * 联系我们
 */
public class TouchUs extends Activity implements View.OnClickListener{
	private TextView tvtitle=null;
	private Button btnleft=null;
	private ScrollView svContainer=null;
	private TextView showaddr=null;
	private TextView showperson=null;
	private TextView showtel=null;
	private TextView showqq=null;
	private TextView showemail=null;
	private TextView showfax=null;
	private TextView nodata=null;
	private Timer smsTimer=null;
	private SharedPreferences preferences=null;
	private Button btnbuble=null;
	private String memberid=null;
	
	/**
	 * 页面元素初始化
	 */
	private void setUpViews(){
		tvtitle=(TextView)findViewById(R.id.tvtitle);
		tvtitle.setText(this.getString(R.string.main_touchus));
		
		btnleft=(Button)findViewById(R.id.btnleft);
		btnleft.setText(this.getString(R.string.back));
		btnleft.setVisibility(View.VISIBLE);
		btnleft.setOnClickListener(this);
		
		ScreenManager.getScreenManager().pushActivity(this);
		
		preferences=this.getSharedPreferences("ec", Context.MODE_PRIVATE);
		// Read once at creation; "0" is the default when nothing is stored, and the timer handler
		// treats it as no member, so no update is sent.
		memberid=preferences.getString("memberid", "0");
		
		btnbuble=(Button)findViewById(R.id.btnbuble);
		btnbuble.setOnClickListener(this);
		
		svContainer=(ScrollView) findViewById(R.id.svContainer);
		showaddr=(TextView) findViewById(R.id.showaddr);
		showperson=(TextView) findViewById(R.id.showperson);
		showtel=(TextView) findViewById(R.id.showtel);
		showtel.setOnClickListener(this);
		showqq=(TextView) findViewById(R.id.showqq);
		showemail=(TextView) findViewById(R.id.showemail);
		showfax=(TextView) findViewById(R.id.showfax);
		nodata = (TextView) findViewById(R.id.nodata);
		// Must run after the views above are bound, since showData writes straight into them.
		showData(this,this.getString(R.string.companyid));
	}
	
	/**
	 * 获取本地显示内容
	 */
	private void showData(Context context,String companyid){
		Cursor cursor=null;
		SQLiteDatabase _sqLiteDatabase=null;
		try
		{
			// The database comes from OperateRouter using the directory and file name resources;
			// the finally block closes it whether or not the query succeeds.
			_sqLiteDatabase=OperateRouter.getOperate(context).openOrCreateDatabase(context, context.getString(R.string.root_directory),context.getString(R.string.root_directory_database_dbname));
			if((_sqLiteDatabase != null) && (_sqLiteDatabase.isOpen()))
			{
				String sql="SELECT linkman,tel,email,fax,qq,address FROM company WHERE companyid=?";
				// The company id is bound as a query parameter rather than joined into the SQL
				// text.
				cursor = _sqLiteDatabase.rawQuery(sql, new String[] { companyid });			
				// Only the first row is used; with no row the scroll view is hidden and the
				// no-data label shown, while a null or closed database leaves the layout
				// untouched.
				if ((cursor != null) && (cursor.moveToFirst()))
				{
					// A NULL or empty column shows the no_data_title text, e.g. address "" shows
					// the placeholder and "Main St 1" is shown as is; the same rule repeats for
					// every field below.
					if(cursor.isNull(cursor.getColumnIndex("address")) || cursor.getString(cursor.getColumnIndex("address")).equals(""))
						showaddr.setText(this.getString(R.string.no_data_title));
					else
						showaddr.setText(cursor.getString(cursor.getColumnIndex("address")));
					
					if(cursor.isNull(cursor.getColumnIndex("linkman")) || cursor.getString(cursor.getColumnIndex("linkman")).equals(""))
						showperson.setText(this.getString(R.string.no_data_title));
					else
						showperson.setText(cursor.getString(cursor.getColumnIndex("linkman")));
					
					// Whatever text ends up in showtel is what onClick dials.
					if(cursor.isNull(cursor.getColumnIndex("tel")) || cursor.getString(cursor.getColumnIndex("tel")).equals(""))
						showtel.setText(this.getString(R.string.no_data_title));
					else
						showtel.setText(cursor.getString(cursor.getColumnIndex("tel")));
					
					if(cursor.isNull(cursor.getColumnIndex("qq")) || cursor.getString(cursor.getColumnIndex("qq")).equals(""))
						showqq.setText(this.getString(R.string.no_data_title));
					else
						showqq.setText(cursor.getString(cursor.getColumnIndex("qq")));
					
					if(cursor.isNull(cursor.getColumnIndex("email")) || cursor.getString(cursor.getColumnIndex("email")).equals(""))
						showemail.setText(this.getString(R.string.no_data_title));
					else
						showemail.setText(cursor.getString(cursor.getColumnIndex("email")));
					
					if(cursor.isNull(cursor.getColumnIndex("fax")) || cursor.getString(cursor.getColumnIndex("fax")).equals(""))
						showfax.setText(this.getString(R.string.no_data_title));
					else
						showfax.setText(cursor.getString(cursor.getColumnIndex("fax")));
				}else{
					svContainer.setVisibility(View.GONE);
					nodata.setVisibility(View.VISIBLE);
				}
			}
		}catch (Exception e) {
			// Any failure is only printed; fields already set stay as they are.
			System.out.println("TouchUs:showData------>"+e.getMessage());
		}finally{
			if((_sqLiteDatabase != null) && (_sqLiteDatabase.isOpen()))
				_sqLiteDatabase.close();
			if((cursor != null) && !cursor.isClosed())
				cursor.close();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnleft:
			this.finish();
			break;
		case R.id.btnbuble:
			this.startActivity(new Intent(this.getApplicationContext(),SmsCenter.class));
			break;
		case R.id.showtel:
			Intent intent = new Intent();  
            intent.setAction(Intent.ACTION_CALL);  
            intent.setData(Uri.parse(String.format("tel://%s",showtel.getText().toString().trim())));  
            startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.touchus);
		setUpViews();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	    // 初始化启动短信中心任务
		final Handler smsHandler = new Handler() {
			// Runs on the main thread because the Handler was created there in onResume, so the
			// AsyncTask below is started from the UI thread.
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					//如果用户登录则自动向服务器更新本版本
					String strparams =null;
					if(!memberid.equals("0")){
						if(CustomFunction.networkIsAvaiable(TouchUs.this)){
							strparams = CustomFunction.packageSmsXml(
									TouchUs.this,
			    					TouchUs.this.getString(R.string.timeupdate_params_xmlversion),
			    					TouchUs.this.getString(R.string.timeupdate_params_msgversion),memberid);
							// The URL is the server address and action path joined with no
							// separator; the button and member id are handed to the task.
							new AsyncTimeUpdate(TouchUs.this,btnbuble,memberid).execute(
			    					strparams,
			    					String.format("%s%s", TouchUs.this.getString(R.string.server_address),TouchUs.this.getString(R.string.server_action_async_url)));
						}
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
				// Runs on the Timer's own thread, so it only posts a message and leaves the work
				// to the handler.
				Message message = new Message();
				message.what = 1;
				smsHandler.sendMessage(message);
			}
		};
		// A new Timer is made on each resume and cancelled in onStop, or here when a resume comes
		// without a stop, so the update runs only while the screen is visible. Delay and interval
		// are string resources read as milliseconds; a value that does not parse as an int throws
		// NumberFormatException here.
		if (smsTimer != null) {
			smsTimer.cancel();
		}
		smsTimer = new Timer();
		smsTimer.schedule(task,Integer.parseInt(this.getString(R.string.smsTimer_delay)),
				Integer.parseInt(this.getString(R.string.smsTimer_interval)));
	}
	@Override
	protected void onStop() {
		if (smsTimer != null) {
			// cancel stops further runs and purge drops the cancelled task; the field is cleared
			// because a cancelled Timer cannot schedule again, so onResume must make a new one.
			smsTimer.cancel();
			smsTimer.purge();
			smsTimer = null;
		}
		super.onStop();
	}
}
