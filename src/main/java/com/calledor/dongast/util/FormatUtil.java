/*
 * String helpers for date display, number grouping and e-mail checks. Date input defaults to
 * "yyyy-MM-dd HH:mm:ss". null or blank input gives "", and unparseable dates are returned
 * unchanged instead of throwing.
 */
package com.calledor.dongast.util;

import android.util.Patterns;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FormatUtil
{
	private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

	public static boolean isNullorEmpty(String str)
	{
		// Whitespace-only strings count as empty.
		return str == null || str.trim().length() == 0;
	}

	// 1234567 -> "1,234,567"
	public static String toPriceFormat(double value)
	{
		// DecimalFormat rounds half-even by default: 1234.5 gives "1,234" and 1235.5 gives
		// "1,236".
		return new DecimalFormat("#,##0").format(value);
	}

	// "yyyy-MM-dd HH:mm:ss" 를 outFormat 으로 바꾼다.
	public static String FormatDateConvertString(String date, String outFormat)
	{
		return FormatDateConvertString(date, DATE_TIME, outFormat);
	}

	// 읽을 수 없으면 받은 값을 그대로 돌려준다.
	public static String FormatDateConvertString(String date, String inFormat, String outFormat)
	{
		if (isNullorEmpty(date))
			return "";
		try {
			// Uses the default locale. parse reads from the start of the text and ignores anything
			// after a match.
			Date d = new SimpleDateFormat(inFormat).parse(date);
			return new SimpleDateFormat(outFormat).format(d);
		} catch (ParseException e) {
			return date;
		}
	}

	// 오늘 쓴 글은 시간만, 그 외에는 날짜만 보여준다.
	public static String convertTodayDisplyDate(String createdAt)
	{
		if (isNullorEmpty(createdAt))
			return "";
		try {
			Date d = new SimpleDateFormat(DATE_TIME).parse(createdAt);
			String day = new SimpleDateFormat("yyyy.MM.dd").format(d);
			String today = new SimpleDateFormat("yyyy.MM.dd").format(new Date());
			// Days are compared as "yyyy.MM.dd" strings in the device's time zone.
			if (day.equals(today))
				return new SimpleDateFormat("HH:mm").format(d);
			return day;
		} catch (ParseException e) {
			return createdAt;
		}
	}

	public static boolean isEmailPattern(String email)
	{
		return !isNullorEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}
}
