/*
 * Edits one vehicle's record. The first time the window gains focus, it fetches the vehicle by the
 * id from the launching intent and fills the plate, service password, owner name and contact phone
 * fields. Saving sends the edited values back as URL query parameters. The save button stays
 * disabled from initWidget until the fetch succeeds, and again while each save request is in
 * flight, so it gates both loading and submitting. Both requests expect JSON whose "flag" field
 * equals 1 on success.
 */
package com.caldatix.activity;

import com.galravio.data.DataKey;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galravio.tools.LogSwitch;
import com.caldatix.interfas.HttpInterface;
import com.caldatix.net.HttpPost;
import com.caldatix.widget.BaseActivity;
import com.caldatix.widget.ToastUtil;
import com.ln.datangwulian.R;

import java.net.URLEncoder;

/**
 * 更改车辆资料 页面
 */
public class ChangeDataActivity extends BaseActivity
{
	// 业务类
	@BindView(R.id.activity_v2_changedata_edittext_plate)
	EditText etPlate;
	@BindView(R.id.activity_v2_changedata_edittext_password)
	EditText etPasswrod;
	@BindView(R.id.activity_v2_changedata_edittext_username)
	EditText etUserName;
	@BindView(R.id.activity_v2_changedata_edittext_phone)
	EditText etPhone;
	@BindView(R.id.activity_v2_changedata_textview_save)
	TextView tvSave;
	
	// 其他
	private final Context context = this;
	private final String TAG = getClass().getSimpleName();
	// 车辆id
	private String vid;
	/**
	 * Once-only marker: it is null until the first focus gain, then set so that later focus
	 * changes, such as returning from a dialog or another window, skip the fetch.
	 */
	private String windowTAG;
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		if(windowTAG == null && hasFocus)
		{
			windowTAG = TAG;
			showLoading("正在获取数据", false);
			// vid must already have been read by initData; it is appended as is, without encoding.
			String url = "http://" + DataKey.host() + ":8080/v1/validate/editVehicle?vehid="+vid;
			tvSave.setEnabled(false);
			new HttpPost().setRequestByUTF8(url, true, new HttpInterface()
			{
				@Override
				public void requestSuccess(String data)
				{
					dismissLoading();
					JSONObject jo = JSON.parseObject(data);
					int code = jo.getIntValue("flag");
					// When flag is not 1, the fields stay empty and save remains disabled; only
					// this branch turns it back on.
					if(code == 1)
					{
						JSONObject temp = jo.getJSONObject("data");
						etPlate.setText(temp.getString("Cph"));
						etPasswrod.setText(temp.getString("WebPass"));
						etUserName.setText(temp.getString("OwnerName"));
						etPhone.setText(temp.getString("Contact3"));
						etPlate.requestFocus();
						// Puts the cursor after the last character of the plate text.
						etPlate.setSelection(etPlate.getText().toString().length());
						tvSave.setEnabled(true);
					}
				}
				
				@Override
				public void requestFail(String error)
				{
					dismissLoading();
					// The save button is left disabled after a failed fetch.
					ToastUtil.show(context, "获取车辆资料失败");
				}
			});
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_v2_changedata);
		ButterKnife.bind(this);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	protected void initWidget()
	{
		tvSave.setEnabled(false);
	}
	
	@Override
	protected void initData()
	{
		// Must be set before onWindowFocusChanged builds the fetch URL from it.
		vid = getIntent().getStringExtra("id");
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back closes the screen and consumes the key; any other key returns false without
		// reaching the superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
			return true;
		}
		return false;
	}
	
	@OnClick({ R.id.activity_v2_changedata_imageview_back, R.id.activity_v2_changedata_textview_save })
	public void onClick(View view)
	{
		switch(view.getId())
		{
		case R.id.activity_v2_changedata_imageview_back:
			finish();
			break;
		case R.id.activity_v2_changedata_textview_save:
			String Cph = etPlate.getText().toString().trim();
			String WebPass = etPasswrod.getText().toString().trim();
			String owner = etUserName.getText().toString().trim();
			String contact = etPhone.getText().toString().trim();
			// Plate and password are required; owner and contact may be empty and are then sent as
			// empty parameters.
			if(Cph.length() == 0)
			{
				ToastUtil.show(context, "请输入车牌号码");
				return;
			}
			if(WebPass.length() == 0)
			{
				ToastUtil.show(context, "请输入服务密码");
				return;
			}
			String url = "http://" + DataKey.host() + ":8080/v1/";
			try
			{
				// Percent-encodes each value as UTF-8 so that spaces, ampersands and Chinese
				// characters survive in the query; for example "A B&C" becomes "A+B%26C".
				Cph = URLEncoder.encode(Cph, "utf-8");
				WebPass = URLEncoder.encode(WebPass, "utf-8");
				owner = URLEncoder.encode(owner, "utf-8");
				contact = URLEncoder.encode(contact, "utf-8");
				url += "validate?id="+vid+"&cph="+Cph+"&webpass="+WebPass+"&ownerName="+owner+"&contact3="+contact+"&marks=备注";
			}
			catch(Exception e)
			{
				LogSwitch.e(TAG, "", e.toString());
			}
			// Disabled so a second tap cannot send a duplicate request; both callbacks turn it
			// back on.
			tvSave.setEnabled(false);
			new HttpPost().setRequestByUTF8(url, true, new HttpInterface()
			{
				@Override
				public void requestSuccess(String data)
				{
					dismissLoading();
					tvSave.setEnabled(true);
					JSONObject jo = JSON.parseObject(data);
					int flag = jo.getIntValue("flag");
					// On flag 1 the screen closes; otherwise the server's "msg" text is shown and
					// the user can edit and retry.
					if(flag == 1)
					{
						ToastUtil.show(context, "修改成功");
						finish();
					}
					else
						ToastUtil.show(context, jo.getString("msg"));
				}
				
				@Override
				public void requestFail(String error)
				{
					ToastUtil.show(context, "保存失败");
					tvSave.setEnabled(true);
				}
			});
		}
	}
}
