/*
 * Shows a monitoring map screen with links to a company screen, a navigation screen and a notes
 * popup. The Baidu MapView is driven by forwarding the activity's resume, pause and destroy calls
 * to it. The notes popup is built on the first focus gain, when tvNotes has been laid out and has
 * a real width. Its measured height is kept in vHistorySize so that a click can place the popup
 * directly above the notes view.
 */
package com.caldatix.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.activity.menu.zh.ZHMonitorActivity;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.MapView;
import com.caldatix.util.ParamsKiller;
import com.caldatix.widget.BaseActivity;
import com.ln.datangwulian.R;

/**
 * 监控页面
 */
public class MonitorActivity extends BaseActivity
{
	// 业务类
	@BindView(R.id.activity_v2_monitor_textview_center)
	TextView tvCenter;
	@BindView(R.id.activity_v2_monitor_textview_notes)
	TextView tvNotes;
	@BindView(R.id.activity_v2_monitor_mapview)
	MapView mapView;
	/**
	 * Null until the first focus gain; the notes click relies on it being built by then.
	 */
	private PopupWindow windowHistory;
	private int[] vHistorySize;
	
	// 其他
	private final Context context = this;
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus && windowHistory == null)
		{
			initWindowHistory(tvNotes);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_v2_monitor);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// MapView needs these lifecycle calls to resume, pause and release its map rendering.
		mapView.onResume();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		mapView.onPause();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	protected void initWidget(){ }
	
	@Override
	protected void initData()
	{
		mapView.showZoomControls(false);
	}

	private void initWindowHistory(View view)
	{
		View window = inflate(R.layout.layout_v2_history);
		windowHistory = new PopupWindow(context);
		// Matches the notes view's width plus transformDpToPx(2) pixels; before layout, getWidth
		// would return 0.
		windowHistory.setWidth(view.getWidth()+new ParamsKiller().transformDpToPx(2));
		windowHistory.setHeight(LayoutParams.WRAP_CONTENT);
		// A background, here a transparent ColorDrawable, is needed together with the
		// outside-touchable and focusable settings for outside touches to dismiss the popup.
		windowHistory.setBackgroundDrawable(new ColorDrawable());
		windowHistory.setOutsideTouchable(true);
		windowHistory.setFocusable(true);
		new ParamsKiller().setViewsSize(window);
		windowHistory.setContentView(window);
		vHistorySize = new int[2];
		// Measuring with zero, that is unspecified, specs gives the content's natural size before
		// it is ever shown.
		window.measure(0, 0);
		vHistorySize[0] = window.getMeasuredWidth();
		vHistorySize[1] = window.getMeasuredHeight()+new ParamsKiller().transformDpToPx(2);
	}
	
	@OnClick({ R.id.activity_v2_monitor_textview_center, R.id.activity_v2_monitor_textview_guider, R.id.activity_v2_monitor_imageview_back,
			R.id.activity_v2_monitor_textview_notes })
	public void onClick(View view)
	{
		int id = view.getId();
		switch(id)
		{
		case R.id.activity_v2_monitor_textview_center://公司简介
			startActivity(new Intent(context, CompanyCenterActivity.class));
			break;
		case R.id.activity_v2_monitor_textview_guider://导航
			startActivity(new Intent(context, ZHMonitorActivity.class));
			break;
		case R.id.activity_v2_monitor_imageview_back:
			finish();
			break;
		case R.id.activity_v2_monitor_textview_notes:
			int[] loc = new int[2];
			view.getLocationOnScreen(loc);
			// Shifts the popup up by its stored height so that it sits just above the notes view;
			// for example, notes at y=1500 with a 300px popup open it at y=1200.
			windowHistory.showAtLocation(view, Gravity.NO_GRAVITY, loc[0], loc[1]-vHistorySize[1]);
			break;
		}
	}
}
