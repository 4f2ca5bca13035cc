/*
 * Builds request frames for a socket protocol and extracts payloads from received frames. Each
 * builder encodes a GBK body (a JSON object, a comma-separated string, the caller's string, or
 * nothing) and lays out the same frame: 0x28 0x2A, a two-byte big-endian total length, a header
 * whose bytes 4 and 6 select the request, the body from offset 16, an XOR check byte, then 0x2A
 * 0x29. Builders that need the user's ID or token read them from the application's objectUser.
 * Caught failures while reading user data or encoding are logged or printed, and most builders
 * then return null instead of a frame. getMsg reverses the framing using only each frame's length
 * field.
 */
package com.galravio.socket;

import com.galravio.application.TSApplication;
import com.galravio.tools.FormaterByte;
import com.galravio.tools.LogSwitch;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 生成报文
 */
public class MakeBytes {
	/**
	 * Log tag passed to LogSwitch; only the one-argument constructor sets it, to the simple class
	 * name.
	 */
	private String				TAG;
	/**
	 * Supplies objectUser, whose ID and Token fields go into bodies and header bytes; when it is
	 * null, the builders that read it catch the resulting NullPointerException in their try block.
	 */
	private TSApplication			application;

	/**
	 * This constructor leaves application and TAG null; only loginServer, vehicleGroupInfo,
	 * getCommandBytes and getMsg never read application.
	 */
	public MakeBytes() {

	}

	public MakeBytes(TSApplication application) {
		// getClass() gives the runtime class, so a subclass logs under its own name.
		TAG = this.getClass().getSimpleName();
		this.application = application;
	}

