/*
 * Checks a server for a newer app version and, when one exists, offers to download and install it.
 * cheakApp calls update, whose worker thread fetches a reply from DataKey.host() on port 8301,
 * parses the first line into a flag, a version and a download address, and compares the version
 * digits with the installed ones. If the server version is newer, it posts HANDLE_SHOWALERTDIALOG
 * after 3 s. Pressing OK in that dialog queues a progress dialog and starts downloadApk, whose own
 * thread streams the package to external storage. The download reports progress, failure or
 * completion only through handler messages, and whetherUpdate and versionDownloadAddress carry the
 * parsed reply from the check thread to the dialog.
 */
package com.galravio.tools;

import com.galravio.data.DataKey;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.galravio.activity.MenuActivity;
import com.ln.datangwulian.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class CheakVersionTools {
	private Context context=null;
	private Tools tools;
	public String versionDownloadAddress=null;
	public String whetherUpdate=null;
	private ProgressDialog progressDialog;
	private ProgressDialog checkDialog;
	
	/**
	 * Message codes for the handler below; each one selects a single UI action in handleMessage.
	 */
	private final int HANDLER_PROGRESS=0,
					  HANDLER_INSTALL=1,
			 		  HANDLER_DOWNLOADFAIL=2,
			 		  HANDLER_UPDATE =3,
			 		  HANDLE_SHOWALERTDIALOG=4;
	private Boolean igone=false;
	
	/**
	 * Every dialog and activity call is routed through this Handler, which the no-argument
	 * constructor binds to the looper of the thread that creates this object, so the worker
	 * threads never touch the UI directly.
	 */
	@SuppressWarnings("resource")
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case HANDLER_PROGRESS:
				// The worker thread sends the percentage as a String, so it is parsed back here;
				// for example "25" shows as the downloaded text followed by 25%.
				int s = Integer.parseInt(msg.obj.toString());
				progressDialog.setMessage(context.getString(R.string.have_downloaded) + s + "%");
				break;
			case HANDLER_INSTALL:
				String path = msg.obj.toString();
				// Dismisses the progress dialog, then opens the saved file with the
				// package-archive MIME type; FLAG_ACTIVITY_NEW_TASK lets startActivity work from
				// any Context.
				progressDialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(Uri.fromFile(new File(path)),"application/vnd.android.package-archive");
				context.startActivity(intent);
				break;
			case HANDLER_DOWNLOADFAIL:
				// Sets the failure text, then disDialog hides the dialog if it is showing.
				progressDialog.setMessage(context.getString(R.string.load_fail) + "");
				disDialog();
				break;
			case HANDLER_UPDATE:
				try {
					// Replaces progressDialog with a new non-cancelable one, so later progress and
					// install messages update the dialog the user sees; exceptions from show are
					// swallowed.
					progressDialog = new ProgressDialog(context);
					progressDialog.setCancelable(false);
					progressDialog.setMessage(context.getString(R.string.is_loading) + "");
					progressDialog.show();
				} catch (Exception e) {
				}
				break;
			case HANDLE_SHOWALERTDIALOG:
				try {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle(context.getString(R.string.version_upgrade));
					builder.setCancelable(false);
					// A flag of "1" gives a forced upgrade with only an OK button, and the builder
					// is non-cancelable. Any other value adds Cancel, which does nothing. A null
					// flag throws here, the catch below swallows it, and no dialog appears.
					if (whetherUpdate.equals("1")) {
						builder.setMessage(context.getString(R.string.upgrade_immediately));
						builder.setPositiveButton(context.getString(com.jieli.camera168.R.string.ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogInterface, int which) {
								// The dialog-creating message is queued before downloadApk runs,
								// so it is handled before any failure or progress message the
								// download posts.
								handler.sendEmptyMessage(HANDLER_UPDATE);
								downloadApk(versionDownloadAddress);
							}
						});
						builder.show();
					} else {
						builder.setMessage(context.getString(R.string.upgrade_select));
						builder.setPositiveButton(context.getString(com.jieli.camera168.R.string.ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogInterface, int which) {
								handler.sendEmptyMessage(HANDLER_UPDATE);
								downloadApk(versionDownloadAddress);
							}
						});
						builder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogInterface, int which) {
							}
						});
						builder.show();
					}
				} catch (Exception e) {
				}
				break;
			}
		}
	};
	
	public CheakVersionTools(MenuActivity context){
		this.context=context;
		init();
	}
	
	private void init(){
		tools=new Tools(context);
		progressDialog=new ProgressDialog(context);
	}
	
	/**
	 * Returns true only if a showing progress dialog was actually dismissed.
	 */
	private Boolean disDialog(){
		if(progressDialog!=null&&progressDialog.isShowing()){
			progressDialog.dismiss();
			return true;
		}else{
			return false;
		}
	}
	/**
	 * 自动版本检测
	 */
	public void cheakApp(){
		// Without a network connection no request is made and only the check dialog is closed.
		if(!tools.isNetworkConnected()){
			disMissDialog();
		}else{
			update();
		}
	}
	
	/**
	 * Acts only when checkDialog exists and is showing.
	 */
	private void disMissDialog(){
		if(checkDialog!=null&&checkDialog.isShowing()){
			checkDialog.dismiss();
		}
	}
	
	private void downloadApk(final String address) {
		// Rejects null addresses and those not starting with "http". The file name is everything
		// after the last '/', so an address ending in "/app.apk" saves to the package's apk folder
		// as app.apk.
		if (address == null || !address.startsWith("http")) {
			handler.sendEmptyMessage(HANDLER_DOWNLOADFAIL);
			return;
		}
		// tools.createFolders must report success before a file is placed in the folder.
		if (!tools.createFolders()) {
			handler.sendEmptyMessage(HANDLER_DOWNLOADFAIL);
			return;
		}
		final String folder = Environment.getExternalStorageDirectory().toString() + "/"+ context.getPackageName()+"/apk/";
		final String filePath = folder+ address.substring(address.lastIndexOf("/") + 1,address.length());
		
		final File file = new File(filePath);
		// An older file with the same name is deleted so that createNewFile can create a fresh,
		// empty one; a false return counts as a failure.
		if (file.exists()) {
			file.delete();
		}
		try {
			if (!file.createNewFile()) {
				handler.sendEmptyMessage(HANDLER_DOWNLOADFAIL);
				return;
			}
		} catch (IOException e1) {
			e1.printStackTrace();
			handler.sendEmptyMessage(HANDLER_DOWNLOADFAIL);
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				// 开始下载
				try {
					URL url = new URL(address);
					URLConnection coon = url.openConnection();
					// Waits at most 10 s to connect. The content length read next is the
					// denominator of every progress percentage.
					coon.setConnectTimeout(10*1000);
					//获取长度
					int length = coon.getContentLength();// 根据响应获取文件大小
					InputStream is = coon.getInputStream();
					OutputStream os = new FileOutputStream(file);// 在指定目录创建一个空文件并获取文件输出流
					byte[] buf = new byte[1024*4];				 // 定义数据读取缓冲区
					int count = 0;
					int offset = 0;
					// Copies in 4 KiB chunks, sleeping 50 ms after each. Each chunk posts
					// count*100/length, so 2,048 of 8,192 bytes gives 25.
					while ((offset = is.read(buf)) != -1) {
						count += offset;
						os.write(buf, 0, offset);
						Thread.sleep(50);
						Message message = new Message();
						message.what = HANDLER_PROGRESS;
						message.obj = "" + count * 100 / length;
						handler.sendMessage(message);
					}
					os.flush();
					is.close();
					os.close();
					// The install message is sent only after both streams are flushed and closed,
					// so the installer sees the complete file.
					Message message2 = new Message();
					message2.what = HANDLER_INSTALL;
					message2.obj = file.toString();
					handler.sendMessage(message2);
				} catch (Exception e) {
					// Any exception during connecting, reading or writing is reported only as a
					// download failure.
					handler.sendEmptyMessage(HANDLER_DOWNLOADFAIL);
				}
			}
		}).start();
	}

	public void update(){
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String serverVersion = "";
					HttpClient httpClient = new DefaultHttpClient();
					// Runs off the UI thread because the request is blocking.
					HttpGet httpGet = new HttpGet("http://" + DataKey.host() + ":8301");
					HttpResponse httpResponse = httpClient.execute(httpGet);
					// When the status is not 200, serverVersion stays "". Splitting it gives [""],
					// and substring(0, -1) then throws inside the inner try, so the check ends
					// with nothing shown.
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) 
					{
						serverVersion = EntityUtils.toString(httpResponse.getEntity());
					}
					if (serverVersion != null) {
						String[] array = serverVersion.split("\n");
						if (array[0] != null) {
							try {
								String str[] = null;
								// Takes the text between the first '>' and the last '<' of the
								// first line and splits it on commas. For a line like
								// "<p>0,v1.2.5,ADDR</p>" this gives the flag "0", the version
								// "v1.2.5" and the address ADDR.
								int start = array[0].indexOf(">");
								int end = array[0].lastIndexOf("<");
								str = array[0].substring(start + 1, end).split(",");
								// Keeps only the digits, so "v1.2.5" becomes 125. An empty result
								// leaves the number at 0.
								String num = str[1].replaceAll("[^0-9]", "");
								whetherUpdate = str[0];
								versionDownloadAddress = str[2];
								int newVersionNum = 0;
								if (num != null && !"".equals(num)) {
									newVersionNum = Integer.parseInt(num);
								}
								// The installed version is reduced the same way, for example
								// "1.2.4" to 124, so the two numbers compare as 125 > 124.
								num = tools.getSoftVersion().replaceAll("[^0-9]", "");
								int oldVersionNum = 0;
								if (num != null && !"".equals(num)) {
									oldVersionNum = Integer.parseInt(num);
								}
								// Only a strictly larger number prompts an upgrade. Because the
								// digits are joined, "1.10" becomes 110 and ranks above "1.9" as
								// 19.
								if (newVersionNum > oldVersionNum) {
									if (!tools.isNetworkConnected()) {
										disMissDialog();
									} else {
										disMissDialog();
										// The dialog message is posted 3000 ms later.
										handler.postDelayed(new Runnable() {
											public void run() {
												handler.sendEmptyMessage(HANDLE_SHOWALERTDIALOG);
											}
										}, 3000);
									}
								} else {
									disMissDialog();
								}
							} catch (Exception e) {
								// Parse errors, such as a line with fewer than three fields, are
								// printed and end the check silently.
								e.printStackTrace();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
