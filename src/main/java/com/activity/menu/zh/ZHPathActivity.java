/*
 * Plays back a recorded vehicle track on a Baidu map. One second after onCreate, the UI thread
 * loads a JSON array of track records chosen by the intent's "path" extra, converts each
 * Latitude/Longitude to Baidu coordinates, and draws the whole route with start and end markers.
 * The play button, seek bar, fast-forward and rewind all move the shared playIndex.
 * drawPath(index) redraws the route up to that record, places a rotated car marker there, pans the
 * camera and shows the record's time, speed and mileage. During playback a self-reposting runnable
 * sends a message every 800 ms, so handler draws the current index and then advances it, stopping
 * once the index passes the last record.
 */
package com.activity.menu.zh;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.galravio.application.TSApplication;
import com.galravio.tools.ClickFilter;
import com.galravio.tools.LogSwitch;
import com.caldatix.util.BaseTool;
import com.caldatix.util.ParamsKiller;
import com.caldatix.widget.BaseActivity;
import com.ln.datangwulian.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZHPathActivity extends BaseActivity implements View.OnClickListener {

	private TSApplication application;

	private ImageView imageViewBack;

	private ImageView imageViewPlay;

	private ImageView imageViewAdvance;

	private ImageView imageViewRollBack;

	private SeekBar seekBarPlay;

	private LinearLayout layoutState;

	private TextView textViewTime;

	private TextView textViewSpeed;

	private TextView textViewMile;

	private BitmapDescriptor iconVehicle;

	/**
	 * Track records parsed in initData1, each read for Latitude, Longitude, Time, Velocity,
	 * RunMile and Angle; its length sets the seek bar range and the fast-forward and rewind step.
	 */
	private JSONArray arrayPath;

	private JSONObject objectCurrent;

	private LatLng latLngCurrent;

	/**
	 * Holds the current car marker. drawPath removes entry 0 before adding the new one, so the
	 * list keeps at most one marker.
	 */
	private List<Marker> markers = new ArrayList<Marker>();

	private BaiduMap mBaiduMap;

	private MapView mMapView;

	private UiSettings mUiSettings;

	/**
	 * A single MarkerOptions is reused for the car and for the start and end flags, so each use
	 * sets the icon, anchor and position it needs before addOverlay.
	 */
	private MarkerOptions option = new MarkerOptions();

	private OverlayOptions ooPolyline = null;

	private LatLng latLng = null;

	private CoordinateConverter converter = null;

	private MapStatusUpdate statusUpdate = null;

	/**
	 * The prefix of pointsAll drawn as the travelled line, rebuilt on every drawPath call.
	 */
	private List<LatLng> points = new ArrayList<LatLng>();

	/**
	 * Every track point in Baidu coordinates, in record order, so index i matches record i of
	 * arrayPath.
	 */
	private List<LatLng> pointsAll = new ArrayList<LatLng>();

	/**
	 * One record is played per 800 ms, so a 50-record track takes about 40 s.
	 */
	private final int SleepTime = 800;

	private final int Key_Add = 2;

	private BitmapDescriptor markGo;
	private BitmapDescriptor markEnd;

	/**
	 * Index of the next record to draw. It is written by the seek bar listener, the click handlers
	 * and handler, which increments it after each frame.
	 */
	private int playIndex;

	/**
	 * Created on the UI thread with the activity, so the message sent from deleyTime's background
	 * thread is handled where views may be touched.
	 */
	private Handler timeHandler = new Handler() {
		public void handleMessage(Message msg) {
			// 延时期间页面已关闭则不再初始化
			if (isFinishing()) {
				return;
			}
			initWidget1();
			initData1();

		};
	};

	/**
	 * Draws the current record, then advances. drawPath sets the seek bar, whose listener copies
	 * the same value back into playIndex, so the increment here is what moves playback on: at 7 it
	 * draws record 7 and leaves 8.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == Key_Add) {
				drawPath(playIndex);
				playIndex++;
			}

			super.handleMessage(msg);
		}
	};

	private Runnable runnable = new Runnable() {
		public void run() {
			// Reposting before sending keeps it ticking until removeCallbacks stops it; drawPath
			// does that once playIndex passes the last record.
			handler.postDelayed(this, SleepTime);// 每隔800ms执行
			handler.sendEmptyMessage(Key_Add);// 每隔800ms发送空消息，播放下一个点
		}
	};
	private final Context context = this;
	private final String TAG = this.getClass().getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_zh_path);
		deleyTime();
	}

	// 延时1s后初始化控件和数据
	private void deleyTime() {
		new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(1000);
					// The sleep runs off the UI thread; the empty message hands setup back to the
					// UI thread through timeHandler.
					timeHandler.sendEmptyMessage(0);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		
		// The click is dropped when ClickFilter.filter() returns true.
		if(ClickFilter.filter()){
			return;
		}
		
		switch (v.getId()) {
		case R.id.activity_path_imageview_back:
			((Activity) context).finish();
			break;


		case R.id.activity_path_imageview_rollback:// 快退

			// drawPath needs at least two points, so shorter tracks only show the play_end
			// message.
			if (arrayPath.length() < 2) {
				Toast.makeText(context, getString(R.string.play_end), Toast.LENGTH_SHORT).show();
				return;
			}

			// Steps back a tenth of the track, floored at 0: with 50 records and the bar at 12,
			// playIndex becomes 7. Under 10 records the step is 0.
			playIndex = seekBarPlay.getProgress() - arrayPath.length() / 10;
			if (playIndex <= 0) {
				playIndex = 0;
			}
			seekBarPlay.setProgress(playIndex);
			drawPath(playIndex);
			// At index 0 or 1 the frame just drawn is cleared again, leaving an empty map.
			if (playIndex < 2) {
				mBaiduMap.clear();
			}

			break;

		case R.id.activity_path_imageview_play: // 播放停止
			if (arrayPath.length() < 2) {
				Toast.makeText(context, getString(R.string.play_end), Toast.LENGTH_SHORT).show();
				return;
			}

			// The tag holds the playing state; it is set here, in initWidget1, and by drawPath
			// when playback ends.
			if ((Boolean) imageViewPlay.getTag()) {// 停止
				handler.removeCallbacks(runnable);
				imageViewPlay.setImageResource(R.drawable.sl_btn_play);
				imageViewPlay.setTag(false);
			} else {
				// Once playback has run past the end, starting again rewinds to the first record.
				if (playIndex >= arrayPath.length()) {
					playIndex = 0;
				}
				// The first frame comes about 10 ms after the press, then one every SleepTime.
				handler.postDelayed(runnable, 10);
				imageViewPlay.setImageResource(R.drawable.sl_btn_pause);
				imageViewPlay.setTag(true);

			}
			break;
		case R.id.activity_path_imageview_advance: // 快进
			if (arrayPath.length() < 2) {
				Toast.makeText(context, getString(R.string.play_end), Toast.LENGTH_SHORT).show();
				return;
			}

			// Clamped to length. setProgress caps the bar at length - 1 and its listener copies that
			// into playIndex, so drawPath gets length, the end, only when the bar is already there.
			playIndex = seekBarPlay.getProgress() + arrayPath.length() / 10;
			if (playIndex >= arrayPath.length()) {
				playIndex = arrayPath.length();
			}
			seekBarPlay.setProgress(playIndex);
			drawPath(playIndex);
			break;
		default:
			break;
		}
	}

	@Override
	protected void initWidget() {

	}

	/**
	 * Binds views and click listeners and gets the map. It must run before initData1, which uses
	 * the seek bar and map fetched here. Playback starts stopped, and the status panel stays
	 * hidden until a frame is drawn.
	 */
	private void initWidget1() {

		application = (TSApplication) getApplication();

		imageViewBack = (ImageView) findViewById(R.id.activity_path_imageview_back);
		imageViewBack.setOnClickListener(this);
		imageViewBack.setVisibility(View.VISIBLE);

		seekBarPlay = (SeekBar) findViewById(R.id.activity_path_progressbar);

		imageViewRollBack = (ImageView) findViewById(R.id.activity_path_imageview_rollback);
		imageViewRollBack.setOnClickListener(this);

		imageViewPlay = (ImageView) findViewById(R.id.activity_path_imageview_play);
		imageViewPlay.setOnClickListener(this);
		imageViewPlay.setTag(false);

		imageViewAdvance = (ImageView) findViewById(R.id.activity_path_imageview_advance);
		imageViewAdvance.setOnClickListener(this);

		layoutState = (LinearLayout) findViewById(R.id.activity_path_layout_state);
		layoutState.setVisibility(View.INVISIBLE);
		textViewTime = (TextView) findViewById(R.id.activity_path_textview_time);
		textViewSpeed = (TextView) findViewById(R.id.activity_path_textview_speed);
		textViewMile = (TextView) findViewById(R.id.activity_path_textview_mile);

		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		mUiSettings = mBaiduMap.getUiSettings();
		mUiSettings.setRotateGesturesEnabled(false);
	}

	private void initData1() {
		// Car icon size: 25 dp converted to pixels.
		int size = new ParamsKiller().transformDpToPx(25f);

		Bitmap originBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.car_green);
		originBitmap = BaseTool.resizeBitmap(originBitmap, size);
		iconVehicle = BitmapDescriptorFactory.fromBitmap(originBitmap);

		String path = getIntent().getStringExtra("path");
		// The extra is a key into the application's mapPath store; the string form of its value is
		// the JSON array of records.
		String res = application.mapPath.get(path).toString();
		try {
			arrayPath = new JSONArray(res);
			// Bar positions 0 to length - 1 map one-to-one to record indices.
			seekBarPlay.setMax(arrayPath.length() - 1);
			objectCurrent = arrayPath.getJSONObject(0);
			double latitude = objectCurrent.getDouble("Latitude");
			double longitude = objectCurrent.getDouble("Longitude");

			latLngCurrent = new LatLng(latitude, longitude);
			if(pointsAll != null && pointsAll.size()>0){
				pointsAll.clear();
			}
			for (int i = 0; i < arrayPath.length(); i++) {
				objectCurrent = arrayPath.getJSONObject(i);
				latitude = objectCurrent.getDouble("Latitude");
				longitude = objectCurrent.getDouble("Longitude");
				latLng = new LatLng(latitude, longitude);
				// 将原始坐标转换成百度坐标
				converter = new CoordinateConverter();
				converter.from(CoordinateConverter.CoordType.COMMON);
				// 待转换坐标
				converter.coord(latLng);
				latLng = converter.convert();
				pointsAll.add(latLng);
			}
		} catch (Exception e) {
			LogSwitch.e(TAG, "initData", "Exception", e);
			latLngCurrent = new LatLng(0.0, 0.0);
		}

		seekBarPlay.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Release redraws from scratch. If playing, the runnable resumes from the dragged
				// index; otherwise one frame is drawn there, or the map is left blank for index 0
				// or 1.
				mBaiduMap.clear();
				if ((Boolean) imageViewPlay.getTag()) {
					handler.postDelayed(runnable, 10);
				} else {
					if (arrayPath.length() > 2) {
						drawPath(playIndex);
					}
					if (playIndex < 2) {
						mBaiduMap.clear();
					}
				}

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Ticking stops while the thumb is dragged; the play tag is kept, so release can
				// resume playback.
				handler.removeCallbacks(runnable);

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Every progress change, from the user or from setProgress in drawPath and the
				// click handlers, becomes the new playIndex.
				playIndex = progress;

				seekBarPlay.setProgress(progress);
			}
		});

		// The first record, or the 0,0 fallback, was read raw, so it is converted here like the
		// points in the loop.
		converter = new CoordinateConverter();
		converter.from(CoordinateConverter.CoordType.COMMON);
		// 待转换坐标
		converter.coord(latLngCurrent);
		latLngCurrent = converter.convert();
		MapStatusUpdate update = MapStatusUpdateFactory.newLatLngZoom(latLngCurrent, 16.0f);
		mBaiduMap.animateMapStatus(update);
		option.icon(iconVehicle);
		option.position(latLngCurrent);
		// The car marker is stored so drawPath can remove it; drawAllPath then clears the map, so
		// it is not left visible.
		markers.add((Marker) mBaiduMap.addOverlay(option));
		drawAllPath();
	}

	/**
	 * Shows the frame for a record, or ends playback when the index reaches length, hiding the
	 * status panel. The parameter shadows the field, and setProgress here also writes the field
	 * through the seek bar listener. Indices 0 and 1 both draw the first two points, so the car
	 * sits on the second one. Index 0 gives [p0, p1] with the car at p1; index 5 gives p0 to p5
	 * with the car at p5.
	 */
	private void drawPath(int playIndex) {

		if (playIndex >= arrayPath.length()) {
			imageViewPlay.setTag(false);
			imageViewPlay.setImageResource(R.drawable.sl_btn_play);
			handler.removeCallbacks(runnable);
			layoutState.setVisibility(View.INVISIBLE);
			return;
		}

		try {
			layoutState.setVisibility(View.VISIBLE);

			seekBarPlay.setProgress(playIndex);
			objectCurrent = arrayPath.getJSONObject(playIndex);
			String time = objectCurrent.getString("Time");
			textViewTime.setText(getTime(time));
			textViewSpeed.setText(objectCurrent.getString("Velocity") + "KM/H");
			textViewMile.setText(objectCurrent.getString("RunMile") + "KM");
			float angle = (float) objectCurrent.getDouble("Angle");

			if (points != null && points.size() > 0) {
				points.clear();
			}
			if (playIndex < 2) {
				points.add(pointsAll.get(0));
				points.add(pointsAll.get(1));
			} else {
				for (int i = 0; i <= playIndex; i++) {
					points.add(pointsAll.get(i));
				}
			}

			// Clearing removes the previous line and the start and end flags, so only the
			// travelled part stays.
			mBaiduMap.clear();
			// 画轨迹
			ooPolyline = new PolylineOptions().width(4).color(Color.BLUE).points(points);
			mBaiduMap.addOverlay(ooPolyline);
			// 画车
			if (markers != null && markers.size() > 0) {
				markers.get(0).remove();
				markers.remove(0);
			}
			option.icon(iconVehicle);
			option.anchor(0.5f, 1f);
			// The record's Angle becomes the marker rotation as 360 minus it, so 90 gives 270.
			option.rotate(360f - angle);
			option.position(points.get(points.size() - 1));
			markers.add((Marker) mBaiduMap.addOverlay(option));
			// 移动到当前
			latCar(points.get(points.size() - 1));
		} catch (JSONException e) {

			LogSwitch.e(TAG, "drawPath", "JSONException", e);
		}
	}

	private void drawAllPath() {
		try {
			// Fewer than two points cannot form a line, so nothing is drawn.
			if (pointsAll == null || pointsAll.size() < 2) {
				return;
			}
			mBaiduMap.clear();
			markGo = BitmapDescriptorFactory.fromResource(R.drawable.ic_mark_go);
			markEnd = BitmapDescriptorFactory.fromResource(R.drawable.ic_mark_end);

			// 画轨迹
			ooPolyline = new PolylineOptions().width(4).color(Color.BLUE).points(pointsAll);
			mBaiduMap.addOverlay(ooPolyline);

			option.icon(markGo);
			option.anchor(0.5f, 1f);
			option.position(pointsAll.get(0));
			mBaiduMap.addOverlay(option);

			option.icon(markEnd);
			option.anchor(0.5f, 1f);
			option.position(pointsAll.get(pointsAll.size() - 1));
			mBaiduMap.addOverlay(option);
		} catch (Exception e) {

		}
	}

	private void latCar(LatLng latlng) {
		// Pans to the point and keeps the current zoom.
		statusUpdate = MapStatusUpdateFactory.newLatLng(latlng);
		mBaiduMap.animateMapStatus(statusUpdate);

	}

	// 时间段形式"开始~结束"时取结束时间
	private String getTime(String time) {
		// A string longer than one 19-character timestamp is taken as "start~end" and must contain
		// "~". Two stamps joined by "~" are 39 characters long, and the second stamp is returned.
		if (time.length() > "0000-00-00 00:00:00".length()) {
			return time.split("~")[1];

		}
		return time;
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the pending runnable and any queued Key_Add message, so no frame is drawn after
		// the map is released.
		handler.removeCallbacksAndMessages(null);
		layoutState=null;
		markers=null;
		if (mBaiduMap != null) {
			mBaiduMap.clear();
			mBaiduMap = null;
		}
		
		handler=null;
		if (mMapView != null) {
			// The MapView is destroyed after its map is cleared, and the view_null layout then
			// replaces the content.
			mMapView.onDestroy();
		}
		mMapView=null;
		option =null;
			arrayPath=null;
		objectCurrent=null;
		pointsAll=null;
		points=null;
		latLng=null;
		iconVehicle=null;
		markGo=null;
		markEnd=null;
		converter=null;
		ooPolyline=null;
		statusUpdate=null;
		arrayPath=null;
		objectCurrent=null;
		latLngCurrent=null;
		points=null;
		pointsAll=null;
		
		setContentView(R.layout.view_null);
	}
}
