/*
 * Main menu screen shown after login, with one of two layouts chosen by FileTools.readUser.
 * onCreate clears the shared collections on TSApplication, builds the button fade and wires the
 * buttons. It then prepares a TCP vehicle-group request, binds CarOnLineService and AlarmService,
 * and starts a background HTTP lookup for alarm credentials. For a fresh launch with the
 * readUser-true layout, the first focus change shows a loading dialog and starts a 60-second
 * timer. The socket callback dismisses that dialog when the vehicle reply arrives; a load failure
 * or the timeout instead ends in a dialog that returns to LoginActivity once dismissed.
 */
package com.galravio.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.activity.menu.BaseActivity;
import com.activity.menu.CarAlarmActivity;
import com.activity.menu.HistoryActivity;
import com.activity.menu.MonitorActivity;
import com.activity.menu.ServiceClauseActivity;
import com.activity.menu.SettingActivity;
import com.activity.menu.VehicleActivity;
import com.activity.menu.zh.BNDemoMainActivity;
import com.activity.menu.zh.ZHMonitorActivity;
import com.galravio.application.TSApplication;
import com.galravio.bean.Node;
import com.galravio.data.DataKey;
import com.galravio.interfas.SocketResult;
import com.galravio.service.AlarmService;
import com.galravio.service.CarOnLineService;
import com.galravio.socket.MakeBytes;
import com.galravio.socket.ParseVehicle;
import com.galravio.socket.SocketTCP;
import com.galravio.tools.CheakVersionTools;
import com.galravio.tools.ClickFilter;
import com.galravio.tools.FileTools;
import com.ln.datangwulian.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 菜单页面
 */
public class MenuActivity extends BaseActivity implements OnClickListener {

	private AlertDialog alertDialog;
	/**
	 * Loading dialog shared by the socket callback, the timeout handler and onWindowFocusChanged;
	 * its null check there keeps the loading dialog and timer from starting twice.
	 */
	private ProgressDialog dialog;
	/**
	 * Kept so loading only starts on a fresh launch, not when the activity is recreated from saved
	 * state.
	 */
	private Bundle saveBundle;	
	private ImageView imageViewExit, imageView_arnm;// 菜单栏
	private ImageView imageView_monito, imageView_monitor, imageView_history,imageView_service;
	private AlarmService alarmService;
	private CheakVersionTools cheakVersionTools;
	// 个人用户的按钮
	private ImageView ivcase_inquiry;
	private ImageView ivdata_query;
	private ImageView ivhome_plan;
	private ImageView ivinsurance_claim;
	private ImageView ivpurchase_service;
	private ImageView ivcontact_us;
	// 车俩list的按钮
	private ImageView imageView_vehicle;
	private ImageView imageView_clause;
	private TextView textView_vehicle;
	private TextView textView_clause;
	
	private TextView textView_arnm;

	private TextView textView_monito, textView_monitor, textView_history,textView_service;

	/**
	 * animationSet hides a button instantly and animationSet1 fades it back in; both are built in
	 * onCreate before any click can use them.
	 */
	private AnimationSet animationSet, animationSet1;
	private TSApplication application;
	private SocketTCP socketTCP;
	/**
	 * Built in getAllVehicle and sent once the socket reports result 0; stays null if any
	 * user-JSON lookup there throws.
	 */
	private byte[] vehiclePackage;
	
