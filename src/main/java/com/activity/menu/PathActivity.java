/*
 * Plays back a recorded route on a map page loaded into a WebView. After a short delay, the
 * widgets and the point list are set up from a JSON array that the application holds under the
 * intent's "path" extra. Meanwhile a progress dialog and a 15-second timer watch the page load,
 * and if the load runs out of time a retry dialog offers to reload or close. Playback is a
 * self-reposting runnable that advances playIndex every 500 ms, updates the seek bar and labels,
 * and pushes each point to the page through JavaScript calls. The seek bar and the rewind and
 * advance buttons move the same index.
 */
package com.activity.menu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galravio.application.TSApplication;
import com.galravio.tools.ClickFilter;
import com.galravio.tools.DateManager;
import com.galravio.tools.LogSwitch;
import com.ln.datangwulian.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PathActivity extends FragmentActivity implements View.OnClickListener {
	private TSApplication application;

	private DateManager dateManager;
	private static final String MAP_URL = "file:///android_asset/GoogleMapHistory.html";
	private ImageView imageViewBack, imageViewRollBack, imageViewPlay,
			imageViewAdvance;
	private TextView textViewClean, textViewTime, textViewSpeed, textViewMile;
	private LinearLayout layoutState;
	private WebView webView;
	public InterfasMapHistory interfasMapHistory;
	/**
	 * Created with the activity on the main thread, so runnables posted to it from the JavaScript
	 * bridge run where the WebView may be touched.
	 */
	private Handler jsHandler = new Handler();
	/**
	 * Ordered route points; each object is read for Latitude, Longitude, Time, Velocity, RunMile
	 * and Angle. The rewind, play and advance handlers all read its length.
	 */
	private JSONArray arrayPath;
	private SeekBar seekBarPlay;
	private JSONObject objectCurrent;
	/**
	 * Index of the point being shown, kept in step with the seek bar by onProgressChanged; it can
	 * reach arrayPath.length() once playback runs past the last point.
	 */
	private int playIndex;
	/**
	 * Coordinates of the first point, passed to the page's historyInit call.
	 */
	private double fristLat, fristLog;
	private ProgressDialog dialog = null;
	private AlertDialog dialogState = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_path);
		application = (TSApplication) getApplication();
		// Widgets and data are set up 500 ms later on the main thread through myViewHandler, while
		// the loading dialog appears right away.
		delayView();
		addDialog();
	}

	private void delayView() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(SleepTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// Hands the work to the main thread, because views may only be touched there.
				myViewHandler.sendEmptyMessage(0);
			}
		}).start();
	}

	private final int SleepTime = 500;
	private Handler myViewHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The 15-second load timer starts before initData begins loading the page.
			startTimeRun();
			initWidget();
			initData();
		}
	};

	private final Context context = this;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_path_imageview_back:
			((Activity) context).finish();
			break;
		case R.id.activity_path_textview_clean:
			interfasMapHistory.clearDrawPath();
			break;
		case R.id.activity_path_imageview_rollback:
			// Steps back one twentieth of the route and clamps at 0. With 100 points and progress
			// 3, the step is 5, giving -2 and so 0. Routes under 20 points give a step of 0.
			playIndex = seekBarPlay.getProgress() - arrayPath.length() / 20;
			playIndex = playIndex <= 0 ? 0 : playIndex;
			seekBarPlay.setProgress(playIndex);
			break;
		case R.id.activity_path_imageview_play:
			// A route with fewer than two points is not played.
			if (arrayPath.length() < 2) {
				Toast.makeText(context, getString(R.string.play_end),
						Toast.LENGTH_SHORT).show();
				return;
			}
			// A route that has been played to the end is cleared off the map before it restarts.
			if (playIndex == arrayPath.length())
				interfasMapHistory.clearDrawPath();
			// The tag holds the play state: true while the runnable is ticking.
			if ((Boolean) imageViewPlay.getTag()) {
				handler.removeCallbacks(runnable);
				imageViewPlay.setImageResource(R.drawable.sl_btn_play);
				imageViewPlay.setTag(false);
			} else {
				// After the end, playback restarts from 0. The first tick increments before
				// drawing, so it first draws point 1.
				if (playIndex >= arrayPath.length())
					playIndex = 0;
				handler.postDelayed(runnable, 10);
				imageViewPlay.setImageResource(R.drawable.sl_btn_pause);
				imageViewPlay.setTag(true);
			}
			break;
		case R.id.activity_path_imageview_advance:
			// Steps forward one twentieth and clamps at arrayPath.length(), which is one past the
			// seek bar's max.
			playIndex = seekBarPlay.getProgress() + arrayPath.length() / 20;
			playIndex = playIndex >= arrayPath.length() ? arrayPath.length()
					: playIndex;
			seekBarPlay.setProgress(playIndex);
			break;
		}
	}

	private void initWidget() {
		imageViewBack = (ImageView) findViewById(R.id.activity_path_imageview_back);
		imageViewBack.setOnClickListener(this);
		imageViewBack.setVisibility(View.VISIBLE);
		textViewClean = (TextView) findViewById(R.id.activity_path_textview_clean);
		textViewClean.setOnClickListener(this);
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
	}

	private void initData() {
		interfasMapHistory = new InterfasMapHistory();
		webView = (WebView) findViewById(R.id.webviewHistory);
		webView.getSettings().setJavaScriptEnabled(true);
		dateManager = new DateManager();
		String name = getIntent().getStringExtra("path");
		try {
			// The stored value is re-parsed from its string form. An empty array throws at
			// getJSONObject(0); the exception is only logged.
			arrayPath = new JSONArray(application.mapPath.get(name).toString());
			seekBarPlay.setMax(arrayPath.length() - 1);
			objectCurrent = arrayPath.getJSONObject(0);
			fristLat = objectCurrent.getDouble("Latitude");
			fristLog = objectCurrent.getDouble("Longitude");
		} catch (Exception e) {
			e.printStackTrace();
			LogSwitch.e(TAG, "initData", "Exception", e);
		}
		seekBarPlay
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// Clears the drawn route by going through onClick, then either resumes
						// ticking from the dragged index or draws just that one point.
						textViewClean.performClick();
						if ((Boolean) imageViewPlay.getTag()) {
							handler.postDelayed(runnable, 10);
						} else {
							drawPath(playIndex);
						}
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
						// Ticks stop while dragging, but the play tag is left as it was so
						// onStopTrackingTouch can resume.
						handler.removeCallbacks(runnable);
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// Every progress change, whether from the user or from drawPath, becomes
						// the current index.
						playIndex = progress;
						seekBarPlay.setProgress(progress);
					}
				});
		// CarWebMap is the name under which the page's script reaches InterfasMapHistory.
		webView.loadUrl(MAP_URL);
		webView.addJavascriptInterface(interfasMapHistory, "CarWebMap");
	}

	/**
	 * Message code for one playback tick.
	 */
	private final int Key_Add = 2;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == Key_Add) {
				// The increment comes before drawing, so each tick shows the next point.
				playIndex++;
				drawPath(playIndex);
			}
			super.handleMessage(msg);
		}
	};

	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Reschedules itself first, so a tick lands every 500 ms until removeCallbacks is
			// called.
			handler.postDelayed(this, 500);
			handler.sendEmptyMessage(Key_Add);
		}
	};

	private void drawPath(int index) {
		// Past the last point, playback stops: the button returns to play, ticking stops and the
		// info panel hides.
		if (index >= arrayPath.length()) {
			imageViewPlay.setTag(false);
			imageViewPlay.setImageResource(R.drawable.sl_btn_play);
			handler.removeCallbacks(runnable);
			layoutState.setVisibility(View.INVISIBLE);
			return;
		}
		try {
			layoutState.setVisibility(View.VISIBLE);
			// Moving the seek bar also writes index back into playIndex through onProgressChanged.
			seekBarPlay.setProgress(index);
			objectCurrent = arrayPath.getJSONObject(index);
			textViewTime.setText(objectCurrent.getString("Time"));
			textViewSpeed.setText(objectCurrent.getString("Velocity") + "KM/H");
			textViewMile.setText(objectCurrent.getString("RunMile") + "KM");
			final double lat = objectCurrent.getDouble("Latitude");
			final double log = objectCurrent.getDouble("Longitude");
			final float angle = (float) objectCurrent.getDouble("Angle");
			// Sends the point and its heading to the page as a drawPath call.
			interfasMapHistory.drawPath(lat, log, angle);
		} catch (JSONException e) {
			LogSwitch.e(TAG, "drawPath", "JSONException", e);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops pending ticks, so nothing draws after the activity is gone.
		handler.removeCallbacks(runnable);
	}

	/**
	 * Bridge object exposed to the page's JavaScript. Calls from the page arrive off the main
	 * thread, so each method that touches the WebView posts its work to jsHandler.
	 */
	class InterfasMapHistory {

		@JavascriptInterface
		public void downOk() {
			disDialog();
			initDrawMap();
		}

		@JavascriptInterface
		public void initDrawMap() {
			PathActivity.this.jsHandler.post(new Runnable() {
				@Override
				public void run() {
					String str = fristLat + "," + fristLog;
					// Numbers are joined straight into the script text, e.g.
					// historyInit(39.9,116.3).
					webView.loadUrl("javascript:historyInit(" + str + ")");
				}
			});
		}

		@JavascriptInterface
		public void drawPath(final double lat, final double log,
				final float rotation) {
			PathActivity.this.jsHandler.post(new Runnable() {
				@Override
				public void run() {
					String str = lat + "," + log + "," + rotation;
					webView.loadUrl("javascript:drawPath(" + str + ")");
				}
			});
		}

		@JavascriptInterface
		public void clearDrawPath() {
			PathActivity.this.jsHandler.post(new Runnable() {
				@Override
				public void run() {
					webView.loadUrl("javascript:clearPath()");
				}
			});
		}
	}

	private void addDialog() {
		// A new dialog is built on each call, so the reload path shows a fresh one.
		dialog = new ProgressDialog(context);
		dialog.setMessage(getString(R.string.rd_load));
		dialog.setCancelable(true);
		dialog.show();
	}

	private void startTimeRun() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// This is the load deadline; a retry starts a new one through message 1.
					Thread.sleep(15000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				timeHandler.sendEmptyMessage(2);
			}
		}).start();
	}

	// 0: close the screen, 1: reload the map, 2: loading timed out
	@SuppressLint("HandlerLeak")
	private Handler timeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				finish();
			} else if (msg.what == 1) {
				// Restarts the timer, swaps in a fresh loading dialog and loads the page again.
				startTimeRun();
				disDialog();
				webView.loadUrl(MAP_URL);
				webView.addJavascriptInterface(interfasMapHistory, "CarWebMap");
				addDialog();
			} else if (msg.what == 2) {
				try {
					// The retry prompt appears only if the loading dialog was still showing. After
					// downOk or a user cancel it is already gone, and nothing happens.
					if (disDialog())
						showRetryDialog();
				} catch (Exception e) {
				}
			}
		}
	};

	/**
	 * Returns true only when it actually dismissed a showing dialog, which lets timeHandler tell a
	 * timed-out load from a finished one.
	 */
	private Boolean disDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			return true;
		}
		return false;
	}

	private void showRetryDialog() {
		// The dialog has no title or message of its own; its content comes from the layout set on
		// its window after show().
		dialogState = new AlertDialog.Builder(context).create();
		dialogState.setCancelable(true);
		dialogState.show();
		Window window = dialogState.getWindow();
		window.setContentView(R.layout.dialog_real_state);
		TextView txExitNo = (TextView) window.findViewById(R.id.exit_no);
		TextView txExitYes = (TextView) window.findViewById(R.id.exit_yes);
		txExitNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A true result from ClickFilter.filter() drops this click.
				if (ClickFilter.filter()) {
					return;
				}
				dialogState.dismiss();
				timeHandler.sendEmptyMessage(0);
			}
		});
		txExitYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ClickFilter.filter()) {
					return;
				}
				timeHandler.sendEmptyMessage(1);
				dialogState.dismiss();
			}
		});
	}

	/**
	 * Log tag passed to LogSwitch: the runtime simple class name.
	 */
	private final String TAG = this.getClass().getSimpleName();
}
