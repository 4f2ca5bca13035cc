/*
 * Shows a street-level panorama for the coordinate passed in the intent extra "street". When the
 * window first gains focus, init chains two HTTP requests: the first converts the coordinate
 * through a map web service and keeps the first returned location, and the second looks up a
 * panorama near it. On success the WebView loads a street-view page for the panorama id. Each
 * failure path shows its message through showLoading, and only the final success calls
 * dismissLoading. The back image and the hardware back key both just finish the activity.
 */
package com.caldatix.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.caldatix.bean.StreetBean;
import com.caldatix.interfas.HttpBuider;
import com.caldatix.net.HttpPost;
import com.caldatix.widget.BaseActivity;
import com.chad.library.R;

public class StreetActivity extends BaseActivity {

    @BindView(com.ln.datangwulian.R.id.activity_street_webview)
    WebView webView;
    @BindView(com.ln.datangwulian.R.id.activity_street_textview_title)
    TextView tvTitle;
    /**
     * Resolved from com.chad.library's R, not the app R used for the views; the value is appended
     * unencoded as the referer of the street-view page.
     */
    @BindString(R.string.app_name)
    String sAppName;

    /**
     * Doubles as a run-once flag: it stays null until the first focus gain, so init runs at most
     * once per instance even as focus comes and goes.
     */
    private String TAG;
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus && TAG == null){
            TAG = this.getClass().getSimpleName();
            init();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.ln.datangwulian.R.layout.activity_street);
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onRestart() {
        super.onRestart();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void initData() {

    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void initWidget() {
        webView.getSettings().setJavaScriptEnabled(true);
        // Returning true after loadUrl keeps every link the page follows inside this WebView
        // instead of handing it to another app.
        webView.setWebViewClient(new WebViewClient(){
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }

    public void init(){
        showLoading("正在加载",false);

        // The extra goes into the query as is, so it must already be in the form the locations
        // parameter accepts; a missing extra yields the text null.
        String streetUrl = "http://apis.map.qq.com/ws/coord/v1/translate?locations="+
                getIntent().getStringExtra("street")+"&type=3"+
                "&key=YOUR_QQ_MAP_KEY";

        // The nesting fixes the order: the panorama request is only built after the converted
        // coordinate has arrived.
        new HttpPost().setRequest(streetUrl, "1",true, new HttpBuider() {
            @Override
            public void requestSuccess(String result, String id) {
                // Strips one level of backslash escaping. Runs of four, three and two backslashes
                // are parked as placeholder words, every remaining lone backslash is deleted, and
                // the placeholders come back one backslash shorter; a lone backslash before a
                // quote vanishes, so \"a\" becomes "a". Replacing the longest run first stops a
                // run of four from being split into two runs of two.
                String json = result.replace("\\\\\\\\","Mellow4")
                        .replace("\\\\\\","Mellow3")
                        .replace("\\\\","Mellow2")
                        .replace("\\","")
                        .replace("Mellow2","\\")
                        .replace("Mellow3","\\\\")
                        .replace("Mellow4","\\\\\\");

                JSONObject baseJson = null;
                // A parse failure is printed and leaves baseJson null, which the check below turns
                // into the failure message.
                try{
                    baseJson = JSON.parseObject(json);
                }catch (Exception e){
                    e.printStackTrace();
                }

                if(baseJson == null){
                    showLoading("开启街景失败",true);
                }else {
                    // Status 0 is the only value treated as success; any other status shows the
                    // service's message text.
                    if (baseJson.getInteger("status") == 0) {
                        // Only the first converted location is used, even if several were
                        // returned.
                        baseJson = baseJson.getJSONArray("locations").getJSONObject(0);
                        // Joins the pair in lat,lng order: lat 39.9 and lng 116.4 give 39.9,116.4.
                        String location = baseJson.getString("lat")+","+baseJson.getString("lng");
                        String baseUrl = "http://apis.map.qq.com/ws/streetview/v1/getpano?location="+location;
                        String requestUrl  = baseUrl + "&radius=100&key=YOUR_QQ_MAP_KEY";
                        new HttpPost().setRequest(requestUrl, "1", true, new HttpBuider() {
                            @Override
                            public void requestSuccess(String result, String id) {
                                // Same backslash clean-up as for the first response, before
                                // binding to StreetBean.
                                String json = result.replace("\\\\\\\\","Mellow4")
                                        .replace("\\\\\\","Mellow3")
                                        .replace("\\\\","Mellow2")
                                        .replace("\\","")
                                        .replace("Mellow2","\\")
                                        .replace("Mellow3","\\\\")
                                        .replace("Mellow4","\\\\\\");
                                StreetBean bean = JSON.parseObject(json, StreetBean.class);
                                // A non-zero status shows the bean's message and leaves the
                                // WebView without a page.
                                if(bean.status != 0){
                                    showLoading(bean.getMessage(),true);
                                }else {
                                    // Loads the viewer page for the found panorama id, with the
                                    // view angles fixed in the query string and the app name sent
                                    // as referer.
                                    webView.loadUrl("http://apis.map.qq.com/uri/v1/streetview?pano="+
                                            bean.detail.id +
                                            "&heading=236" +
                                            "&pitch=8" +
                                            "&zoom=1" +
                                            "&referer="+sAppName);
                                    dismissLoading();
                                }
                            }

                            @Override
                            public void requestFail(String error, String id) {
                                showLoading(error, true);
                            }
                        });
                    }else {
                        showLoading(baseJson.getString("message"),true);
                    }
                }
            }

            @Override
            public void requestFail(String error, String id) {
                showLoading(error, true);
            }
        });
    }

    //region ========================================== 按钮事件 ==========================================
    @OnClick({com.ln.datangwulian.R.id.activity_street_imageview_back})
    public void onClick(View v) {
        // Only the back image is bound to this handler; any other id does nothing.
        if(v.getId() == com.ln.datangwulian.R.id.activity_street_imageview_back){
            this.finish();
        }
    }
    //endregion

    //region ========================================== 返回键 ==========================================
    @Override
    public boolean onKeyDown(int keyCode, final KeyEvent event) {
        // Back finishes the activity at once rather than stepping back through WebView history,
        // and returning true consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    //endregion

    //region ========================================== Handler ==========================================
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case Flag_BannerResult: {
                }
                break;
                case Flag_AllGoodsResult: {

                }
                break;
                case Flag_LoadFail: {

                }
                break;
            }
        }
    };

    /**
     * These are constant variables (final with constant initializers), which is what lets the
     * switch above use them as case labels although they are declared after it.
     */
    private final int Flag_BannerResult = 0;
    private final int Flag_AllGoodsResult = 1;
    private final int Flag_LoadFail = 2;
    private final Context context = this;
    //endregion
}
