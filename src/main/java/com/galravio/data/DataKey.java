package com.galravio.data;

/**
 * Holds JSON keys, map keys and server addresses; JSON keys are case-sensitive and must match the
 * server's spelling.
 */
public class DataKey {
	// 原始推送的数据

	/** 心跳IP端口信息 */
	public static final String center = "---.---.---.---:----";

	public static final String Type_User = "user";// 普通用户
	public static final String Type_Customer = "customer";// 客户
	public static final String Json_Server = "server";// 服务器
	public static final String Json_ChatServer = "ChatServer";// 服务器
	/**
	 * "CenterTCP" and "CenterUDP" differ in case from the "center" key below; they are separate
	 * keys.
	 */
	public static final String Json_TCP = "CenterTCP";// TCP心跳地址
	public static final String Json_UDP = "CenterUDP";// UDP心跳地址
	public static final String Json_PlayServer = "playserver";// 发送视频数据
	public static final String Json_Token = "Token";// Token
	public static final String Json_Account = "account";// 用户/客户账号
	public static final String Json_Pwd = "pwd";// 用户/客户密码
	public static final String Json_Center = "center";// ip:port(心跳地址)

	// 地图数据
	public static final String Json_Lat = "lat";// 纬度
	public static final String Json_Lon = "lon";// 经度
	public static final String Json_State = "state";// 状态
	public static final String Json_Time = "time";// 时间
	/**
	 * The "ID" field carries the device IMEI, not a database row id.
	 */
	public static final String Json_ID = "ID";// IMEI
	public static final String Json_Type = "Type";// 记录类型

	// 轨迹回放数据
	public static final String Activity_Path = "path";

	// 车牌信息
	public static final String CarAllDate = "CarAllDate";// 列表车牌名

	// 提示
	public static final String Map_StartDate = "starDate";// 有效期起始日期
	/**
	 * Pairs with Map_StartDate, whose key is spelled "starDate".
	 */
	public static final String Map_EndDate = "endDate";// 有效期截止日期
	public static final String Map_Key = "key";// 钥匙数量
	public static final String Map_Amount = "amount";// 金额
	public static final String Map_Plant = "plant";// 方案
	public static final String Map_JsonArray = "jsonArray";// key值与 JsonArray值

	// 服务器地址
	public static String server = "203.0.113.10:2001";
	// 正在使用的服务器地址: the settings page edits it and server is its default; every fixed
	// address of the app takes its host from it, with its own port.
	public static String address = server;

	public static String host() {
		return address.substring(0, address.lastIndexOf(':'));
	}

	/**
	 * These addresses are static but not final, so reassigning one changes it for every reader in
	 * the process.
	 */
	public static String service_provision = "http://service.example/terms";//服务条款
	public static String purchase_service = "https://shop.example/item";//购买服务
	public static String data_query = "http://forms.example/data-query";//数据问题
	public static String case_inquiry = "http://forms.example/case-inquiry";//案例查询
	public static String home_plan = "http://service.example/home-plan";//家装方案
	public static String insurance_claim = "http://service.example/insurance-claim";//我要报修
	public static String contact_us = "http://service.example/contact";//联系我们
}
