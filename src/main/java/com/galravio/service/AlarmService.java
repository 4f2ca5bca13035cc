/*
 * Polls a central TCP server for vehicle alarms and raises a status-bar notification for them.
 * Once setApplication has supplied the application object, startRun starts a background loop that,
 * every 30 seconds when FileTools.readWarn returns "0", posts to the handler, which opens a fresh
 * SocketTCP to the address stored under "CenterTCP". The socket callback drives the exchange: on
 * type 0 it sends a login packet, a reply of "1" is answered with an alarm request, and any other
 * reply is appended to messageString until a frame carrying 11 arrives. The collected text is then
 * split into records, parsed into maps in lists and shown through showNotif. onDestroy closes the
 * socket and clears isOk, so the loop stops after its current sleep.
 */
package com.galravio.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.activity.menu.CarAlarmNotifActvitiy;
import com.galravio.application.TSApplication;
import com.galravio.bean.AlarmBean;
import com.galravio.interfas.SocketResult;
import com.galravio.socket.MakeBytes;
import com.galravio.socket.SocketTCP;
import com.galravio.tools.FileTools;
import com.galravio.tools.FormaterByte;
import com.ln.datangwulian.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlarmService extends Service {

	private TSApplication application = null;
	private SocketTCP socketTCP = null;
	private byte[] byteLogin = null, byteAlarm = null;
	/**
	 * Collects payload text over several frames until the frame whose value field is 11 ends the
	 * batch; reset once the batch is handled.
	 */
	private String messageString = "";
	/**
	 * Loop condition of the polling thread; onDestroy clears it.
	 */
	private boolean isOk = true;
	@SuppressWarnings("unused")
	private int count = 0;
	private NotificationManager manager = null;
	/**
	 * Parsed alarm records, one map per record with keys people, type, time and, when codes are
	 * present, warm; filled by paresData and cleared after each batch.
	 */
	private List<Map<String, String>> lists = new ArrayList<Map<String, String>>();

	@Override
	public IBinder onBind(Intent intent) {
		return new MyBindAlarm();
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	// 拿到上下文
	public void setApplication(TSApplication application) {
		this.application = application;
	}

	/**
	 * Each call starts another thread. Only cycles where the warn setting reads "0" open a
	 * connection, and the 30-second sleep follows either way.
	 */
	public void startRun() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				while (isOk) {
					if ("0".equals(FileTools.readWarn(application
							.getApplicationContext()))) {
						handler.sendEmptyMessage(0);
					}
					try {
						Thread.sleep(30 * 1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	/**
	 * Created with the service, so socketLine runs on the thread that created the service, not on
	 * the polling thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			socketLine();
		};
	};

	/**
	 * Type 0 is handled as the connection being ready and type 32 as a received frame; other types
	 * are ignored.
	 */
	private SocketResult socketResult = new SocketResult() {

		@Override
		public void result(int type, byte[] bytes) {
			if (type == 0) {
				// Company login when readUser returns true, otherwise the personal login with an
				// empty argument.
				if (FileTools.readUser(AlarmService.this)) {
					byteLogin = new MakeBytes(application)
							.loginCenterCompany();
				} else {
					byteLogin = new MakeBytes(application).loginCenterProson("");
				}
				 socketTCP.sendMsg(byteLogin);
			} else if (type ==32) {
				try {
					// Hex text of the whole frame, kept for reading the value field below; getMsg
					// extracts the payload, which is decoded as GBK.
					String sTempStr = new FormaterByte().toHexString(bytes)
							.trim();
					byte[] byteBack = new MakeBytes(application).getMsg(bytes);
					String back = new String(byteBack, "GBK");
					// A payload of exactly "1" is taken as the login answer, so the alarm query
					// goes out on the same connection.
					if (back.equals("1")) {
						byteAlarm = new MakeBytes(application).alarmData();
						new FormaterByte().toHexString(byteAlarm);
						socketTCP.sendMsg(byteAlarm);
					} else {
						// Every other payload is appended, so text from several frames is parsed
						// together.
						messageString = messageString + back;
						String sDataStr = sTempStr.replaceAll(" ", "");
						// After the loop, sDataStr holds hex characters 10 to 13 of the last
						// "2a29" segment. For example, "000b" there gives 11.
						String strSub[] = sDataStr.split("2a29");
						for (int j = 0; j < strSub.length; j++) {
							sDataStr = strSub[j].substring(10, 14);
						}
						// Any value but 11 leaves the text buffered until the next frame. A
						// segment under 14 hex characters makes substring throw; the empty catch
						// swallows it, with the payload already appended.
						int nback = Integer.parseInt(sDataStr, 16);
						if (nback == 11) {
							if (messageString.trim().length() > 0) {
								// A blank batch is skipped; otherwise the connection is closed and
								// both buffers are reset, so the next poll starts empty.
								initData(messageString);
								socketTCP.close();
								messageString = "";
								lists.clear();
							}
						}
					}
				} catch (Exception e) {
				}
			}
		}
	};

	/**
	 * The previous connection is closed before a new one is made, so one SocketTCP is held at a
	 * time. If the CenterTCP lookup throws, null is passed as the address.
	 */
	private void socketLine() {
		String str = null;
		try {
			str = application.objectUser.getString("CenterTCP");
		} catch (Exception e) {
		}
		if (socketTCP != null) socketTCP.close();
		socketTCP = new SocketTCP(str, socketResult);
	}

	// 整理报警数据

	private void initData(String totalString) {
		try {

			if (totalString != null && totalString.contains("|")) {
				String[] temp = totalString.split("\\|");
				for (int i = 0; i < temp.length; i++) {
					paresData(temp[i]);
				}
			} else {
				paresData(totalString);
			}
			showNotif(lists);
		} catch (Exception e) {
		}
	}

	// 解析数据
	private void paresData(String str) {
		try {
			Map<String, String> map = new HashMap<String, String>();
			String endString = "";
			String carCPH = "";
			String carType = "";
			String carDate = "";
			String[] strings = str.split("\\*");
			carCPH += "车牌号:" + strings[1];
			carType += "车辆类型:" + strings[2];
			// App需要的数据
			map.put("people", carCPH);
			map.put("type", carType);
			String[] t = str.split("\\[");
			carDate = "报警时间:" + t[0].substring(t[0].length() - 20, t[0].length() - 1);
			map.put("time", carDate);
			// The part after the second "[" holds comma-separated codes plus two trailing
			// characters, which are cut off. Example: "1,5" plus two characters yields codes 1 and
			// 5 and two label lines.
			String warm_code = t[2];
			// A value of two characters or fewer adds no warm entry, leaving people, type and time
			// only.
			if (warm_code.length() > 2) {
				String[] temp = warm_code.substring(0, warm_code.length() - 2)
						.split(",");
				for (int j = 0; j < temp.length; j++) {
					// Codes are compared as exact strings, so unlisted codes or ones with spaces
					// add nothing.
					if (temp[j].equals("1")) {
						endString += "紧急报警 .\n";
					}
					if (temp[j].equals("2")) {
						endString += "超速预警 .\n";
					}
					if (temp[j].equals("3")) {
						endString += "超速报警 .\n";
					}
					if (temp[j].equals("4")) {
						endString += "疲劳驾驶预警 .\n";

					}
					if (temp[j].equals("5")) {
						endString += "疲劳驾驶 .\n";
					}
					if (temp[j].equals("6")) {
						endString += "GNSS模块故障 .\n";
					}
					if (temp[j].equals("7")) {
						endString += "GNSS天线未接或被剪 .\n";
					}
					if (temp[j].equals("8")) {
						endString += "GNSS天线短路 .\n";
					}
					if (temp[j].equals("9")) {
						endString += "终端主电源欠压 .\n";
					}
					if (temp[j].equals("10")) {
						endString += "终端主电源掉电 .\n";
					}
					if (temp[j].equals("11")) {
						endString += "终端LCD或显示器故障 .\n";
					}
					if (temp[j].equals("12")) {
						endString += "TTS模块故障 .\n";
					}
					if (temp[j].equals("13")) {
						endString += "摄像头故障 .\n";
					}
					if (temp[j].equals("14")) {
						endString += "道路运输证IC卡模块故障 .\n";
					}
					if (temp[j].equals("15")) {
						endString += "当天累计驾驶超时 .\n";
					}
					if (temp[j].equals("16")) {
						endString += "进出区域 .\n";
					}
					if (temp[j].equals("17")) {
						endString += "进出路线 .\n";
					}
					if (temp[j].equals("18")) {
						endString += "路段行驶时间不足 .\n";
					}
					if (temp[j].equals("19")) {
						endString += "路线偏离报警 .\n";
					}
					if (temp[j].equals("20")) {
						endString += "车辆VSS故障 .\n";
					}
					if (temp[j].equals("21")) {
						endString += "车辆油量异常 .\n";
					}
					if (temp[j].equals("22")) {
						endString += "车辆被盗 .\n";
					}
					if (temp[j].equals("23")) {
						endString += "车辆非法点火 .\n";
					}
					if (temp[j].equals("24")) {
						endString += "车辆非法位移 .\n";
					}
					if (temp[j].equals("25")) {
						endString += "碰撞预警 .\n";
					}
					if (temp[j].equals("26")) {
						endString += "侧翻预警 .\n";
					}
					if (temp[j].equals("27")) {
						endString += "非法开门报警 .\n";
					}
					if (temp[j].equals("34")) {
						endString += "碰撞报警 .\n";
					}
					if (temp[j].equals("35")) {
						endString += "防拆除报警 .\n";
					}
					if (temp[j].equals("61")) {
						endString += "震动提醒 .\n";
					}

				}

				// Removes the final ".\n", leaving the last label followed by a space; an empty
				// string, when no listed code matched, stays empty.
				if (endString != null && endString.endsWith("\n")) {
					endString = endString.substring(0, endString.length() - 2);
				}
				map.put("warm", "报警:" + endString);

			}
			lists.add(map);

		} catch (Exception e) {
		}

	}

	/**
	 * Uses fixed id 1, so each batch replaces the previous notification. Tapping opens
	 * CarAlarmNotifActvitiy with the records in an AlarmBean under "myMessage"; any failure is
	 * swallowed and nothing is shown.
	 */
	@SuppressLint("NewApi")
	private void showNotif(List<Map<String, String>> lists) {
		try {
			// 初始化一个Intent与Notification
			Intent toLaunch = new Intent(this, CarAlarmNotifActvitiy.class);
			AlarmBean alarm = new AlarmBean();
			alarm.setLists(lists);
			toLaunch.putExtra("myMessage", alarm);
			PendingIntent intentBack = PendingIntent.getActivity(this, 0,
					toLaunch, Intent.FLAG_ACTIVITY_NEW_TASK);
			RemoteViews views = new RemoteViews(getPackageName(),
					R.layout.item_notif_wget);
			views.setTextViewText(R.id.item_notif_wget_title, "您有车辆报警信息");
			views.setTextViewText(R.id.item_notif_wget_content, "点击进行查看......");
			Notification.Builder mBuilder = new Notification.Builder(this)
					.setSmallIcon(R.drawable.ic_launcher)
					.setPriority(Notification.PRIORITY_MAX);
			manager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
			Notification notification = null;
			// build() exists from API 16; earlier releases use getNotification().
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				notification = mBuilder.setTicker("您有新短消息，请注意查收！")
						.setContentTitle("您有车辆报警信息").setContentText("点击进行查看......")
						.setContentIntent(intentBack).setContent(views).build();
			} else {

				notification = mBuilder.setTicker("您有新短消息，请注意查收！")
						.setContentTitle("您有车辆报警信息").setContentText("点击进行查看......")
						.setContentIntent(intentBack).setContent(views)
						.getNotification();
			}
			// Auto-cancel removes it once tapped; defaults is assigned, not combined, so only the
			// default sound applies.
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.defaults = Notification.DEFAULT_SOUND;
			manager.notify(1, notification);
		} catch (Exception e) {
		}

	}

	/**
	 * manager is set only in showNotif, so this needs a notification to have been shown first.
	 */
	public void closeNotification() {
		manager.cancel(1);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	/**
	 * Returned from onBind so a bound client can reach the service to call setApplication and
	 * startRun.
	 */
	public class MyBindAlarm extends Binder {
		public AlarmService getAlarmService() {
			return AlarmService.this;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (socketTCP != null) {
			socketTCP.close();
		}
		this.isOk = false;
	}

}
