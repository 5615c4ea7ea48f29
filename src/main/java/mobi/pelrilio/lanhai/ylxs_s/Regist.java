/*
 * Registration screen: setUpViews binds the title, back button, phone and password fields,
 * register button and login link to onClick, and pushes this activity onto the ScreenManager
 * stack. On register, onClick validates both inputs and hands a parameter map to AsyncRegist,
 * which posts it through DataAccess on a background thread and URL-decodes the reply.
 * onPostExecute separates an integer error flag from a data reply. Data goes through
 * CustomFunction.getData, and a non-numeric first item yields a member id that is saved in the
 * "ec" preferences before Main opens. pdialog is created in onPreExecute and must exist before
 * onPostExecute dismisses it.
 */
package mobi.pelrilio.lanhai.ylxs_s;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLDecoder;
import java.util.List;
import java.util.WeakHashMap;

import mobi.pelrilio.lanhai.ylxs_s.common.ConstVariable;
import mobi.pelrilio.lanhai.ylxs_s.common.CustomFunction;
import mobi.pelrilio.lanhai.ylxs_s.common.DataAccess;
import mobi.pelrilio.lanhai.ylxs_s.common.ScreenManager;

public class Regist extends Activity implements View.OnClickListener{

    //控件初始化声明
    private TextView tvtitle = null;
    private Button btnleft = null; 
    private EditText etusername = null;
    private EditText etuserpass = null;
    private Button btnregist = null;
    private TextView transLogin = null;
    
