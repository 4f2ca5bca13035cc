/*
 * Formats the current time, yesterday and shifted timestamps as strings, and converts between a
 * fixed New York server zone and the device zone. Most methods build a fresh formatter in the
 * shared sdf field with the default locale, use it once and log the result through LogSwitch.
 * compareDate and the shift helpers parse and return "yyyy-MM-dd HH:mm:ss" strings. compareDate
 * relies on getDaysBefore to shorten long ranges.
 */
package com.galravio.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** 
 * 关于日期格式的操作 
 */
public class DateManager {  
    /**
     * The log tag is the runtime simple class name.
     */
    private final String TAG=this.getClass().getSimpleName();
    private Locale locale=Locale.getDefault();
	/**
	 * Reassigned by nearly every method just before use; it carries no state between calls.
	 */
	private SimpleDateFormat sdf;
	
	/**
	 * 
	 * 获取现在的年份
	 */
	public String getNormalDateYear(){
		 sdf = new SimpleDateFormat("yyyy",locale);
		 String normalDate = sdf.format(new Date());
		 LogSwitch.v(TAG, "getNormalDate", normalDate);
		 return normalDate;
	}
	/**
	 * 
	 * 获取现在的月份
	 */
	public String getNormalDateMonth(){
		 sdf = new SimpleDateFormat("MM",locale);
		 String normalDate = sdf.format(new Date());
		 LogSwitch.v(TAG, "getNormalDate", normalDate);
		 return normalDate;
	}
	/**
	 * 
	 * 获取现在的日期
	 */
	public String getNormalDateDay(){
		 sdf = new SimpleDateFormat("dd",locale);
		 String normalDate = sdf.format(new Date());
		 LogSwitch.v(TAG, "getNormalDate", normalDate);
		 return normalDate;
	}
	
	/**
	 * 
	 * 获取现在的小时
	 */
	public String getNormalDateHour(){
		 sdf = new SimpleDateFormat("HH",locale);
		 String normalDate = sdf.format(new Date());
		 LogSwitch.v(TAG, "getNormalDate", normalDate);
		 return normalDate;
	}
	
	/**
	 * 
	 * 获取现在的分钟
	 */
	public String getNormalDateMinute(){
		 sdf = new SimpleDateFormat("mm",locale);
		 String normalDate = sdf.format(new Date());
		 LogSwitch.v(TAG, "getNormalDate", normalDate);
		 return normalDate;
	}
	
	/**
	 * 
	 * 获取现在的秒
	 */
	public String getNormalDateSecond(){
		 sdf = new SimpleDateFormat("ss",locale);
		 String normalDate = sdf.format(new Date());
		 LogSwitch.v(TAG, "getNormalDate", normalDate);
		 return normalDate;
	}
	
	/**
	 * 
	 * 获取昨天
	 */
	public String getYesterdayDate(){
		Calendar c = Calendar.getInstance();
        Date date = new Date();
        c.setTime(date);
        // Setting DATE to day-1 relies on Calendar leniency: on the 1st, day 0 rolls back to the
        // last day of the previous month. Only the two-digit day is returned.
        int day = c.get(Calendar.DATE);    
        c.set(Calendar.DATE, day - 1);
        sdf = new SimpleDateFormat("dd",locale);
		String yesterday = sdf.format(c.getTime());
		LogSwitch.v(TAG, "getNormalDateAndTime", yesterday);
  		return yesterday;
	}
	
	/** 
	 * 
	 * @return 常规格式的日期 2013-07-08
	 */
	public String getNormalDate(){
		 sdf = new SimpleDateFormat("yyyy-MM-dd",locale);
		 String normalDate = sdf.format(new Date());
		 LogSwitch.v(TAG, "getNormalDate", normalDate);
		 return normalDate;
	}
	/**
	 * 
	 * @return 常规格式的年月    2013-07
	 */
	public String getNormalMonth(){
		 sdf = new SimpleDateFormat("yyyy-MM",locale);
		 String normalMonth = sdf.format(new Date());
		 LogSwitch.v(TAG, "getNormalMonth", normalMonth);
		 return normalMonth;
	}
	
	/**
	 * 
	 * @return 常规格式的日期 2013
	 */
	public String getNormalYear(){
		 sdf = new SimpleDateFormat("yyyy",locale);
		 String normalYear = sdf.format(new Date());
		 LogSwitch.v(TAG, "getNormalYear", normalYear);
		 return normalYear;
	}
	
	
	public String getNormalTime(){
 		sdf = new SimpleDateFormat("HH:mm:ss",locale);
 		String time = sdf.format(new Date());
 		LogSwitch.v(TAG, "getNormalTime", time);
  		return time;
	}
	
	/**
	 * 
	 * @return  09:05
	 */
	public String getShortTime(){
 		sdf = new SimpleDateFormat("HH:mm",locale);
 		String time = sdf.format(new Date());
 		LogSwitch.v(TAG, "getShortTime", time);
  		return time;
	}
	/**
	 * 
	 * @return 常规格式的日期和时间 2013-07-08 08:07:35
	 */
	public String getNormalDateAndTime(){
		 sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",locale);
		 String normalDateAndTime = sdf.format(new Date());
		 LogSwitch.v(TAG, "getNormalDateAndTime", normalDateAndTime);
		return normalDateAndTime;
	}
	/**
	 * 
	 * 获取昨天的开始日期  00:00:00
	 */
	public String getLastStartDate(){
		// Uses the same roll-back as getYesterdayDate, then appends a fixed 00:00:00 to
		// yesterday's date.
		Calendar c = Calendar.getInstance();
        Date date = new Date();
        c.setTime(date);
        int day = c.get(Calendar.DATE);    
        c.set(Calendar.DATE, day - 1);
        sdf = new SimpleDateFormat("yyyy-MM-dd",locale);
		String yesterday = sdf.format(c.getTime()) + " 00:00:00";
		LogSwitch.v(TAG, "getNormalDateAndTime", yesterday);
  		return yesterday;
	}
	/**
	 * 
	 * 获取昨天的结束日期 23：59：59
	 */
	
