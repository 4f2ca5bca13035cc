/*
 * First-run guide showing three full-screen images in a ViewPager. Push is stopped on entry. The
 * guide button appears only while the last page is in place, and it opens LoginActivity with the
 * "Activity" extra and closes the guide.
 */
package com.galravio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.activity.menu.BaseActivity;
import com.galravio.adapter.ViewPagerAdapter;
import com.ln.datangwulian.R;

import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends BaseActivity {

	private ViewPager pager;
	public Button button;
	private ViewPagerAdapter adapter;
	private List<View> list;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or Android throws when the feature
		// is requested.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_welcome);
		// Stops JPush delivery for this app while the guide is showing.
		JPushInterface.stopPush(getApplicationContext());
		init();
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
				intent.putExtra("Activity", true);
				startActivity(intent);
				finish();
			}
		});
	}

	/**
	 * Builds the three guide pages in order, sets them on the adapter and ties the button's
	 * visibility to the page position.
	 */
	public void init() {
		pager = (ViewPager) findViewById(R.id.viewpager);
		button = (Button) findViewById(R.id.welcome_guide_btn);
		list = new ArrayList<View>();
		
		ImageView view1 = new ImageView(this);
		view1.setScaleType(ImageView.ScaleType.FIT_XY);
		view1.setImageResource(R.drawable.guide_vehicle);
		
		ImageView view2 = new ImageView(this);
		view2.setScaleType(ImageView.ScaleType.FIT_XY);
		// The second page sets its picture as the background rather than the image, so FIT_XY does
		// not apply to it.
		view2.setBackgroundResource(R.drawable.guide_monitor);
		
		ImageView view3 = new ImageView(this);
		view3.setScaleType(ImageView.ScaleType.FIT_XY);
		view3.setImageResource(R.drawable.guide_begin);
		
		list.add(view1);
		list.add(view2);
		list.add(view3);

		adapter = new ViewPagerAdapter(list);
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int position, float arg1, int arg2) {
				// 最后一页才显示进入按钮
				if (position == 2) {
					button.setVisibility(View.VISIBLE);
				} else {
					button.setVisibility(View.GONE);
				}
			}

			@Override
			public void onPageSelected(int position) {
			}
		});
	}

}
