/*
 * Android helpers for checking IPv4 text, showing and hiding the keyboard, reading screen size,
 * finding a MAC address, checking the signing certificate and the version date, building a device
 * report, checking whether a package is installed and scaling bitmaps. The class keeps no mutable
 * state, so the methods are independent except where one calls another: getHardwareInfo calls
 * getScreenInfo and getMacAddress, and checkVersionValid calls getVertion and the private yyMMdd
 * helper. Most failures are caught and sent to LogSwitch or printed. Callers then get null, -1,
 * false, an empty string or a default string instead of an exception.
 */
package com.caldatix.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BaseTool {
	/**
	 * Tag for LogSwitch calls, taken from the runtime class, so a subclass logs under its own
	 * simple name.
	 */
	private final String TAG = getClass().getSimpleName();
	
	/**
	 * Timestamp pattern used by getHardwareInfo for the log date line.
	 */
	public static final String DataFormat_Full = "yyyy-MM-dd HH:mm:ss";
	
	/**
	 * 判断是否、一个标准的ip
	 * @return 返回ip
	 */
	public String isAddress(String ip){
		// Null input gives null, the same result as a string that does not match.
		if(ip == null)return null;
		String regex = "\\b((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])";
		Matcher matcher = Pattern.compile(regex).matcher(ip);
		return matcher.matches() ? ip : null ;
	}
	
	/*** 显示软键盘 */
	public void showKeyboard(Context context,EditText editText){
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Flag 0 asks for the keyboard with no extra show flags.
		imm.showSoftInput( editText, 0 );
	}
	/*** 隐藏软键盘 */
	public void hiddenKeyboard(Context context,EditText editText){
		InputMethodManager keyboard = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hiding is keyed on the window token of the EditText, so the view must be attached to a
		// window for this to act.
		keyboard.hideSoftInputFromWindow( editText.getWindowToken(), 0);
	}
	/**
	 * 获取屏幕信息
	 * @return PX:pxWidthxpxHeight	DP:dpWidthxdpHeight
	 */
	public String getScreenInfo(Context context){
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) context.getSystemService( Context.WINDOW_SERVICE );
		// Metrics come from WINDOW_SERVICE, so any Context works here, unlike getScreenSize and
		// getScreenRect, which cast to Activity.
		windowManager.getDefaultDisplay().getMetrics( dm );
		
		String info = "PX:" + dm.widthPixels + "x" + dm.heightPixels;
		
		// dp = px / density, truncated toward zero; for example 1080x1920 px at density 3.0 gives
		// "PX:1080x1920\tDP:360x640".
		float density = context.getResources().getDisplayMetrics().density;
		int dpi_width = (int) (dm.widthPixels / density);
		info += "\tDP:"+ dpi_width + "x";
		
		int dpi_height = (int) (dm.heightPixels / density);
		info += dpi_height;
		
		return info; 
	}
	/**
	 * 获取屏幕宽高(DP)
	 * @param context
	 * @return new int[]{ dpi_width, dpi_height }
	 */
	public int [] getScreenSize(Context context){
		// Passing a Context that is not an Activity makes the cast on the next line throw
		// ClassCastException.
		DisplayMetrics dm = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		float density = context.getResources().getDisplayMetrics().density;
		
		// Uses the same px / density truncation as getScreenInfo and returns {width, height}.
		int dpi_width = (int) (dm.widthPixels / density);
		
		int dpi_height = (int) (dm.heightPixels / density);
		
		return new int []{ dpi_width, dpi_height }; 
	}
	/*** 获取屏幕实际宽、高(PX) */
	public int [] getScreenRect(Context context){
		DisplayMetrics dm = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		int width = dm.widthPixels;
		
		int height = dm.heightPixels;
		
		// Raw pixels, in the same {width, height} order as getScreenSize.
		return new int []{ width, height }; 
	}
	
	
	/** 获取Mac地址, 依次尝试四种方式 */
	public String getMacSpecical(Context context){
		// Stays null until one of the four attempts below gives a value; each later attempt runs
		// only while the result is still empty or the placeholder 02:00:00:00:00:00.
		String mac = null;
		{
			try {
	            // Attempt 1 finds the first non-loopback address whose text has no ':' (IPv4, not
	            // IPv6), then reads the hardware address of the interface that owns it.
	            Enumeration<NetworkInterface> allNetInterfaces = NetworkInterface.getNetworkInterfaces();
	            InetAddress ip = null;
	            while (allNetInterfaces.hasMoreElements()) {
	                NetworkInterface netInterface = allNetInterfaces.nextElement();
	                Enumeration<InetAddress> addresses = netInterface.getInetAddresses();
	                while (addresses.hasMoreElements()) {
	                    ip = addresses.nextElement();
	                    if (!ip.isLoopbackAddress() && !ip.getHostAddress().contains(":")) {
	                        break;
	                    }else {
	                        // Resetting here means an interface whose addresses are all loopback
	                        // or IPv6 leaves ip null, so the outer loop moves on to the next
	                        // interface.
	                        ip = null;
	                    }
	                }
	                if (ip != null) {
	                    break;
	                } 
	            }
	            if (ip != null) {
	                NetworkInterface network = NetworkInterface.getByInetAddress(ip);
	                byte[] macAddress = network.getHardwareAddress();
	                if (macAddress != null && macAddress.length>0) {
	                	StringBuilder builder  =new StringBuilder();
	                    for (int i=0;i< macAddress.length;i++) {
	                        if (i != 0)builder.append(':');
	                        
	                        // Masking to 0..255 stops negative bytes from sign-extending; single
	                        // digits are zero-padded, so byte 0x0A becomes "a", then "0a", then
	                        // "0A" after upper-casing.
	                        String s = Integer.toHexString(macAddress[i] & 0xFF);
	                        if(s.length() == 1){
	                        	s = "0"+s;
	                        }
							builder.append(s);
	                    }
	                    mac = builder.toString().toUpperCase(Locale.getDefault()).trim();
	                }
	            }
	        } catch (Exception e) {
	            LogSwitch.e(TAG, "getMacAddress", "方式1", e);
	        }
		}
		{
			// 无效地址 02:00:00:00:00:00 时改读 eth0
			if( TextUtils.isEmpty( mac ) || mac.equals("02:00:00:00:00:00") ){
				try {
					if(new File("/sys/class/net/eth0/address").exists()){
				        BufferedReader br = new BufferedReader( new FileReader( "/sys/class/net/eth0/address" ), 256 );
				        // Attempt 2 takes the first line of the eth0 sysfs file; if the file is
				        // empty, readLine gives null, and the resulting exception is caught and
				        // logged.
				        mac = br.readLine().toLowerCase( Locale.getDefault() ).trim();
				        br.close();
					}
			    } catch (Exception e) {
			    	LogSwitch.e(TAG, "getMacAddress", "方式2", e);
				}
			}
		}
		if(mac == null || mac.length() == 0|| mac.equals("02:00:00:00:00:00"))
		{
			// 前面的方式未取得有效地址, 先清空
			mac = null;
			try {
				String cmd = "cat /sys/class/net/wlan0/address";
				
				// Attempt 3 runs cat as a child process and joins every trimmed output line; if
				// there is no output the result is "", which the next check still treats as
				// missing.
				Process pp = Runtime.getRuntime().exec( cmd ); 
				InputStreamReader ir = new InputStreamReader(pp.getInputStream()); 
				LineNumberReader input = new LineNumberReader(ir); 
				
				StringBuilder builder  =new StringBuilder();
				String tempString = null;
				
				while( (tempString = input.readLine() )!= null) { 
					builder.append(tempString.trim());
				}
				mac = builder.toString().toUpperCase(Locale.getDefault());
				ir.close();
				input.close();
				pp.destroy();
			} catch (Exception e) {
				LogSwitch.e(TAG, "getMacAddress", "方式3", e);
			} 
		}
		
		if( TextUtils.isEmpty( mac ) || mac.equals("02:00:00:00:00:00") )
		{
			try {
				// Attempt 4 looks for the interface named wlan0 and formats its bytes as %02X with
				// ':' separators, dropping the trailing colon; if wlan0 reports no hardware
				// address, the current mac is returned at once.
				for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
					
					if (!networkInterface.getName().equalsIgnoreCase("wlan0"))continue;
					
					byte[] macAddress = networkInterface.getHardwareAddress();
					if (macAddress == null) return mac;
					
					StringBuilder buf = new StringBuilder();
					for (byte aMac : macAddress) buf.append(String.format("%02X:", aMac));    
					if (buf.length() > 0) buf.deleteCharAt(buf.length() - 1);
					mac = buf.toString().toUpperCase(Locale.getDefault());
				}
			} catch (Exception e) {
				LogSwitch.e(TAG, "getMacAddress", "方式4", e);
			}
		}
		
		// When every attempt fails, this can be null, empty or the placeholder.
		return mac;
	}
	
	/**
	 * Runs three attempts in order (IPv4 interface, eth0 file, wlan0 via cat). Unlike
	 * getMacSpecical, it does not test for 02:00:00:00:00:00 and it never returns null.
	 */
	public String getMacAddress(Context context) {
	    String mac = null;
	    try {
	        Enumeration<NetworkInterface> allNetInterfaces = NetworkInterface.getNetworkInterfaces();
	        InetAddress ip = null;
	        while (allNetInterfaces.hasMoreElements()) {
	            NetworkInterface netInterface = allNetInterfaces.nextElement();
	            Enumeration<InetAddress> addresses = netInterface.getInetAddresses();
	            while (addresses.hasMoreElements()) {
	                ip = addresses.nextElement();
	                if (!ip.isLoopbackAddress() && !ip.getHostAddress().contains(":")) {
	                    break;
	                }else {
	                    ip = null;
	                }
	            }

	            if (ip != null) {
	                break;
	            } 
	        }
	        if (ip != null) {
	            NetworkInterface network = NetworkInterface.getByInetAddress(ip);
	            byte[] macAddress = network.getHardwareAddress();
	            if (macAddress != null && macAddress.length>0) {
	            	StringBuilder builder  =new StringBuilder();
	                for (int i=0;i< macAddress.length;i++) {
	                    if (i != 0)builder.append(':');
	                    
	                    String s = Integer.toHexString(macAddress[i] & 0xFF);
	                    if(s.length() == 1){
	                    	s = "0"+s;
	                    }
						builder.append(s);
	                }
	                mac = builder.toString().toUpperCase();
	            }
	        }
	    } catch (Exception e) {
	        LogSwitch.e(TAG, "getMacAddress", e);
	    }
	    // Reached only when mac is null or empty; the eth0 line is used as read, without trimming.
	    if(mac == null || mac.length() == 0){
	        try {
	        	if(new File("/sys/class/net/eth0/address").exists()){
			        BufferedReader br = new BufferedReader( new FileReader( "/sys/class/net/eth0/address" ), 256 );
			        mac = br.readLine();
			        br.close();
	        	}
	    } catch (Exception e) {
			e.printStackTrace();
	    }
	    }
	    if(mac == null || mac.length() == 0){

	        try {
	            String cmd = "cat /sys/class/net/wlan0/address";
	            Process pp = Runtime.getRuntime().exec( cmd ); 
	            InputStreamReader ir = new InputStreamReader(pp.getInputStream()); 
	            LineNumberReader input = new LineNumberReader(ir); 
	            // mac is set to "" before reading, so when exec succeeds but prints nothing the
	            // method returns "" rather than the all-zero default.
	            mac = "";
	            String tempString = ""; 
	            while( (tempString = input.readLine() )!= null) { 
	            	mac += tempString.trim();
	            } 
	            ir.close();
	            input.close();
	            pp.destroy();
	        } catch (Exception e) {
	            e.printStackTrace();
	        } 
	    }

	    
	    // Every found value is upper-cased with the default locale; only a mac that is still null
	    // reaches the all-zero default.
	    if(mac != null)return  mac.toUpperCase(Locale.getDefault());
	    
	    return "00:00:00:00:00:00";
	}
	
	/**
	 * 判断apk签名证书序列号
	 * 返回1: 序列号为 480381536
	 * 返回0: 序列号为 620481352
	 * 返回-1: 其他序列号或验证失败
	 */
	public int isReleaseKey(Context context){
		// Walks every installed package, loaded with signatures, to find this app's own entry.
		PackageManager pm = context.getPackageManager();                                
		String packname = context.getPackageName();
		List<PackageInfo>packageInfos = pm.getInstalledPackages(PackageManager.GET_SIGNATURES);
		for (PackageInfo packageInfo : packageInfos) {
			if(packageInfo.packageName.equals(packname)){
				int x = -1;
				// The do/while(false) body runs once; x stays -1 when parsing throws or the serial
				// matches neither fixed value.
				do{
					CertificateFactory cf;
					try {
						cf = CertificateFactory.getInstance("X.509");
						// Only signatures[0] is parsed, as an X.509 certificate.
						ByteArrayInputStream in = new ByteArrayInputStream( packageInfo.signatures[0].toByteArray() );
						X509Certificate c = (X509Certificate)cf.generateCertificate(in);
						in.close();                                       
						// The serial is compared as the decimal string of its BigInteger.
						String serialNumber = c.getSerialNumber().toString().trim();
						if(serialNumber.equals("480381536")){
							x = 1;
						}else if(serialNumber.equals("620481352")){
							x = 0;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}while(false);
				return x;
			}
		}
		// Reached only if this package is not in the installed list.
		return -1;
	}

	/**
	 * Returns this package's versionName, or null after logging if the package manager cannot find
	 * it.
	 */
	public String getVertion(Context context) {
		try {
			String pkName = context.getPackageName();
			return context.getPackageManager().getPackageInfo(
					pkName, 0).versionName;
		} catch (NameNotFoundException e) {
			LogSwitch.e(getClass().getSimpleName(), "getVertion", e);
		}

		return null;
	}
	
	/**
	 * Gives today as a yyMMdd number; within one century, numeric order of such values matches
	 * calendar order, which checkVersionValid relies on.
	 */
	private long getDateBySpecialFormat1() {
		String format = "yyMMdd";
		return Long.parseLong(new SimpleDateFormat(format, Locale.getDefault()).format(new Date()));
	}
    
    /** 按指定格式返回当前时间 */
    public String getNowDate(String pattern){
    	return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }
	
	/**
	 * 过期三天就不能在使用
	 * 
	 * @param context
	 * @return
	 */
	public boolean checkVersionValid(Context context) {
		// The third dot-separated part of versionName must be a yyMMdd date. The result is true
		// only while today is strictly before that date plus three days: a build on day D is valid
		// on D, D+1 and D+2, and false from D+3.
		boolean valid = false;
		String pattern = "yyMMdd";
		SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());

		try {
			String vertion = getVertion(context);// 得到软件的版本号
			// Only ParseException is caught, so a versionName with fewer than three parts throws
			// ArrayIndexOutOfBoundsException out of this method.
			String[] split = vertion.split("\\.");
			String yyMMdd = split[2];

			Calendar c = Calendar.getInstance();
			// parse reads a leading yyMMdd and ignores any trailing text; text it cannot parse
			// throws ParseException, which leaves the result false.
			Date date = sdf.parse(yyMMdd);
			c.setTime(date);

			c.add(Calendar.DATE, 3);
			// 比较当前的日期和版本号的日期
			long a = Long.parseLong(sdf.format(c.getTime()));
			long date2 = getDateBySpecialFormat1();

			if (a > date2) {
				valid = true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return valid;
	}

	/** 获得本机型号与版本号 */
	public String getHardwareInfo(Context context, boolean need_date){
		// The version lines are skipped if the package lookup fails; brand, model, screen, MAC and
		// OS lines are always added.
		String info = "";
		if(need_date){
			info += "\n日志日期:"+new SimpleDateFormat(DataFormat_Full, Locale.getDefault()).format( new Date() )+"\n";
		}
		info += "软件包名:"+ context.getPackageName()+"\n";//包名
		try {
			String pkName = context.getPackageName();
			String versionName = context.getPackageManager().getPackageInfo(pkName, 0).versionName;
			// getPackageInfo is called a second time to read versionCode.
			int versionCode = context.getPackageManager().getPackageInfo(pkName, 0).versionCode;
			info += "软件版本:"+ versionName +"\n";
			info += "代码版本:"+ versionCode +"\n";
		} catch (Exception e) {
			LogSwitch.e(TAG, "getLocalInfo", e);
		}

		//获得本机信息
        info += "手机品牌:"+ android.os.Build.BRAND+"\n";
        info += "手机型号:"+ android.os.Build.MODEL+"\n";
        // getScreenInfo is used here because it accepts any Context, not only an Activity.
        info += "屏幕大小:" + getScreenInfo( context ) + "\n";
        // getMacAddress never returns null, so this line always shows a value, possibly empty or
        // all zeros.
        info += "Mac地址:"+ getMacAddress(context)+"\n";
        info += "系统版本:"+ android.os.Build.VERSION.RELEASE;
        info += " (SDK:" + android.os.Build.VERSION.SDK_INT +")"+"\n";

        return info;
	}

	/** 检测软件是否安装 */
	public boolean isAppInstalled(Context context, String packagename) {  
	    PackageInfo packageInfo;  
	    try {  
	        packageInfo = context.getPackageManager().getPackageInfo(packagename, 0);  
	    } catch (NameNotFoundException e) {  
	        packageInfo = null;  
	        e.printStackTrace();  
	    }  
	    // A package counts as installed exactly when getPackageInfo returned without
	    // NameNotFoundException.
	    if (packageInfo == null) {
	        return false;  
	    } else {
	        return true;  
	    }  
	} 

	/**
	 * 根据宽度--等比例缩放Bitmap
	 */
	public static Bitmap resizeBitmap(Bitmap sourceBm, int newWidth) {

		// 原图的大小
		int minSourceWidth = sourceBm.getWidth();
		// Height is scaled by the same width factor: 800x600 with newWidth 400 gives scale 0.5 and
		// a 400x300 bitmap, with filtering on.
		int minSourceHeight = sourceBm.getHeight();

		// 计算缩放比例
		float scale = ((float) newWidth) / minSourceWidth;

		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		// 创建缩放后的图片
		return Bitmap.createBitmap(sourceBm, 0, 0, minSourceWidth,
				minSourceHeight, matrix, true);
	}
}