    /**
     * onPreExecute creates and shows this dialog, and onPostExecute dismisses it.
     */
    private ProgressDialog pdialog = null;
    /**
     * setUpViews assigns this, and successHandler later writes memberid and mobile through it.
     */
    private SharedPreferences preferences = null;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
		setContentView(R.layout.regist);
        setUpViews();
	}
	
	//初始化控件
	private void setUpViews() {

		//标题
		this.tvtitle = (TextView) this.findViewById(R.id.tvtitle);
		this.tvtitle.setText(getString(R.string.regist_title));
		
		//返回
		this.btnleft = (Button) this.findViewById(R.id.btnleft);
		this.btnleft.setText(getString(R.string.back));
		this.btnleft.setVisibility(View.VISIBLE);
		this.btnleft.setOnClickListener(this);
		
		//用户名
		this.etusername = (EditText) this.findViewById(R.id.etusername);
		// Clicking either field empties it in onClick, which wipes any text already typed as well.
		this.etusername.setOnClickListener(this);
		//密码
		this.etuserpass = (EditText) this.findViewById(R.id.etuserpass);
		this.etuserpass.setOnClickListener(this);
		//注册
		this.btnregist = (Button) this.findViewById(R.id.btnregist);
		this.btnregist.setOnClickListener(this);		
		//转到登录
		this.transLogin = (TextView) this.findViewById(R.id.tranLogin);
		this.transLogin.setOnClickListener(this);
		
		//加入Activity管理栈
		ScreenManager.getScreenManager().pushActivity(this);
		
        //程序Context设置
        preferences = this.getSharedPreferences("ec", Context.MODE_PRIVATE);
	}
	
	@Override
	public void onClick(View v) {
		try
		{
			// Each failed check breaks out of the switch, so the request is sent only after all
			// four checks pass.
			switch(v.getId()){
	    		case R.id.btnregist:
	    			
	    			//验证用户名是否为空
        			if(etusername.getText().toString().trim().equals("") || etusername.getText().toString().trim().equals(getString(R.string.regist_account_tip)))
        			{
	    				//Toast
        				CustomFunction.CustomToast(this, getString(R.string.login_account_tip), Toast.LENGTH_SHORT).show();
        				
	    				break;
        			}
        			
        			//验证用户名是否合法
        			if(!CustomFunction.validInput(etusername.getText().toString().trim(), "^[0-9]{11}$"))
        			{
	    				//Toast
        				CustomFunction.CustomToast(this, getString(R.string.regist_account_format_error), Toast.LENGTH_LONG).show();
        				
	    				break;
        			}
        			
        			//验证密码是否为空
        			if(etuserpass.getText().toString().trim().equals("") || etuserpass.getText().toString().trim().equals(getString(R.string.regist_password_tip)))
        			{
	    				//Toast
        				CustomFunction.CustomToast(this, getString(R.string.login_password_tip), Toast.LENGTH_SHORT).show();
        				
	    				break;
        			}

        			//验证密码是否合法
        			if(!CustomFunction.validInput(etuserpass.getText().toString().trim(), "^[0-9]{6,12}$"))
        			{
	    				//Toast
        				CustomFunction.CustomToast(this, getString(R.string.regist_password_format_error), Toast.LENGTH_LONG).show();
        				
	    				break;
        			}
	    			
	    			// Three keys are fixed and the rest come from the input. mobile and pwd hold
	    			// the same trimmed values that were just validated, and companyid is read from
	    			// string resources.
	    			WeakHashMap<String, String> mapPostPram = new WeakHashMap<String, String>();
	    			mapPostPram.put("version", "1.0");
	    			mapPostPram.put("classname", "member");
	    			mapPostPram.put("method", "register");
	    			mapPostPram.put("mobile", etusername.getText().toString().trim());
	    			mapPostPram.put("pwd", etuserpass.getText().toString().trim());
	    			mapPostPram.put("companyid", getString(R.string.companyid));    			
	    			//启动异步注册功能
	    			new AsyncRegist().execute(mapPostPram);
	    			
	    			break;
	    		case R.id.etusername:
	    			this.etusername.setText("");
	    			
	    			break;
	    		case R.id.etuserpass:
	    			this.etuserpass.setText("");
	    			
	    			break;	    			
	    		case R.id.tranLogin:
	    			
	    			// Opening Login and finishing here keeps Back from returning to this screen.
	    			startActivity(new Intent(getApplicationContext(), Login.class));
	    			finish();
	    			
	    			break;
	    		case R.id.btnleft:
	    			this.finish();
	    			
	    			break;
    		}
		}
		catch(Exception ex)
		{
			// Any exception is only printed, and the screen stays as it was.
			System.out.println("Regist---->" + ex.getMessage());
		}
	}
	
	//线程方式实现注册功能
    private class AsyncRegist extends AsyncTask<WeakHashMap<String, String>, Integer, String>{

		@Override
		protected String doInBackground(
				WeakHashMap<String, String>... paramArrayOfParams) {
			String Msg = null;
			
			 try
			 {
				 DataAccess dataAccess = new DataAccess(Regist.this);
				 // The reply is URL-decoded with the charset named in resources and trimmed. Any
				 // failure becomes the numeric flag from setExceptionFlag, so the result is either
				 // reply text or an integer string.
				 Msg = URLDecoder.decode(dataAccess.HandlerByHttpPostRequest(paramArrayOfParams[0]), getString(R.string.dataaccess_encoding)).trim();
			 }
		     catch (Exception ex)
			 {
		        Msg = String.valueOf(CustomFunction.setExceptionFlag(ex));
	         }	
			
			return Msg;
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog is dismissed whatever the outcome, before the result is interpreted.
			if (pdialog.isShowing()) {
	            pdialog.dismiss();
	        }
			
			// An optional minus followed by digits, such as "-1" or "3", is an exception flag.
			// Anything else is treated as server data.
			if(!CustomFunction.validInput(result, "^-?\\d+$"))
			{
				//执行用户注册，并保存ID
				CustomFunction.getData(Regist.this, result, new CustomFunction.XmlHandlerCallBack() {								
					@Override
					public void successHandler(List<String> data) {
						//执行异常判断
						//验证result
						if(!CustomFunction.validInput(data.get(0), "^-?\\d+$"))
						{
							try
							{
								// The member id is the part before the first '#': "1024#x" stores
								// "1024", and a reply without '#' stores the whole string.
								String[] results = data.get(0).split("#");
								SharedPreferences.Editor editor = preferences.edit();
								editor.putString("memberid", results[0]);
								editor.putString("mobile", etusername.getText().toString().trim());
								// commit writes the values synchronously, so they are saved before
								// Main is started.
								editor.commit();
								
								//转向系统主页面
				            	Intent intent = new Intent(Regist.this, Main.class);
				            	startActivity(intent);
				            	finish();
							}
							catch(Exception ex)
							{
								System.out.println("Login:onPostExecute---->" + ex.getMessage());
							}
						}
						else
						{
							// Status codes other than the two cases below produce no message.
							int iresult = Integer.parseInt(data.get(0));
							switch(iresult)
							{
								case ConstVariable.USER_EXISTED:
									CustomFunction.CustomToast(Regist.this, getString(R.string.regist_users_exist_tip), Toast.LENGTH_SHORT).show();
									
									break;
								
								case ConstVariable.SERVER_OPERATE_EXCEPTION:
									CustomFunction.CustomToast(Regist.this, getString(R.string.dataaccess_server_error), Toast.LENGTH_SHORT).show();
									
									break;
							}
						}								
					}	
				});	
			}
			else
			{
				//执行异常判断
				int iresult = Integer.parseInt(result);
				// Flags that match none of these constants show nothing.
				switch(iresult)
				{
					case CustomFunction.SOCKET_TIMEOUT_EXCEPTION:
						CustomFunction.CustomToast(Regist.this, getString(R.string.dataaccess_socket_timeout_exception), Toast.LENGTH_SHORT).show();
						
						break;
					case CustomFunction.UNKOWN_HOST_EXCEPTION:
						CustomFunction.CustomToast(Regist.this, getString(R.string.dataaccess_server_unknownHostException), Toast.LENGTH_SHORT).show();
						
						break;
					case CustomFunction.OTHER_EXCEPTION:
						CustomFunction.CustomToast(Regist.this, getString(R.string.dataaccess_error), Toast.LENGTH_SHORT).show();
						
						break;
					case CustomFunction.IO_EXCEPTION:
						CustomFunction.CustomToast(Regist.this, getString(R.string.dataaccess_io_err), Toast.LENGTH_SHORT).show();
						
						break;
					case CustomFunction.CLIENT_PROTOCOL_ERROR:
						CustomFunction.CustomToast(Regist.this, getString(R.string.dataaccess_clientprotocol_error), Toast.LENGTH_SHORT).show();
						
						break;
				}
			}
			
		}

		@Override
		protected void onPreExecute() {
			// This runs on the UI thread before doInBackground, so pdialog is set before
			// onPostExecute reads it.
			pdialog = CustomFunction.showLoadingDialog(Regist.this);
			pdialog.show();
		}
    	
    }
}
