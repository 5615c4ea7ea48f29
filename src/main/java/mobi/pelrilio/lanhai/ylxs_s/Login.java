/*
 * Logs a member in by posting the mobile number and password to the server and storing the member
 * id it returns. onClick checks both fields against blank and hint text, builds the request map
 * and starts AsyncLogin. onPreExecute shows a progress dialog, which onPostExecute dismisses. A
 * result made only of an optional minus and digits is an error flag from
 * CustomFunction.setExceptionFlag and maps to a toast. Any other text goes to
 * CustomFunction.getData, whose callback either saves memberid and mobile in the "ec" preferences
 * and opens Main, or shows a toast for a numeric server code.
 */
package mobi.pelrilio.lanhai.ylxs_s;

import android.app.Activity;
import android.app.ProgressDialog;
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

public class Login extends Activity implements View.OnClickListener {

	private TextView tvtitle=null;
	private Button btnleft=null;
	private EditText etusername=null,etuserpass=null;
	private Button btnlogin=null;
	private TextView tranReg=null;
	private ProgressDialog pdialog=null;
	private SharedPreferences preferences=null;
	
	
	//实始化控件
	private void setUpViews()
	{
		tvtitle=(TextView)findViewById(R.id.tvtitle);
		tvtitle.setText(getString(R.string.login_title));
		btnleft=(Button)findViewById(R.id.btnleft);
		btnleft.setText(getString(R.string.back));
		btnleft.setVisibility(View.VISIBLE);
		btnleft.setOnClickListener(this);
		etusername=(EditText)findViewById(R.id.etusername);
		etusername.setOnClickListener(this);
		etuserpass=(EditText)findViewById(R.id.etuserpass);
		etuserpass.setOnClickListener(this);
		btnlogin=(Button)findViewById(R.id.btnlogin);
		btnlogin.setOnClickListener(this);
		tranReg=(TextView)findViewById(R.id.tranReg);
		tranReg.setOnClickListener(this);
		ScreenManager.getScreenManager().pushActivity(Login.this);
		// Private "ec" preferences; a successful login writes memberid and mobile here.
		preferences=getSharedPreferences("ec", MODE_PRIVATE);
	}
	
