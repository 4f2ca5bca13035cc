package com.galravio.tools;

import android.util.Log;

/**
 * @Description 用过控制是否对日志信息打印
 */
public class LogSwitch {
	private static final String sign="------>>";
	private static int log_switch;
	@SuppressWarnings("unused")
	private static final int log_v=1,log_d=2,log_i=3,log_w=4,log_e=5;
	private static final String lg = "MC";

	public LogSwitch() {
		log_switch -= 6; //每创建一个实例，日志级别降低6
	}

	/**
	 * @param blockName
	 * <br/>       where you call this methodName,like "MusicInfoActivity"
	 * @param methodName
	 * <br/>       which of the methodName in your code,like "getMusicList"
	 * @param text
	 * <br/>       if you want print other message
	 */
	public static void v(String blockName,String methodName,String text){
		if(log_switch>1){
		if(text==null){
			Log.v(blockName, lg+"--->"+methodName+"()");
		}else{
		   Log.v(blockName, lg+"--->"+methodName+"()"+"\n"+sign+text);
        }
      }

	}
	/**
	 * @param blockName
	 * <br/>       where you call this methodName,like "MusicInfoActivity"
	 * @param methodName
	 * <br/>       which of the methodName in your code,like "getMusicList"
	 * @param text
	 * <br/>       if you want print other message
	 */
	public static void d(String blockName,String methodName,String text){
		if(log_switch>2){
		if(text==null){
			 Log.d(blockName, lg+"--->"+methodName+"()");
		}else{
		   Log.d(blockName, lg+"--->"+methodName+"()"+"\n"+sign+text);
         }
	  }
		
	}
	/**
	 * @param blockName
	 * <br/>       where you call this methodName,like "MusicInfoActivity"
	 * @param methodName
	 * <br/>       which of the methodName in your code,like "getMusicList"
	 * @param text
	 * <br/>       if you want print other message
	 */
	public static void i(String blockName,String methodName,String text){
		if(log_switch>3){
		if(text==null){
			 Log.i(blockName, lg+"--->"+methodName+"()");
		}else{
		   Log.i(blockName, lg+"--->"+methodName+"()"+"\n"+sign+text);
         }
		}
		
	}
	/**
	 * @param blockName
	 * <br/>       the log tag
	 * @param methodName
	 * <br/>       which of the methodName in your code,like "getMusicList"
	 * @param text
	 * <br/>       if you want print other message
	 */
	public static void w(String blockName,String methodName,String text){
		if(log_switch>4){
		if(text==null){
			Log.w(blockName,lg+"--->"+methodName+"()");
		}else{
		   Log.w(blockName,lg+"--->"+methodName+"()"+"\n"+sign+text);
		}
      }
		
	}
	/**
	 * @param blockName
	 * <br/>       the log tag
	 * @param methodName
	 * <br/>       the method name to print
	 * @param text
	 * <br/>       if you want print other message
	 */
	public static void e(String blockName,String methodName,String text){
		if (log_switch > 5) {
			if (text == null) {
				Log.e(blockName, lg + "--->" + methodName + "()");
			} else {
				Log.e(blockName, lg + "--->" + methodName + "()" + "\n" + sign
						+ text);
			}
		}
	}
	public static void e(String blockName,String methodName,String text,Throwable e){
		if(log_switch>5){
		if(text==null){
			Log.e(blockName, lg+"--->"+methodName+"()");
			Log.e(methodName+"() : ", lg+e);
		}else{
		   Log.e(blockName, lg+"--->"+methodName+"()"+"\n"+sign+text);
		   Log.e(methodName+"() : ", "", e);

		}
	}		
	}
}
