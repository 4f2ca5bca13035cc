/*
 * Acts as the app's Application object: its public, mutable fields are shared state that screens
 * read and overwrite for the logged-in user, vehicle lists, maps, the group tree root, playback
 * history, online cars and alarms, and its start-up sets up preferences, the map SDK, crash
 * collection and push logging.
 */
package com.galravio.application;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;
import com.galravio.bean.Node;
import com.galravio.tools.LogSwitch;
import com.caldatix.data.CrashCollector;
import com.caldatix.data.Preferences;
import com.jieli.camera168.MainApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TSApplication extends MainApplication {

	public JSONObject objectUser;
	public Map<String, String> vehicleMaps = null;// 车辆信息(车牌的13位数字字符串，IMEI)
	public Map<String, String> vehicleVedios = null;// 车辆摄像头路数(车牌，路数)
	public ArrayList<String> vehicleLists = null;// 全部车辆信息列表
	public Map<String, JSONArray> mapPath = null;
	public List<Node> allVehicles = null;// 全部车辆的实时信息
	public Node node = null;// 车辆分组树的根节点
	public Map<String, String> allPlate = null;// 存放车牌号与IMEI号对应的Map
	public List<Map<String, String>> historyList = null;// 存放历史回放的信息
	public Map<String, String> onLineCar = null;// 存放在线的车辆
	public Boolean isUpDate = false;// 车辆列表有焦点时刷新在线图标
	public String searchCar = "";// 当前搜索的车辆
	public Map<String, String> alarmMap = null;// 警情信息
	public String nameOrPasswd = "";// 记录现在是哪个账号
	public ArrayList<String> groupCars = null;// 分组车辆列表
	public Map<String, String> groupMaps = null;// 分组车
	public static String lastName = "最后一辆车的名字";// 最后一辆车的名字
	public ArrayList<Map<String, String>> alarmHistoryMaps = null;// 警情历史信息
	public Map<String, String> alarmUserMaps = null;// 警情用户配置信息
	/**
	 * getClass() is resolved at run time, so a subclass logs under its own class name.
	 */
	private final String TAG = getClass().getName();

	@Override
	public void onCreate() {
		LogSwitch.d(TAG, "onCreate", null);
		// The parent application's own setup runs before any of the initialisation below.
		super.onCreate();

		// 初始化
		Preferences.getInstance(getApplicationContext());
		// Running this in the Application means it is done before any activity can create a map
		// view.
		SDKInitializer.initialize(this);
		CrashCollector.getInstance().init(this, true);
		JPushInterface.setDebugMode(false); // 关闭推送调试日志
	}
}
