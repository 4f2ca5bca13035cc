/*
 * Wires ChangeDataActivity's views. It looks up the four edit fields and the save text view under
 * a root view, stores them in the activity's fields, and routes clicks on the save and back views
 * to the activity's onClick, which tells them apart by id. unbind undoes all of this and may run
 * only once.
 */
package com.caldatix.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ln.datangwulian.R;

public class ChangeDataActivity_ViewBinding implements Unbinder {
  private ChangeDataActivity target;

  private View view2131296348;

  private View view2131296347;

  @UiThread
  public ChangeDataActivity_ViewBinding(ChangeDataActivity target) {
    // With only an activity given, its window's decor view serves as the lookup root.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChangeDataActivity_ViewBinding(final ChangeDataActivity target, View source) {
    this.target = target;

    View view;
    target.etPlate = Utils.findRequiredViewAsType(source, R.id.activity_v2_changedata_edittext_plate, "field 'etPlate'", EditText.class);
    target.etPasswrod = Utils.findRequiredViewAsType(source, R.id.activity_v2_changedata_edittext_password, "field 'etPasswrod'", EditText.class);
    target.etUserName = Utils.findRequiredViewAsType(source, R.id.activity_v2_changedata_edittext_username, "field 'etUserName'", EditText.class);
    target.etPhone = Utils.findRequiredViewAsType(source, R.id.activity_v2_changedata_edittext_phone, "field 'etPhone'", EditText.class);
    // The save view is both a field and a click target, so it is fetched once, then cast to
    // TextView for the field.
    view = Utils.findRequiredView(source, R.id.activity_v2_changedata_textview_save, "field 'tvSave' and method 'onClick'");
    target.tvSave = Utils.castView(view, R.id.activity_v2_changedata_textview_save, "field 'tvSave'", TextView.class);
    // Kept so unbind can detach the listener; the back view has no activity field of its own.
    view2131296348 = view;
    // The debouncing listener passes each accepted click on to target.onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_v2_changedata_imageview_back, "method 'onClick'");
    view2131296347 = view;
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
    ChangeDataActivity target = this.target;
    // A second call throws, since the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping these references lets the activity's views be released after unbinding.
    target.etPlate = null;
    target.etPasswrod = null;
    target.etUserName = null;
    target.etPhone = null;
    target.tvSave = null;

    view2131296348.setOnClickListener(null);
    view2131296348 = null;
    view2131296347.setOnClickListener(null);
    view2131296347 = null;
  }
}
