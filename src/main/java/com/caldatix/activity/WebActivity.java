/*
 * Displays one page from the intent extras. initWidget sets up the WebView before initData loads
 * the URL, so the in-view navigation and progress callbacks are in place for the first load.
 * JavaScript and DOM storage are on for every page loaded here.
 */
package com.caldatix.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.caldatix.widget.BaseActivity;
import com.ln.datangwulian.R;

/**
 * Shows a web page: the "name" extra is the title and the "address" extra the URL. The progress
 * bar follows the load and hides when it is done.
 */
public class WebActivity extends BaseActivity {

    @BindView(R.id.activity_v2_web_seekbar)
    ProgressBar seekBar;
    @BindView(R.id.activity_v2_web_vehicles_textview_title)
    TextView tvTitle;
    @BindView(R.id.activity_v2_web_webview)
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_v2_web);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initWidget() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Links open inside this WebView.
        webView.setWebViewClient(new WebViewClient() {
            // Loading the URL here and returning true keeps every followed link in this WebView
            // instead of passing it to another app.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        // Matches the 0 to 100 range that onProgressChanged reports.
        seekBar.setMax(100);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                seekBar.setProgress(newProgress);
                // Hidden only at exactly 100; a later link load that reports less shows the bar
                // again.
                seekBar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
            }
        });
    }

    @Override
    protected void initData() {
        tvTitle.setText(getIntent().getStringExtra("name"));
        webView.loadUrl(getIntent().getStringExtra("address"));
    }

    @OnClick({R.id.activity_v2_web_imageview_back})
    public void onClick(View v) {
        // The back button is the only bound view, so this always closes the screen.
        finish();
    }
}