	private SocketResult socketResult = new SocketResult() {

		@Override
		public void result(int arg, byte[] data) {
			// Result 0 sends the prepared vehicle-group request over the socket.
			if (arg == 0) {
				socketTCP.sendMsg(vehiclePackage);
			} else if (arg == 1) {
				// Result 1 reuses the loading dialog if one exists, replaces its text with the
				// failure message and makes it cancelable, so dismissing it opens LoginActivity
				// with the "Activity" extra and closes this screen.
				String info = getResources().getString(R.string.rd_loadfail);
				if (dialog == null) {
					dialog = new ProgressDialog(context);
				}
				dialog.setMessage(info);
				dialog.setCancelable(true);
				dialog.setOnDismissListener(new OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						Intent intent = new Intent(context, LoginActivity.class);
						intent.putExtra("Activity", true);
						startActivity(intent);
						((Activity) context).finish();
					}
				});
				dialog.show();
				

			} else if (arg == 32) {
				socketTCP.close();
				disDialog();
				MakeBytes parse = new MakeBytes(application);
				new ParseVehicle(context).setVehicleGroup(new String(parse.getMsg(data), Charset.forName("GBK")), application.node);

			}

		}
	};

	/**
	 * Receives the message posted by startTimeRun after 60 s and always closes the socket. The
	 * timeout dialog appears only if disDialog actually closed a still-showing loading dialog.
	 * When the reply came first, that dialog is already gone, disDialog returns false and nothing
	 * more happens.
	 */
	private Handler timeHandler = new Handler() {
		public void handleMessage(Message msg) {
			socketTCP.close();
			if (disDialog()) {
				ProgressDialog dialog = ProgressDialog.show(context, "", context.getString(R.string.Network_timeout));
				dialog.setCancelable(true);
				dialog.setOnDismissListener(new OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						Intent intent = new Intent(context, LoginActivity.class);
						intent.putExtra("Activity", true);
						startActivity(intent);
						((Activity) context).finish();
					}
				});
			}
		};
	};

	private final Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		saveBundle = savedInstanceState;
		// The same readUser check is repeated in initWidget and onWindowFocusChanged. The layouts
		// hold different view IDs, so all three checks must agree.
		if (FileTools.readUser(context)) {
			setContentView(R.layout.activity_menu);
		} else {
			setContentView(R.layout.activity_menu_proson);
		}
		application = (TSApplication) getApplication();
		// Must run before initWidget and initData, because the services and socket parsing started
		// there write into these collections.
		initAllData();
		cheakVersionTools = new CheakVersionTools(this);
		cheakVersionTools.cheakApp();

		initAnima();
		initAnimaEnd();
		
		initWidget();
		initData();
	}

	/**
	 * Replaces every shared collection on the application with a new empty one, so this menu
	 * always starts from empty vehicle, alarm and history data. It also resets the tree root and
	 * clears isUpDate.
	 */
	private void initAllData() {
		application.vehicleMaps = new HashMap<>();
		application.vehicleLists = new ArrayList<>();
		application.mapPath = new HashMap<>();
		application.allVehicles = new ArrayList<>();
		application.node = new Node("", "0");
		application.allPlate = new HashMap<>();
		application.historyList = new ArrayList<>();
		application.vehicleVedios = new HashMap<>();
		application.onLineCar = new HashMap<>();
		application.alarmMap = new HashMap<>();
		application.groupMaps = new HashMap<>();
		application.groupCars = new ArrayList<>();
		application.alarmHistoryMaps = new ArrayList<>();
		application.alarmUserMaps = new HashMap<>();
		application.isUpDate = false;
	}

	private void initAnima() {
		animationSet = new AnimationSet(true);
		// Fades from fully opaque to transparent with zero duration, so the button vanishes at
		// once.
		AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
		alphaAnimation.setDuration(0);

		animationSet.addAnimation(alphaAnimation);
	}

	private void initAnimaEnd() {
		animationSet1 = new AnimationSet(true);
		// Fades from transparent to opaque over 100 ms. onClick starts it right after
		// animationSet, which it replaces, so a tapped button blinks out and fades back in over
		// 100 ms.
		AlphaAnimation alphaAnimation1 = new AlphaAnimation(0, 1);
		alphaAnimation1.setDuration(100);
		animationSet1.addAnimation(alphaAnimation1);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back moves the whole task to the background instead of finishing, so the bound services
		// and loaded data are kept.
		case KeyEvent.KEYCODE_BACK:
			moveTaskToBack(true);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		// When ClickFilter.filter() returns true the click is dropped before any animation or
		// navigation.
		if(ClickFilter.filter()){
			return;
		}
		switch (v.getId()) {
		case R.id.imageView_monitor:
			imageView_monitor.startAnimation(animationSet);
			imageView_monitor.startAnimation(animationSet1);
			// Devices whose default language is "zh" open ZHMonitorActivity; every other language
			// opens MonitorActivity.
			if(!"zh".equals(Locale.getDefault().getLanguage())){
				startActivity(new Intent(context, MonitorActivity.class));
			}else{
				startActivity(new Intent(context, ZHMonitorActivity.class));
			}
			break;
		case R.id.imageView_monito:
			imageView_monito.startAnimation(animationSet);
			imageView_monito.startAnimation(animationSet1);
			startActivity(new Intent(context, BNDemoMainActivity.class));
			
			break;
		case R.id.imageView_vehicle:
			imageView_vehicle.startAnimation(animationSet);
			imageView_vehicle.startAnimation(animationSet1);
			startActivity(new Intent(context, VehicleActivity.class));
			break;
		case R.id.imageView_arnm:
			imageView_arnm.startAnimation(animationSet);
			imageView_arnm.startAnimation(animationSet1);
			startActivity(new Intent(context, CarAlarmActivity.class));
			break;
		case R.id.imageView_history:
			imageView_history.startAnimation(animationSet);
			imageView_history.startAnimation(animationSet1);
			startActivity(new Intent(context, HistoryActivity.class));
			break;
		case R.id.imageView_service:
			imageView_service.startAnimation(animationSet);
			imageView_service.startAnimation(animationSet1);
			startActivity(new Intent(context, SettingActivity.class));
			break;
		case R.id.imageView_clause:
			imageView_clause.startAnimation(animationSet);
			imageView_clause.startAnimation(animationSet1);
			// Opens ServiceClauseActivity through getJump with a fixed title and the DataKey
			// address.
			getJump("\u670d\u52a1\u6761\u6b3e",DataKey.service_provision);
			break;
		case R.id.activity_menu_imageview_exit:
			try {
			// show() is called before setContentView on the window so the dialog's window exists
			// when its content is replaced by the custom exit layout.
			alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.show();
			alertDialog.setCancelable(false);
			alertDialog.getWindow().setContentView(R.layout.dialog_exit);
			TextView tv1 = (TextView) alertDialog.getWindow().findViewById(R.id.tv1);
			TextView tv2 = (TextView) alertDialog.getWindow().findViewById(R.id.tv_exit);
			TextView imgtv = (TextView) alertDialog.getWindow().findViewById(R.id.textViewInfo);
			imgtv.setText(getString(R.string.to_exit));
			tv1.setText(getString(R.string.switch_user));
			tv2.setText(getString(R.string.exit));
			alertDialog.getWindow().findViewById(R.id.img_exit).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
				}
			});
			// Switch user: close the dialog, open LoginActivity without the "Activity" extra, and
			// finish this menu.
			tv1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
					startActivity(new Intent(MenuActivity.this, LoginActivity.class));
					finish();
				}
			});
			// Exit only finishes this activity; the dialog is not cancelable, so these three views
			// are the only ways out of it.
			tv2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				};
			});
			} catch (Exception e) {
			}
			break;
		// These six IDs exist only in the personal layout, whose views initWidget wires in its
		// else branch.
		case R.id.ivcase_inquiry:
			ivcase_inquiry.startAnimation(animationSet);
			ivcase_inquiry.startAnimation(animationSet1);
			getJump("\u6848\u4ef6\u67e5\u8be2",DataKey.case_inquiry);
			break;
		case R.id.ivdata_query:
			ivdata_query.startAnimation(animationSet);
			ivdata_query.startAnimation(animationSet1);
			getJump("\u8d44\u6599\u67e5\u8be2",DataKey.data_query);
			break;
		case R.id.ivhome_plan:
			ivhome_plan.startAnimation(animationSet);
			ivhome_plan.startAnimation(animationSet1);
			getJump("\u56de\u5bb6\u8ba1\u5212",DataKey.home_plan);
			break;
		case R.id.ivinsurance_claim:
			ivinsurance_claim.startAnimation(animationSet);
			ivinsurance_claim.startAnimation(animationSet1);
			getJump("\u4fdd\u9669\u7d22\u8d54",DataKey.insurance_claim);
			break;
		case R.id.ivpurchase_service:
			ivpurchase_service.startAnimation(animationSet);
			ivpurchase_service.startAnimation(animationSet1);
			getJump("\u8d2d\u4e70\u670d\u52a1",DataKey.purchase_service);
			break;
		case R.id.ivcontact_us:
			ivcontact_us.startAnimation(animationSet);
			ivcontact_us.startAnimation(animationSet1);
			getJump("\u8054\u7cfb\u6211\u4eec",DataKey.contact_us);
			break;
		}
	}
	/**
	 * Opens ServiceClauseActivity, passing the page title and target address as the "title" and
	 * "url" extras.
	 */
	public void getJump(String title,String url){
		Intent intent = new Intent(context, ServiceClauseActivity.class);
		intent.putExtra("title",title );
		intent.putExtra("url", url);
		startActivity(intent);
	}

	/**
	 * 初始化界面上的控件
	 */
	private void initWidget() {

		// Views present in both layouts are looked up and given labels first.
		imageView_monito = (ImageView) findViewById(R.id.imageView_monito);
		imageViewExit = (ImageView) findViewById(R.id.activity_menu_imageview_exit);
			imageViewExit.setOnClickListener(this);
		imageView_monitor = (ImageView) findViewById(R.id.imageView_monitor);
		imageView_history = (ImageView) findViewById(R.id.imageView_history);
		imageView_service = (ImageView) findViewById(R.id.imageView_service); 
		textView_monito = (TextView) findViewById(R.id.textView_monito);
		textView_monitor = (TextView) findViewById(R.id.textView_monitor);
		textView_history = (TextView) findViewById(R.id.textView_history);
		textView_service = (TextView) findViewById(R.id.textView_service);
		textView_monito.setText(getString(R.string.tracking));
		textView_monitor.setText(getString(R.string.map_monitor));
		textView_history.setText(getString(R.string.history_track));
		textView_service.setText(getString(R.string.serviceinfo));
		
		imageView_arnm = (ImageView) findViewById(R.id.imageView_arnm);
		textView_arnm = (TextView) findViewById(R.id.textView_arnm);
		textView_arnm.setText(getString(R.string.car_alarm));
		
		// 设置按钮监听
			imageView_monito.setOnClickListener(this);
			imageView_monitor.setOnClickListener(this);
			imageView_history.setOnClickListener(this);
			imageView_service.setOnClickListener(this);
			imageView_arnm.setOnClickListener(this);
		// The readUser-true layout gets the vehicle-list button. The other layout gets the six
		// personal-service buttons and the clause button, so the fields for the branch not taken
		// stay null.
		if (FileTools.readUser(context)) {
			imageView_vehicle = (ImageView) findViewById(R.id.imageView_vehicle);
			textView_vehicle = (TextView) findViewById(R.id.textView_vehicle);
			// 设置按钮监听
				imageView_vehicle.setOnClickListener(this);
			textView_vehicle.setText(getString(R.string.vehicle_list));
		} else {
			// 个人用户显示的按钮
			ivcase_inquiry = (ImageView) findViewById(R.id.ivcase_inquiry);
			ivdata_query = (ImageView) findViewById(R.id.ivdata_query);
			ivhome_plan = (ImageView) findViewById(R.id.ivhome_plan);
			ivinsurance_claim = (ImageView) findViewById(R.id.ivinsurance_claim);
			ivpurchase_service = (ImageView) findViewById(R.id.ivpurchase_service);
			ivcontact_us = (ImageView) findViewById(R.id.ivcontact_us);
			// 设置按钮监听
				ivcase_inquiry.setOnClickListener(this);
				ivdata_query.setOnClickListener(this);
				ivhome_plan.setOnClickListener(this);
				ivinsurance_claim.setOnClickListener(this);
				ivpurchase_service.setOnClickListener(this);
				ivcontact_us.setOnClickListener(this);
			imageView_clause = (ImageView) findViewById(R.id.imageView_clause);
			textView_clause = (TextView) findViewById(R.id.textView_clause);
			// 设置按钮监听
				imageView_clause.setOnClickListener(this);
			textView_clause.setText(getString(R.string.serviceclause));
		}

	}

	private void initData() {
		FileTools.readUser(context);
		// Only creates the SocketTCP with socketResult and builds the request; sending waits for
		// the callback's result 0.
		getAllVehicle();
		// 开启推送服务
		startService();
		
		// 报警通知推送服务

		String[] account = application.nameOrPasswd.split(":");
		try {
			String url = "http://" + application.objectUser.getString("ChatServer") +"/v1/validate?user="+URLEncoder.encode(account[0], "UTF-8")+"&psw="+URLEncoder.encode(account[1], "UTF-8");
			getAlarmInfo(url);
		} catch (JSONException | UnsupportedEncodingException e) {
		}

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Runs on every focus change, but dialog==null lets it act only the first time. It runs
		// only without saved state and only for the readUser-true layout, so personal-layout users
		// never see the loading dialog or the timeout.
		if (saveBundle == null && FileTools.readUser(context) && dialog==null) {
			startTimeRun();
			dialog = new ProgressDialog(context);
			dialog.setMessage(getResources().getString(R.string.rd_load));
			dialog.setCancelable(false);
			dialog.show();
		} 
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Reads the server address, ID and Token from the login JSON. Any missing key throws, the
	 * exception is swallowed, and the socket or request fields set before the failure are all that
	 * remain.
	 */
	private void getAllVehicle() {
		try {
			JSONObject jsonObject = application.objectUser;
			String ip = jsonObject.getString("server");
			socketTCP = new SocketTCP(ip, socketResult);
			String id = jsonObject.getString("ID");
			String uKey = jsonObject.getString("Token");
			MakeBytes makeBytes = new MakeBytes(application);
			vehiclePackage = makeBytes.vehicleGroupInfo(id, uKey);
		} catch (Exception e) {

		}
	}

	/*
	 * 时间控制者
	 */
	private void startTimeRun() {
		// Sleeps 60000 ms on a background thread, then posts message 1 to timeHandler, which runs
		// it on the main thread. An interrupt still posts the message right away.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(60000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				timeHandler.sendEmptyMessage(1);
			}
		}).start();
	}

	/**
	 * Returns true only when it actually closed a showing dialog. Callers use this to tell whether
	 * loading was still pending.
	 */
	private Boolean disDialog() {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
				return true;
			} else
				return false;
		} else
			return false;
	}

	// 开启报警推送服务
	private void startService() {
		// Both services are bound with BIND_AUTO_CREATE. Their connection callbacks hand over the
		// application and start the services' loops once the binders arrive.
		Intent intent = new Intent(context, CarOnLineService.class);
		bindService(intent, sconnection, Context.BIND_AUTO_CREATE);

		Intent mainService = new Intent(context, AlarmService.class);
		bindService(mainService, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	private ServiceConnection sconnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// The binder cast only works while CarOnLineService returns a
			// CarOnLineService.MyBinder from its bind.
			CarOnLineService.MyBinder carOnLineBinder = (CarOnLineService.MyBinder) binder;
			CarOnLineService carOnLineService = carOnLineBinder.getService();
			carOnLineService.setApplication(application);
			carOnLineService.startRuns();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}
	};
	/**
	 * 本地绑定
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			AlarmService.MyBindAlarm alarm = (AlarmService.MyBindAlarm) service;
			// Stored so onDestroy can close the alarm notification.
			alarmService = alarm.getAlarmService();
			alarmService.setApplication(application);
			alarmService.startRun();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}
	};

	/**
	 * 获取Socket通讯连接的信息 Uid Token
	 * 
	 * @param urlGet
	 *            请求的url
	 */
	private void getAlarmInfo(final String urlGet) {
		// Runs the HTTP GET off the main thread; the results reach other code only through
		// application.alarmMap.
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpGet httpGet = new HttpGet(urlGet);
				HttpResponse httpResponse;
				try {
					httpResponse = new DefaultHttpClient().execute(httpGet);
					HttpEntity entity = httpResponse.getEntity();
					String retStr = EntityUtils.toString(entity);
					// The reply is a quoted JSON string, so backslashes are removed and the outer
					// quotes are cut off. For example "{\"Uid\":\"7\"}" becomes {"Uid":"7"}. A
					// reply shorter than two characters makes substring throw
					// StringIndexOutOfBoundsException, which is caught.
					retStr = retStr.replaceAll("\\\\", "");
					retStr = retStr.substring(1, retStr.length()-1);
					try {
						JSONObject jsonObject2 = new JSONObject(retStr);
						// Uid and Token are stored only if both parse; a JSONException leaves
						// alarmMap without them.
						application.alarmMap.put("Uid", jsonObject2.getString("Uid"));
						application.alarmMap.put("Token", jsonObject2.getString("Token"));
					} catch (JSONException e) {

					}
				} catch (ParseException | StringIndexOutOfBoundsException e) {

				} catch (IOException e) {

				}
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both connections are unbound. closeNotification is wrapped because alarmService stays
		// null if AlarmService never connected.
		unbindService(sconnection);
		unbindService(serviceConnection);
		try {
			alarmService.closeNotification();
		
		} catch (Exception e) {
		}
	}

}
