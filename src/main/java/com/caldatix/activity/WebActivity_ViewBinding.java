/*
 * Attaches WebActivity's progress bar, title and web view fields to views found by ID under a root
 * view, and sends clicks on the back image to WebActivity.onClick through a
 * DebouncingOnClickListener. The one-argument constructor searches the window's decor view, so the
 * layout must already be set. A missing ID or wrong view type throws. unbind nulls the fields,
 * removes the listener, and throws if called twice.
 */
package com.caldatix.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ln.datangwulian.R;

public class WebActivity_ViewBinding implements Unbinder {
    private WebActivity target;

    /**
     * Keeps the back view so unbind can detach its click listener.
     */
    private View view2131296383;

    @UiThread
    public WebActivity_ViewBinding(WebActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public WebActivity_ViewBinding(final WebActivity target, View source) {
        this.target = target;

        target.seekBar = Utils.findRequiredViewAsType(source, R.id.activity_v2_web_seekbar, "field 'seekBar'", ProgressBar.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.activity_v2_web_vehicles_textview_title, "field 'tvTitle'", TextView.class);
        target.webView = Utils.findRequiredViewAsType(source, R.id.activity_v2_web_webview, "field 'webView'", WebView.class);

        view2131296383 = Utils.findRequiredView(source, R.id.activity_v2_web_imageview_back, "method 'onClick'");
        view2131296383.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        WebActivity target = this.target;
        // target is nulled on the first call, so a repeated unbind fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.seekBar = null;
        target.tvTitle = null;
        target.webView = null;

        view2131296383.setOnClickListener(null);
        view2131296383 = null;
    }
}
