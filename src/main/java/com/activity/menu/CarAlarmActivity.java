/*
 * Lets the user pick a vehicle or group and a time range, then fetches alarm records over HTTP and
 * shows them in a list. The first window focus opens a date popup; the search button or its OK
 * button checks the query against the last one and, if it is new, starts a 30-second timeout and a
 * background GET. The response is parsed on the main thread into the application's shared
 * alarmHistoryMaps, which the list adapter also holds, and handler then records the query in
 * alarmUserMaps so an identical repeat is refused. startDate and endDate are shared by the popup,
 * the picker callback, the URL builder and the repeat check.
 */
package com.activity.menu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.galravio.adapter.CarAlarmAdapter;
import com.galravio.adapter.FilterAdapter;
import com.galravio.application.TSApplication;
import com.galravio.datepicker.DatePickerPopWindow;
import com.galravio.interfas.IOperation;
import com.galravio.socket.SocketTCP;
import com.galravio.tools.ClickFilter;
import com.galravio.tools.DateManager;
import com.galravio.tools.FileTools;
import com.caldatix.widget.BaseActivity;
import com.ln.datangwulian.R;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarAlarmActivity extends BaseActivity implements View.OnClickListener, IOperation {

	private RelativeLayout layoutTitle;

	private ImageView imageViewBack;

	private AutoCompleteTextView editTextPlant;

	private ImageView imageViewSearch;

	private ImageView imageViewDate;

	private TextView textViewClean;

	public ListView reportListView;

	private Spinner spinner;

	private TextView textViewOK;

	private EditText editTextTimeStart;

	private EditText editTextTimeEnd;

	private TSApplication application;

	private CarAlarmAdapter carAlarmAdapter;

	private ProgressDialog dialog;

	private final Context context = this;

	private DatePickerPopWindow popWindow = null;

	private PopupWindow window;

	private String startDate = null;

	private String endDate = null;

	private String tempDate = null;

	/**
	 * Starts at 3, which is neither 0 nor 1, so operation changes no field until a time field
	 * gains focus or the custom range is picked.
	 */
	private int tag = 3;

	private SocketTCP socketTCP;

	// 选中车辆或者分组的映射和集合
	private ArrayList<String> carAndGroup = null;

	private boolean isFirstShow = true;
	private String id = "";

	private Boolean isGroup = true;

	// 查询报警类型列表,目前不能作为选项使用
	private String alarmList = "终端主电源欠压,终端主电源掉电";

	private String token = "";

	/**
	 * Sent as the index parameter of every query and reset to 0 when a response holds no array.
	 */
	private int index = 0;

	private String url = "";

	/**
	 * Reassigned to a new HashMap for each parsed row, so each row added to alarmHistoryMaps is
	 * its own object.
	 */
	private Map<String, String> map = null;

	private final int Flag_Search = 0;

	/**
	 * Lets the OK button run the search a second later by simulating a click on the search icon,
	 * so the date popup is gone before the request starts.
	 */
	private Handler handlerDelay = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == Flag_Search)
				imageViewSearch.performClick();
		}
	};

	/** 请求超时处理 */
	private Handler timeHandler = new Handler() {
		// Fired by startTimeRun 30 seconds after each search whether or not results came back; if
		// the dialog is already closed, disDialog returns false and only its own dismissLoading
		// runs.
		@Override
		public void handleMessage(Message msg) {

			closeSocket();
			if (disDialog()) {
				dismissLoading();
			}
		}
	};

	/**
	 * 该handler,用于向主线程发消息,更新UI
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// What 0 means the rows were added; the name and time saved here are exactly what
			// checkRequest rebuilds, so the same plate and range searched again is refused.
			if (msg.what == 0) {
				// 更新请求使用的时间
				String searchTime = getString(R.string.rd_starttime) + " : " + startDate + "\n"
						+ getString(R.string.rd_endtime) + " : " + endDate;
				application.alarmUserMaps.put("name", editTextPlant.getText().toString());
				application.alarmUserMaps.put("time", searchTime);
				carAlarmAdapter.notifyDataSetChanged();
				offKeyBoard(context, editTextPlant);
			}

			if (msg.what == 1) {
				Toast.makeText(context, "没有搜索到报警信息", Toast.LENGTH_SHORT).show();
			}

			// Runs for both outcomes so the progress dialog and loading view close after any
			// parsed response.
			disDialog();
		}
	};

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		super.onWindowFocusChanged(hasFocus);
		// Opens the date popup only on the first focus, when the title layout it drops down from
		// is attached to the window.
		if (hasFocus && isFirstShow) {
			isFirstShow = false;
			selectDate();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// initWidget1 must run before initData1, which sets the adapter on reportListView and
		// fills editTextPlant.
		setContentView(R.layout.activity_alarm_track);
		application = (TSApplication) getApplication();
		initWidget1();
		initData1();
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	@Override
	protected void onPause() {

		super.onPause();
		closeSocket();
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initWidget() {
	}

	private void initWidget1() {

		layoutTitle = (RelativeLayout) findViewById(R.id.activity_history_layout_title);
		imageViewBack = (ImageView) findViewById(R.id.activity_history_imageview_back);
		imageViewBack.setOnClickListener(this);

		editTextPlant = (AutoCompleteTextView) findViewById(R.id.activity_history_autotext_plate);
		imageViewSearch = (ImageView) findViewById(R.id.activity_history_imageview_search);
		imageViewSearch.setOnClickListener(this);

		imageViewDate = (ImageView) findViewById(R.id.activity_history_imageview_date);
		imageViewDate.setOnClickListener(this);

		textViewClean = (TextView) findViewById(R.id.activity_history_textview_clean);
		textViewClean.setOnClickListener(this);
		reportListView = (ListView) findViewById(R.id.activity_history_listview);

		String year = new DateManager().getNormalDateYear();
		String month = new DateManager().getNormalDateMonth();
		String day = new DateManager().getNormalDateDay();

		String hour = new DateManager().getNormalDateHour();
		String minute = new DateManager().getNormalDateMinute();

		// Default range runs from midnight today to the current minute, with seconds fixed at 00
		// and 59 so both strings match the yyyy-MM-dd HH:mm:ss form parsed in operation.
		startDate = year + "-" + month + "-" + day + " " + "00" + ":" + "00" + ":00";
		endDate = year + "-" + month + "-" + day + " " + hour + ":" + minute + ":59";
	}

	private void initData1() {

		dialog = new ProgressDialog(context);
		// The list lives on the application object, so rows from an earlier search are still shown
		// when the activity is opened again; it is created here only on first use.
		if (application.alarmHistoryMaps == null) {
			application.alarmHistoryMaps = new ArrayList<Map<String, String>>();
		}
		carAlarmAdapter = new CarAlarmAdapter(application.alarmHistoryMaps, context);
		reportListView.setAdapter(carAlarmAdapter);
		carAndGroup = new ArrayList<String>();

		String[] vehicles = null;
		if (application.vehicleLists != null) {
			vehicles = application.vehicleLists.toArray(new String[] {});
		}

		// With a vehicle list, the input suggests every vehicle and group name and picking a
		// suggestion searches at once; without one, the field is locked to the single car name
		// read from storage.
		if (vehicles != null && vehicles.length > 0) {
			String carPlant = getIntent().getStringExtra("plate");
			if (null != carPlant && carPlant.length() > 0) {
				editTextPlant.setText(carPlant);
				editTextPlant.setSelection(carPlant.length());
			}
			carAndGroup.addAll(application.vehicleLists);
			carAndGroup.addAll(application.groupCars);

			FilterAdapter adapter = new FilterAdapter<String>(this, R.layout.layout_autotext, carAndGroup);

			editTextPlant.setAdapter(adapter);
			editTextPlant.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View itemView, int position, long itemId) {

					imageViewSearch.performClick();
				}

			});
		} else {
			String userName = FileTools.readUserCar(context);
			editTextPlant.setEnabled(false);
			editTextPlant.setText(userName);
		}
	}

	@Override
	public void onClick(View v) {
		// ClickFilter.filter returning true drops the click, which also covers clicks simulated by
		// performClick.
		if (ClickFilter.filter()) {
			return;
		}

		switch (v.getId()) {
			case R.id.activity_history_imageview_back:
				((Activity) context).finish();
				break;
			case R.id.activity_history_imageview_date:
				if (window != null && window.isShowing()) {
					window.dismiss();
				} else {
					InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(imageViewDate.getWindowToken(), 0);
					selectDate();
				}

				break;
			case R.id.activity_history_imageview_search:
				// checkRequest returns true for a repeat of the last completed query; only a new
				// query starts the timeout and the request.
				if (!checkRequest(editTextPlant.getText().toString(), startDate, endDate)) {
					startTimeRun();
					dialog.setCancelable(true);

					application.alarmHistoryMaps.clear();
					// The typed text is looked up as both a vehicle and a group; if it is both,
					// the group id wins, and if it is neither, id stays empty.
					String carId = application.vehicleMaps.get(editTextPlant.getText().toString());
					String groupId = application.groupMaps.get(editTextPlant.getText().toString());
					id = "";
					if (carId != null) {
						id = carId;
						isGroup = false;
					}
					if (groupId != null) {
						id = groupId;
						isGroup = true;
					}
					getAlarmInfo(getUrl());
				}

				break;
			case R.id.layout_date_textview_ok:
				String text = textViewOK.getText().toString();
				// operation sets the button text to check_date when the range is invalid, so in
				// that state the click only breaks and the popup stays open.
				if (getResources().getString(R.string.btn_ok).equals(text)) {
					window.dismiss();
					closeTimePicker();
				} else {
					break;
				}
				showLoading("正在加载数据", false);
				// Removing pending messages first keeps several quick OK clicks down to one
				// delayed search.
				handlerDelay.removeMessages(Flag_Search);
				handlerDelay.sendEmptyMessageDelayed(Flag_Search, 1000);
				break;
			case R.id.activity_history_textview_clean:

				application.alarmHistoryMaps.clear();
				// 清空上一请求记录
				application.alarmUserMaps.clear();
				carAlarmAdapter.notifyDataSetChanged();
				break;
		}

	}

	/**
	 * 拼装报警查询请求地址
	 */
	private String getUrl() {

		String api = "";

		try {
			api = application.objectUser.getString("ChatServer");
			token = application.alarmMap.get("Token");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// When FileTools.readUser is true the chosen vehicle or group id is sent with uid and
		// token; otherwise the id is replaced by the user object's own ID and a different query
		// flag is sent.
		if (FileTools.readUser(context)) {
			url = "http://" + api + "/v1/rpalarm?" + "id=" + id + "&from=" + startDate + "&to=" + endDate + "&index="
					+ index + "&getforuser" + "&uid=" + application.alarmMap.get("Uid") + "&token=" + token;
		} else {
			id = application.objectUser.optString("ID");
			url = "http://" + api + "/v1/rpalarm?" + "id=" + id + "&from=" + startDate + "&to=" + endDate + "&index="
					+ index + "&getforapp";
		}
		// Encodes the space inside each date, so "yyyy-MM-dd HH:mm:ss" is sent as
		// "yyyy-MM-dd%20HH:mm:ss".
		url = url.replaceAll(" ", "%20");
		return url;
	}

	private void selectDate() {

		// After the first call the popup already exists and is only shown again; the time picker
		// reopens here only when the custom range is selected.
		if (window != null) {
			window.showAsDropDown(layoutTitle);
			String[] timeLists = getResources().getStringArray(R.array.date_range);
			String selectedItemValue = spinner.getSelectedItem().toString();
			if (selectedItemValue.equals(timeLists[2])) {
				showTimePicker();
				editTextTimeStart.setEnabled(true);
				editTextTimeEnd.setEnabled(true);
			}
			return;
		}
		@SuppressLint("InflateParams") View view = LinearLayout.inflate(context, R.layout.layout_date, null);
		editTextTimeStart = (EditText) view.findViewById(R.id.editTextTimeStart);
		editTextTimeEnd = (EditText) view.findViewById(R.id.editTextTimeEnd);
		// The focused field sets tag so operation knows which date to update, turns blue, and
		// seeds tempDate, from which showTimePicker starts the picker.
		editTextTimeStart.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if (hasFocus == true) {
					showTimePicker();
					tag = 0;
					editTextTimeStart.setSelection((editTextTimeStart.getText().toString()).length());
					editTextTimeStart.setTextColor(Color.BLUE);
					editTextTimeEnd.setTextColor(Color.BLACK);
					tempDate = startDate;
				}
			}
		});

		editTextTimeEnd.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if (hasFocus == true) {
					showTimePicker();
					tag = 1;
					editTextTimeStart.setTextColor(Color.BLACK);
					editTextTimeEnd.setTextColor(Color.BLUE);
					editTextTimeEnd.setSelection((editTextTimeEnd.getText().toString()).length());
					tempDate = endDate;
				}
			}
		});

		spinner = (Spinner) view.findViewById(R.id.layout_date_spinner);
		String[] timeLists = getResources().getStringArray(R.array.date_range);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line,
				timeLists);
		spinner.setAdapter(adapter);

		String selectedItemValue = spinner.getSelectedItem().toString();
		if (selectedItemValue.equals(timeLists[2])) {
			showTimePicker();
			editTextTimeStart.setEnabled(true);
			editTextTimeEnd.setEnabled(true);
		}

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View itemView, int position, long itemId) {

				textViewOK.setText(getResources().getString(R.string.btn_ok));
				// Position 0 means today from midnight to now; the fields are disabled because the
				// range is fixed.
				if (position == 0) {
					String StrYear = new DateManager().getNormalDateYear();
					String StrMonth = new DateManager().getNormalDateMonth();
					String StrDay = new DateManager().getNormalDateDay();
					String StrNowHour = new DateManager().getNormalDateHour();
					String StrNowMinute = new DateManager().getNormalDateMinute();

					editTextTimeStart.setText(StrYear + "-" + StrMonth + "-" + StrDay + " " + "00" + ":" + "00");
					editTextTimeEnd.setText(StrYear + "-" + StrMonth + "-" + StrDay + " " + StrNowHour + ":"
							+ StrNowMinute);
					editTextTimeStart.setTextColor(Color.BLACK);
					editTextTimeEnd.setTextColor(Color.BLACK);
					editTextTimeStart.setEnabled(false);
					editTextTimeEnd.setEnabled(false);
					startDate = StrYear + "-" + StrMonth + "-" + StrDay + " " + "00" + ":" + "00" + ":" + "00";
					endDate = StrYear + "-" + StrMonth + "-" + StrDay + " " + StrNowHour + ":" + StrNowMinute + ":"
							+ "59";
					textViewOK.setText(getResources().getString(R.string.btn_ok));
					closeTimePicker();
				} else if (position == 1) {
					String StrYear = new DateManager().getNormalDateYear();
					String StrMonth = new DateManager().getNormalDateMonth();
					String StrYestoday = new DateManager().getYesterdayDate();
					// On the first of the month the month before is used: month 01 becomes 12 of
					// the previous year, month 03 becomes 02, and 9 is padded to 09 to keep two
					// digits; the day comes from getYesterdayDate.
					if (new DateManager().getNormalDateDay().equals("01")) {
						int tempYear = Integer.parseInt(StrYear);
						String tempMonth = null;
						int nowMonth = Integer.parseInt(StrMonth);
						if (nowMonth == 1) {

							tempYear = tempYear - 1;
							tempMonth = "12";

						} else {
							nowMonth = nowMonth - 1;
							if (nowMonth < 10) {
								tempMonth = "0" + nowMonth;
							} else {
								tempMonth = nowMonth + "";
							}
						}

						editTextTimeStart.setText(tempYear + "-" + tempMonth + "-" + StrYestoday + " " + "00" + ":"
								+ "00");
						editTextTimeEnd.setText(tempYear + "-" + tempMonth + "-" + StrYestoday + " " + "23" + ":"
								+ "59");
						startDate = tempYear + "-" + tempMonth + "-" + StrYestoday + " " + "00" + ":" + "00" + ":"
								+ "00";
						endDate = tempYear + "-" + tempMonth + "-" + StrYestoday + " " + "23" + ":" + "59" + ":" + "59";
					} else {
						editTextTimeStart.setText(StrYear + "-" + StrMonth + "-" + StrYestoday + " " + "00" + ":" + "00");
						editTextTimeEnd.setText(StrYear + "-" + StrMonth + "-" + StrYestoday + " " + "23" + ":" + "59");
						startDate = StrYear + "-" + StrMonth + "-" + StrYestoday + " " + "00" + ":" + "00" + ":" + "00";
						endDate = StrYear + "-" + StrMonth + "-" + StrYestoday + " " + "23" + ":" + "59" + ":" + "59";
					}
					editTextTimeStart.setTextColor(Color.BLACK);
					editTextTimeEnd.setTextColor(Color.BLACK);
					editTextTimeStart.setEnabled(false);
					editTextTimeEnd.setEnabled(false);
					textViewOK.setText(getResources().getString(R.string.btn_ok));
					closeTimePicker();
				} else if (position == 2) {

					editTextTimeStart.setEnabled(true);
					editTextTimeEnd.setEnabled(true);
					editTextTimeStart.setTextColor(Color.BLUE);
					tag = 0;
					tempDate = startDate;
					showTimePicker();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		textViewOK = (TextView) view.findViewById(R.id.layout_date_textview_ok);
		textViewOK.setOnClickListener(this);

		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);

		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		// The popup is created non-focusable and its content view is made focusable so the key
		// listener below can catch the back key and dismiss it.
		window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
		window.setContentView(view); // 设置菜单内容

		window.showAsDropDown(layoutTitle);
		view.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				if (keyCode == KeyEvent.KEYCODE_BACK) {
					window.dismiss();
					return true;
				}
				return false;
			}
		});
	}

	private void showTimePicker() {

		try {
			if (popWindow == null) {
				String str = tempDate.replaceAll("-", "").replaceAll(":", "").replaceAll(" ", "");
				popWindow = new DatePickerPopWindow(this,str,this);
				popWindow.showAtLocation(layoutTitle, Gravity.BOTTOM, 0, 0);
			}
		} catch (Exception e) {
		}
	}

	private void closeTimePicker() {

		if (popWindow != null) {
			if (popWindow.isShowing()) {
				popWindow.dismiss();
				popWindow = null;
			}
		}
	}

	/**
	 * 启动30秒定时任务
	 */
	private void startTimeRun() {

		new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					Thread.sleep(30 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				timeHandler.sendEmptyMessage(1);
			}
		}).start();
	}

	/**
	 * 关闭dialog
	 */
	private Boolean disDialog() {

		dismissLoading();
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			return true;
		}
		return false;
	}

	/**
	 * 检查请求是否已被请求
	 */
	private boolean checkRequest(String id, String start, String end) {

		try {
			boolean isMatch1 = application.alarmUserMaps.get("name").equals(editTextPlant.getText().toString());
			String time = application.alarmUserMaps.get("time");
			String searchTime = getString(R.string.rd_starttime) + " : " + startDate + "\n"
					+ getString(R.string.rd_endtime) + " : " + endDate;

			if (!(isMatch1 && time.equals(searchTime))) {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
		try {
			String toast = getResources().getString(R.string.rd_havegot);
			Toast.makeText(context, toast, Toast.LENGTH_LONG).show();
			dismissLoading();
		} catch (Exception e) {
		}
		return true;
	}

	/**
	 * 输入完毕后关闭键盘
	 */
	private void offKeyBoard(Context context, AutoCompleteTextView editText) {

		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}
	
	@Override
	public void operation(String date) {
		if (tag == 0) {
			editTextTimeStart.setText(date);
			editTextTimeStart.setSelection((editTextTimeStart.getText().toString()).length());
			startDate = date + ":00";
			startDate = startDate.replace("\t", " ");
			tempDate = startDate;
		} else if (tag == 1) {
			editTextTimeEnd.setText(date);
			editTextTimeEnd.setSelection((editTextTimeEnd.getText().toString()).length());
			endDate = date  + ":59";
			endDate = endDate.replace("\t", " ");
			tempDate = endDate;
		}
		try {
			SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			java.util.Date beginDate = fmt.parse(startDate);
			java.util.Date endsDate = fmt.parse(endDate);
			java.util.GregorianCalendar beginGC = new java.util.GregorianCalendar();
			java.util.GregorianCalendar endGC = new java.util.GregorianCalendar();
			beginGC.setTime(beginDate);
			endGC.setTime(endsDate);
			long begin = beginGC.getTimeInMillis();
			long end = endGC.getTimeInMillis();
			long between = end - begin;
			// 259200000 ms is 72 hours; the range must be longer than zero and shorter than that,
			// so midnight to 23:59:59 of one day (86399000 ms) passes, while an end before the
			// start fails and reopens the picker.
			if (between >= 259200000 || between <= 0) {
				textViewOK.setText(getResources().getString(R.string.check_date));
				showTimePicker();
			} else {
				textViewOK.setText(getResources().getString(R.string.btn_ok));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * 请求报警数据
	 */
	private void getAlarmInfo(final String MessageURL) {

		new Thread(new Runnable() {

			@Override
			public void run() {

				HttpGet get = new HttpGet(MessageURL);
				try {
					HttpResponse httpResponse = new DefaultHttpClient().execute(get);
					String content = EntityUtils.toString(httpResponse.getEntity());
					// Removes every backslash and the first and last characters, so a body that is
					// a quoted, escaped JSON text becomes the raw array text; a body shorter than
					// two characters throws StringIndexOutOfBoundsException and only closes the
					// dialogs.
					content = content.replaceAll("\\\\", "");
					final String text = content.substring(1, content.length() - 1);
					// parsed on the main thread, which owns the list the adapter shows
					handler.post(new Runnable() {
						@Override
						public void run() {
							paresData(text);
						}
					});
				} catch (ParseException | StringIndexOutOfBoundsException e) {
					disDialog();
				} catch (IOException e) {
					disDialog();
				}
			}
		}).start();
	}

	private void paresData(String content) {

		JSONArray jsonArray;
		try {
			if (content.startsWith("[")) {
				jsonArray = new JSONArray(content);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					map = new HashMap<String, String>();
					map.put("name", "车牌 : " + jsonObject.getString("N"));
					map.put("time", "时间 : " + jsonObject.getString("F"));
					map.put("speed", "速度 : " + jsonObject.getString("J") + "km/h");
					String warm = jsonObject.getString("G");
					warm = warm.replace("分段限速报警", "进圆形区域报警");
					warm = warm.replace("中途返回检测", "出圆形区域报警");
					map.put("warm", "报警 : " + warm);
					application.alarmHistoryMaps.add(map);
				}
				//更新主线程
				handler.sendEmptyMessage(0);
			} else {
				index = 0;
				handler.sendEmptyMessage(1);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 关闭socket
	 */
	private void closeSocket() {

		if (socketTCP != null) {
			socketTCP.close();
		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// carAndGroup is only read when building the suggestion adapter in initData1, so it is
		// emptied and dropped once the activity ends.
		carAndGroup.clear();
		carAndGroup = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);
	}
}
