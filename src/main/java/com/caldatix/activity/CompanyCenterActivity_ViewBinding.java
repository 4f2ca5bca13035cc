/*
 * Connects CompanyCenterActivity's back icon and agreement text to its onClick through debouncing
 * click listeners. It holds each view so that unbind can detach the listeners. No fields of the
 * activity are set. unbind clears the target first and throws if called a second time.
 */
package com.caldatix.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ln.datangwulian.R;

public class CompanyCenterActivity_ViewBinding implements Unbinder {
  private CompanyCenterActivity target;

  private View view2131296350;

  private View view2131296351;

  @UiThread
  public CompanyCenterActivity_ViewBinding(CompanyCenterActivity target) {
    // Defaults the lookup root to the activity window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CompanyCenterActivity_ViewBinding(final CompanyCenterActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws, naming the method, if the id is absent from the inflated layout.
    view = Utils.findRequiredView(source, R.id.activity_v2_companycenter_imageview_back, "method 'onClick'");
    view2131296350 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_v2_companycenter_textview_agreement, "method 'onClick'");
    view2131296351 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CompanyCenterActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Listeners are removed so the views no longer keep the activity reachable through the click
    // callbacks.
    view2131296350.setOnClickListener(null);
    view2131296350 = null;
    view2131296351.setOnClickListener(null);
    view2131296351 = null;
  }
}