	public String getLastEndDate(){
		// Same as getLastStartDate, but ends the day at a fixed 23:59:59.
		Calendar c = Calendar.getInstance();
        Date date = new Date();
        c.setTime(date);
        int day = c.get(Calendar.DATE);    
        c.set(Calendar.DATE, day - 1);
        sdf = new SimpleDateFormat("yyyy-MM-dd",locale);
		String yesterday = sdf.format(c.getTime()) + " 23:59:59";
		LogSwitch.v(TAG, "getNormalDateAndTime", yesterday);
  		return yesterday;
	}	
	/**
	 * 校正查询时间段：结束时间不晚于现在，超过三天时开始时间改为结束时间前一天
	 */
	public String[] compareDate(String[] selectPeriod){
		// Both entries must parse as "yyyy-MM-dd HH:mm:ss". If either fails, the array is returned
		// exactly as given, because nothing is written until both parses succeed.
		try {  
            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",locale);
			Calendar startTime = Calendar.getInstance();
			startTime.setTime(sdf.parse(selectPeriod[0]));
			
			Calendar endTime = Calendar.getInstance();
			endTime.setTime(sdf.parse(selectPeriod[1]));
			
			Calendar now = Calendar.getInstance();
			now.setTime(new Date());
			
			// An end time in the future is clamped to now, both in the array and in endTime.
			if(now.getTimeInMillis()<endTime.getTimeInMillis()){
				selectPeriod[1] =sdf.format(now.getTime());
				endTime=now;
			}
			// If the end is before the start, endTime is moved back 6 hours and written as the
			// start. The original end string stays in selectPeriod[1], so the result is a 6-hour
			// window. Aliasing startTime to endTime makes the span below 0.
			if(endTime.getTimeInMillis()<startTime.getTimeInMillis()){
				endTime.add(Calendar.HOUR, -6);
				selectPeriod[0] =sdf.format(endTime.getTime());
				startTime=endTime;
			}
			long iD = endTime.getTimeInMillis()-startTime.getTimeInMillis();
			// Spans over 259,200,000 ms (three days) are cut to exactly 24 hours before the end
			// string; a five-day range, for example, becomes one day.
			if(iD>3*24*60*60*1000){
				selectPeriod[0] =getDaysBefore(selectPeriod[1]);
			}
		} catch (ParseException e) {
			LogSwitch.e(TAG, "getDaysLater", "ParseException", e);
  		}
   		return selectPeriod;
	}
	
	/**
	 * 之后三天
	 */
	public String getDaysLater(String selectPeriod){
		// Returns the input plus three calendar days, or null if it does not parse.
		String iD = null;
		try {  
            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",locale);
			Calendar now = Calendar.getInstance();
			now.setTime(sdf.parse(selectPeriod));
			now.add(Calendar.DAY_OF_MONTH, 3);
	 		iD = sdf.format(now.getTime());
	 	} catch (ParseException e) {
			LogSwitch.e(TAG, "getDaysLater", "ParseException", e);
  		}
   		return iD;
	}
	/**
	 * 之前一天
	 */
	public String getDaysBefore(String selectPeriod){
		// Returns the input minus one calendar day, or null if it does not parse.
		String iD = null;
		try {  
            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",locale);
			Calendar now = Calendar.getInstance();
			now.setTime(sdf.parse(selectPeriod));
			now.add(Calendar.DAY_OF_MONTH, -1);
	 		iD = sdf.format(now.getTime());
	 	} catch (ParseException e) {
			LogSwitch.e(TAG, "getDaysLater", "ParseException", e);
  		}
   		return iD;
	}
	
	
	public String getTimeServerToLocal(String data){
		// This local formatter shadows the field, so the shared sdf is not touched. The same
		// instance parses in one zone and formats in another.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		sdf.setTimeZone(TimeZone.getTimeZone("America/New_York"));//1.设置服务器时区，传入该地区ID即可
		Date date = null;
		try {
			// The text is read as New York wall-clock time, then printed in the device zone. With
			// the device on UTC and New York on standard time (UTC-5), 08:00:00 becomes 13:00:00.
			date = sdf.parse(data);
		} catch (ParseException e) {      e.printStackTrace();
		}
		sdf.setTimeZone(TimeZone.getDefault());//2.设置本地时区
		return sdf.format(date);
	}
	
	public String getTimeLocalToServer(String data){
		// This is the reverse of getTimeServerToLocal: the text is parsed in the device zone and
		// formatted as New York time.
		SimpleDateFormat  sdf   =   new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");    
		sdf.setTimeZone(TimeZone.getDefault());//1.设置本地时区
		Date date = null;
		try {
			date = sdf.parse(data);
		} catch (ParseException e) {      e.printStackTrace();
		}
		sdf.setTimeZone(TimeZone.getTimeZone("America/New_York"));//2.设置服务器时区
		return sdf.format(date);
	}
	
}
