/*
 * Attaches VehiclesActivity's three view fields to views found by ID under a root view, and routes
 * clicks on the back image to onClickBack through a DebouncingOnClickListener. The one-argument
 * constructor uses the window's decor view, so the layout must already be set.
 * findRequiredViewAsType throws if an ID is missing or the view has another type. unbind clears
 * the fields and the listener and can run only once.
 */
package com.caldatix.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ln.datangwulian.R;

public class VehiclesActivity_ViewBinding implements Unbinder {
    private VehiclesActivity target;

    /**
     * Holds the back view so unbind can remove its click listener.
     */
    private View view2131296379;

    @UiThread
    public VehiclesActivity_ViewBinding(VehiclesActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public VehiclesActivity_ViewBinding(final VehiclesActivity target, View source) {
        this.target = target;

        target.textViewMap = Utils.findRequiredViewAsType(source, R.id.activity_v2_vehicles_textview_track, "field 'textViewMap'", TextView.class);
        target.autoCompleteTextView = Utils.findRequiredViewAsType(source, R.id.activity_v2_vehicles_autotext_plate, "field 'autoCompleteTextView'", AutoCompleteTextView.class);
        target.imageViewSearch = Utils.findRequiredViewAsType(source, R.id.activity_v2_vehicles_imageview_delete, "field 'imageViewSearch'", ImageView.class);

        view2131296379 = Utils.findRequiredView(source, R.id.activity_v2_vehicles_imageview_back, "method 'onClickBack'");
        view2131296379.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickBack(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        VehiclesActivity target = this.target;
        // A second unbind throws because target was nulled the first time.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.textViewMap = null;
        target.autoCompleteTextView = null;
        target.imageViewSearch = null;

        view2131296379.setOnClickListener(null);
        view2131296379 = null;
    }
}