	/**
	 * 登录服务器
	 * 
	 * @param type
	 *        Type
	 * @param account
	 *        Account
	 * @param password
	 *        Password
	 * @return byte[]
	 */
	public byte[] loginServer(String type, String account, String password) {
		byte[] body = null;
		try {
			// The three values travel as one JSON object, encoded in GBK so that the length
			// computed below counts encoded bytes rather than characters.
			JSONObject object = new JSONObject();
			object.put("Type", type);
			object.put("Account", account);
			object.put("Password", password);
			body = object.toString().getBytes("GBK");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// A caught JSON or encoding failure leaves body null, so no frame is built.
		if (body == null) {
			return null;
		}

		// Frame size is 16 header bytes, the body, one XOR byte and two trailer bytes; a 40-byte
		// body gives 59.
		byte[] tempBody = new byte[16 + 1 + 2 + body.length];
		tempBody[0] = 0x28;
		tempBody[1] = 0x2A;
		// Bytes 2 and 3 hold the total frame length, high byte first: 59 gives 0 and 59, and 300
		// gives 1 and 44.
		tempBody[2] = (byte) (tempBody.length / 256);
		tempBody[3] = (byte) (tempBody.length % 256);
		// Bytes 4 and 6 select the request; here 0xAA with command 0x02.
		tempBody[4] = (byte) 0xAA;
		tempBody[5] = 0x00;
		tempBody[6] = 0x02;
		tempBody[7] = 0x00;
		tempBody[8] = 0x00;
		tempBody[9] = 0x00;
		tempBody[10] = 0x00;
		tempBody[11] = 0x01;

		// Bytes 12 to 15 are 0, 1, 0, 1 in every builder of this class.
		tempBody[12] = 0x00;
		tempBody[13] = 0x01;
		tempBody[14] = 0x00;
		tempBody[15] = 0x01;

		// The body has to be in place before the checksum is taken, because the XOR covers it.
		System.arraycopy(body, 0, tempBody, 16, body.length);

		// The XOR spans indices 0 to length-4, everything before its own slot, so the slot's
		// initial zero never enters the result.
		tempBody[tempBody.length - 3] = getXorValue(tempBody, 0, tempBody.length - 3);
		tempBody[tempBody.length - 2] = 0x2A;
		tempBody[tempBody.length - 1] = 0x29;
		return tempBody;
	}

	/**
	 * 获取车辆信息
	 * 
	 * @param id
	 *        ID
	 * @param token
	 *        Token
	 * @return byte[]
	 */
	public byte[] vehicleGroupInfo(String id, String token) {
		byte[] body = null;
		try {
			// ID and Token form the JSON body; the header differs from loginServer only in command
			// byte 6 (0x03).
			JSONObject object = new JSONObject();
			object.put("ID", id);
			object.put("Token", token);
			body = object.toString().getBytes("GBK");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if (body == null) {
			return null;
		}
		byte[] tempBody = new byte[16 + 1 + 2 + body.length];
		tempBody[0] = 0x28;
		tempBody[1] = 0x2A;
		tempBody[2] = (byte) (tempBody.length / 256);
		tempBody[3] = (byte) (tempBody.length % 256);
		tempBody[4] = (byte) 0xAA;
		tempBody[5] = 0x00;
		tempBody[6] = 0x03;

		tempBody[7] = 0x00;
		tempBody[8] = 0x00;
		tempBody[9] = 0x00;
		tempBody[10] = 0x00;
		tempBody[11] = 0x01;

		tempBody[12] = 0x00;
		tempBody[13] = 0x01;
		tempBody[14] = 0x00;
		tempBody[15] = 0x01;
		System.arraycopy(body, 0, tempBody, 16, body.length);
		tempBody[tempBody.length - 3] = getXorValue(tempBody, 0, tempBody.length - 3);
		tempBody[tempBody.length - 2] = 0x2A;
		tempBody[tempBody.length - 1] = 0x29;
		return tempBody;
	}

	/**
	 * 历史数据请求
	 */
	public byte[] historyPkg(String vid, String begin, String end) {
		byte[] body = null;
		try {
			JSONObject object = new JSONObject();
			// UserID and Token come from the logged-in user object; a missing key throws
			// JSONException and a null application throws NullPointerException, and both are
			// caught so the method returns null.
			object.put("UserID", application.objectUser.getString("ID"));
			object.put("VehID", vid);
			object.put("Token", application.objectUser.getString("Token"));
			object.put("StartDate", begin);
			object.put("EndDate", end);
			body = object.toString().getBytes("GBK");
		} catch (JSONException e1) {
			LogSwitch.e(TAG, "historyPkg", "JSONException", e1);
		} catch (UnsupportedEncodingException e) {
			LogSwitch.e(TAG, "historyPkg", "UnsupportedEncodingException", e);
		} catch (NullPointerException e) {
			LogSwitch.e(TAG, "historyPkg", "NullPointerException", e);
		}
		if (body == null) {
			return null;
		}
		byte[] tempBody = new byte[16 + 1 + 2 + body.length];
		tempBody[0] = 0x28;
		tempBody[1] = 0x2A;
		tempBody[2] = (byte) (tempBody.length / 256);
		tempBody[3] = (byte) (tempBody.length % 256);

		tempBody[4] = (byte) 0xAA;
		tempBody[5] = 0x00;
		// Command 0x05 under 0xAA; RecordPkg builds the same body and differs only in this byte.
		tempBody[6] = 0x05;
		tempBody[7] = 0x00;
		tempBody[8] = 0x00;
		tempBody[9] = 0x00;
		tempBody[10] = 0x00;
		tempBody[11] = 0x01;

		tempBody[12] = 0x00;
		tempBody[13] = 0x01;
		tempBody[14] = 0x00;
		tempBody[15] = 0x01;

		System.arraycopy(body, 0, tempBody, 16, body.length);

		tempBody[tempBody.length - 3] = getXorValue(tempBody, 0, tempBody.length - 3);
		tempBody[tempBody.length - 2] = 0x2A;
		tempBody[tempBody.length - 1] = 0x29;
		return tempBody;
	}

	/**
	 * 轨迹回放
	 */
	public byte[] RecordPkg(String vid, String begin, String end) {
		byte[] body = null;
		try {
			JSONObject object = new JSONObject();
			// Same five-field JSON body as historyPkg, with the same failure handling.
			object.put("UserID", application.objectUser.getString("ID"));
			object.put("VehID", vid);
			object.put("Token", application.objectUser.getString("Token"));
			object.put("StartDate", begin);
			object.put("EndDate", end);
			body = object.toString().getBytes("GBK");
		} catch (JSONException e1) {
			LogSwitch.e(TAG, "historyPkg", "JSONException", e1);
		} catch (UnsupportedEncodingException e) {
			LogSwitch.e(TAG, "historyPkg", "UnsupportedEncodingException", e);
		} catch (NullPointerException e) {
			LogSwitch.e(TAG, "historyPkg", "NullPointerException", e);
		}
		if (body == null) {
			return null;
		}
		byte[] tempBody = new byte[16 + 1 + 2 + body.length];
		tempBody[0] = 0x28;
		tempBody[1] = 0x2A;
		tempBody[2] = (byte) (tempBody.length / 256);
		tempBody[3] = (byte) (tempBody.length % 256);

		tempBody[4] = (byte) 0xAA;
		tempBody[5] = 0x00;
		// Command 0x04 is the only header byte that differs from historyPkg.
		tempBody[6] = 0x04;
		tempBody[7] = 0x00;
		tempBody[8] = 0x00;
		tempBody[9] = 0x00;
		tempBody[10] = 0x00;
		tempBody[11] = 0x01;

		tempBody[12] = 0x00;
		tempBody[13] = 0x01;
		tempBody[14] = 0x00;
		tempBody[15] = 0x01;

		System.arraycopy(body, 0, tempBody, 16, body.length);
		tempBody[tempBody.length - 3] = getXorValue(tempBody, 0, tempBody.length - 3);
		tempBody[tempBody.length - 2] = 0x2A;
		tempBody[tempBody.length - 1] = 0x29;
		return tempBody;
	}

	/**
	 * 异或
	 * 
	 * @param temp
	 *        带转的字节数组
	 * @param startPoint
	 *        开始位置
	 * @param endPoint
	 *        结束位置
	 * @return byte
	 */
	private static byte getXorValue(byte[] temp, int startPoint, int endPoint) {
		// Starts from temp[startPoint] and folds in the next endPoint-1 bytes, so endPoint acts as
		// a byte count from startPoint; with startPoint 0 that is indices 0 to endPoint-1. For
		// 0x28, 0x2A and 0x00 the result is 0x02.
		int value = (temp[startPoint] & 0xff);
		for (int i = 1; i < endPoint; i++) {
			value ^= (temp[startPoint + i] & 0xff);
		}
		value = value & 0xff;
		return (byte) value;
	}

	/**
	 * 请求权限
	 */
	public byte[] loginCenterCompany() {
		// The body is plain text rather than JSON: the user ID followed by ",1,2", so ID "57"
		// gives "57,1,2".
		byte[] body = null;
		try {
			// ID,命令参数
			body = (application.objectUser.getString("ID") + "," + 1 + "," + 2).getBytes("GBK");
		} catch (JSONException e) {
			LogSwitch.e(TAG, "historyPkg", "JSONException", e);
		} catch (UnsupportedEncodingException e) {
			LogSwitch.e(TAG, "historyPkg", "UnsupportedEncodingException", e);
		} catch (NullPointerException e) {
			LogSwitch.e(TAG, "historyPkg", "NullPointerException", e);
		}
		if (body == null) {
			return null;
		}
		byte[] tempBody = new byte[16 + 1 + 2 + body.length];
		tempBody[0] = 0x28;
		tempBody[1] = 0x2A;
		tempBody[2] = (byte) (tempBody.length / 256);
		tempBody[3] = (byte) (tempBody.length % 256);

		// Here header byte 4 is 0x90 instead of 0xAA, and byte 11 is 0x00.
		tempBody[4] = (byte) 0x90;
		tempBody[5] = 0x00;
		tempBody[6] = 0x01;
		tempBody[7] = 0x00;
		tempBody[8] = 0x00;
		tempBody[9] = 0x00;
		tempBody[10] = 0x00;
		tempBody[11] = 0x00;

		tempBody[12] = 0x00;
		tempBody[13] = 0x01;

		tempBody[14] = 0x00;
		tempBody[15] = 0x01;

		System.arraycopy(body, 0, tempBody, 16, body.length);

		tempBody[tempBody.length - 3] = getXorValue(tempBody, 0, tempBody.length - 3);
		tempBody[tempBody.length - 2] = 0x2A;
		tempBody[tempBody.length - 1] = 0x29;
		return tempBody;
	}

	/**
	 * 获取车辆明细报文
	 */
	public byte[] getVehicleDetail(String string) {
		byte[] body = null;
		String VehicleID = null;
		try {
			// The argument's last character is dropped before encoding, so "a,b," becomes "a,b".
			// An empty string throws StringIndexOutOfBoundsException, which is not caught, while a
			// null string is caught and yields null.
			body = string.substring(0, string.length() - 1).getBytes("GBK");
			VehicleID = application.objectUser.getString("ID");
		} catch (UnsupportedEncodingException e) {
			LogSwitch.e(TAG, "getVehicleDetail", "UnsupportedEncodingException", e);
		} catch (NullPointerException e) {
			LogSwitch.e(TAG, "getVehicleDetail", "NullPointerException", e);
		} catch (JSONException e) {
			LogSwitch.e(TAG, "getVehicleDetail", "JSONException", e);
		}
		if (body == null || VehicleID == null) {
			return null;
		}
		byte[] tempBody = new byte[16 + 1 + 2 + body.length];
		tempBody[0] = 0x28;
		tempBody[1] = 0x2A;
		tempBody[2] = (byte) (tempBody.length / 256);
		tempBody[3] = (byte) (tempBody.length % 256);

		tempBody[4] = (byte) 0x90;
		tempBody[5] = 0x00;
		// Command 0x81 under 0x90, the same header as getVehicleDetailRealTimep, which differs by
		// keeping the argument's last character.
		tempBody[6] = (byte) 0x81;
		// Left-pads the ID with zeros to eight characters: "12345" becomes "00012345".
		int length = VehicleID.length();
		for (int i = 0; i < (8 - length); i++) {
			VehicleID = "0" + VehicleID; // 将ID补全8位
		}
		// Each pair of decimal digits becomes one byte, so "00012345" gives 0, 1, 23 and 45. A
		// longer ID contributes only its first eight characters, and a non-digit pair throws
		// NumberFormatException, which is not caught here.
		tempBody[7] = (byte) Integer.parseInt(VehicleID.substring(0, 2));
		tempBody[8] = (byte) Integer.parseInt(VehicleID.substring(2, 4));
		tempBody[9] = (byte) Integer.parseInt(VehicleID.substring(4, 6));
		tempBody[10] = (byte) Integer.parseInt(VehicleID.substring(6, 8));

		tempBody[11] = 0x00;
		tempBody[12] = 0x00;

		tempBody[13] = 0x01;
		tempBody[14] = 0x00;

		tempBody[15] = 0x01;

		System.arraycopy(body, 0, tempBody, 16, body.length);
		tempBody[tempBody.length - 3] = getXorValue(tempBody, 0, tempBody.length - 3); // 异或数据
		tempBody[tempBody.length - 2] = 0x2A;
		tempBody[tempBody.length - 1] = 0x29;
		return tempBody;
	}

	/**
	 * 个人登录
	 */
	public byte[] loginCenterProson(String string) {
		// optString returns a default for a missing ID instead of throwing, so only a null
		// application or objectUser makes this return null; the body is the ID followed by
		// ",100,2".
		byte[] body = null;
		try {
			// ID,命令参数
			body = (application.objectUser.optString("ID") + "," + 100 + "," + 2).getBytes("GBK");
		} catch (UnsupportedEncodingException e) {
			LogSwitch.e(TAG, "historyPkg", "UnsupportedEncodingException", e);
		} catch (NullPointerException e) {
			LogSwitch.e(TAG, "historyPkg", "NullPointerException", e);
		}
		if (body == null) {
			return null;
		}
		byte[] tempBody = new byte[16 + 1 + 2 + body.length];
		tempBody[0] = 0x28;
		tempBody[1] = 0x2A;
		tempBody[2] = (byte) (tempBody.length / 256);
		tempBody[3] = (byte) (tempBody.length % 256);

		tempBody[4] = (byte) 0x90;
		tempBody[5] = 0x00;
		// The header matches loginCenterCompany; only the middle value of the body differs.
		tempBody[6] = 0x01;
		tempBody[7] = 0x00;
		tempBody[8] = 0x00;
		tempBody[9] = 0x00;
		tempBody[10] = 0x00;
		tempBody[11] = 0x00;

		tempBody[12] = 0x00;
		tempBody[13] = 0x01;

		tempBody[14] = 0x00;
		tempBody[15] = 0x01;

		System.arraycopy(body, 0, tempBody, 16, body.length);

		tempBody[tempBody.length - 3] = getXorValue(tempBody, 0, tempBody.length - 3);
		tempBody[tempBody.length - 2] = 0x2A;
		tempBody[tempBody.length - 1] = 0x29;
		return tempBody;
	}

	/**
	 * 获取视频服务地址
	 */
	public byte[] accessToVideo(String string) {
		byte[] body = null;
		String VehID = null;
		try {
			// The argument becomes the body unchanged, and the user ID goes into header bytes 7 to
			// 10 instead of the body.
			body = string.getBytes("GBK");
			VehID = application.objectUser.getString("ID");
		} catch (UnsupportedEncodingException e) {
			LogSwitch.e(TAG, "historyPkg", "UnsupportedEncodingException", e);
		} catch (NullPointerException e) {
			LogSwitch.e(TAG, "historyPkg", "NullPointerException", e);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (body == null) {
			return null;
		}
		byte[] tempBody = new byte[16 + 1 + 2 + body.length];
		tempBody[0] = 0x28;
		tempBody[1] = 0x2A;
		tempBody[2] = (byte) (tempBody.length / 256);
		tempBody[3] = (byte) (tempBody.length % 256);

		tempBody[4] = (byte) 0x90;
		tempBody[5] = 0x00;
		// Command 0x23 under 0x90, with the ID padded and split into digit pairs as in
		// getVehicleDetail.
		tempBody[6] = 0x23;
		int length = VehID.length();
		for (int i = 0; i < (8 - length); i++) {
			VehID = "0" + VehID; // 将ID补全8位
		}
		tempBody[7] = (byte) Integer.parseInt(VehID.substring(0, 2));
		tempBody[8] = (byte) Integer.parseInt(VehID.substring(2, 4));
		tempBody[9] = (byte) Integer.parseInt(VehID.substring(4, 6));
		tempBody[10] = (byte) Integer.parseInt(VehID.substring(6, 8));

		tempBody[11] = 0x00;
		tempBody[12] = 0x00;

		tempBody[13] = 0x01;
		tempBody[14] = 0x00;

		tempBody[15] = 0x01;

		System.arraycopy(body, 0, tempBody, 16, body.length);
		tempBody[tempBody.length - 3] = getXorValue(tempBody, 0, tempBody.length - 3);
		tempBody[tempBody.length - 2] = 0x2A;
		tempBody[tempBody.length - 1] = 0x29;
		return tempBody;
	}

	/**
	 * 获取在线总数
	 */
	public byte[] getOnLine() {
		String VehID = null;
		try {
			// This request has no body, so the user ID is all it needs; a null application is
			// caught without logging.
			VehID = application.objectUser.getString("ID");
		} catch (NullPointerException e) {

		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (VehID == null) {
			return null;
		}
		// With no body the frame is a fixed 19 bytes: header, check byte and trailer.
		byte[] tempBody = new byte[16 + 1 + 2];
		tempBody[0] = 0x28;
		tempBody[1] = 0x2A;
		tempBody[2] = (byte) (tempBody.length / 256);
		tempBody[3] = (byte) (tempBody.length % 256);

		tempBody[4] = (byte) 0x90;
		tempBody[5] = 0x00;
		tempBody[6] = (byte) 0x84;

		int length = VehID.length();
		for (int i = 0; i < (8 - length); i++) {
			VehID = "0" + VehID; // 将ID补全8位
		}
		tempBody[7] = (byte) Integer.parseInt(VehID.substring(0, 2));
		tempBody[8] = (byte) Integer.parseInt(VehID.substring(2, 4));
		tempBody[9] = (byte) Integer.parseInt(VehID.substring(4, 6));
		tempBody[10] = (byte) Integer.parseInt(VehID.substring(6, 8));

		// Byte 11 is 0x01 here, while the other 0x90 builders set it to 0x00.
		tempBody[11] = 0x01;
		tempBody[12] = 0x00;

		tempBody[13] = 0x01;
		tempBody[14] = 0x00;

		tempBody[15] = 0x01;

		// With no body the XOR covers only the 16 header bytes.
		tempBody[tempBody.length - 3] = getXorValue(tempBody, 0, tempBody.length - 3);
		tempBody[tempBody.length - 2] = 0x2A;
		tempBody[tempBody.length - 1] = 0x29;
		return tempBody;
	}

	/**
	 * 获取实时位置明细报文
	 */	
	public byte[] getVehicleDetailRealTime(String string) {
		byte[] body = null;
		String VehicleID = null;
		try {
			// The whole argument is encoded, without dropping a trailing character.
			body = string.getBytes("GBK");
			VehicleID = application.objectUser.getString("ID");
		} catch (UnsupportedEncodingException e) {
			LogSwitch.e(TAG, "getVehicleDetail", "UnsupportedEncodingException", e);
		} catch (NullPointerException e) {
			LogSwitch.e(TAG, "getVehicleDetail", "NullPointerException", e);
		} catch (JSONException e) {
			LogSwitch.e(TAG, "getVehicleDetail", "JSONException", e);
		}
		if (body == null) {
			return null;
		}
		byte[] tempBody = new byte[16 + 1 + 2 + body.length];
		tempBody[0] = 0x28;
		tempBody[1] = 0x2A;
		tempBody[2] = (byte) (tempBody.length / 256);
		tempBody[3] = (byte) (tempBody.length % 256);

		tempBody[4] = (byte) 0x90;
		tempBody[5] = 0x00;
		// Command 0x80; otherwise the frame matches getVehicleDetailRealTimep.
		tempBody[6] = (byte) 0x80;
		int length = VehicleID.length();
		for (int i = 0; i < (8 - length); i++) {
			VehicleID = "0" + VehicleID; // 将ID补全8位
		}
		tempBody[7] = (byte) Integer.parseInt(VehicleID.substring(0, 2));
		tempBody[8] = (byte) Integer.parseInt(VehicleID.substring(2, 4));
		tempBody[9] = (byte) Integer.parseInt(VehicleID.substring(4, 6));
		tempBody[10] = (byte) Integer.parseInt(VehicleID.substring(6, 8));

		tempBody[11] = 0x00;
		tempBody[12] = 0x00;

		tempBody[13] = 0x01;
		tempBody[14] = 0x00;

		tempBody[15] = 0x01;

		System.arraycopy(body, 0, tempBody, 16, body.length);
		tempBody[tempBody.length - 3] = getXorValue(tempBody, 0, tempBody.length - 3);
		tempBody[tempBody.length - 2] = 0x2A;
		tempBody[tempBody.length - 1] = 0x29;
		return tempBody;
	}
	
	/**
	 * 获取实时位置明细报文
	 */
	public byte[] getVehicleDetailRealTimep(String string) {
		byte[] body = null;
		String VehicleID = null;
		try {
			// The whole argument is encoded, unlike getVehicleDetail, although both use command
			// 0x81 under 0x90.
			body = string.getBytes("GBK");
			VehicleID = application.objectUser.getString("ID");
		} catch (UnsupportedEncodingException e) {
			LogSwitch.e(TAG, "getVehicleDetail", "UnsupportedEncodingException", e);
		} catch (NullPointerException e) {
			LogSwitch.e(TAG, "getVehicleDetail", "NullPointerException", e);
		} catch (JSONException e) {
			LogSwitch.e(TAG, "getVehicleDetail", "JSONException", e);
		}
		if (body == null) {
			return null;
		}
		byte[] tempBody = new byte[16 + 1 + 2 + body.length];
		tempBody[0] = 0x28;
		tempBody[1] = 0x2A;
		tempBody[2] = (byte) (tempBody.length / 256);
		tempBody[3] = (byte) (tempBody.length % 256);

		tempBody[4] = (byte) 0x90;
		tempBody[5] = 0x00;
		tempBody[6] = (byte) 0x81;
		int length = VehicleID.length();
		for (int i = 0; i < (8 - length); i++) {
			VehicleID = "0" + VehicleID; // 将ID补全8位
		}
		tempBody[7] = (byte) Integer.parseInt(VehicleID.substring(0, 2));
		tempBody[8] = (byte) Integer.parseInt(VehicleID.substring(2, 4));
		tempBody[9] = (byte) Integer.parseInt(VehicleID.substring(4, 6));
		tempBody[10] = (byte) Integer.parseInt(VehicleID.substring(6, 8));

		tempBody[11] = 0x00;
		tempBody[12] = 0x00;

		tempBody[13] = 0x01;
		tempBody[14] = 0x00;

		tempBody[15] = 0x01;

		System.arraycopy(body, 0, tempBody, 16, body.length);
		tempBody[tempBody.length - 3] = getXorValue(tempBody, 0, tempBody.length - 3);
		tempBody[tempBody.length - 2] = 0x2A;
		tempBody[tempBody.length - 1] = 0x29;
		return tempBody;
	}

	/**
	 * 报警数据
	 */
	public byte[] alarmData() {
		String VehicleID = null;
		try {
			// Only the user ID is read, since this request carries no body.
			VehicleID = application.objectUser.getString("ID");
		} catch (NullPointerException e) {
			LogSwitch.e(TAG, "getVehicleDetail", "NullPointerException", e);
		} catch (JSONException e) {
			LogSwitch.e(TAG, "getVehicleDetail", "JSONException", e);
		}
		if (VehicleID == null) {
			return null;
		}

		byte[] tempBody = new byte[16 + 1 + 2];
		tempBody[0] = 0x28;
		tempBody[1] = 0x2A;
		tempBody[2] = (byte) (tempBody.length / 256);
		tempBody[3] = (byte) (tempBody.length % 256);

		tempBody[4] = (byte) 0x90;
		tempBody[5] = 0x00;
		// Command 0x09 under 0x90 with no body, so the frame is a fixed 19 bytes.
		tempBody[6] = (byte) 0x09;

		int length = VehicleID.length();
		for (int i = 0; i < (8 - length); i++) {
			VehicleID = "0" + VehicleID; // 将ID补全8位
		}
		tempBody[7] = (byte) Integer.parseInt(VehicleID.substring(0, 2));
		tempBody[8] = (byte) Integer.parseInt(VehicleID.substring(2, 4));
		tempBody[9] = (byte) Integer.parseInt(VehicleID.substring(4, 6));
		tempBody[10] = (byte) Integer.parseInt(VehicleID.substring(6, 8));

		tempBody[11] = 0x00;
		tempBody[12] = 0x00;

		tempBody[13] = 0x01;
		tempBody[14] = 0x00;

		tempBody[15] = 0x01;

		tempBody[tempBody.length - 3] = getXorValue(tempBody, 0, tempBody.length - 3); // 异或数据
		tempBody[tempBody.length - 2] = 0x2A;
		tempBody[tempBody.length - 1] = 0x29;
		return tempBody;
	}

	/**
	 * 生成车辆报文
	 * @param str
	 * @return
	 */
	public byte[] getCommandBytes(String str) {
		// body starts as an empty array, so a null or unencodable argument still yields a 19-byte
		// frame with no body; this builder never returns null.
		byte[] body = new byte[0];
		try {
			body = str.getBytes("GBK");
		} catch (Exception e) {
			LogSwitch.e(TAG, "getCommandBytes", "Exception", e);
		}
		//byte:40,byte:42,byte[2]:packet Length,byte:0xAA,byte:0x00,byte:0x0F,byte:0x00,byte:0x00,byte:0x00,byte:0x00,byte:0x01,byte:0x00,byte:0x01,byte:0x00,byte:0x01,byte[]:data,byte:xor,byte:0x2A,byte:0x29
		byte[] tempByte = new byte[16 + body.length + 2 + 1];
		tempByte[0] = 0x28;
		tempByte[1] = 0x2A;
		tempByte[2] = (byte) (tempByte.length / 256);
		tempByte[3] = (byte) (tempByte.length % 256);
		tempByte[4] = (byte) 0xAA;
		tempByte[5] = (byte) 0x00;
		// Command 0x0F under 0xAA; bytes 7 to 15 match loginServer.
		tempByte[6] = (byte) 0x0F;
		tempByte[7] = 0x00;
		tempByte[8] = 0x00;
		tempByte[9] = 0x00;
		tempByte[10] = 0x00;
		tempByte[11] = 0x01;
		tempByte[12] = 0x00;
		tempByte[13] = 0x01;
		tempByte[14] = 0x00;
		tempByte[15] = 0x01;
		System.arraycopy(body, 0, tempByte, 16, body.length);
		tempByte[tempByte.length - 3] = getXorValue(tempByte, 0, tempByte.length - 3);
		tempByte[tempByte.length - 2] = 0x2A;
		tempByte[tempByte.length - 1] = 0x29;
		return tempByte;
	}

	/**
	 * 获取正确的报文
	 */
	public byte[] getMsg(byte[] bytes) {
		byte[] allBytes = null;
		int curPoint = 0;
		// Walks frames laid end to end in the buffer, locating each by its own length field; a
		// null buffer throws NullPointerException.
		while (curPoint < bytes.length) {
			// Fewer than four remaining bytes cannot hold a length field, so a short remainder
			// ends the walk.
			if (bytes.length - curPoint < 4) {
				break;
			}
			// Bytes 2 and 3 of the current frame, combined by FormaterByte, give that frame's
			// total length.
			int length = new FormaterByte().byteToInteger(bytes[curPoint + 2], bytes[curPoint + 3]);
			// A length below 19 cannot hold header, check byte and trailer, and one longer than
			// the remaining bytes marks a partial frame; either stops the walk, and the rest of
			// the buffer is dropped.
			if (length < 19 || length > bytes.length - curPoint) {
				break;
			}
			// The payload is length-19 bytes starting at offset 16; the first frame allocates the
			// result, and later ones grow it by copying into a larger array.
			if (allBytes == null) {
				allBytes = new byte[length - 19];
				System.arraycopy(bytes, curPoint + 16, allBytes, 0, allBytes.length);
			} else {
				byte[] tempBytes = new byte[allBytes.length + length - 19];
				System.arraycopy(allBytes, 0, tempBytes, 0, allBytes.length);
				System.arraycopy(bytes, curPoint + 16, tempBytes, allBytes.length, length - 19);
				allBytes = tempBytes;
			}
			// Two frames of 25 and 30 bytes in a 55-byte buffer give 6 bytes from offset 16 and 11
			// from offset 41, returned as one 17-byte array.
			curPoint += length;
		}
		// Returns null when no complete frame was found; start markers and the check byte are not
		// read here.
		return allBytes;
	}

}
