/*
 * Converts between epoch timestamps, given as numbers or numeric strings, and formatted date
 * strings. Each method builds its own SimpleDateFormat in the device's default time zone and
 * locale, so no state is shared between calls.
 */
package com.melritix.Utils;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint({ "SimpleDateFormat", "SimpleDateFormat", "SimpleDateFormat" })
public class DateTimeUtil {
	
	//将毫秒时间转换为日期字符串
	public static String getNowDate(String time){
		// The string is read as milliseconds since the epoch; a null or non-numeric value throws
		// NumberFormatException.
		Date date = new Date(Long.parseLong(time));
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	    return sdf.format(date);
	}
	
	//获取年
	public static String getYear(String time){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
		// Unlike getNowDate, the input is read as seconds and multiplied by 1000, so "86400"
		// becomes 86400000 ms, one day after the epoch.
		String year=sdf.format(new Date(Long.parseLong(time)*1000));
		return year;
	}
	
	//获取月和日
	public static String getMonthDay(String time){
		SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
		// Same seconds-to-milliseconds scaling as getYear.
		String monthDay=sdf.format(new Date(Long.parseLong(time)*1000));
		return monthDay;
	}
	
	//获取小时和分钟
	public static String getMinutes(String time){
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		String minutes=sdf.format(new Date(Long.parseLong(time)*1000));
		return minutes;
	}
	
	//获取当前时间
	public static String getNowDateTime(){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
		Date date = new Date();
		return sdf.format(date);
	}

	/**
	 * 将字符串转为毫秒时间
	 * @param datestr
	 * @return
	 */
	public static long parseString2Long(String datestr,String format){
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		long time = 0;
		try {
			// A string that does not match the pattern leaves time at 0, so a caller sees the same
			// value for a failed parse and for the epoch itself.
			time = sdf.parse(datestr).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time;
	}
	
	/**
	 * 将Long类型转换为字符串
	 * @param longt
	 * @return
	 */
	public static String parseLong2Date(long longt,String format){
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		Date date = new Date(longt);
		String showtime = sdf.format(date);
        if(showtime == null)showtime="";
        return showtime;

	}

	/**
	 * 将Long类型转换为字符串
	 * @param longt
	 * @return
	 */
	public static String parseLong2Date(String longt, String format){
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		// Long.valueOf throws NumberFormatException on a non-numeric string; the value is then
		// read as milliseconds, as in the long overload.
		Date date = new Date(Long.valueOf(longt));
		String showtime = sdf.format(date);
		if(showtime == null)showtime="";
		return showtime;

	}
}
