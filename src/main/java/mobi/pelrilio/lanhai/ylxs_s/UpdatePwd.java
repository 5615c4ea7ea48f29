/*
 * Lets the stored user set a new password on the server and reports the result in a toast.
 * setUpViews fills a read-only account field from the "mobile" preference. The OK handler checks
 * both fields, builds a request map and runs AsyncUpdatePwd. The task shows a loading dialog, then
 * posts the map through DataAccess and URL-decodes the reply off the main thread. Back on the main
 * thread, a reply made only of digits is an error flag from CustomFunction.setExceptionFlag; any
 * other reply is parsed by CustomFunction.getData, where a first value of "1" means success.
 */
package mobi.pelrilio.lanhai.ylxs_s;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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

import mobi.pelrilio.lanhai.ylxs_s.common.CustomFunction;
import mobi.pelrilio.lanhai.ylxs_s.common.DataAccess;
import mobi.pelrilio.lanhai.ylxs_s.common.ScreenManager;

/**
 * 修改密码
 */
public class UpdatePwd extends Activity implements View.OnClickListener{
	private TextView tvtitle=null;
	private Button btnleft=null;
	private EditText etusername=null;
	private EditText etuserpass=null;
	private Button btnok=null;
	private ProgressDialog pdialog=null;
	private SharedPreferences preferences=null;
	
