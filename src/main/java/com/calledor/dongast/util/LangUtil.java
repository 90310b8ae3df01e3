/*
 * Resolves a string resource for the language held in Constants.LANG_TYPE. If there is no suffixed
 * variant, or it resolves to an empty string, it falls back to the base resource. Every failure is
 * logged, and the result is then an empty string rather than an exception.
 */
package com.calledor.dongast.util;

import android.content.Context;

import com.calledor.dongast.common.Constants;

import org.json.JSONObject;

public class LangUtil
{
	public static final String TAG = "LangUtil";

	public static String getStringFromRes(Context context, int resId)
	{
		String result = "";

		// 한국어 일 경우
		if (Constants.LANG_TYPE == 1) {
			try {
				result = context.getResources().getString(resId);
			} catch (Exception e) {
				LogUtil.w(e);
			}
			LogUtil.d(TAG + " getStringFromRes", "한국어 result : " + result);
		} else {
			try {
				String entryName = context.getResources().getResourceEntryName(resId);
				LogUtil.d(TAG + " getStringFromRes", "다른언어 entryName0 : " + entryName);

				// Only type 2 changes the name, so entry "title" becomes "title_en". Any other
				// non-Korean type looks up the same entry and ends with the base text.
				if (Constants.LANG_TYPE == 2) { entryName += "_en"; }
				LogUtil.d(TAG + " getStringFromRes", "다른언어 entryName1 : " + entryName);

				// getIdentifier returns 0 when no string resource has that name, and the
				// returnResId > 0 check below relies on that.
				int returnResId = context.getResources().getIdentifier(entryName, "string", context.getPackageName());

				LogUtil.d(TAG + " getStringFromRes", "다른언어 returnResId : " + returnResId);

				// 다른언어이면서, 번역된 코드가 있는 구조체
				if (returnResId > 0) {
					try {
						result = context.getResources().getString(returnResId);
						LogUtil.d(TAG + " getStringFromRes", "다른언어 result : " + result);
					} catch (Exception e) {
						LogUtil.w(e);
					}

					//그런데 안되면 디폴트로 뿌린다.
					if (FormatUtil.isNullorEmpty(result))
					{
						result = context.getResources().getString(resId);
						LogUtil.d(TAG + " getStringFromRes", "다른언어 디폴트 result : " + result);
					}
				} else {
					// 다른언어이면서, 번역된 코드가 없는 구조체
					result = context.getResources().getString(resId);
					LogUtil.d(TAG + " getStringFromRes", "다른언어 디폴트 result : " + result);
				}
			} catch (Exception e) {
				LogUtil.w(e);
			}
		}

		LogUtil.e(TAG + " getStringFromRes", "최종 result : " + result);
		return result;
	}

	public static String getJsonKey(JSONObject json, String key)
	{
		return key;
	}

}
