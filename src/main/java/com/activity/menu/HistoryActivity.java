/*
 * Lets the user pick a vehicle plate and a time range, sends a track-history query over a TCP
 * socket, and records each successful answer in application-wide state. The range comes from a
 * dropdown popup whose spinner offers three modes: two preset ranges and a custom one that opens a
 * date picker. The picker calls back into operation(), which updates startDate/endDate and
 * relabels the OK button to show whether the span is valid. Tapping OK with a valid label closes
 * the popups and triggers the search button a second later. A successful reply prepends a row to
 * application.historyList, which the list adapter shares, and stores the track array in
 * application.mapPath under the key plate+start+end. checkRequest uses the same plate, start and
 * end to reject repeated queries.
 */
package com.activity.menu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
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

import com.galravio.adapter.FilterAdapter;
import com.galravio.adapter.HistoryAdapter;
import com.galravio.application.TSApplication;
import com.galravio.datepicker.DatePickerPopWindow;
import com.galravio.interfas.IOperation;
import com.galravio.interfas.SocketResult;
import com.galravio.socket.MakeBytes;
import com.galravio.socket.SocketTCP;
import com.galravio.tools.ClickFilter;
import com.galravio.tools.DateManager;
import com.galravio.tools.FileTools;
import com.galravio.tools.LogSwitch;
import com.caldatix.widget.BaseActivity;
import com.ln.datangwulian.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 历史轨迹
 */
@SuppressLint("SimpleDateFormat")
public class HistoryActivity extends BaseActivity implements OnClickListener , IOperation{

	/**
	 * Set to this in the constructor so anonymous listeners and handlers can show toasts and
	 * dialogs.
	 */
	private final Context context;
	private final String TAG = this.getClass().getSimpleName();
	private TSApplication application;
	private DatePickerPopWindow popWindow = null;
	/**
	 * Both dates are kept as "yyyy-MM-dd HH:mm:ss" strings, because they go into the request
	 * packet and the duplicate key verbatim.
	 */
	private String startDate=null;
	private String endDate=null;
	/**
	 * Start value handed to the date picker, taken from whichever field is being edited.
	 */
	private String tempDate=null;
	/**
	 * Tells operation() which field a picked date belongs to: 0 for start, 1 for end. The initial
	 * 3 matches neither, so a callback that arrives before any field is chosen changes nothing.
	 */
	private int tag=3;

	/**
	 * Only set when the vehicle list is empty; it then overrides the plate lookup in the search.
	 */
	private String carPlateID;
	// 首次获得焦点时弹出日期选择
	private boolean isFirstShow=true;
	private final int Flag_Search=0;
	
	private RelativeLayout layoutTitle;
	private ImageView imageViewBack;
	private AutoCompleteTextView editTextPlant;
	private ImageView imageViewSearch;
	private ImageView imageViewDate;
	private TextView textViewClean;
	public ListView reportListView;
	
