/*
 * Wraps one context for small checks: the network connection, creating the download folder under
 * external storage, and reading the installed version name.
 */
package com.galravio.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.caldatix.util.BaseTool;

import java.io.File;

/**
 * Helpers for the version check: network state, the download folder and the installed version.
 */
public class Tools {
	private Context context;

	public Tools(Context context) {
		this.context = context;
	}

	/**
	 * 网络是否已连接
	 */
	public boolean isNetworkConnected() {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network gives null, which counts as not connected.
		return info != null && info.isConnected();
	}

	/**
	 * 创建下载目录 <外部存储>/<包名>/apk/, 目录存在时返回true
	 */
	public boolean createFolders() {
		File folder = new File(Environment.getExternalStorageDirectory().toString() + "/" + context.getPackageName() + "/apk/");
		folder.mkdirs();
		// The mkdirs result is not used; checking exists afterwards also returns true when the
		// folder was already there.
		return folder.exists();
	}

	/**
	 * 软件版本名(versionName)
	 */
	public String getSoftVersion() {
		return new BaseTool().getVertion(context);
	}
}
