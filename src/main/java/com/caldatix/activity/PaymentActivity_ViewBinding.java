/*
 * Connects PaymentActivity to its layout: the constructor finds each view under the source root,
 * fills the activity's fields, and attaches listeners that forward text edits to afterTextChanged,
 * checkbox toggles to onCheckedChanged and clicks to onClick. Every listener closes over the
 * activity. The private fields keep both the views and the exact watcher instances, so unbind can
 * remove what was added and then clear the activity's fields. A lookup that finds no view, or a
 * view of the wrong type, throws during construction, so the layout must hold every id used here.
 */
package com.caldatix.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ln.datangwulian.R;

/**
 * Binds PaymentActivity's fields, four text watchers, one checkbox listener and eleven click
 * handlers. unbind() must release each listener it adds here.
 */
public class PaymentActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled first thing in unbind; a null value means the bindings are
   * already cleared.
   */
  private PaymentActivity target;

  /**
   * Each watched view field pairs with the watcher field below it. removeTextChangedListener
   * removes only the same instance that was added, so both must be kept until unbind.
   */
  private View view2131296364;

  private TextWatcher view2131296364TextWatcher;

  private View view2131296367;

  private TextWatcher view2131296367TextWatcher;

  private View view2131296370;

  private TextWatcher view2131296370TextWatcher;

  private View view2131296375;

  private TextWatcher view2131296375TextWatcher;

  /**
   * These views only need their listener removed in unbind. The back button and the eight add and
   * reduce buttons have no activity field, so these fields are their only references here.
   */
  private View view2131296360;

  private View view2131296630;

  private View view2131296631;

  private View view2131296297;

  private View view2131296366;

  private View view2131296365;

  private View view2131296369;

  private View view2131296368;

  private View view2131296372;

  private View view2131296371;

  private View view2131296377;

  private View view2131296376;

  @UiThread
  public PaymentActivity_ViewBinding(PaymentActivity target) {
    // Looks views up under the window's decor view, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PaymentActivity_ViewBinding(final PaymentActivity target, View source) {
    this.target = target;

    View view;
    // Plain field bindings with no listener: each must exist with the stated type or construction
    // throws.
    target.activityV2VehiclesTextviewTitle = Utils.findRequiredViewAsType(source, R.id.activity_v2_vehicles_textview_title, "field 'activityV2VehiclesTextviewTitle'", TextView.class);
    target.tvTotalMoney = Utils.findRequiredViewAsType(source, R.id.activity_v2_payment_textview_total, "field 'tvTotalMoney'", TextView.class);
    target.layoutService = Utils.findRequiredViewAsType(source, R.id.activity_v2_payment_layout_service, "field 'layoutService'", LinearLayout.class);
    target.layoutInsurance = Utils.findRequiredViewAsType(source, R.id.activity_v2_payment_layout_insurance, "field 'layoutInsurance'", LinearLayout.class);
    target.tvEndDate = Utils.findRequiredViewAsType(source, R.id.activity_v2_payment_enddate, "field 'tvEndDate'", TextView.class);
    target.tvPlateNo = Utils.findRequiredViewAsType(source, R.id.activity_v2_payment_textview_plateNo, "field 'tvPlateNo'", TextView.class);
    // The description names both the field and the handler this view serves; it is used only in
    // the exception message if the id is missing.
    view = Utils.findRequiredView(source, R.id.activity_v2_payment_textview_electric_month, "field 'tvEletricMonth' and method 'afterTextChanged'");
    target.tvEletricMonth = Utils.castView(view, R.id.activity_v2_payment_textview_electric_month, "field 'tvEletricMonth'", TextView.class);
    view2131296364 = view;
    // The activity's afterTextChanged is reached from onTextChanged, which the TextView calls on
    // each edit or setText after the text has changed.
    view2131296364TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        // castParam casts the CharSequence to Editable to match the activity method's parameter;
        // if the text is not an Editable it throws instead of passing the wrong type.
        target.afterTextChanged(Utils.castParam(p0, "onTextChanged", 0, "afterTextChanged", 0, Editable.class));
      }

      // Left empty, together with afterTextChanged below, so each edit reaches the activity once,
      // through onTextChanged only.
      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(view2131296364TextWatcher);
    view = Utils.findRequiredView(source, R.id.activity_v2_payment_textview_electric_year, "field 'tvEletricYear' and method 'afterTextChanged'");
    target.tvEletricYear = Utils.castView(view, R.id.activity_v2_payment_textview_electric_year, "field 'tvEletricYear'", TextView.class);
    view2131296367 = view;
    // Same forwarding as the month watcher. All four watchers call one activity method, which
    // receives only the edited text, not the view it came from.
    view2131296367TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.afterTextChanged(Utils.castParam(p0, "onTextChanged", 0, "afterTextChanged", 0, Editable.class));
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(view2131296367TextWatcher);
    view = Utils.findRequiredView(source, R.id.activity_v2_payment_textview_insurance, "field 'tvInsurance' and method 'afterTextChanged'");
    target.tvInsurance = Utils.castView(view, R.id.activity_v2_payment_textview_insurance, "field 'tvInsurance'", TextView.class);
    view2131296370 = view;
    view2131296370TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.afterTextChanged(Utils.castParam(p0, "onTextChanged", 0, "afterTextChanged", 0, Editable.class));
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(view2131296370TextWatcher);
    view = Utils.findRequiredView(source, R.id.activity_v2_payment_textview_vehicle_year, "field 'tvVehicleYear' and method 'afterTextChanged'");
    target.tvVehicleYear = Utils.castView(view, R.id.activity_v2_payment_textview_vehicle_year, "field 'tvVehicleYear'", TextView.class);
    view2131296375 = view;
    view2131296375TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.afterTextChanged(Utils.castParam(p0, "onTextChanged", 0, "afterTextChanged", 0, Editable.class));
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(view2131296375TextWatcher);
    view = Utils.findRequiredView(source, R.id.activity_v2_payment_checkbox_insurance, "field 'cbInsurance' and method 'onCheckedChanged'");
    target.cbInsurance = Utils.castView(view, R.id.activity_v2_payment_checkbox_insurance, "field 'cbInsurance'", CheckBox.class);
    view2131296360 = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onCheckedChanged(Utils.castParam(p0, "onCheckedChanged", 0, "onCheckedChanged", 0, CheckBox.class), p1);
      }
    });
    // The two payment-choice rows are bound as LinearLayout fields and also forward clicks. All
    // eleven click listeners call the same onClick, so the clicked view is all that tells them
    // apart.
    view = Utils.findRequiredView(source, R.id.layout_payment_layout_weixin, "field 'tvWeiXin' and method 'onClick'");
    target.tvWeiXin = Utils.castView(view, R.id.layout_payment_layout_weixin, "field 'tvWeiXin'", LinearLayout.class);
    view2131296630 = view;
    // ButterKnife's debouncing listener ignores a repeat click that arrives before its reset runs
    // on the main thread, so a fast double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_payment_layout_zfb, "field 'tvZFB' and method 'onClick'");
    target.tvZFB = Utils.castView(view, R.id.layout_payment_layout_zfb, "field 'tvZFB'", LinearLayout.class);
    view2131296631 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // This view has no activity field; view2131296297 is its only reference in this class.
    view = Utils.findRequiredView(source, R.id.activity_history_imageview_back, "method 'onClick'");
    view2131296297 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Eight add and reduce buttons follow, bound in pairs, none stored on the activity.
    view = Utils.findRequiredView(source, R.id.activity_v2_payment_textview_electric_month_reduce, "method 'onClick'");
    view2131296366 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_v2_payment_textview_electric_month_add, "method 'onClick'");
    view2131296365 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_v2_payment_textview_electric_year_reduce, "method 'onClick'");
    view2131296369 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_v2_payment_textview_electric_year_add, "method 'onClick'");
    view2131296368 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_v2_payment_textview_insurance_reduce, "method 'onClick'");
    view2131296372 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_v2_payment_textview_insurance_add, "method 'onClick'");
    view2131296371 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_v2_payment_textview_vehicle_year_reduce, "method 'onClick'");
    view2131296377 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_v2_payment_textview_vehicle_year_add, "method 'onClick'");
    view2131296376 = view;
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
    PaymentActivity target = this.target;
    // Reading target and then nulling it makes a second call throw rather than detach listeners
    // from views that are already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the activity's fields lets the views be collected even if the activity object
    // outlives them.
    target.activityV2VehiclesTextviewTitle = null;
    target.tvTotalMoney = null;
    target.layoutService = null;
    target.layoutInsurance = null;
    target.tvEndDate = null;
    target.tvPlateNo = null;
    target.tvEletricMonth = null;
    target.tvEletricYear = null;
    target.tvInsurance = null;
    target.tvVehicleYear = null;
    target.cbInsurance = null;
    target.tvWeiXin = null;
    target.tvZFB = null;

    ((TextView) view2131296364).removeTextChangedListener(view2131296364TextWatcher);
    // With the watcher removed on the line above, dropping this field frees the anonymous class
    // and the activity it captures.
    view2131296364TextWatcher = null;
    view2131296364 = null;
    ((TextView) view2131296367).removeTextChangedListener(view2131296367TextWatcher);
    view2131296367TextWatcher = null;
    view2131296367 = null;
    ((TextView) view2131296370).removeTextChangedListener(view2131296370TextWatcher);
    view2131296370TextWatcher = null;
    view2131296370 = null;
    ((TextView) view2131296375).removeTextChangedListener(view2131296375TextWatcher);
    view2131296375TextWatcher = null;
    view2131296375 = null;
    ((CompoundButton) view2131296360).setOnCheckedChangeListener(null);
    // The null listener set just above detaches the checkbox forwarder; the CompoundButton cast
    // mirrors the one used when it was attached.
    view2131296360 = null;
    // Every click listener is replaced with null so no view keeps the activity reachable through
    // its listener.
    view2131296630.setOnClickListener(null);
    view2131296630 = null;
    view2131296631.setOnClickListener(null);
    view2131296631 = null;
    view2131296297.setOnClickListener(null);
    view2131296297 = null;
    view2131296366.setOnClickListener(null);
    view2131296366 = null;
    view2131296365.setOnClickListener(null);
    view2131296365 = null;
    view2131296369.setOnClickListener(null);
    view2131296369 = null;
    view2131296368.setOnClickListener(null);
    view2131296368 = null;
    view2131296372.setOnClickListener(null);
    view2131296372 = null;
    view2131296371.setOnClickListener(null);
    view2131296371 = null;
    view2131296377.setOnClickListener(null);
    view2131296377 = null;
    view2131296376.setOnClickListener(null);
    view2131296376 = null;
  }
}
