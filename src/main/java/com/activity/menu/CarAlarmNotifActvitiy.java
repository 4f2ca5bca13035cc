/*
 * Shows car alarm entries passed in the launching intent, and closes when the back image is
 * tapped. onCreate must inflate the layout before init looks up views, and init must create the
 * list and adapter before initData1 fills them.
 */
package com.activity.menu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.galravio.adapter.CarAlarmNotfAdapter;
import com.galravio.bean.AlarmBean;
import com.ln.datangwulian.R;

import java.util.ArrayList;
import java.util.Map;

public class CarAlarmNotifActvitiy extends com.caldatix.widget.BaseActivity implements View.OnClickListener{


	private ListView listView  =null;
	private CarAlarmNotfAdapter adapter =null;
	private ArrayList<Map<String, String>> list =null;
	private ImageView imageViewBack = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_alarm);
		
		init();
		initData1();
	}

	private void init(){
		listView = (ListView) findViewById(R.id.activity_car_alarm_listView1);
		list =new ArrayList<Map<String,String>>();
		// The adapter is given this same list instance, so the later addAll followed by
		// notifyDataSetChanged refreshes the rows.
		adapter = new CarAlarmNotfAdapter(CarAlarmNotifActvitiy.this,list);
		listView.setAdapter(adapter);
		imageViewBack =(ImageView) findViewById(R.id.activity_car_alarm_imageview_back);
		imageViewBack.setOnClickListener(this);
	}

	private void initData1(){
		try{
			Intent intent = getIntent();
			if(intent!=null){
				// If the "myMessage" extra is absent, bean is null and the next line throws; the
				// empty catch swallows that, leaving the list empty.
				AlarmBean bean = (AlarmBean) intent.getSerializableExtra("myMessage");
				list.addAll(bean.getLists());
				adapter.notifyDataSetChanged();
			}
		}catch(Exception e){
			
		}
	}
	@Override
	public void onClick(View view) {
		finish();
	
	}
	@Override
	protected void initWidget() {
		
	}

	@Override
	protected void initData() {
		
	}

}
