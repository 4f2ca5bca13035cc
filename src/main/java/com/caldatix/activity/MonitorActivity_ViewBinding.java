/*
 * Wires MonitorActivity's map view, two text views and four clickable views to a layout root, and
 * undoes that wiring in unbind. The constructor looks each view up by id, stores it in the
 * activity's field where one exists, and sends every click to the activity's single onClick
 * method. The private view fields keep the clickable views reachable so unbind can detach their
 * listeners.
 */
package com.caldatix.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.baidu.mapapi.map.MapView;
import com.ln.datangwulian.R;

public class MonitorActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; null marks the bindings as cleared.
   */
  private MonitorActivity target;

  private View view2131296358;

  private View view2131296355;

  private View view2131296352;

  private View view2131296356;

  @UiThread
  public MonitorActivity_ViewBinding(MonitorActivity target) {
    // Uses the window's decor view as the lookup root, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MonitorActivity_ViewBinding(final MonitorActivity target, View source) {
    this.target = target;

    View view;
    // Throws if the id is missing or the view has another type; the description string only feeds
    // that error message.
    target.mapView = Utils.findRequiredViewAsType(source, R.id.activity_v2_monitor_mapview, "field 'mapView'", MapView.class);
    view = Utils.findRequiredView(source, R.id.activity_v2_monitor_textview_notes, "field 'tvNotes' and method 'onClick'");
    target.tvNotes = Utils.castView(view, R.id.activity_v2_monitor_textview_notes, "field 'tvNotes'", TextView.class);
    view2131296358 = view;
    // All four listeners call the same onClick, so the view passed in is all that tells them
    // apart.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_v2_monitor_textview_center, "field 'tvCenter' and method 'onClick'");
    target.tvCenter = Utils.castView(view, R.id.activity_v2_monitor_textview_center, "field 'tvCenter'", TextView.class);
    view2131296355 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // This view has no activity field; view2131296352 is its only reference here.
    view = Utils.findRequiredView(source, R.id.activity_v2_monitor_imageview_back, "method 'onClick'");
    view2131296352 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.activity_v2_monitor_textview_guider, "method 'onClick'");
    view2131296356 = view;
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
    MonitorActivity target = this.target;
    // Reading target and then nulling it makes a second unbind throw instead of touching the views
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mapView = null;
    target.tvNotes = null;
    target.tvCenter = null;

    // Each anonymous listener captures the activity, so clearing it stops the view from keeping
    // the activity reachable.
    view2131296358.setOnClickListener(null);
    view2131296358 = null;
    view2131296355.setOnClickListener(null);
    view2131296355 = null;
    view2131296352.setOnClickListener(null);
    view2131296352 = null;
    view2131296356.setOnClickListener(null);
    view2131296356 = null;
  }
}
