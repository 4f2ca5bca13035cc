/*
 * Lets the user look up a vehicle's drive records for a time window, and keeps every successful
 * reply in a history list shared by the whole process. The user types a plate, with autocomplete
 * from the application's vehicle list, and picks a window in a drop-down popup. The search button
 * then builds a request packet, sends it over a new SocketTCP connection, and turns the
 * GBK-encoded JSON reply into a history entry. A two-page FixedPager shows that history on page 0
 * and one entry's records on page 1; back returns to page 0 before it finishes the activity.
 * startDate and endDate are shared by the popup, the duplicate check and the reply handler.
 */
package com.activity.menu;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.galravio.adapter.FilterAdapter;
import com.galravio.adapter.FragmentAdapter;
import com.galravio.application.TSApplication;
import com.galravio.interfas.PagerSelect;
import com.galravio.interfas.SocketResult;
import com.galravio.rewrite.FixedPager;
import com.galravio.socket.MakeBytes;
import com.galravio.socket.SocketTCP;
import com.galravio.tools.ClickFilter;
import com.galravio.tools.DateManager;
import com.galravio.tools.FileTools;
import com.galravio.tools.FormaterByte;
import com.galravio.tools.LogSwitch;
import com.quarevex.report.DetailFragment;
import com.quarevex.report.ListFragment;
import com.ln.datangwulian.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordActivity extends FragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
	
	/**
	 * Lets listeners and inner classes pass the activity where a Context or an Activity is
	 * expected.
	 */
	private final Context context = this;
	private final String TAG = getClass().getSimpleName();
	
	private SocketTCP socketTCP;
	private TSApplication application;
	
	private RelativeLayout layoutTitle;
	private ImageView imageViewBack;
	private AutoCompleteTextView editTextPlant;
	private ImageView imageViewSearch;
	private ImageView imageViewDate;
	private TextView textViewClean;
	
	private EditText editTextStart;// 开始时间
	private EditText editTextEnd;// 结束时间
	private TextView textViewOK;// 确认修改按钮
	private Spinner spinner;
	private PopupWindow window;// 下拉菜单
	
	private FixedPager fixedPager;
	private ListFragment listFragment;
	private DetailFragment detailFragment;
	private FragmentAdapter adapter;
	private List<Fragment> listFragments;
	
	/**
	 * Static, so entries outlive this activity being finished and recreated in the same process.
	 * Each map holds the keys plant, starDate, endDate and jsonArray, with the newest entry at
	 * index 0.
	 */
	private static List<Map<String, String>> listHistory;
	
	private ProgressDialog dialog;
	
	private String startDate;
	private String endDate;
	
	/**
	 * Attached to the two date fields only while the custom range is chosen. Any edit flips the OK
	 * button back to the check label, so the dates must be normalised again before the popup can
	 * close.
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			textViewOK.setText(getResources().getString(R.string.btn_check));
		}
		
	};
	
	/**
	 * Shows the search icon only while the typed plate is a key of application.vehicleMaps.
	 * initData removes this watcher when there is no vehicle list.
	 */
	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			String plant = editTextPlant.getText().toString();
			String vid = application.vehicleMaps.get(plant);
			if (vid != null) {
				imageViewSearch.setVisibility(View.VISIBLE);
			} else {
				imageViewSearch.setVisibility(View.INVISIBLE);
			}
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report);
		
		// initWidget must run first, because initData uses application, editTextPlant,
		// imageViewSearch and fixedPager, which initWidget assigns.
		initWidget();
		initData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// Closes any connection left from a search when the activity leaves the foreground.
		if (socketTCP != null) {
			socketTCP.close();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// On the detail page, back returns to the history list instead of leaving. Returning
			// true marks the key as consumed in both cases.
			if (fixedPager.getCurrentItem() != 0) {
				fixedPager.setCurrentItem(0);
			} else {
				((Activity) context).finish();//销毁Activity
				
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onClick(View v) {
		// When ClickFilter.filter() returns true, the click is dropped entirely.
		if (ClickFilter.filter()) { // 快速点击
			return;
		}
		switch (v.getId()) {
			case R.id.activity_notes_imageview_back :
				if (fixedPager.getCurrentItem() != 0) {
					fixedPager.setCurrentItem(0);
				} else {
					((Activity) context).finish();
				}
				break;
			case R.id.activity_notes_textview_clean : // 清除历史记录
				// Clears the shared static list itself, so the history is also gone for later
				// instances of this activity.
				listHistory.clear();
				listFragment.updateListView(listHistory);
				fixedPager.setCurrentItem(0);
				break;
			case R.id.activity_notes_imageview_search : // 点击搜索按钮
				
				fixedPager.setCurrentItem(0);
				
				String plant = editTextPlant.getText().toString();
				
				String  vehicleID;
				//查询的是车牌
				if (FileTools.readUser(context)) {
					vehicleID = application.vehicleMaps.get(plant);
				}//查询的是设备ID
				else {
					vehicleID = FileTools.readID(context);
					
					if (!FileTools.readUserCar(context).equals(editTextPlant.getText().toString())) {
						return;
					}
				}
				
				// A plate with no mapped ID ends the search here. Otherwise the field is locked
				// until the failure or reply callback unlocks it.
				if (application.vehicleMaps != null) {
					if (vehicleID == null) {
						return;
					}
					
					editTextPlant.setEnabled(false);
				}
				
				// Before the popup has been opened the date fields are null, so the defaults from
				// initData or the last spinner choice stay in effect.
				obtainTime();
				//假如有相同的就不请求服务器
				if (checkRequest(plant, startDate, endDate)) {
					editTextPlant.setEnabled(true);
					return;
				}
				
				dialog.setMessage("Loading");
				dialog.setCancelable(true);
				dialog.show();
				
				//第一步：组装请求数据包
				final byte bytes[] = new MakeBytes(application).RecordPkg(vehicleID, startDate, endDate);
				
				FormaterByte bsjByte = new FormaterByte();
				
				// The hex dump of the packet is only printed to standard output.
				String msg = bsjByte.toHexString(bytes);
				System.out.println(msg);
				
				//第二步：建立连接
				String server = null;
				// If objectUser has no "server" value, the error is logged and SocketTCP is given
				// null.
				try {
					server = application.objectUser.getString("server");
				} catch (Exception e) {
					LogSwitch.e(TAG, "onClick", "Exception", e);
				}
				
				// A new SocketTCP is made for each search and kept in the field so onPause can
				// close it. The callback below drives the rest of the request.
				socketTCP = new SocketTCP(server, new SocketResult() {
					
					@Override
					public void result(int resultInt, byte[] result) {
						
						switch (resultInt) {
							case 0 : // 开始发送数据
								socketTCP.sendMsg(bytes);
								break;
							case 1 : // 连接失败
								// On failure the dialog stays up with the failure text but can be
								// cancelled, and the plate field is unlocked.
								dialog.setMessage("Load Fail");
								dialog.setCancelable(true);
								editTextPlant.setEnabled(true);
								break;
							case 32 : // 接收到数据
								editTextPlant.setEnabled(true);
								// getMsg unwraps the reply packet. The socket is closed at once,
								// so each connection serves a single reply.
								result = new MakeBytes(application).getMsg(result);
								socketTCP.close();
								
								try {
									// The payload is GBK text holding a JSON object. An entry is
									// added only when its Reslut field equals "1", and
									// DriveRecordList is stored as a JSON string. A parse error is
									// logged and the dialog is still dismissed.
									String json = new String(result, "GBK");
									JSONObject jsonObject = new JSONObject(json);
									if (jsonObject.getString("Reslut").equals("1")) {
										Map<String, String> map = new HashMap<String, String>();
										// plant is the local captured at click time, while
										// startDate and endDate are read from the fields when the
										// reply arrives. The key names, starDate included, must
										// match those read by checkRequest and the ListFragment
										// callback.
										map.put("plant", plant);
										map.put("starDate", startDate);
										map.put("endDate", endDate);
										map.put("jsonArray", jsonObject.getJSONArray("DriveRecordList").toString());
										
										listHistory.add(0, map);
										listFragment.updateListView(listHistory);
									}
								} catch (Exception e) {
									LogSwitch.e(TAG, "result", "Exception", e);
								}
								dialog.dismiss();
								break;
							
							default :
								break;
						}
					}
				});
				break;
			case R.id.activity_notes_imageview_date : // 选择时间
				selectDate();
				break;
			case R.id.layout_date_textview_ok :
				// The OK button works in two steps. While it shows the check label, a press orders
				// the two dates through DateManager.compareDate, writes them back and switches the
				// label to OK. A press while it shows OK closes the popup.
				String ok = textViewOK.getText().toString();
				String btn_ok = getResources().getString(R.string.btn_ok);
				if (btn_ok.equals(ok)) {
					window.dismiss();
					return;
				}
				String[] dates = new String[] {editTextStart.getText().toString(), editTextEnd.getText().toString()};
				dates = new DateManager().compareDate(dates);
				
				editTextStart.setText(dates[0]);
				editTextStart.setSelection(dates[0].length());
				editTextEnd.setText(dates[1]);
				editTextEnd.setSelection(dates[1].length());
				
				textViewOK.setText(btn_ok);
				break;
		}
	}
	
	/**
	 * Copies the popup's date fields into startDate and endDate, keeping the current value for any
	 * field that is still null.
	 */
	public void obtainTime() {
		if (editTextStart != null) {
			startDate = editTextStart.getText().toString();
		}
		if (editTextEnd != null) {
			endDate = editTextEnd.getText().toString();
		}
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
	}
	
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}
	
	@Override
	public void onPageSelected(int position) {
		// Page 0 is the history list and page 1 the detail view, in the order set in initData.
		// isCanScroll is cleared on page 0 and set on any other page.
		if (position == 0) {
			fixedPager.isCanScroll = false;
		} else {
			fixedPager.isCanScroll = true;
		}
	}
	
	/**
	 * 初始化控件
	 */
	private void initWidget() {
		application = (TSApplication) getApplication();
		
		layoutTitle = (RelativeLayout) findViewById(R.id.activity_notes_layout_title);
		imageViewBack = (ImageView) findViewById(R.id.activity_notes_imageview_back);
		imageViewBack.setOnClickListener(this);
		editTextPlant = (AutoCompleteTextView) findViewById(R.id.activity_notes_autotext_plate);
		editTextPlant.addTextChangedListener(watcher);
		
		imageViewSearch = (ImageView) findViewById(R.id.activity_notes_imageview_search);
		imageViewSearch.setOnClickListener(this);
		imageViewDate = (ImageView) findViewById(R.id.activity_notes_imageview_date);
		imageViewDate.setOnClickListener(this);
		textViewClean = (TextView) findViewById(R.id.activity_notes_textview_clean);
		textViewClean.setOnClickListener(this);
		fixedPager = (FixedPager) findViewById(R.id.activity_notes_fixedpager);
	}
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		
		// The default window runs from midnight today until the current time, the same as spinner
		// position 0.
		startDate = new DateManager().getNormalDate() + " 00:00:00";
		endDate = new DateManager().getNormalDateAndTime();//获取当前时间
		dialog = new ProgressDialog(context);
		// Created only once per process, so any existing history is reused.
		if (listHistory == null) {
			listHistory = new ArrayList<Map<String, String>>();
		}
		// Row callback: object carries the tapped history index as text, so "2" selects
		// listHistory.get(2). After moving to the given page, that entry's jsonArray string and
		// plant are passed to the detail page.
		listFragment = new ListFragment(context, new PagerSelect() {
			
			@Override
			public void result(int position, Object object) {
				fixedPager.setCurrentItem(position);
				int index = Integer.parseInt(object.toString());
				
				String json = listHistory.get(index).get("jsonArray");
				try {
					JSONArray jsonArray = new JSONArray(json);
					String plant = listHistory.get(index).get("plant");
					detailFragment.updateListView(jsonArray, plant);
				} catch (JSONException e) {
					LogSwitch.e(TAG, "initData", "JSONException", e);
				}
			}
		});
		detailFragment = new DetailFragment(context);
		
		// The list order fixes the page indexes: listFragment is page 0 and detailFragment is page
		// 1.
		listFragments = new ArrayList<Fragment>();
		listFragments.add(listFragment);
		listFragments.add(detailFragment);
		adapter = new FragmentAdapter(getSupportFragmentManager(), listFragments);
		fixedPager.setAdapter(adapter);
		fixedPager.setOnPageChangeListener(this);
		
		//设置自动补全控件值
		String[] vehicleLists = application.vehicleLists.toArray(new String[0]);
		// With no vehicle list, the plate comes from stored user data. The watcher is removed
		// first so that setting this text cannot hide the search icon, which is then shown
		// directly.
		if (vehicleLists.length > 0) {
			FilterAdapter<String> adapter = new FilterAdapter<String>(this, R.layout.layout_autotext, application.vehicleLists);
			editTextPlant.setAdapter(adapter);
		} else {
			String plant = FileTools.readUserCar(context);
			editTextPlant.removeTextChangedListener(watcher);
			editTextPlant.setText(plant);
			imageViewSearch.setVisibility(View.VISIBLE);
		}
		
	}
	
	public void pkgOfQuery() {
		
	}
	
	/**
	 * 检验查询是否重复
	 */
	private boolean checkRequest(String carNo, String start, String end) {
		// Returns true at the first entry whose plant, starDate and endDate all equal the
		// arguments, after showing a toast. For example, the same plate and start with a different
		// end does not match. An empty history returns false.
		boolean isCheck = false;
		for (int i = 0; i < listHistory.size(); i++) {
			boolean a = listHistory.get(i).get("plant").equals(carNo);
			String starDate = listHistory.get(i).get("starDate");
			boolean b = false;
			if (a && starDate.equals(start)) {
				b = true;
			}
			String endDate = listHistory.get(i).get("endDate");
			boolean c = false;
			if (b && endDate.equals(end)) {
				c = true;
			}
			if (c) {
				String toast = getResources().getString(R.string.rd_havegot);
				Toast.makeText(context, toast, Toast.LENGTH_LONG).show();
				isCheck = true;
				break;
			}
		}
		return isCheck;
	}
	
	/**
	 * 选择日期
	 */
	private void selectDate() {
		// The popup and its widgets are built on the first call only. Later calls reshow the same
		// window, keeping its dates and spinner choice.
		if (window != null) {
			window.showAsDropDown(layoutTitle);
		} else {
			View view = LinearLayout.inflate(context, R.layout.layout_date, null);
			editTextStart = (EditText) view.findViewById(R.id.editTextTimeStart);
			editTextEnd = (EditText) view.findViewById(R.id.editTextTimeEnd);
			spinner = (Spinner) view.findViewById(R.id.layout_date_spinner);
			
			String[] dateRanges = getResources().getStringArray(R.array.date_range);
			
			ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, dateRanges);
			spinner.setAdapter(arrayAdapter);
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					
					// The watcher is detached before the programmatic text changes below, which
					// would otherwise reset the label to check.
					editTextStart.removeTextChangedListener(textWatcher);
					editTextEnd.removeTextChangedListener(textWatcher);
					textViewOK.setText(getResources().getString(R.string.btn_ok));
					
					if (position == 0) {
						startDate = new DateManager().getNormalDate() + " 00:00:00";
						endDate = new DateManager().getNormalDateAndTime();
						updateEditText(false);
					} else if (position == 1) {
						startDate = new DateManager().getLastStartDate();
						endDate = new DateManager().getLastEndDate();
						updateEditText(false);
					} else if (position == 2) {
						// Position 2 unlocks the fields with their current values and re-attaches
						// the watcher, so a check press is needed before OK.
						updateEditText(true);
						textViewOK.setText(getResources().getString(R.string.btn_check));
						editTextStart.addTextChangedListener(textWatcher);
						editTextEnd.addTextChangedListener(textWatcher);
					}
					
				}
				
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					
				}
			});
			//默认显示当前时间
			editTextEnd.setText(endDate);
			
			// textViewOK is assigned here, and the spinner callback above reads it, so it must be
			// set before that callback runs.
			textViewOK = (TextView) view.findViewById(R.id.layout_date_textview_ok);
			textViewOK.setOnClickListener(this);
			
			DisplayMetrics screen = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(screen);
			// Focusable so the date fields can take keyboard input. Outside touches are enabled,
			// with a background drawable set, so a tap outside can dismiss the popup.
			window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
			window.setOutsideTouchable(true);
			window.setBackgroundDrawable(new BitmapDrawable());
			window.setFocusable(true);
			window.setContentView(view);
			window.showAsDropDown(layoutTitle);
			
		}
		
	}
	
	/**
	 * 更新编辑时间空间
	 */
	private void updateEditText(boolean isEnabled) {
		// Writes startDate and endDate into the fields with the cursor at the end. Enabled fields
		// use the title colour and locked ones use gray.
		editTextStart.setEnabled(isEnabled);
		editTextEnd.setEnabled(isEnabled);
		editTextStart.setText(startDate);
		editTextStart.setSelection(startDate.length());
		editTextEnd.setText(endDate);
		editTextEnd.setSelection(endDate.length());
		if (isEnabled) {
			editTextStart.setTextColor(getResources().getColor(R.color.word_title));
			editTextEnd.setTextColor(getResources().getColor(R.color.word_title));
		} else {
			editTextStart.setTextColor(getResources().getColor(R.color.word_gray));
			editTextEnd.setTextColor(getResources().getColor(R.color.word_gray));
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Refreshes the list on every focus change, which also shows history kept from an earlier
		// instance.
		listFragment.updateListView(listHistory);
		super.onWindowFocusChanged(hasFocus);
	}
	
}
