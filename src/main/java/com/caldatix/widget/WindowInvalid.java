/*
 * Shows a full-screen popup over an activity with one message, and closes it when the acknowledge
 * text is tapped. The constructor inflates the layout, binds tvContent and tvGotIt through
 * ButterKnife's generated binding, and wires the dismiss click. show(String) then sets the text
 * and centres the popup on the activity's content view.
 */
package com.caldatix.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.caldatix.util.ParamsKiller;
import com.ln.datangwulian.R;

public class WindowInvalid extends PopupWindow {
	private Activity activity;
	private View vRoot;

	@BindView(R.id.layout_invalid_textview_content)
	TextView tvContent;// 内容
	@BindView(R.id.layout_invalid_textview_gotit)
	TextView tvGotIt;// 知道了

	private GotListener gotListener;

	public interface GotListener {
		void clicked();
	}
	
	/**
	 * The context must be an Activity, because the cast fails otherwise and init() needs its
	 * window and inflater.
	 */
	public WindowInvalid(Context context) {
		super(context);
		activity = (Activity) context;
		init();
	}

	private void init() {
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// A ColorDrawable with no colour set gives the popup a transparent background.
		setBackgroundDrawable(new ColorDrawable());
		setTouchable(true);
		setFocusable(true);
		// This content view is kept as the anchor that show(String) passes to showAtLocation.
		vRoot = activity.getWindow().getDecorView().findViewById(android.R.id.content);
		View contentView = activity.getLayoutInflater().inflate(R.layout.layout_invalid, new LinearLayout(activity), false);
		ButterKnife.bind(this, contentView);
		ParamsKiller paramsKiller = new ParamsKiller();
		paramsKiller.setViewsSize(contentView);
		setContentView(contentView);
		
		contentView.findViewById(R.id.layout_invalid_textview_gotit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WindowInvalid.this.dismiss();
			}
		});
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
	}
	
	/**
	 * Works only on a constructed instance, because tvContent is bound in init(). Gravity.CENTER
	 * with offsets 0, 0 puts the popup in the middle of the content view.
	 */
	void show(String content) {
		tvContent.setText(content);
		showAtLocation(vRoot, Gravity.CENTER, 0, 0);
	}
	
}
