/*
 * Opens the page named by the "urlStr" extra in a WebView and checks every navigation it makes.
 * Ordinary addresses load again in the same view. The first address containing oauth_verifier
 * closes the screen and returns that query value to the caller.
 */
package mobi.pelrilio.lanhai.ylxs_s.tx;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import mobi.pelrilio.lanhai.ylxs_s.R;

/**
 * 腾讯微博授权页: loads "urlStr"; when the page moves to an address carrying oauth_verifier,
 * returns it as the "verifier" extra with result code 1.
 */
public class WebViewActivity extends Activity {

	private WebView web = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		web = (WebView) findViewById(R.id.web);
		web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// This matches the substring anywhere in the URL, while getQueryParameter reads
				// only the query, so the returned extra can be null.
				if (url.contains("oauth_verifier")) {
					Intent intent = new Intent();
					intent.putExtra("verifier", Uri.parse(url).getQueryParameter("oauth_verifier"));
					setResult(1, intent);
					finish();
					return true;
				}
				view.loadUrl(url);
				return true;
			}
		});
		web.loadUrl(getIntent().getStringExtra("urlStr"));
	}
}
