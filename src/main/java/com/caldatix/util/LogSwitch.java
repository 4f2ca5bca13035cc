/*
 * Sends android.util.Log calls through one static threshold: a call prints only when log is
 * greater than its level number (verbose 1 to error 5). The default 6 prints everything; 5 drops
 * only errors, and 1 or lower drops all. Each message starts with a fixed marker, and the
 * overloads that take a method name add the name and a separator before the text.
 */
package com.caldatix.util;

import android.util.Log;

public class LogSwitch {
	// 日志级别阈值: log 大于某级别时输出该级别日志
	public static int log = 6;
	
	private static final int verboseLevel=1;
	private static final int debugLevel=	verboseLevel+1;
	private static final int infoLevel=	debugLevel+1;
	private static final int warnLevel =	infoLevel+1;
	private static final int errorLevel=	warnLevel+1;
	
	/**
	 * Placed after the method name, giving text such as "---->getVertion()\n-->>message".
	 */
	private static final String sign = "()\n-->>";
	private static final String author = "---->";
	
	public static void v(String TAG,String msg){
		if(log>verboseLevel)Log.v(TAG,author+msg);
	}
	public static void v(String TAG,String method_name,String msg){
		if(log>verboseLevel)Log.v(TAG,author+method_name+sign+msg);
	}
	
	public static void d(String TAG,String msg){
		if(log>debugLevel)Log.d(TAG,author+msg);
	}
	public static void d(String TAG,String method_name,String msg){
		if(log>debugLevel)Log.d(TAG,author+method_name+sign+msg);
	}
	
	public static void i(String TAG,String msg){
		if(log>infoLevel)Log.i(TAG,author+msg);
	}
	public static void i(String TAG,String method_name,String msg){
		if(log>infoLevel)Log.i(TAG,author+method_name+sign+msg);
	}
	
	public static void w(String TAG,String msg){
		if(log>warnLevel)Log.w(TAG,author+msg);
	}
	public static void w(String TAG,String method_name,String msg){
		if(log>warnLevel)Log.w(TAG,author+method_name+sign+msg);
	}
	
	public static void e(String TAG,String msg){
		if(log>errorLevel)Log.e(TAG,author+msg);
	}
	public static void e(String TAG,Throwable e){
		// Passes the throwable to Log.e, so the stack trace goes into the same entry.
		if(log>errorLevel)Log.e(TAG,author+sign,e);
	}
	public static void e(String TAG,String method_name,String msg){
		if(log>errorLevel)Log.e(TAG,author+method_name+sign+msg);
	}
	public static void e(String TAG,String method_name,Throwable e){
		// The throwable is joined into the text through its toString, so this overload logs no
		// stack trace.
		if(log>errorLevel)Log.e(TAG,author+method_name+sign+""+e);
	}

	public static void e(String TAG,String method_name,String msg,Throwable e){
		if(log>errorLevel){
			Log.e(TAG,author+method_name+sign+msg+"↓");
			// The stack trace goes in a second entry, tagged with the method name plus "():",
			// after the message line that ends in an arrow.
			Log.e(method_name+"():","",e);
		}
	}
}
