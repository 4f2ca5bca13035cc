/*
 * Keeps the application's onLineCar map in step with the server's list of online vehicles. After
 * setApplication, startRuns launches a thread that every 30 seconds posts to the handler, which
 * reconnects through socketLine. The socket callback logs in as a company, answers a "1" reply
 * with an online query, and rebuilds onLineCar from the next reply before closing. onDestroy
 * clears isOK, so the loop ends after its current sleep.
 */
package com.galravio.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.galravio.application.TSApplication;
import com.galravio.interfas.SocketResult;
import com.galravio.socket.MakeBytes;
import com.galravio.socket.SocketTCP;

import java.util.HashMap;

public class CarOnLineService extends Service {

	private Boolean isOK = true;
	private MyBinder myBinder = new MyBinder();
	private TSApplication application = null;
	private SocketTCP socketTCP = null;
	private byte[] byteLogin = null,getCarStatus=null;

	@Override
	public IBinder onBind(Intent intent) {
		return myBinder;
	}

	// 拿到上下文
	public void setApplication(TSApplication application) {
		this.application = application;
	}

	/**
	 * Each call starts another polling thread; unlike the alarm loop, every cycle opens a
	 * connection.
	 */
	public void startRuns() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				while (isOK) {
					handler.sendEmptyMessage(0);
					try {
						Thread.sleep(30 * 1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			getCarOnLine();
		};
	};

	private SocketResult socketResult = new SocketResult() {

		@Override
		public void result(int type, byte[] bytes) {
			if (type == 0) {
				byteLogin = new MakeBytes(application).loginCenterCompany();
				socketTCP.sendMsg(byteLogin);
			} else if (type == 32) {
				try {
					byte[] byteBack = new MakeBytes(application).getMsg(bytes);
					String back = new String(byteBack, "GBK");

					if (back.equals("1")) {
						getCarStatus=new MakeBytes(application).getOnLine();
						socketTCP.sendMsg(getCarStatus);
					} else {
						if(application.onLineCar==null){
							application.onLineCar=new HashMap<String, String>();
						}
						// Records are "|"-separated "id,value" pairs; each id maps to itself and
						// id+"slpeck" to the second field. Example: "A1,60|B2,0" gives A1→A1,
						// A1slpeck→60, B2→B2, B2slpeck→0.
						String[] temp = back.split("\\|");
						// Cleared before refilling, so cars no longer listed drop out of the map.
						application.onLineCar.clear();
						for (int i = 0; i < temp.length; i++) {
							// A record without a comma (or an empty reply: no car online) is skipped.
							String[] data=temp[i].split(",");
							if (data.length < 2) continue;
							application.onLineCar.put(data[0], data[0]);
							application.onLineCar.put(data[0]+"slpeck", data[1]);
						}
						socketTCP.close();
					}
				} catch (Exception e) {

				}
			}
		}
	};

	public void getCarOnLine() {
		socketLine();
	}
	private void socketLine() {
		String str = null;
		try {
			str = application.objectUser.getString("CenterTCP");
		} catch (Exception e) {
		}
		// Closing the previous socket first means each cycle starts one fresh connection, even if
		// the last exchange never finished.
		if (socketTCP != null) socketTCP.close();
		socketTCP = new SocketTCP(str, socketResult);
	}

	public class MyBinder extends Binder {
		public CarOnLineService getService() {
			return CarOnLineService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		this.isOK = false;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

}
