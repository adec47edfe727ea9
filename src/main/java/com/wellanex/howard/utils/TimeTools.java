/*
 * Converts between date strings, epoch milliseconds and hour:minute:second text for durations. The
 * three duration methods share one breakdown into whole hours, minutes and seconds, each padded to
 * two digits, and hours are not capped at 24.
 */
package com.wellanex.howard.utils;

import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeTools {
	// 转换成毫秒
	public static long strToMillis(String startTime) {
		// Parsed in the device's default time zone; a string that doesn't match this pattern
		// returns 0.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date start_date;
		try {
			start_date = sdf.parse(startTime);
		} catch (ParseException e) {
			return 0;
		}
		return start_date.getTime();
	}

	/**
	 * 毫秒数转化成 时分秒
	 * 
	 * @param time
	 * @return
	 */
	public static String getHours(long time) {
		// Milliseconds below a whole second are dropped. 3,725,999 ms gives 3725 s, which is 1 h,
		// 2 min and 5 s, printed "01: 02: 05".
		time = time / 1000;
		long hour = time / 60 / 60;
		time = time - (hour * 60 * 60);
		long min = time / 60;
		time = time - min * 60;
		long sec = time;
		String h = "";
		if (hour < 10) {
			h += "0" + hour;
		} else {
			h += hour;
		}
		String m = "";
		if (min < 10) {
			m += "0" + min;
		} else {
			m += min;
		}
		String s = "";
		if (sec < 10) {
			s += "0" + sec;
		} else {
			s += sec;
		}

		return h + ": " + m + ": " + s;
	}

	/**
	 * 剩余时间转换的时间格式
	 * 
	 * @param time
	 * @param hour_tv
	 * @param minute_tv
	 * @param second_tv
	 */
	@SuppressWarnings("ResourceType")
	public static void setCountTime(long time, TextView hour_tv,
			TextView minute_tv, TextView second_tv) {
		// Same breakdown as getHours, but each part goes into its own TextView.
		time = time / 1000;
		long hour = time / 60 / 60;
		time = time - (hour * 60 * 60);
		long min = time / 60;
		time = time - min * 60;
		long sec = time;

		if (hour < 10) {
			hour_tv.setText("0" + hour);
		} else {
			hour_tv.setText("" + hour);
		}

		if (min < 10) {
			minute_tv.setText("0" + min);
		} else {
			minute_tv.setText("" + min);
		}

		if (sec < 10) {
			second_tv.setText("0" + sec);
		} else {
			second_tv.setText("" + sec);
		}
	}
	
	/**
	 * time is unboxed, so it must not be null. 90,061,000 ms gives 25 h, 1 min and 1 s and prints
	 * "25: 01: 01".
	 */
	public static String formatTime(Long time) {
        Integer ss = 1000;
        Integer mi = ss * 60;
        Integer hh = mi * 60;
        Long hour = time / hh;
        Long minute = (time - hour * hh) / mi;
        Long second = (time - hour * hh - minute * mi) / ss;
 
        StringBuffer sb = new StringBuffer();
        if (hour.longValue() == 0) {
			sb.append("00: ");
		} else if (hour > 0 && hour < 10) {
            sb.append("0" + hour + ": ");
        } else {
            sb.append(hour + ": ");
        }
        if (minute. longValue() == 0) {
			sb.append("00: ");
		} else if (minute > 0 && minute < 10) {
            sb.append("0" + minute + ": ");
        } else {
            sb.append(minute + ": ");
        }
        if (second. longValue() == 0) {
			sb.append("00");
		} else if (second > 0 && second < 10) {
            sb.append("0" + second);
        } else {
            sb.append(second);
        }
        return sb.toString();
    }
}
