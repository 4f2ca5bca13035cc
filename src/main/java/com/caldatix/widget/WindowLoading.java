/*
 * Shows a small centred loading popup with a rotating image and a message, either until code hides
 * it or for one second. show(String) keeps the popup up and cancels any pending auto-hide.
 * showAndDismiss(String) posts runnable with a 1000 ms delay; runnable sends message 0 to handler,
 * and handleMessage turns that message into dismiss(). Build instances on a thread with a Looper,
 * normally the main thread, because the no-argument Handler binds to the looper of the thread that
 * constructs it.
 */
package com.caldatix.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.caldatix.util.ParamsKiller;
import com.ln.datangwulian.R;

public class WindowLoading extends PopupWindow{
	private Activity activity;
	/**
	 * When true, the popup ignores touches and outside taps do not dismiss it, so only code or the
	 * back key can hide it.
	 */
	private boolean alwaysShowing;

	private View vRoot;

	@BindView(R.id.layout_loading_imageview_rotate)
	ImageView ivRotate;
	
	@BindView(R.id.layout_loading_textview_remind)
	TextView tvRemind;
	
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Reads handler only when it runs, so declaring this field before handler is fine.
			handler.sendEmptyMessage(0);
		}
	};
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				dismiss();
			}
		}
	};
	private Animation animLoading;

	public WindowLoading(Context context) {
		super(context);
		activity = (Activity) context;
		init();
	}
	
	public WindowLoading(Context context, boolean alwaysShowing) {
		super(context);
		activity = (Activity) context;
		this.alwaysShowing = alwaysShowing;
		init();
	}
	
	private void init() {
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable());
		setOutsideTouchable(!alwaysShowing);
		setTouchable(!alwaysShowing);
		setFocusable(true);
		vRoot = activity.getWindow().getDecorView().findViewById(android.R.id.content);
		View contentView = activity.getLayoutInflater().inflate(R.layout.layout_loading, new LinearLayout(activity), false);
		ButterKnife.bind(this, contentView);
		ParamsKiller paramsKiller = new ParamsKiller();
		paramsKiller.setViewsSize(contentView);
		setContentView(contentView);

		animLoading = AnimationUtils.loadAnimation(activity, R.anim.rotate);
		LinearInterpolator lin = new LinearInterpolator();
		// A linear interpolator keeps the rotation speed constant instead of easing at each turn.
		animLoading.setInterpolator(lin);
		ivRotate.setAnimation(animLoading);
	}

	@Override
    public void setContentView(View contentView) {
        super.setContentView(contentView);
        ParamsKiller paramsKiller = new ParamsKiller();
		paramsKiller.setViewsSize(contentView);
        ButterKnife.bind(this, contentView);
    }
	
	@Override
	public void dismiss() {
		super.dismiss();
		// Cancels a scheduled auto-hide, so a manual dismiss before the second is up leaves no
		// timer behind.
		handler.removeCallbacks(runnable);
	}
	
	/** 展示并手动隐藏*/
	void show(String content) {
		// Reattaches the shared animation if the view's animation was cleared since the last
		// showing.
		if (ivRotate.getAnimation() == null) {
			ivRotate.setAnimation(animLoading);
		}
		tvRemind.setText(content);
		if (!isShowing()) {
			showAtLocation(vRoot, Gravity.CENTER, 0, 0);
		}
		showAtLocation(vRoot, Gravity.CENTER, 0, 0);
		// For example, showAndDismiss at 0 ms followed by show at 500 ms removes the timer, so the
		// popup stays up.
		handler.removeCallbacks(runnable);
	}
	
	/** 展示并自动隐藏*/
	void showAndDismiss(String content) {
		if (ivRotate.getAnimation() == null) {
			ivRotate.setAnimation(animLoading);
		}
		tvRemind.setText(content);
		if (!isShowing()) {
			showAtLocation(vRoot, Gravity.CENTER, 0, 0);
		}
		// Restarts the timer on each call: calls at 0 ms and 600 ms hide the popup at 1600 ms.
		handler.removeCallbacks(runnable);
		handler.postDelayed(runnable, 1000);
	}
	
}
