/*
 * Fills ivRotate and tvRemind of WindowLoading from the inflated loading layout and nulls them on
 * unbind.
 */
package com.caldatix.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ln.datangwulian.R;

public class WindowLoading_ViewBinding implements Unbinder {
  private WindowLoading target;

  @UiThread
  public WindowLoading_ViewBinding(WindowLoading target, View source) {
    this.target = target;

    // Both views are required: a missing id or a view of the wrong type throws here during
    // ButterKnife.bind.
    target.ivRotate = Utils.findRequiredViewAsType(source, R.id.layout_loading_imageview_rotate, "field 'ivRotate'", ImageView.class);
    target.tvRemind = Utils.findRequiredViewAsType(source, R.id.layout_loading_textview_remind, "field 'tvRemind'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WindowLoading target = this.target;
    // Guards against a second unbind, because the target reference is cleared right after.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivRotate = null;
    target.tvRemind = null;
  }
}
