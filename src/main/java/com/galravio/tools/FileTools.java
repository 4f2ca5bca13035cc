/*
 * Stores and reads the user type, car number, car ID, camera count, full car data and warning text
 * as single keys in the private "user" SharedPreferences file. Writers use apply, which updates
 * the in-memory values at once and saves to disk later. Readers fall back to true for userType, ""
 * for carNo and carID, and "0" for the rest. writeLog keeps a separate, process-wide text buffer
 * that is mirrored into a log file.
 */
package com.galravio.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileTools {
	/**
	 * 获取用户类型
	 */
	
	public static Boolean readUser(Context c) {
		SharedPreferences sp1 = c.getSharedPreferences("user", Context.MODE_PRIVATE);
		// Defaults to true when the user type has never been written.
		return sp1.getBoolean("userType", true);
	}
	/**
	 * 保存用户类型
	 */
	public static void writeUser(Boolean user, Context con) {
		SharedPreferences sp1 = con.getSharedPreferences("user", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed1 = sp1.edit();
		ed1.putBoolean("userType", user);
		// apply does not report failure; a read right after sees the new value from memory.
		ed1.apply();
	}
	
	/**
	 * 保存车辆信息
	 */
	public static void writeUserCar(String carNo, Context con) {
		SharedPreferences sp1 = con.getSharedPreferences("user", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed1 = sp1.edit();
		ed1.putString("carNo", carNo);
		ed1.apply();
	}
	
	
	
	/**
	 * 获取车辆信息
	 */
	
	public static String readUserCar(Context c) {
		SharedPreferences sp1 = c.getSharedPreferences("user", Context.MODE_PRIVATE);
		// An empty string means no car number has been saved.
		return sp1.getString("carNo", "");
	}
	
	
	/**
	 * 保存车辆编号，用来区分车辆
	 */
	public static void writeID(String id, Context con) {
		SharedPreferences sp1 = con.getSharedPreferences("user", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed1 = sp1.edit();
		ed1.putString("carID", id);
		ed1.apply();
	}
	
	/**
	 * 获取车辆编号，用来区分车辆
	 */
	public static String readID(Context c) {
		SharedPreferences sp1 = c.getSharedPreferences("user", Context.MODE_PRIVATE);
		return sp1.getString("carID", "");
	}
	
	/**
	 * 保存车辆摄像头路数编号
	 */
	public static void writeVedios(String vedios, Context con) {
		SharedPreferences sp1 = con.getSharedPreferences("user", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed1 = sp1.edit();
		ed1.putString("Vedios", vedios);
		ed1.apply();
	}
	
	/**
	 * 获取车辆摄像头 路数
	 */
	public static String readVedios(Context c) {
		SharedPreferences sp1 = c.getSharedPreferences("user", Context.MODE_PRIVATE);
		// Unlike carNo, an unset camera count reads as "0", not "".
		return sp1.getString("Vedios", "0");
	}
	
	/**
	 * 保存车辆全部数据
	 */
	public static void writeCarAllDate(String carAllDate, Context con) {
		SharedPreferences sp1 = con.getSharedPreferences("user", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed1 = sp1.edit();
		ed1.putString("CarAllDate", carAllDate);
		ed1.apply();
	}
	
	/**
	 * 获取车辆全部数据
	 */
	public static String readCarAllDate(Context c) {
		SharedPreferences sp1 = c.getSharedPreferences("user", Context.MODE_PRIVATE);
		// Unset full car data also reads as "0".
		return sp1.getString("CarAllDate", "0");
	}
	
	
	
	/**
	 * 获取车辆报警信息
	 */
	
	public static String readWarn(Context c) {
		SharedPreferences sp1 = c.getSharedPreferences("user", Context.MODE_PRIVATE);
		// Unset warning text also reads as "0".
		return sp1.getString("carWarn", "0");
	}
	
	
	/**
	 * 保存车辆报警信息
	 */
	public static void writeWarn(String warn, Context con) {
		SharedPreferences sp1 = con.getSharedPreferences("user", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed1 = sp1.edit();
		ed1.putString("carWarn", warn);
		ed1.apply();
	}
	
	/**
	 * Static buffer shared by all writeLog calls; it only grows for the life of the process.
	 */
	static StringBuffer sb = new StringBuffer();

	/**
	 * 写入Log信息
	 */
	public static void writeLog(String text) {
		// Each call appends to the buffer and then rewrites the whole file with the full buffer,
		// because FileOutputStream without append truncates. After three calls, the file holds all
		// three lines.
		sb.append(text + "\n");
		String path = Environment.getExternalStorageDirectory() + "/ABC/";
		File logFiel = new File(path);
		if (!logFiel.exists()) {//如果没有这个文件夹，创建之
			// mkdir creates only the last directory level, ABC, under external storage.
			logFiel.mkdir();
		}
		File file = new File(path + "log.txt");
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			FileOutputStream out = new FileOutputStream(file);
			out.write(sb.toString().getBytes());
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
}
