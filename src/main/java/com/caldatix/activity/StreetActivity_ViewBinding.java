/*
 * Binds StreetActivity's title and WebView fields, forwards clicks on the back image to its
 * onClick, and fills sAppName from a string resource. unbind clears the view fields and the click
 * listener, and throws if it is called a second time.
 */
package com.caldatix.activity;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ln.datangwulian.R;

public class StreetActivity_ViewBinding implements Unbinder {
  private StreetActivity target;

  private View view2131296340;

  @UiThread
  public StreetActivity_ViewBinding(StreetActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public StreetActivity_ViewBinding(final StreetActivity target, View source) {
    this.target = target;

    View view;
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.activity_street_textview_title, "field 'tvTitle'", TextView.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.activity_street_webview, "field 'webView'", WebView.class);
    view = Utils.findRequiredView(source, R.id.activity_street_imageview_back, "method 'onClick'");
    view2131296340 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    Context context = source.getContext();
    // The string is read through the source view's context from com.chad.library's R, matching the
    // @BindString on the field.
    target.sAppName = context.getResources().getString(com.chad.library.R.string.app_name);
  }

  @Override
  @CallSuper
  public void unbind() {
    StreetActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvTitle = null;
    target.webView = null;

    // Detaching the listener drops the anonymous class that captures the activity.
    view2131296340.setOnClickListener(null);
    view2131296340 = null;
  }
}
