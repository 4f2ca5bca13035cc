/*
 * Shows a web page whose title and URL arrive as the intent extras "title" and "url". A loading
 * indicator appears the first time the window gains focus, and the WebViewClient dismisses it
 * whenever a page finishes loading. Links stay inside the WebView, except tel: links, which open
 * another app. The back key steps through WebView history before it finishes the activity.
 */
package com.activity.menu;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.ln.datangwulian.R;

public class ServiceClauseActivity extends com.caldatix.widget.BaseActivity {
	
	private WebView clauseWebView;
	private TextView tvTitle;
	private ImageView icback;
	
	private String title;
	private String url;
	/**
	 * Set on the first focus, so the loading indicator is shown only once.
	 */
	private boolean isFirst;
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);	
		if (hasFocus && !isFirst) {
			isFirst = true;
			showLoading("正在加载", true);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_serviceclause);
		
		init();
	}
	
	private void init() {
		title = getIntent().getStringExtra("title");
		url = getIntent().getStringExtra("url");

		icback = (ImageView) findViewById(R.id.activity_clouse_imageview_back);
		tvTitle = (TextView) findViewById(R.id.activity_clouse_textview_title);
		tvTitle.setText(title);

		icback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();// 关闭此Activity
			}
		});

		// Session cookies are cleared before the page loads, so each visit starts without them.
		CookieSyncManager.createInstance(this);
		CookieSyncManager.getInstance().startSync();
		CookieManager.getInstance().removeSessionCookie();

		clauseWebView = (WebView) findViewById(R.id.activity_clouse_webview);

		WebSettings ws = clauseWebView.getSettings();
		ws.setBuiltInZoomControls(true);// 设置是否显示缩放按钮，默认false 
		ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		ws.setUseWideViewPort(true);// 可任意比例缩放。大视图模式
		ws.setLoadWithOverviewMode(true);// 和setUseWideViewPort(true)一起解决网页自适应问题
		ws.setSavePassword(true);
		ws.setSaveFormData(true);// 保存表单数据 
		ws.setJavaScriptEnabled(true);

		ws.setGeolocationEnabled(true);// 启用地理定位 
		ws.setDomStorageEnabled(true);// 开启 DOM storage API 功能
		ws.setDatabaseEnabled(true);// 开启 database storage API 功能
		// With no cache, every load fetches the page from the network.
		ws.setCacheMode(WebSettings.LOAD_NO_CACHE);// 缓存模式

		clauseWebView.flingScroll(0, 0);
		clauseWebView.requestFocus();
		
		clauseWebView.loadUrl(url);
		clauseWebView.setWebViewClient(new MyWebViewClient());
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the WebView's history and finishes the activity once none is left.
		// Other keys go to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && clauseWebView.canGoBack()) {
			clauseWebView.goBack();
			return true;
		}
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}

		finish();
		return false;
	}

	private class MyWebViewClient extends WebViewClient {
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// tel: URLs go to another activity through ACTION_VIEW. Returning true stops the
			// WebView from loading any URL on its own, so other URLs are loaded explicitly.
			if (url.startsWith("tel:")) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
			} else {
				view.loadUrl(url);
			}
			return true;
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {

			// Runs for every finished page, including links followed inside the view.
			dismissLoading();
			super.onPageFinished(view, url);
		}

	}
	
	/**
	 * Left empty; all setup happens in init(), which onCreate calls.
	 */
	@Override
	protected void initData() {}
	
	@Override
	protected void initWidget() {}
}
