package com.calledor.dongast.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class CommonUtil
{
	// 앱 versionName (예 "1.0.0")
	public static String getCurrentVersion(Context context)
	{
		try {
			String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return version != null ? version : "0";
		} catch (PackageManager.NameNotFoundException e) {
			return "0";
		}
	}

	// 버전을 비교할 수로: 부분마다 세 자리 (1.1 → 1001000, 1.0.5 → 1000005), 없거나 숫자가 아닌 부분은 0
	public static int versionNumber(String version)
	{
		String[] parts = version.split("\\.");
		int number = 0;
		for (int i = 0; i < 3; i++)
			number = number * 1000 + (i < parts.length && parts[i].matches("\\d{1,3}") ? Integer.parseInt(parts[i]) : 0);
		return number;
	}

	// 단말 전화번호, 읽을 수 없으면 ""
	public static String getPhoneNumber(Context context)
	{
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String number = tm != null ? tm.getLine1Number() : null;
			return number != null ? number : "";
		} catch (SecurityException e) {
			return "";
		}
	}

	// hide 가 true 이면 키패드를 내리고, false 이면 view 에 키패드를 올린다.
	public static void hideKeyPad(View view, boolean hide)
	{
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (hide)
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		else
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}
}