	/**
	 * 页面元素初始化
	 */
	private void setUpViews(){
		tvtitle=(TextView)findViewById(R.id.tvtitle);
		tvtitle.setText(this.getString(R.string.ecmore_password));
		
		btnleft=(Button)findViewById(R.id.btnleft);
		btnleft.setText(this.getString(R.string.back));
		btnleft.setVisibility(View.VISIBLE);
		btnleft.setOnClickListener(this);
		
		etusername=(EditText)findViewById(R.id.etusername);
		// The account cannot be edited; its value comes only from the stored preference.
		etusername.setCursorVisible(false);
		etusername.setFocusable(false);  
		etusername.setFocusableInTouchMode(false);
		
		etuserpass=(EditText)findViewById(R.id.etuserpass);
		// Tapping the password field wipes whatever it holds.
		etuserpass.setOnClickListener(this);
		
		btnok=(Button)findViewById(R.id.btnok);
		btnok.setOnClickListener(this);
		
		ScreenManager.getScreenManager().pushActivity(this);
		
		preferences=this.getSharedPreferences("ec", Context.MODE_PRIVATE);
		etusername.setText(preferences.getString("mobile",""));
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.etuserpass:
			etuserpass.setText("");
			break;
		case R.id.btnleft:
			this.finish();
			break;
		case R.id.btnok:
			if(etusername.getText().toString().trim().equals("")){
				CustomFunction.CustomToast(this,this.getString(R.string.login_account_tip), Toast.LENGTH_SHORT).show();
				return;
			}
			// The account must be exactly 11 digits: "12345678901" passes, a 10-digit value or one
			// with a space fails.
			if(!CustomFunction.validInput(etusername.getText().toString().trim(),"^[0-9]{11}$")){
				CustomFunction.CustomToast(this, this.getString(R.string.regist_account_format_error), Toast.LENGTH_LONG).show();
				return;
			}
			// Text equal to the regist_password_tip string counts as empty, like a blank field.
			if(etuserpass.getText().toString().trim().equals("") || etuserpass.getText().toString().trim().equals(this.getString(R.string.regist_password_tip))){
				CustomFunction.CustomToast(this,this.getString(R.string.login_password_tip), Toast.LENGTH_SHORT).show();
				return;
			}
			// The password must be 6 to 12 digits: "123456" passes, "12345" or "abc123" fails.
			if(!CustomFunction.validInput(etuserpass.getText().toString().trim(),"^[0-9]{6,12}$")){
				CustomFunction.CustomToast(this, this.getString(R.string.regist_password_format_error), Toast.LENGTH_LONG).show();
				return;
			}
			// These key-value pairs are what HandlerByHttpPostRequest receives; the company id
			// comes from a string resource.
			WeakHashMap<String, String> entity = new WeakHashMap<String, String>();
			entity.put("version","1.0");
			entity.put("classname","member");
			entity.put("method","updatepwd");
			entity.put("mobile",etusername.getText().toString().trim());
			entity.put("pwd",etuserpass.getText().toString().trim());
			entity.put("companyid",this.getString(R.string.companyid));
			new AsyncUpdatePwd().execute(entity);
			break;
		default:
			break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.updatepwd);
		setUpViews();
	}
	
	/**
	 * 修改密码异步处理对象
	 */
	private class AsyncUpdatePwd extends AsyncTask<WeakHashMap<String, String>, Integer, String>{
		@Override
		protected String doInBackground(WeakHashMap<String, String>... params) {
			String result=null;
			try {
				DataAccess dBase = new DataAccess(UpdatePwd.this);
		        result = dBase.HandlerByHttpPostRequest(params[0]);
		        // The reply is decoded with the charset named in a resource and trimmed; any
		        // exception here, including from the request, becomes the numeric flag string from
		        // setExceptionFlag.
		        result = URLDecoder.decode(result,UpdatePwd.this.getString(R.string.dataaccess_encoding)).trim();
			} catch (Exception e) {
				result=String.valueOf(CustomFunction.setExceptionFlag(e));
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// pdialog is set in onPreExecute, which runs before this method, so it is not null
			// here.
			if (pdialog.isShowing())
				pdialog.dismiss();
			
			// The pattern accepts an optional minus and digits only, so "3" or "-1" takes the
			// error branch and a data reply goes to getData.
			if (!CustomFunction.validInput(result, "^-?\\d+$")){
				//如果非数字则表明是有效数据
				CustomFunction.getData(UpdatePwd.this,result,new CustomFunction.XmlHandlerCallBack() {
							@Override
							public void successHandler(List<String> value) {
								// Any first value other than "1" shows the generic operation-error
								// toast.
								if (value.get(0).equals("1")) {
									CustomFunction.CustomToast(UpdatePwd.this,UpdatePwd.this.getString(R.string.server_operate_success), Toast.LENGTH_SHORT).show();
								} else
									CustomFunction.CustomToast(UpdatePwd.this,UpdatePwd.this.getString(R.string.server_operate_error), Toast.LENGTH_SHORT).show();
							}
						});
			}else{
				//否则表明是异常
				switch(Integer.parseInt(result)){
					// A code that matches none of these cases shows no message.
					case CustomFunction.CLIENT_PROTOCOL_ERROR:
						CustomFunction.CustomToast(UpdatePwd.this,UpdatePwd.this.getString(R.string.dataaccess_clientprotocol_error), Toast.LENGTH_SHORT).show();
						break;
					case CustomFunction.IO_EXCEPTION:
						CustomFunction.CustomToast(UpdatePwd.this,UpdatePwd.this.getString(R.string.dataaccess_io_err), Toast.LENGTH_SHORT).show();
						break;
					case CustomFunction.OTHER_EXCEPTION:
						CustomFunction.CustomToast(UpdatePwd.this,UpdatePwd.this.getString(R.string.dataaccess_error), Toast.LENGTH_SHORT).show();
						break;
					case CustomFunction.UNKOWN_HOST_EXCEPTION:
						CustomFunction.CustomToast(UpdatePwd.this,UpdatePwd.this.getString(R.string.dataaccess_server_unknownHostException), Toast.LENGTH_SHORT).show();
						break;
					case CustomFunction.SOCKET_TIMEOUT_EXCEPTION:
						CustomFunction.CustomToast(UpdatePwd.this,UpdatePwd.this.getString(R.string.dataaccess_socket_timeout_exception), Toast.LENGTH_SHORT).show();
						break;
				}
			}
		}
		
		@Override
		protected void onPreExecute() {
			pdialog = CustomFunction.showLoadingDialog(UpdatePwd.this);
			pdialog.show();
		}
	}
}
