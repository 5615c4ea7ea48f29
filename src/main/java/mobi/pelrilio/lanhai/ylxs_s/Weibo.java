/*
 * Shows the company's microblog page in a WebView with a loading dialog over it. setUpViews
 * creates the dialog once, keeps link taps inside the same WebView and loads a URL built by
 * putting the company id into the server_address_html5_weibo format string. The chrome client
 * shows the dialog on each progress update and, at 100, sends message 1 to the handler, which
 * dismisses it.
 */
package mobi.pelrilio.lanhai.ylxs_s;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import mobi.pelrilio.lanhai.ylxs_s.common.CustomFunction;

/**
 * 微博界面
 */
public class Weibo extends Activity implements View.OnClickListener{
	private Button btnleft = null;
	private TextView tvtitle = null;
	private WebView webview=null;
	private ProgressDialog pdialog=null;
	
	/**
	 * Created while the activity is constructed on the main thread, so dismiss always runs on the
	 * UI thread.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				pdialog.dismiss();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 页面元素初始化
	 */
	private void setUpViews() {
		btnleft = (Button) this.findViewById(R.id.btnleft);
		btnleft.setText(this.getString(R.string.back));
		btnleft.setVisibility(View.VISIBLE);
		btnleft.setOnClickListener(this);
		
		tvtitle = (TextView) this.findViewById(R.id.tvtitle);
		tvtitle.setText(this.getString(R.string.ecmore_weibo));
		
		webview=(WebView)findViewById(R.id.webview);
		pdialog = CustomFunction.showLoadingDialog(this);
		webview.setWebViewClient(new WebViewClient(){
            @Override 
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps every followed link inside this
                // WebView instead of an outside browser.
                view.loadUrl(url); 
                return true; 
            }
		}); 
		webview.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				pdialog.show();
				// Progress runs from 0 to 100; only the final value closes the dialog.
				if(newProgress == 100){
					Message m = new Message();
					m.what = 1;	
					handler.sendMessage(m);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		try {
			// The format resource holds a placeholder filled with the company id; if building or
			// loading the URL throws, an alert is shown instead.
			webview.loadUrl(String.format(this.getString(R.string.server_address_html5_weibo),this.getString(R.string.companyid)));
		} catch (Exception e) {
			CustomFunction.alert(this,"服务器异常");
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnleft:
			this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.weibo);
		setUpViews();
	}
}
