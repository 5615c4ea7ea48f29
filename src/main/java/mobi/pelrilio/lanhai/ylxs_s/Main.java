/*
 * Runs the app's home screen, which shows a picture carousel and a menu grid, both read from a
 * local SQLite database once an asynchronous setup task reports success. onCreate starts a version
 * check when the network is up, then setUpViews wires the views, reads login state from the "ec"
 * preferences and starts the setup task. That task's callback fills the gallery and menu and turns
 * on timeUpdateDataSwitch. Two Timers post messages to main-thread Handlers: one, made once when
 * update_switch is "true", starts a data update; the other, rebuilt on each resume and cancelled
 * on stop, starts a message update for a logged-in member. onDestroy cancels the first timer and
 * recycles any Bitmap held by the gallery.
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
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import mobi.pelrilio.lanhai.ylxs_s.common.AsyncSplashUpdate;
import mobi.pelrilio.lanhai.ylxs_s.common.AsyncTimeUpdate;
import mobi.pelrilio.lanhai.ylxs_s.common.AsyncVersion;
import mobi.pelrilio.lanhai.ylxs_s.common.CustomFunction;
import mobi.pelrilio.lanhai.ylxs_s.common.OperateRouter;
import mobi.pelrilio.lanhai.ylxs_s.common.ScreenManager;
import mobi.pelrilio.lanhai.ylxs_s.model.BookGalleryAdapter;
import mobi.pelrilio.lanhai.ylxs_s.model.MenuAdapter;
import mobi.pelrilio.lanhai.ylxs_s.view.GalleryFlow;

public class Main extends Activity implements View.OnClickListener{
    private GalleryFlow galleryFlow = null;
    /**
     * Created in setUpViews and filled by addDataToGallery, one map per picture row. onDestroy
     * recycles any Bitmap stored under "fileUrl" and then empties it.
     */
    private List<HashMap<String, Object>> list = null;
    private BookGalleryAdapter adapter = null;
    private TextView tvtitle = null;
    private Button btnleft = null;//登录
    private Timer smsTimer = null;
    private Timer timer = null;
    private SharedPreferences preferences = null;
    private Button btnbuble = null;
    /**
     * Comes from preferences with a default of "0". startOtherActivity and the SMS handler both
     * treat "0" as not logged in.
     */
    private String memberid = null;
    private TextView imgName = null;//图片文字名称
    /**
     * Stays false until the setup callback runs. Both timer handlers check it, so no update task
     * starts before the database has been prepared.
     */
    private boolean timeUpdateDataSwitch = false;
    
    /**
     *@主界面
     */
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        //判断手机的网络状况
        if(CustomFunction.networkIsAvaiable(this)){
            //软件升级
            new AsyncVersion(this,true);
        }
        // Views are set up whether or not the network is available; only the version check depends
        // on it.
        setUpViews();
    }
    
    /**
     * 向画廊中添加数据
     * @param context 本Activity的上下文对象
     */
    private void addDataToGallery(Context context){
        Cursor cursor = null;
        SQLiteDatabase database = null;
        try {
            // The database name and directory come from two string resources. If the result is
            // null or closed, the gallery stays empty and has no selection listener.
            database = OperateRouter.getOperate(context).openOrCreateDatabase(context, context.getString(R.string.root_directory), context.getString(R.string.root_directory_database_dbname));
            if(database != null && database.isOpen()){
                // Picks the column whose nid equals main_nid_pagepic and skips rows with a blank
                // litpic. Rows are sorted by indexof ascending, then by newest archiveid first.
                cursor = database.rawQuery("SELECT title,litpic,description FROM archives WHERE typeid=(SELECT typeid FROM arctype WHERE nid = ?) AND litpic<>'' ORDER BY indexof ASC,archiveid DESC", new String[]{context.getString(R.string.main_nid_pagepic)});
                while (cursor.moveToNext()) {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    // fileUrl holds whatever getImg returns for the litpic value, with
                    // first_view_defaultimg passed in as well. onDestroy only recycles this value
                    // when it is a Bitmap.
                    map.put("fileUrl", OperateRouter.getOperate(context).getImg(context, cursor.getString(cursor.getColumnIndex("litpic")), R.drawable.first_view_defaultimg,false));
                    map.put("name", cursor.getString(cursor.getColumnIndex("title")));
                    list.add(map);
                }
                // The adapter binds only "fileUrl"; the title under "name" reaches the screen
                // through the selection listener below.
                adapter = new BookGalleryAdapter(this,list,new String[]{"fileUrl"});
                galleryFlow.setAdapter(adapter);
                galleryFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                            int position, long id) {
                        // The item at the selected position is the map built above. For example,
                        // selecting position 2 puts the third row's title into imgName.
                        HashMap<String, Object> singlePicItem = (HashMap<String, Object>)parent.getItemAtPosition(position);
                        if(singlePicItem != null && !singlePicItem.isEmpty()){
                            imgName.setText(singlePicItem.get("name").toString());
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {}
                });
            }
        } catch (Exception e) {
            System.out.println("Main:addDataToGridView---->"+e.getMessage());
        }finally{
            // Runs on both the success path and the exception path. The database is closed first
            // and the cursor after it.
            if(database != null && database.isOpen()){
                database.close();
            }
            if(cursor != null && !cursor.isClosed()){
                cursor.close();
            }
        }
    }
    
    /**
     *@init data
     */
    private void addDataToGridView(Context context, String companyid){
        Cursor cursor = null;
        SQLiteDatabase database = null;
        try {
            // The GridView is looked up before the query, so it can be shown or hidden according
            // to the result.
            GridView gridview = (GridView) this.findViewById(R.id.gvMenubar);//获取菜单
            List<HashMap<String, String>> menubar = new ArrayList<HashMap<String, String>>();//菜单条数据
            database = OperateRouter.getOperate(context).openOrCreateDatabase(context, context.getString(R.string.root_directory), context.getString(R.string.root_directory_database_dbname));
            if(database != null && database.isOpen()){
                //获取菜单栏目中定义的栏目
                cursor = database.rawQuery("SELECT typeid,typename,cnid FROM arctype WHERE companyid=? AND ishidden=1 AND preid=0 ORDER BY indexof ASC,typeid ASC LIMIT 0,5",new String[]{companyid});
                int i = 0;
                while(cursor.moveToNext()){
                    HashMap<String, String> hashmap = new HashMap<String, String>();
                    hashmap.put("typeid", cursor.getString(0));
                    hashmap.put("typename", cursor.getString(1));
                    hashmap.put("cnid", cursor.getString(2));
                    // Holds the row's position as text. Three rows give "0", "1" and "2".
                    hashmap.put("index", String.valueOf(i));
                    menubar.add(hashmap);
                    i++;
                }
                // With no matching rows, the grid is hidden instead of shown empty.
                if(menubar.size() > 0){
                    MenuAdapter adapter = new MenuAdapter(context, R.layout.menu_item, menubar, new String[]{("typename")}, new int[]{R.id.itemtext});
                    gridview.setSelector(R.drawable.menu_item_bg);
                    gridview.setAdapter(adapter);
                    gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @SuppressWarnings("unchecked")
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
                            // The clicked map supplies typeid and cnid, and startOtherActivity
                            // picks the target screen from cnid.
                            HashMap<String, String> menuItem = (HashMap<String, String>)parent.getItemAtPosition(position);
                            if(menuItem != null && !menuItem.isEmpty()){
                                //进入到对应的栏目
                                startOtherActivity(Main.this,menuItem.get("typeid"),menuItem.get("cnid"));
                            }
                        }
                    });
                    gridview.setVisibility(View.VISIBLE);
                }else{
                    gridview.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            System.out.println("Main:addDataToGridView---->"+e.getMessage());
        }finally{
            if(database != null && database.isOpen()){
                database.close();
            }
            if(cursor != null && !cursor.isClosed()){
                cursor.close();
            }
        }
    }

    /**
     *@page ui init
     */
    private void setUpViews(){
        tvtitle = (TextView)this.findViewById(R.id.tvtitle);
        tvtitle.setText(this.getString(R.string.companyname));
        btnleft = (Button)this.findViewById(R.id.btnleft);
        btnleft.setVisibility(View.VISIBLE);//让登录按钮显示出来
        imgName = (TextView)this.findViewById(R.id.imgName);
        galleryFlow = (GalleryFlow) this.findViewById(R.id.galleryFlow);//图片画廊
        list = new ArrayList<HashMap<String, Object>>();
        //将此Activity添加到Activity管理栈中
        ScreenManager.getScreenManager().pushActivity(this);
        //消息通知
        btnbuble = (Button)this.findViewById(R.id.btnbuble);
        btnbuble.setOnClickListener(this);
        // Only two keys are read: "memberid", defaulting to "0", and "mobile". A non-empty mobile
        // counts as logged in.
        preferences = this.getSharedPreferences("ec", MODE_PRIVATE);
        memberid = preferences.getString("memberid", "0");
        // When logged in, the button shows the logged-in text and gets no click listener, so
        // onClick never sees btnleft in that state.
        if(!preferences.getString("mobile", "").equals("")){
            btnleft.setText(this.getString(R.string.btn_logined));
        }else{
            btnleft.setText(this.getString(R.string.btn_login));
            btnleft.setOnClickListener(this);
        }
        // initSuccess is the only place that enables the timed updates and loads the gallery and
        // menu, so both wait for the setup task.
        AsyncSplashUpdate async = new AsyncSplashUpdate(this, new AsyncSplashUpdate.InitCallback() {

            @Override
            public void initSuccess() {
                //初始化成功
                timeUpdateDataSwitch = true;
                addDataToGallery(Main.this);
                addDataToGridView(Main.this, Main.this.getString(R.string.companyid));
            }
            
        });
        // The two arguments are passed to the setup task as its parameters.
        async.execute(new String[]{"database","sql.xml"});
        // The periodic data update exists only when this string resource is exactly "true".
        if(this.getString(R.string.update_switch).equals("true")){
            // Built on the UI thread, so handleMessage runs there while the TimerTask runs on the
            // Timer's own thread. The task only posts message 1, and the handler starts the async
            // work.
            final Handler handler = new Handler(){

                public void handleMessage(Message msg) {
                    switch(msg.what){
                        case 1:
                            if(timeUpdateDataSwitch){
                                if(CustomFunction.networkIsAvaiable(Main.this)){
                                    //定时数据更新
                                    AsyncTimeUpdate asyncUpdate = new AsyncTimeUpdate(Main.this);
                                    // The request XML is built from the two version resources,
                                    // with "0" as the last argument. The target URL joins
                                    // server_address and server_action_async_url.
                                    String xmlVersion = CustomFunction.packageXML(Main.this, Main.this.getString(R.string.timeupdate_params_xmlversion),Main.this.getString(R.string.timeupdate_params_msgversion),"0");
                                    asyncUpdate.execute(new String[]{xmlVersion,String.format("%s%s", Main.this.getString(R.string.server_address),Main.this.getString(R.string.server_action_async_url))});
                                }
                            }
                            break;
                    }
                };
            };
            TimerTask task = new TimerTask(){

                @Override
                public void run() {
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                }
                
            };
            
            timer = new Timer();
            // Delay and interval are string resources parsed as milliseconds. The task repeats at
            // that interval after the first delay, until onDestroy cancels the timer.
            timer.schedule(task, Integer.parseInt(this.getString(R.string.timer_delay)), Integer.parseInt(this.getString(R.string.timer_interval)));
        
        }
    }
    
    /**
     * @param context 上一个Activity的上下文
     * @param typeid  跳转到下一个Activity须传递的参数
     * @param cnid    商城栏目类型，也就是模型的内容类型
     */
    private void startOtherActivity(Context context, String typeid, String cnid){
        try {
            Intent intent = new Intent();
            // cnid is compared in turn against five model string resources; the first match picks
            // the screen.
            if(cnid.equals(context.getString(R.string.model_content))){
                //关于我们
                intent.setClass(context, AboutUs.class);
                intent.putExtra("typeid", typeid);
                intent.putExtra("cnid", cnid);
                
            }else if(cnid.equals(context.getString(R.string.model_article))){
                //新闻资讯
                intent.setClass(context, News.class);
                intent.putExtra("typeid", typeid);
                intent.putExtra("cnid", cnid);
                
            }else if(cnid.equals(context.getString(R.string.model_goods))){
                //产品展示
                intent.setClass(context, ProductContainer.class);
                intent.putExtra("typeid", typeid);
                intent.putExtra("cnid", cnid);
                
            }else if(cnid.equals(context.getString(R.string.model_freesms))){
                //短信中心
                if(memberid.equals("0")){
                    CustomFunction.CustomToast(context, this.getString(R.string.login_tip), 0).show();
                    intent.setClass(context, Login.class);
                }else{
                    intent.setClass(context, SmsCenter.class);
                    intent.putExtra("typeid", typeid);
                }
                
            }else if(cnid.equals(context.getString(R.string.model_more))){
                //了解更多
                intent.setClass(context, ECMore.class);
                intent.putExtra("typeid", typeid);
            }
            // Any exception while building or starting the intent is printed, not thrown, so a
            // failed tap leaves the user on this screen.
            startActivity(intent);
        } catch (Exception e) {
            System.out.println("Main:startOtherActivity---->"+e.getMessage());
        }
    }

    @Override
    public void onClick(View v){
        // btnleft only reaches this method when the user was not logged in at setup. btnbuble
        // always has this listener.
        switch(v.getId()){
            case R.id.btnleft://登录
                Intent btnLoginIntent = new Intent(this,Login.class);
                this.startActivity(btnLoginIntent);
                break;
            case R.id.btnbuble:
                Intent bubleIntent = new Intent(this,SmsCenter.class);
                this.startActivity(bubleIntent);
                break;
        }
    }
    
    /**
     *@attention 防止内存泄露，这一步一定不能少
     */
    @Override
    protected void onDestroy(){
        // The update timer made at creation stops with the screen.
        if(timer != null){
            timer.cancel();
        }
        // Each gallery map is checked, because fileUrl may hold a non-Bitmap value. Bitmaps
        // already recycled are skipped.
        if(list != null && !list.isEmpty()){
            for(HashMap<String, Object> map : list){
                if(map.get("fileUrl") != null && (map.get("fileUrl") instanceof Bitmap)){
                    if(!((Bitmap)map.get("fileUrl")).isRecycled()){
                        ((Bitmap)map.get("fileUrl")).recycle();
                    }
                }
            }
            // Clearing after recycling drops the references to the recycled bitmaps.
            list.clear();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event){
        AlertDialog.Builder builder = null;
        switch(keyCode){
            case KeyEvent.KEYCODE_BACK:
                // Only the back key opens the exit dialog. The dialog's title and message come
                // from resources.
                builder = CustomFunction.setAlertDialog(this, R.string.operate_tip, R.string.operate_exit_msg);
                builder.setPositiveButton(this.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming finishes every activity on the ScreenManager stack, this one
                        // included.
                        ScreenManager.getScreenManager().popAllActivity();
                    }
                });
                builder.setNegativeButton(this.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
                break;
        }
        // Returns true for every key code, so each key-up counts as handled here, not only back.
        return true;
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Read again on each resume, so a login made on another screen is seen here.
        memberid = preferences.getString("memberid", "0");
        // memberid is read when the message arrives, not when the handler is built. The check
        // therefore uses the value from the latest resume.
        final Handler smsHandler = new Handler(){
            public void handleMessage(Message msg) {
                switch(msg.what){
                    case 1:
                        //已登录并且开启了后台异步
                        if(!memberid.equals("0") && timeUpdateDataSwitch){
                            if(CustomFunction.networkIsAvaiable(Main.this)){
                                //定时短信更新
                                AsyncTimeUpdate asyncUpdate = new AsyncTimeUpdate(Main.this,btnbuble,memberid);
                                asyncUpdate.execute(new String[]{CustomFunction.packageSmsXml(Main.this, Main.this.getString(R.string.timeupdate_params_xmlversion),Main.this.getString(R.string.timeupdate_params_msgversion),memberid),String.format("%s%s", Main.this.getString(R.string.server_address),Main.this.getString(R.string.server_action_async_url))});
                            }
                        }
                        break;
                }
            };
        };
        TimerTask smsTimerTask = new TimerTask() {
            
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                smsHandler.sendMessage(message);
            }
        };
        // Cancels a timer left from an earlier resume so that at most one SMS timer runs at a
        // time.
        if(smsTimer != null){
            smsTimer.cancel();
        }
        smsTimer = new Timer();
        // The SMS timer is created on every resume and cancelled in onStop, or above when a resume
        // comes without a stop. Its delay and interval are string resources parsed as
        // milliseconds, so a non-numeric value throws NumberFormatException here.
        smsTimer.schedule(smsTimerTask, Integer.parseInt(this.getString(R.string.smsTimer_delay)), Integer.parseInt(this.getString(R.string.smsTimer_interval)));
    }
    
    @Override
    protected void onStop() {
        // A cancelled Timer cannot take new tasks. Setting the field to null makes the next
        // onResume build a fresh timer, and purge drops the cancelled task from its queue.
        if(smsTimer != null){
            smsTimer.cancel();
            smsTimer.purge();
            smsTimer = null;
        }
        super.onStop();
    }
}
