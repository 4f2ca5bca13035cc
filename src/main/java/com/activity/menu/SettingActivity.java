/*
 * Settings screen with a back button, the app version label and an alarm-reminder checkbox. The
 * checkbox state is kept as a Boolean in the ImageView's tag. It is read from, and written to, the
 * stored warn value through FileTools, where "0" means the reminder is on. showAlarmSetting fills
 * the tag at startup, and each click flips it.
 */
package com.activity.menu;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galravio.tools.ClickFilter;
import com.galravio.tools.FileTools;
import com.ln.datangwulian.R;

/**
 * 用户设置页面
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

	private final Context context = this;

	private ImageView imageViewBack;// 返回服务
	private ImageView imageViewAlarm;// 保存设置

	private TextView textViewVersion; // 版本号
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service);

		initWidget();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		if (ClickFilter.filter()) {
			return;
		}
		switch (v.getId()) {
			case R.id.activity_setting_imageview_back :
				((Activity) context).finish();
				break;
			case R.id.activity_service_imageview_save :
				// The tag holds the checked state as a Boolean, set by showAlarmSetting before any click.
				// The stored value is inverted: checked saves "0" and unchecked saves "1".
				if ((Boolean) imageViewAlarm.getTag()) {
					imageViewAlarm.setTag(false);
					imageViewAlarm.setImageResource(R.drawable.ic_checkbox_0);
					FileTools.writeWarn("1", this);
				} else {
					imageViewAlarm.setTag(true);
					imageViewAlarm.setImageResource(R.drawable.ic_checkbox_1);
					FileTools.writeWarn("0", this);
				}
				break;
			default :
				break;
		}
	}

	/**
	 * Returns this package's versionName, or an empty string if the lookup throws, in which case
	 * the label shows only the version prefix.
	 */
	private String getAppInfo() {
		try {
			String pkName = this.getPackageName();
			return this.getPackageManager()
					.getPackageInfo(pkName, 0).versionName; // 版本名
		} catch (Exception e) {
		}

		return "";
	}

	/**
	 * 初始化控件
	 */
	private void initWidget() {

		imageViewBack = (ImageView) findViewById(R.id.activity_setting_imageview_back);
		imageViewBack.setOnClickListener(this);

		imageViewAlarm = (ImageView) findViewById(R.id.activity_service_imageview_save);
		imageViewAlarm.setOnClickListener(this);
		
	
		textViewVersion = (TextView)findViewById(R.id.versonTextView);
		textViewVersion.setText(getString(R.string.version) + getAppInfo());
		// Must run before any click, because onClick casts the tag to Boolean.
		showAlarmSetting();
	}

	private void showAlarmSetting(){
		//读取保存的报警提醒设置
		if ("0".equals(FileTools.readWarn(this))) {
			imageViewAlarm.setTag(true);
			imageViewAlarm.setImageResource(R.drawable.ic_checkbox_1);
		} else {
			imageViewAlarm.setTag(false);
			imageViewAlarm.setImageResource(R.drawable.ic_checkbox_0);
		}
	}
	
}