	@Override
	public void onClick(View v) {
		WeakHashMap<String,String> parame=null;
		switch(v.getId())
		{
			case R.id.btnleft:
				finish();
				break;
			// Tapping a field empties it, clearing any hint text placed in it as a value.
			case R.id.etusername:
				etusername.setText("");
				break;
			case R.id.etuserpass:
				etuserpass.setText("");
				break;
			case R.id.btnlogin:
				// Text equal to the registration hint counts as empty, just like blank input.
				if(etusername.getText().toString().trim().equals("")||etusername.getText().toString().trim().equals(getString(R.string.regist_account_tip)))
				{
					CustomFunction.CustomToast(Login.this, getString(R.string.login_account_tip), Toast.LENGTH_SHORT).show();
					return;
				}
				if(etuserpass.getText().toString().trim().equals("")||etuserpass.getText().toString().trim().equals(getString(R.string.regist_password_tip)))
				{
					CustomFunction.CustomToast(Login.this, getString(R.string.login_password_tip), Toast.LENGTH_SHORT).show();
					return;
				}
				// Request parameters passed to DataAccess, which posts them as one request.
				parame=new WeakHashMap<String, String>();
				parame.put("version", "1.0");
				parame.put("classname", "member");
				parame.put("method", "login");
				// Mobile and password are sent trimmed, as they were checked above and registered.
				parame.put("mobile", etusername.getText().toString().trim());
				parame.put("pwd", etuserpass.getText().toString().trim());
				// Same company id resource that EmapView uses in its query.
				parame.put("companyid", getString(R.string.companyid));
				new AsyncLogin().execute(parame);
				break;
			case R.id.tranReg:
				// Opens registration and closes this screen.
				startActivity(new Intent(getApplicationContext(),Regist.class));
				finish();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		setUpViews();
	}

	private class AsyncLogin extends AsyncTask<WeakHashMap<String,String>, Integer, String>
	{

		@Override
		protected String doInBackground(WeakHashMap<String, String>... params) {
			String result;
			try
			{
				// The reply is URL-decoded using the encoding named in resources, then trimmed.
				result=new DataAccess(Login.this).HandlerByHttpPostRequest(params[0]);
				result=URLDecoder.decode(result,getString(R.string.dataaccess_encoding)).trim();
			}
			catch(Exception ex)
			{
				// Any exception becomes its numeric flag as a string, so onPostExecute's digit
				// test sends it to the error switch.
				result=String.valueOf(CustomFunction.setExceptionFlag(ex));
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// pdialog was set in onPreExecute, which runs before this.
			if(pdialog.isShowing())
			{
				pdialog.dismiss();
			}
			// The pattern matches e.g. "42" or "-3"; such results are error flags, while anything
			// else is parsed as server data.
			if(!CustomFunction.validInput(result, "^-?\\d+$"))
			{
				CustomFunction.getData(Login.this, result, new CustomFunction.XmlHandlerCallBack()
				{

					@Override
					public void successHandler(List<String> data) {
						// A non-numeric first item means success; the text before the first "#" is
						// stored as memberid, e.g. "a#b" stores "a".
						if(!CustomFunction.validInput(data.get(0), "^-?\\d+$"))
						{
							try
							{
								String[] item=data.get(0).split("#");
								SharedPreferences.Editor editor=preferences.edit();
								editor.putString("memberid", item[0]);
								editor.putString("mobile", etusername.getText().toString().trim());
								editor.commit();
								Intent intent=new Intent(Login.this,Main.class);
								startActivity(intent);
								// Finishing keeps the back button from returning to the login
								// screen.
								finish();
							}
							catch (Exception ex)
							{
								System.out.println("Login:onPostExecute---->"+ex.getMessage());
							}
						}
						else
						{
							System.out.println(data.get(0));
							// NOT_USER_EXISTED and 9 each show a message; any other code shows
							// nothing.
							switch(Integer.parseInt(data.get(0)))
							{
								case ConstVariable.NOT_USER_EXISTED:
									CustomFunction.CustomToast(Login.this, getString(R.string.login_users_noexist_tip), Toast.LENGTH_SHORT).show();
									break;
								case 9:
									CustomFunction.CustomToast(Login.this, getString(R.string.login_password_error), Toast.LENGTH_SHORT).show();
									break;
							}
						}
					}
					
				});
			}
			else
			{
				// Flags without a case here show no message.
				switch(Integer.parseInt(result))
				{
					case CustomFunction.SOCKET_TIMEOUT_EXCEPTION:
						CustomFunction.CustomToast(Login.this, getString(R.string.dataaccess_socket_timeout_exception),Toast.LENGTH_SHORT).show();
						break;
					case CustomFunction.UNKOWN_HOST_EXCEPTION:
						CustomFunction.CustomToast(Login.this, getString(R.string.dataaccess_server_unknownHostException),Toast.LENGTH_SHORT).show();
						break;
					case CustomFunction.OTHER_EXCEPTION:
						CustomFunction.CustomToast(Login.this, getString(R.string.dataaccess_error),Toast.LENGTH_SHORT).show();
						break;
					case CustomFunction.IO_EXCEPTION:
						CustomFunction.CustomToast(Login.this, getString(R.string.dataaccess_io_err),Toast.LENGTH_SHORT).show();
						break;
					case CustomFunction.CLIENT_PROTOCOL_ERROR:
						CustomFunction.CustomToast(Login.this, getString(R.string.dataaccess_clientprotocol_error), Toast.LENGTH_SHORT).show();
						break;
				}
			}
		}

		@Override
		protected void onPreExecute() {
			// The dialog is created and shown on the UI thread before the background post starts.
			pdialog=CustomFunction.showLoadingDialog(Login.this);
			pdialog.show();
		}
		
	}
}