	private HistoryAdapter mHistoryAdapter;
	private EditText editTextTimeStart;
	private EditText editTextTimeEnd;
	private Spinner spinner;
	private TextView textViewOK;
	private PopupWindow window;
	private ProgressDialog dialog;
	private SocketTCP client;
	private Handler timeHandler;
	/**
	 * Receives the delayed Flag_Search message and simulates a tap on search, so a search started
	 * from the OK button runs through the same onClick path as a manual search.
	 */
	private Handler handlerDelay=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==Flag_Search){
				imageViewSearch.performClick();
			}
		}
	};

	public HistoryActivity() {
		context = this;
		// On any message it closes the socket, and shows the timeout toast only when disDialog
		// reports that the progress dialog was still showing.
		timeHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				client.close();
				if (disDialog()) {
					Toast.makeText(context,
							context.getString(R.string.Network_timeout), Toast.LENGTH_SHORT)
							.show();
				}
			}
		};
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// 仅首次获得焦点时弹出日期选择
		if(hasFocus&&isFirstShow){
			isFirstShow=false;
			this.selectDate();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_track);
		application = (TSApplication) this.getApplication();
		//加载数据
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
		// Drops any open connection when the screen leaves the foreground.
		if (client != null) {
			client.close();
		}
	}

	/**
	 * Left empty; setup runs through initWidget1 and initData1, which onCreate calls.
	 */
	@Override
	protected void initWidget() {
		
	}

	@Override
	protected void initData() {
		
	}

    // 加载
    private void initWidget1() {
        layoutTitle = (RelativeLayout) findViewById(R.id.activity_history_layout_title);
        imageViewBack = (ImageView) findViewById(R.id.activity_history_imageview_back);
		imageViewBack.setOnClickListener(this);

		editTextPlant = (AutoCompleteTextView) findViewById(R.id.activity_history_autotext_plate);
    	Intent intent = getIntent();
		String carText = intent.getStringExtra("plate");
		// A plate passed in the intent pre-fills the field, with the cursor placed after the text.
		if(carText!=null&&carText.length()>0){
			editTextPlant.setText(carText);
			editTextPlant.setSelection(carText.length());
		}
		imageViewSearch = (ImageView) findViewById(R.id.activity_history_imageview_search);
		imageViewSearch.setOnClickListener(this);

		imageViewDate = (ImageView) findViewById(R.id.activity_history_imageview_date);
		imageViewDate.setOnClickListener(this);

		textViewClean = (TextView) findViewById(R.id.activity_history_textview_clean);
		textViewClean.setOnClickListener(this);

		reportListView = (ListView) findViewById(R.id.activity_history_listview);
		
		final DateManager dateManager = new DateManager();
		String year = dateManager.getNormalDateYear();
		String month = dateManager.getNormalDateMonth();
		String day = dateManager.getNormalDateDay();
		String hour = dateManager.getNormalDateHour();
		String min = dateManager.getNormalDateMinute();
		// Default range runs from midnight today to the end of the current minute. At 14:05 this
		// gives "... 00:00:00" to "... 14:05:59", the same range as spinner position 0.
		startDate = year + "-" + month + "-" + day + " 00:00:00";
		endDate = year + "-" + month + "-" + day + " " + hour + ":" + min + ":59";
	}
   
	// 填充数据
	private void initData1() {
		
		dialog = new ProgressDialog(context);
		// Makes sure a list exists before the adapter wraps it and before search results are added
		// at index 0.
		if(application.historyList==null){
			//可能为null
			application.historyList=new ArrayList<Map<String,String>>();
		}
		// The adapter holds the same list instance, so adds and clears elsewhere show up after
		// notifyDataSetChanged.
		mHistoryAdapter = new HistoryAdapter(context,application.historyList,application);
		reportListView.setAdapter(mHistoryAdapter);
		//自动填充
        if(application.vehicleLists==null){
			// Without a vehicle list, no autocomplete is set up and a message is shown instead.
			showLoading("查询失败,请稍后再试", true);
        }else{
			String[] temp=application.vehicleLists.toArray(new String[]{});
			// A non-empty list enables autocomplete, and picking a suggestion starts a search at
			// once. An empty list locks the field to the stored user vehicle and sets carPlateID
			// so the search uses the stored ID.
			if(temp!=null&&temp.length>0){
				FilterAdapter<String> filterAdapter = new FilterAdapter<String>(this,R.layout.layout_autotext, application.vehicleLists);
				editTextPlant.setAdapter(filterAdapter);
				// 自动填充选中监听事件
				editTextPlant.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
						imageViewSearch.performClick();
					}
				});
			}else{
				carPlateID = FileTools.readID(context);
				String userCar = FileTools.readUserCar(context);
				editTextPlant.setEnabled(false);
				editTextPlant.setText(userCar);
			}
        }

	}

	@Override
	public void onClick(View v) {
		// When the filter returns true, the click is ignored.
		if (ClickFilter.filter()) {
			return;
		}
		switch (v.getId()) {
		case R.id.activity_history_imageview_back:// 返回
			((Activity) context).finish();
			break;
		case R.id.activity_history_imageview_search:// 查询按钮
			offKeyBoard(this, editTextPlant);
			String plantNo = editTextPlant.getText().toString();
			//检测重复,重复就返回
			if(checkRequest(plantNo,startDate,endDate)){
				break;
			}
			
			//判断是否存在该车。
			String plateID=null;
			// The plate text is mapped to an ID. Only when readUser is true does an empty plate or
			// an unmatched plate stop the search; otherwise the looked-up value is passed on as
			// is.
			if(application.vehicleMaps!=null){
				plateID=application.vehicleMaps.get(plantNo);
				if(FileTools.readUser(context)){
					if(plantNo.isEmpty()){
						dismissLoading();
						Toast.makeText(this, R.string.please_input_car, Toast.LENGTH_SHORT).show();
						return;
					}
					if(plateID==null){
						dismissLoading();
						Toast.makeText(this, R.string.no_car, Toast.LENGTH_SHORT).show();
						return;
					}
				}
			}
			final byte[] historyInfo;
			// The stored ID from initData1, when present, takes precedence over the lookup.
			if(carPlateID==null){
				historyInfo = new MakeBytes(application).historyPkg(plateID,
						startDate, endDate);
			}else{
				historyInfo = new MakeBytes(application).historyPkg(carPlateID,
						startDate, endDate);
			}
			String serverIP = null;
			// If the user object has no "server" entry, the exception is logged and serverIP stays
			// null.
			try {
				serverIP = application.objectUser.getString("server");
			} catch (Exception e) {
				LogSwitch.e(TAG, "onClick", "Exception", e);
			}
			// 动画
			if (dialog != null) {
				dialog.setMessage(getString(R.string.rd_load));
				dialog.setCancelable(true);
			}
			// 访问网络
			if (client != null) {
				client.close();
			}
			client = new SocketTCP(serverIP, new SocketResult() {
				
				@Override
				public void result(int operation, byte[] info) {
					// Code 0 sends the prepared packet, 32 carries the reply, and 1 is treated as
					// a load failure.
					if (operation == 0) {
						client.sendMsg(historyInfo);
					} else if (operation == 32) {
						editTextPlant.setEnabled(true);
						// The reply body is taken out of the packet, decoded as GBK and parsed as
						// JSON.
						byte[] content = new MakeBytes(application).getMsg(info);
						client.close();
						try {
							String text = new String(content, "GBK");
							JSONObject json = new JSONObject(text);
							// Result "1" adds a row at index 0, so the newest query is listed
							// first. Its "key" equals the mapPath key: plate, start and end joined
							// without separators.
							if(json.getString("Result").equals("1")){
								Map<String, String> temp=new HashMap<String, String>();
								temp.put("plant", plantNo);
								temp.put("amount", "");
								temp.put("starDate", startDate);
								temp.put("endDate", endDate);
								temp.put("key", plantNo+ startDate+endDate);
								application.historyList.add(0, temp);
								mHistoryAdapter.notifyDataSetChanged();
								JSONArray historyArray = json.getJSONArray("VehHistorical");
								String key = plantNo + startDate + endDate;
								application.mapPath.put(key, historyArray);
							}else{
								disDialog();
								Toast.makeText(context, R.string.query_failed, Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							LogSwitch.e(TAG, "result", "Exception", e);
						}
						// Runs after success, failure or a parse exception alike, so loading UI
						// never stays up after a reply.
						disDialog();
					} else if (operation == 1) {
						if (dialog != null) {
							dialog.setMessage(getString(R.string.rd_loadfail));
							dialog.setCancelable(true);
							editTextPlant.setEnabled(true);
						}
						disDialog();
					}
					
				}
			});

			break;
		case R.id.activity_history_imageview_date:// 时间选择器
			// A second tap on the date icon closes the open popup instead of rebuilding it.
			if (window != null && window.isShowing()) {
				window.dismiss();
				return;
			}
            //隐藏软件盘
            InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(imageViewDate.getWindowToken(), 0); //强制隐藏键盘

			selectDate();
			break;
		case R.id.activity_history_textview_clean:// 清空历史记录
			application.historyList.clear();
			mHistoryAdapter.notifyDataSetChanged();
			break;
		case R.id.layout_date_textview_ok:
			String ok = textViewOK.getText().toString();
			// The popup closes only when the label reads btn_ok, that is, when the last range
			// check passed. Otherwise the popup stays and no search is made.
			if(getResources().getString(R.string.btn_ok).equals(ok)){
				window.dismiss();
				this.closeTimePicker();
			}else{
				break;
			}
			//加载用户选择
			showLoading("正在加载数据", false);
			// Removing a pending message first means repeated OK taps within the second start only
			// one search.
			handlerDelay.removeMessages(Flag_Search);
			handlerDelay.sendEmptyMessageDelayed(Flag_Search, 1000);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 选择时间段
	 */
	private void selectDate() {
		// Reuses the popup. If the spinner is on the custom mode, it reopens the picker and
		// re-enables both fields.
		if (window != null) {
			window.showAsDropDown(layoutTitle);
			String[] dateRanges = this.getResources().getStringArray(R.array.date_range);
			String modeString= spinner.getSelectedItem().toString();
			if (modeString.equals(dateRanges[2])) {
				this.showTimePicker();
				editTextTimeStart.setEnabled(true);
				editTextTimeEnd.setEnabled(true);
			}
		}else{
			// The first call builds the popup, wires its listeners and shows it.
			View view = LinearLayout.inflate(context, R.layout.layout_date, null);
			// 开始时间
			editTextTimeStart = (EditText) view.findViewById(R.id.editTextTimeStart);
			// 结束时间
			editTextTimeEnd = (EditText) view.findViewById(R.id.editTextTimeEnd);
			// 点击时开始时间变蓝
			editTextTimeStart.setOnFocusChangeListener(new OnFocusChangeListener() {
						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							// Focusing the start field seeds the picker with the current start and
							// routes its result to start. showTimePicker only builds a picker when
							// none is open, so an already open picker keeps its first value.
							if (hasFocus) {
								tempDate=startDate;
								showTimePicker();
								tag = 0;
								editTextTimeStart.setSelection(editTextTimeStart.getText().toString().length());
								editTextTimeStart.setTextColor(Color.BLUE);
								editTextTimeEnd.setTextColor(Color.BLACK);
							}
						}
					});
			// 点击时结束时间变蓝
			editTextTimeEnd.setOnFocusChangeListener(new OnFocusChangeListener() {
						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							if (hasFocus) {
								tempDate=endDate;
								showTimePicker();
								tag = 1;
								editTextTimeStart.setTextColor(Color.BLACK);
								editTextTimeEnd.setTextColor(Color.BLUE);
								editTextTimeEnd.setSelection(editTextTimeEnd.getText().toString().length());
							}
						}
					});
			// 选择器
			spinner = (Spinner) view.findViewById(R.id.layout_date_spinner);
			String[] dateRanges = this.getResources().getStringArray(R.array.date_range);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_dropdown_item_1line, dateRanges);
			spinner.setAdapter(adapter);
			//默认
			String modeString= spinner.getSelectedItem().toString();
			if (modeString.equals(dateRanges[2])) {
				this.showTimePicker();
				editTextTimeStart.setEnabled(true);
				editTextTimeEnd.setEnabled(true);
			}
			// Each selection resets the OK label, since the preset ranges are always valid.
			// Position 0 recomputes today up to now, position 1 takes yesterday, and position 2
			// hands the range to the picker.
			spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					textViewOK.setText(getResources().getString(R.string.btn_ok));
					if (position == 0) {
						final DateManager dateManager = new DateManager();
						String year = dateManager.getNormalDateYear();
						String month = dateManager.getNormalDateMonth();
						String day = dateManager.getNormalDateDay();
						String hour = dateManager.getNormalDateHour();
						String min = dateManager.getNormalDateMinute();
						// Fields show minutes only; the stored strings add :00 or :59 seconds.
						editTextTimeStart.setText(year + "-" + month + "-" + day+ " " + "00:00");
						editTextTimeEnd.setText(year + "-" + month + "-" + day+ " " + hour + ":" + min);
						editTextTimeStart.setTextColor(Color.BLACK);
						editTextTimeEnd.setTextColor(Color.BLACK);
						editTextTimeStart.setEnabled(false);
						editTextTimeEnd.setEnabled(false);
						startDate = year + "-" + month + "-" + day + " 00:00:00";
						endDate = year + "-" + month + "-" + day + " " + hour + ":" + min + ":59";
						textViewOK.setText(getResources().getString(R.string.btn_ok));
						closeTimePicker();
					} else if (position == 1) {
						final DateManager dateManager = new DateManager();
						String year = dateManager.getNormalDateYear();
						String month = dateManager.getNormalDateMonth();
						String date = dateManager.getYesterdayDate();
						// On day 01, yesterday lies in the previous month. January steps back to
						// December of the previous year. Other months subtract one and zero-pad,
						// so "03" becomes "02" and "11" becomes "10".
						if (new DateManager().getNormalDateDay().equals("01")) {
							int y=Integer.parseInt(year);
							int m=Integer.parseInt(month);
							String mm=null;
							if (m == 1) {
								mm = "12";
								editTextTimeStart.setText((y-1) + "-" + mm + "-" + date + " " + "00:00");
								editTextTimeEnd.setText((y-1) + "-" + mm + "-" + date + " " + "23:59");
								startDate = (y-1) + "-" + mm + "-" + date + " 00:00:00";
								endDate = (y-1) + "-" + mm + "-" + date + " 23:59:59";
							} else {
								m=m-1;
								if (m<10) {
									mm="0"+m;
								}else {
									mm=m+"";
								}
								editTextTimeStart.setText(y + "-" + mm + "-" + date + " " + "00:00");
								editTextTimeEnd.setText(y + "-" + mm + "-" + date + " " + "23:59");
								startDate = y + "-" + mm + "-" + date + " 00:00:00";
								endDate = y + "-" + mm + "-" + date + " 23:59:59";
							}
						} else {
							editTextTimeStart.setText(year + "-" + month + "-" + date+ " " + "00:00");
							editTextTimeEnd.setText(year + "-" + month + "-" + date+ " " + "23:59");
							startDate = year + "-" + month + "-" + date + " 00:00:00";
							endDate = year + "-" + month + "-" + date + " 23:59:59";
						}
						editTextTimeStart.setTextColor(Color.BLACK);
						editTextTimeEnd.setTextColor(Color.BLACK);
						editTextTimeStart.setEnabled(false);
						editTextTimeEnd.setEnabled(false);
						textViewOK.setText(getResources().getString(R.string.btn_ok));
						closeTimePicker();
					} else if (position == 2) {
						// Custom mode starts with the start field highlighted and tag 0, so the
						// first picked date sets the start.
						editTextTimeStart.setEnabled(true);
						editTextTimeEnd.setEnabled(true);
						editTextTimeStart.setTextColor(Color.BLUE);
						tag=0;
						tempDate=startDate;
						showTimePicker();
					}
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					
				}
			});
			
			textViewOK = (TextView) view.findViewById(R.id.layout_date_textview_ok);
			textViewOK.setOnClickListener(this);
			
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			view.setFocusable(true);
			view.setFocusableInTouchMode(true);
			// Full-width popup as tall as its content, shown below the title bar.
			window = new PopupWindow(view, LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT, false);
			window.setContentView(view);
			window.showAsDropDown(layoutTitle);
			//监听键盘返回
			view.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Back on the popup view closes the popup and consumes the event, so the
					// activity does not finish.
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						window.dismiss();
						return true;
					}
					return false;
				}
			});
		}
	}
	
	// 显示时间选择
	private void showTimePicker() {
		try {
			// Only one picker at a time. Stripping '-', ':' and spaces turns "yyyy-MM-dd HH:mm:ss"
			// into the 14-digit "yyyyMMddHHmmss" form. Any exception, such as a null tempDate, is
			// swallowed and no picker appears.
			if (popWindow == null) {
				String temp=tempDate.replaceAll("-", "").replaceAll(":", "").
				replaceAll(" ", "");
				popWindow = new DatePickerPopWindow(HistoryActivity.this,temp,this);
				popWindow.showAtLocation(layoutTitle,Gravity.BOTTOM, 0, 0);
			}
		} catch (Exception e) {

		}
	}
	
	// 关闭时间选择
	private void closeTimePicker() {
		if (popWindow != null && popWindow.isShowing()) {
			popWindow.dismiss();
			// Cleared so the next showTimePicker builds a new picker from the current tempDate.
			popWindow = null;
		}
	}
	
	// 网络请求计时
	private void startTimeRun() {
		// Sleeps 30 seconds on a background thread, then posts to timeHandler, which runs on the
		// main thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(30000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				timeHandler.sendEmptyMessage(1);
			}
		}).start();
	}
	
	// 关闭进度条
	private Boolean disDialog() {
		// The return value tells whether the progress dialog was showing; timeHandler uses it to
		// decide on the timeout toast.
		dismissLoading();
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			return true;
		}else{
			return false;
		}
	}
	  
	
	// 检验车牌是否重复提交
	private boolean checkRequest(String plate, String startString,
			String endString) {
		boolean b;
		try {
			// Linear scan for a row whose plate, start and end all equal the arguments. Any
			// exception, such as a row missing one of these keys, is treated as no duplicate.
			for (int i = 0; i < application.historyList.size(); i++) {
				b = application.historyList.get(i).get("plant").equals(plate);
				String startT = application.historyList.get(i).get("starDate");
				b = b && startT.equals(startString);
				String endT = application.historyList.get(i).get("endDate");
				b = b && endT.equals(endString);
				if (b) {
					try {
						String rd_havegot = getResources().getString(
								R.string.rd_havegot);
						Toast.makeText(context, rd_havegot, Toast.LENGTH_LONG)
								.show();
						dismissLoading();
					} catch (Exception e) {
					}
					return true;
				}
			}
			return false;
		} catch (Exception e) {
			return false;
		}
	}
	
	// 关闭键盘
	private void offKeyBoard(Context context, AutoCompleteTextView editText) {
		// Hides the soft keyboard using the plate field's window token.
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0); 
	}
	
	@Override
	public void operation(String date) {
		if (tag == 0) {
			editTextTimeStart.setText(date);
			editTextTimeStart.setSelection(editTextTimeStart.getText().toString().length());
			startDate = date + ":00";
			startDate = startDate.replace("\t", " ");
			tempDate=startDate;
		} else if (tag == 1) {
			editTextTimeEnd.setText(date);
			editTextTimeEnd.setSelection(editTextTimeEnd.getText().toString().length());
			endDate = date + ":59";
			endDate = endDate.replace("\t", " ");
			tempDate=endDate;
		}
		try {
			String format = "yyyy-MM-dd HH:mm:ss";
			SimpleDateFormat df = new SimpleDateFormat(format);
			Date startD = df.parse(startDate);
			Date endD = df.parse(endDate);

			Calendar startC = new GregorianCalendar();
			Calendar endC = new GregorianCalendar();
			startC.setTime(startD);
			endC.setTime(endD);

			long l = endC.getTimeInMillis() - startC.getTimeInMillis();
			// 时间段须大于0且小于72小时
			if (l >= (72 * 60 * 60 * 1000) || l <= 0) {
				textViewOK.setText(getResources().getString(R.string.check_date));
				showTimePicker();
			}else{
				textViewOK.setText(getResources().getString(R.string.btn_ok));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses a picker still showing when the activity is destroyed.
		this.closeTimePicker();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Defers all keys to the base class; the popup handles Back through its own listener.
		return super.onKeyDown(keyCode, event);
		
	}

	
}
