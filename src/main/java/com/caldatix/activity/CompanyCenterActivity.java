/*
 * Shows a company information screen. It initializes the Baidu map SDK with the application
 * context before inflating its layout and underlines the agreement link. On click it either closes
 * or opens WebActivity, passing a title and an address in the "name" and "address" extras.
 */
package com.caldatix.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.OnClick;

import com.baidu.mapapi.SDKInitializer;
import com.caldatix.widget.BaseActivity;
import com.ln.datangwulian.R;

public class CompanyCenterActivity extends BaseActivity
{
	// 其他
	private final Context context = this;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_v2_companycenter);
		
		TextView tvAgreement = (TextView)this.findViewById(R.id.activity_v2_companycenter_textview_agreement);
		// setFlags replaces every paint flag, which drops anti-aliasing, so the next line turns it
		// back on.
		tvAgreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
		tvAgreement.getPaint().setAntiAlias(true);  //抗锯齿
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	protected void initWidget(){ }
	
	@Override
	protected void initData(){ }
	
	@OnClick({ R.id.activity_v2_companycenter_imageview_back, R.id.activity_v2_companycenter_textview_agreement })
	public void onClick(View view)
	{
		// Both bound views share this handler and are told apart by view id.
		switch(view.getId())
		{
		case R.id.activity_v2_companycenter_imageview_back:
			finish();
			break;
		case R.id.activity_v2_companycenter_textview_agreement:
			Intent intent = new Intent(this, WebActivity.class);
			intent.putExtra("name", "隐私协议");
			intent.putExtra("address", "https://app.example/service");
			startActivity(intent);
			break;
		}
	}
}
