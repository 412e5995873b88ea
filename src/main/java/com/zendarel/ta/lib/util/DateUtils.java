/*
 * Converts between "yyyy-MM-dd HH:mm:ss" strings, epoch milliseconds and display text using shared
 * static formatters. The string helpers all go through parse first, so they share its behaviour on
 * empty and failing input. Most formatters are created on first use and locked while formatting,
 * because SimpleDateFormat keeps internal state.
 */
package com.zendarel.ta.lib.util;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
	
	public static DateFormat parseFormat;
	public static DateFormat shortDateTimeFormat;
	public static DateFormat dateTimeFormat;
	public static DateFormat dateFormat;
	public static SimpleDateFormat monthFormat = new SimpleDateFormat("MM");
	public static SimpleDateFormat dayFormat = new SimpleDateFormat("dd");
	public static DateFormat timeFormat;
	public static SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
	
	
	/**
	 * 将yyyy-MM-dd HH:mm:ss 的string类型转为data类型
	 * @param data
	 * @return
	 */
	public static Date parse(String data){
		if(TextUtils.isEmpty(data)){
			return null;
		}
	    if (parseFormat == null) {
	        parseFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    }
	    // Null or empty text has already returned null; from here the date starts as the current
	    // time, so text that fails the pattern, such as text missing the seconds, returns now
	    // instead of null.
	    Date date = new Date();
	    synchronized (parseFormat) {
	        try {
	            date = parseFormat.parse(data);
	        } catch (ParseException e){
               e.getErrorOffset();
	        }
		}
	    return date;
	}
	
	/**
	 * 预置格式的date->string 转化
	 * @param value
	 * @return
	 */
	public static String formatShortDateTime(long value) {
	    if (shortDateTimeFormat == null) {
	        shortDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	    }
	    synchronized (shortDateTimeFormat) {
	        return shortDateTimeFormat.format(value);
	    }
	}
	
	/**
	 * 预置格式的date->string 转化
	 * @param value
	 * @return
	 */
	public static String formatDateTime(long value) {
		if (dateTimeFormat == null) {
			dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		}
		synchronized (dateTimeFormat) {
			return dateTimeFormat.format(value);
		}
	}
	
	/**
	 * 预置格式的date->"yyyy-MM-dd" 转化
	 * @param value
	 * @return
	 */
	public static String formatDate(long value) {
		if (dateFormat == null) {
			dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		}
		synchronized (dateFormat) {
			return dateFormat.format(value);
		}
	}

	/**
	 * 1天内，相对时间 几小时前，几分钟前，刚刚 一天后显示精确时间 非当前年，显示精确时间（包含年)
	 * 
	 * @param strDate 时间string
	 * @return String 小于等于0 返回空串
	 */
	public static String toRelativeTime(String strDate) {
	    // Empty input gives ""; unparseable text goes through parse's current-time fallback and so
	    // reads as just now or as empty.
	    Date date = parse(strDate);
		if (date != null) {
			return formatRelativeTime(date.getTime());
		}
		return "";
	}

	/**
	 * 1天内，相对时间 几小时前，几分钟前，刚刚 一天后显示精确时间 非当前年，显示精确时间（包含年)
	 * 
	 * @param value  milliseconds since Jan. 1, 1970
	 * @return String 小于等于0 返回空串
	 */
	public static String formatRelativeTime(long value) {
		String relativeTime = "";
		long cur = System.currentTimeMillis();
		// A positive delta is elapsed time; a value at or after the present leaves the result
		// empty.
		long delta = cur - value;
		if (delta > 0) {
			// Whole seconds come from integer division: 150,000 ms gives 150 s, which the minute
			// branch turns into 2; anything up to and including 60 s counts as just now.
			long seconds = delta / 1000;

			if (seconds <= 60) {
				relativeTime = "刚刚";
			} else if (seconds < 60 * 60) {
				int minutes = (int) (seconds / 60);
				relativeTime = String.format("%d分钟前", minutes);
			} else if (seconds < 60 * 60 * 24) {
				// Below 86,400 s the hour count is truncated, so 7,199 s gives 1 hour; a day or
				// more falls back to formatShortDateTime.
				int hours = (int) (seconds / (60 * 60));
				relativeTime = String.format("%d小时前", hours);
			} else {
				relativeTime = formatShortDateTime(value);
			}
		}
		return relativeTime;
	}
	
	/**
	 * 解析年
	 * @param data  字符串型日期
	 * @return 
	 */
	public static String getYear(String data){
		Date date = parse(data);
		if(date != null){
			return yearFormat.format(date.getTime());
		}
		return "";
	}
	/**
	 * 解析月, 小于两位 补零
	 * @param data  字符串型日期
	 * @return 
	 */
	public static String getMonth(String data){
		Date date = parse(data);
		if(date != null){
		    String month = monthFormat.format(date.getTime());
		    // The "MM" output is already two digits; Integer.valueOf then maps 1 to 12 back to the
		    // same padded text, e.g. "07" to 7 to "07", and any other number leaves the formatted
		    // text unchanged.
		    switch (Integer.valueOf(month)) {
		    case 1:
			month = "01";
			break;
		    case 2:
			month = "02";
			break;
		    case 3:
			month = "03";
			break;
		    case 4:
			month = "04";
			break;
		    case 5:
			month = "05";
			break;
		    case 6:
			month = "06";
			break;
		    case 7:
			month = "07";
			break;
		    case 8:
			month = "08";
			break;
		    case 9:
			month = "09";
			break;
		    case 10:
			month = "10";
			break;
		    case 11:
			month = "11";
			break;
		    case 12:
			month = "12";
			break;
		    default:
			break;
		    }
		    return month;
		}
		return "";
	}
	/**
	 * 解析日
	 * @param data  字符串型日期
	 * @return 
	 */
	public static String getDay(String data){
		Date date = parse(data);
		if(date != null){
			return dayFormat.format(date.getTime());
		}
		return "";
	}
	/**
	 * 解析小时:分钟
	 * @param data  字符串型日期
	 * @return
	 */
	public static String getHourMinute(String data){
		Date date = parse(data);
		if(date != null){
			if(timeFormat == null){
				// Fixed to Locale.CHINA and a 24-hour clock, so 14 hours 5 minutes prints as
				// 14:05.
				timeFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);
			}
			synchronized (timeFormat) {
				return timeFormat.format(date.getTime());
			}
		}
		return "";
	}
}
