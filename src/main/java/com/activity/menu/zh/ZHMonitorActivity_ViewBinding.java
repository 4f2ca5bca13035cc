/*
 * Connects a ZHMonitorActivity to its layout. The constructor looks up views under a root view,
 * fills four fields on the activity, and gives nine views a debounced click listener that forwards
 * to target.onCustomClick. unbind undoes both steps. Between construction and unbind the target is
 * held, and a second unbind throws.
 */
package com.activity.menu.zh;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ln.datangwulian.R;

public class ZHMonitorActivity_ViewBinding implements Unbinder {
    /**
     * Non-null while bound; unbind sets it to null to mark the bindings as cleared.
     */
    private ZHMonitorActivity target;

    /**
     * Each of these fields keeps one clickable view so that unbind can remove its listener.
     */
    private View view2131296355;
    private View view2131296558;
    private View view2131296557;
    private View view2131296562;
    private View view2131296561;
    private View view2131296560;
    private View view2131296356;
    private View view2131296359;
    private View view2131296354;

    @UiThread
    public ZHMonitorActivity_ViewBinding(ZHMonitorActivity target) {
        // Uses the window's decor view as the root, so lookups search the whole activity layout.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ZHMonitorActivity_ViewBinding(final ZHMonitorActivity target, View source) {
        this.target = target;

        View view;
        // ButterKnife's required lookups throw if the view is missing or of the wrong type, naming
        // the field in quotes in the message.
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.activity_monitor_textview_title, "field 'tvTitle'", TextView.class);
        // This view is both a field and a click target, so it is found once and then cast to
        // ImageView for the field.
        view = Utils.findRequiredView(source, R.id.activity_v2_monitor_textview_center, "field 'ivSetting' and method 'onCustomClick'");
        target.ivSetting = Utils.castView(view, R.id.activity_v2_monitor_textview_center, "field 'ivSetting'", ImageView.class);
        view2131296355 = view;
        // DebouncingOnClickListener drops clicks that come in quick succession, so onCustomClick
        // runs once for a burst of taps.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCustomClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.img_pen_btn, "field 'ivPen' and method 'onCustomClick'");
        target.ivPen = Utils.castView(view, R.id.img_pen_btn, "field 'ivPen'", ImageView.class);
        view2131296558 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCustomClick(p0);
            }
        });
        target.tvMileAge = Utils.findRequiredViewAsType(source, R.id.activity_v2_monitor_textview_mileage, "field 'tvMileAge'", TextView.class);
        // This view and those after it, except tvMileAge, get only a click listener and are not
        // stored on the target.
        view = Utils.findRequiredView(source, R.id.img_maptype_btn, "method 'onCustomClick'");
        view2131296557 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCustomClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.img_traffic_btn, "method 'onCustomClick'");
        view2131296562 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCustomClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.img_street_btn, "method 'onCustomClick'");
        view2131296561 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCustomClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.img_peo_tackpath, "method 'onCustomClick'");
        view2131296560 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCustomClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.activity_v2_monitor_textview_guider, "method 'onCustomClick'");
        view2131296356 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCustomClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.activity_v2_monitor_textview_pathmnotes, "method 'onCustomClick'");
        view2131296359 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCustomClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.activity_v2_monitor_textview_alarmnotes, "method 'onCustomClick'");
        view2131296354 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCustomClick(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        ZHMonitorActivity target = this.target;
        // Guards against a second unbind.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared first so that an unbind during the steps below fails the guard.
        this.target = null;

        // Nulls the target's fields so they no longer point to views.
        target.tvTitle = null;
        target.ivSetting = null;
        target.ivPen = null;
        target.tvMileAge = null;

        // Removing each listener ends the views' hold on the target, which every listener reaches
        // through its captured reference.
        view2131296355.setOnClickListener(null);
        view2131296355 = null;
        view2131296558.setOnClickListener(null);
        view2131296558 = null;
        view2131296557.setOnClickListener(null);
        view2131296557 = null;
        view2131296562.setOnClickListener(null);
        view2131296562 = null;
        view2131296561.setOnClickListener(null);
        view2131296561 = null;
        view2131296560.setOnClickListener(null);
        view2131296560 = null;
        view2131296356.setOnClickListener(null);
        view2131296356 = null;
        view2131296359.setOnClickListener(null);
        view2131296359 = null;
        view2131296354.setOnClickListener(null);
        view2131296354 = null;
    }
}
