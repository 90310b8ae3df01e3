/*
 * Persists app settings and session data in two SharedPreferences files through the read and write
 * helpers of SPUtilBase. Most methods are thin typed wrappers around one key, each returning a
 * fixed default when the key is absent. Cookies differ: they are held in an instance field and
 * also saved as one joined string. getCookie therefore reads storage only until the field is
 * filled, and removeCookie and logOut clear both copies. getInstance hands out one shared instance
 * so that cookie cache is shared.
 */
package com.calledor.dongast.util;

import android.content.Context;

import org.apache.commons.httpclient.Cookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SharedPref Management. Singleton.<br/>
 *
 */
public class SPUtil extends SPUtilBase
{
	private static final String TAG = "APPG_SPU";
	/**
	 * A key in NAME_SYS and the same key in NAME_USER are separate values, so each getter must use
	 * the same file as its setter.
	 */
	public static  final String NAME_SYS        = "spu.sys";
	public static  final String NAME_USER       = "spu.user";

	private static final String SPU_K_COOKIE           = "SPU_K_COOKIE";
	private static final String SPU_K_REGISTKEY        = "SPU_K_REGISTKEY";
	private static final String SPU_K_REGISTFCM        = "SPU_K_REGISTFCM";
	private static final String SPU_K_RECO_UUID	       = "SPU_K_RECO_UUID\t";

	private static final String SPU_K_USER_ID   	   = "SPU_K_USER_ID";				// (String) 공통 아이디
	private static final String SPU_K_USER_PW   	   = "SPU_K_USER_PW";				// (String) 비밀번호

	private static final String SPU_K_USER_FBID        = "SPU_K_USER_FBID";				// (String) FBID
	private static final String SPU_K_GROUP_NUMBER     = "SPU_K_GROUP_NUMBER";			// (int) GROUP_NUMBER
	private static final String SPU_K_USER_NUMBER      = "SPU_K_USER_NUMBER";			// (int) USER_NUMBER
	private static final String SPU_K_USER_CODE        = "SPU_K_USER_CODE";				// (String) USER_CODE
	private static final String SPU_K_USER_CATEGORY_ID = "SPU_K_USER_CATEGORY_ID";		// (int) CATEGORY_ID
	private static final String SPU_K_USER_LEVEL       = "SPU_K_USER_LEVEL";			// (int) LEVEL
	private static final String SPU_K_USER_INFO        = "SPU_K_USER_INFO";				// (JSONObject) LOGIN USER

	private static final String SPU_K_APP_GUEST_EMAIL  = "SPU_K_APP_GUEST_EMAIL";		// (String) guest login email

	private static final String SPU_K_IS_LOGIN         = "SPU_K_IS_LOGIN";				// (boolean) isLogin - true false
	private static final String SPU_K_IS_LOGIN_AUTO    = "SPU_K_IS_LOGIN_AUTO";			// (boolean) isAutoLogin - true false
	private static final String SPU_K_IS_SOUND         = "SPU_K_IS_SOUND";				// (boolean) allow sound - true false

	private static final String SPU_K_APP_ADMIN_NUMBER = "SPU_K_APP_ADMIN_NUMBER";		// (int) admin number
	private static final String SPU_K_APP_CONTACT_PHONE = "SPU_K_APP_CONTACT_PHONE";	// (String) contact phone
	private static final String SPU_K_APP_MAP_FIRST    = "SPU_K_APP_MAP_FIRST";			// (String) map first
	private static final String SPU_K_APP_PDF_LINK     = "SPU_K_APP_PDF_LINK";			// (String) link
	private static final String SPU_K_APP_PDF_NAME     = "SPU_K_APP_PDF_NAME";			// (String) pdf name
	private static final String SPU_K_LANGUAGE         = "SPU_K_LANGUAGE";			// (Int) language
	private static final String SPU_K_NOTICE_LASTTIME  = "SPU_K_NOTICE_LASTTIME";			// (String) last time
	private static final String SPU_K_SELECTED_EVENT_INFO  = "SPU_K_SELECTED_EVENT_INFO";			// (JSONObject) selected event

	/**
	 * These keys are public because callers pass them as COM_TYPE to getCodeList and setCodeList,
	 * which store a JSONArray under that key in NAME_USER.
	 */
	public static final String SPU_K_CODE_LIST_THEME   = "SPU_K_CODE_LIST_THEME";     //코드리스트 테마
	public static final String SPU_K_CODE_LIST_PACKAGE = "SPU_K_CODE_LIST_PACKAGE";   //코드리스트 패키지
	public static final String SPU_K_CODE_LIST_PROJECT = "SPU_K_CODE_LIST_PROJECT";   //코드리스트 프로젝트
	public static final String SPU_K_CODE_LIST_AGE     = "SPU_K_CODE_LIST_AGE";       //코드리스트 연령
	public static final String SPU_K_CODE_LIST_LOCATION = "SPU_K_CODE_LIST_LOCATION";   //코드리스트 지역

	private static final String SPU_K_MARKET_URL       = "SPU_K_MARKET_URL";   // market url
	private static final String SPU_K_MARKET_URL_IOS   = "SPU_K_MARKET_URL_IOS";   // market url
	private static final String SPU_K_PUSH_TYPE        = "SPU_K_PUSH_TYPE";   // (int) push type
	private static final String SPU_K_IS_PUSH_ON       = "SPU_K_IS_PUSH_ON";   // (boolean) push on
	private static final String SPU_K_EVENT_SCHEDULE_ID = "SPU_K_EVENT_SCHEDULE_ID";   // event schedule id
	/**
	 * Created when the class loads, and nothing here resets it, so getInstance returns this object
	 * directly.
	 */
	private static SPUtil helper = new SPUtil();

	public static SPUtil getInstance()
	{
		if (helper == null)
			helper = new SPUtil();
		return helper;
	}

	/**
	 * In-memory cookie copy, filled by setCookie or by the first getCookie that finds saved data.
	 * It belongs to the instance, so it is shared only through getInstance.
	 */
	private Cookie[] cookies = null;

	public void setCookie(Context context, Cookie[] cookies)
	{
		LogUtil.d(TAG, "COOKE SAVE============================================================================");
		this.cookies = cookies;

		String strCookie = "";

		// Each cookie becomes a JSON object holding only domain, name, path and value, and the
		// objects are joined with "///". For example, two cookies give "{...}///{...}". A cookie
		// whose object fails to build is left out.
		for(int i=0; i<cookies.length; i++)
		{
			JSONObject job = new JSONObject();
			try {
				job.put("cookieDomain", cookies[i].getDomain());
				job.put("cookieName", cookies[i].getName());
				job.put("cookiePath", cookies[i].getPath());
				job.put("cookieValue", cookies[i].getValue());

				LogUtil.d(TAG, "i : "+i);
				LogUtil.d(TAG, "job.toString() : "+job.toString());

				if (FormatUtil.isNullorEmpty(strCookie)) {
					strCookie = job.toString();
				} else {
					strCookie = strCookie + "///" + job.toString();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// An empty array writes an empty string, which getCookie treats as no saved cookies and
		// answers with null.
		writeString(context, NAME_SYS, SPU_K_COOKIE, strCookie);
		LogUtil.d(TAG, "COOKE SAVE============================================================================");
	}

	public Cookie[] getCookie(Context context)
	{
		LogUtil.d(TAG, "COOKE READ============================================================================");
		// Storage is read only while the memory copy is null. Once it is set, later calls return
		// the same array without rereading.
		if(cookies == null)
		{
			String strCookie = readString(context, NAME_SYS, SPU_K_COOKIE, "");
			if(FormatUtil.isNullorEmpty(strCookie)) {
				LogUtil.d(TAG, "COOKE READ 없음=======================================================================");
				return null;
			} else {
				// Splits on the same "///" separator that setCookie used, then parses each piece
				// back into a JSON object.
				String[] strCookies = strCookie.split("///");

				Cookie[] resultCookie = new Cookie[strCookies.length];

				for (int i = 0; i < strCookies.length; i++)
				{
					JSONObject job = JSONUtil.createObject(strCookies[i]);

					LogUtil.d(TAG, "i : " + i);
					LogUtil.d(TAG, "job.toString() : " + job.toString());

					// Each Cookie is rebuilt from the four saved fields only, so attributes not
					// saved by setCookie are left at their defaults.
					Cookie cookieTemp = new Cookie();
					cookieTemp.setDomain(JSONUtil.getString(job, "cookieDomain"));
					cookieTemp.setName(JSONUtil.getString(job, "cookieName"));
					cookieTemp.setPath(JSONUtil.getString(job, "cookiePath"));
					cookieTemp.setValue(JSONUtil.getString(job, "cookieValue"));
					resultCookie[i] = cookieTemp;
				}

				LogUtil.d(TAG, "COOKE READ FILE ======================================================================");
				cookies = resultCookie;
			}
		} else {
			LogUtil.d(TAG, "COOKE READ MEMORY ====================================================================");
		}

	    return cookies;
	}

	public void removeCookie(Context context)
	{
		LogUtil.d(TAG, "COOKE REMOVE==========================================================================");
		// Both the memory copy and the saved string must go. Clearing only the field would let
		// getCookie reload from storage, and clearing only storage would keep returning the cached
		// array.
		cookies = null;
		deleteData(context, NAME_SYS, SPU_K_COOKIE);
	}

	public String getRegistPushKey(Context context)
	{
		// The push registration keys, like the other string fields here, return an empty string
		// until written.
		return readString(context, NAME_SYS, SPU_K_REGISTKEY, "");
	}

	public void setRegistPushKey(Context context, String registPushKey)
	{
		writeString(context, NAME_SYS, SPU_K_REGISTKEY, registPushKey);
	}

	public String getRegistPushFCMKey(Context context)
	{
		return readString(context, NAME_SYS, SPU_K_REGISTFCM, "");
	}

	public void setRegistPushFCMKey(Context context, String registPushKey)
	{
		writeString(context, NAME_SYS, SPU_K_REGISTFCM, registPushKey);
	}

	public String getRecoUUID(Context context)
	{
		return readString(context, NAME_SYS, SPU_K_RECO_UUID, "");
	}

	public void setRecoUUID(Context context, String recoUUID)
	{
		writeString(context, NAME_SYS, SPU_K_RECO_UUID, recoUUID);
	}

	public String getUserID(Context context)
	{
		return readString(context, NAME_SYS, SPU_K_USER_ID, "");
	}

	public void setUserID(Context context, String user_id)
	{
		writeString(context, NAME_SYS, SPU_K_USER_ID, user_id);
	}

	public String getUserPW(Context context)
	{
		return readString(context, NAME_SYS, SPU_K_USER_PW, "");
	}

	public void setUserPW(Context context, String user_pw)
	{
		writeString(context, NAME_SYS, SPU_K_USER_PW, user_pw);
	}

	public String getUserFBID(Context context)
	{
		return readString(context, NAME_SYS, SPU_K_USER_FBID, "");
	}

	public void setUserFBID(Context context, String user_fbid)
	{
		writeString(context, NAME_SYS, SPU_K_USER_FBID, user_fbid);
	}

	/**
	 * The guest email is kept in NAME_USER rather than NAME_SYS, so it survives logOut, which
	 * removes only the user info, cookies and login flag.
	 */
	public void setAppGuestEmail(Context context, String guest_email)
	{
		writeString(context, NAME_USER, SPU_K_APP_GUEST_EMAIL, guest_email);
	}

	public String getAppGuestEmail(Context context)
	{
		return readString(context, NAME_USER, SPU_K_APP_GUEST_EMAIL, "");
	}

	public String getUserCode(Context context)
	{
		return readString(context, NAME_SYS, SPU_K_USER_CODE, "");
	}

	public void setUserCode(Context context, String user_code)
	{
		writeString(context, NAME_SYS, SPU_K_USER_CODE, user_code);
	}

	public String getMapFirst(Context context)
	{
		return readString(context, NAME_SYS, SPU_K_APP_MAP_FIRST, "");
	}

	public void setMapFirst(Context context, String map_first)
	{
		writeString(context, NAME_SYS, SPU_K_APP_MAP_FIRST, map_first);
	}

	public int getGroupNumber(Context context)
	{
		// Numeric user fields read 0 when never written, so 0 also means "not set".
		return readInt(context, NAME_SYS, SPU_K_GROUP_NUMBER, 0);
	}

	public void setGroupNumber(Context context, int group_number)
	{
		writeInt(context, NAME_SYS, SPU_K_GROUP_NUMBER, group_number);
	}

	public int getUserNumber(Context context)
	{
		return readInt(context, NAME_SYS, SPU_K_USER_NUMBER, 0);
	}

	public void setUserNumber(Context context, int user_number)
	{
		writeInt(context, NAME_SYS, SPU_K_USER_NUMBER, user_number);
	}

	public int getUserLevel(Context context)
	{
		return readInt(context, NAME_SYS, SPU_K_USER_LEVEL, 0);
	}

	public void setUserLevel(Context context, int user_level)
	{
		writeInt(context, NAME_SYS, SPU_K_USER_LEVEL, user_level);
	}

	public int getUserCategoryId(Context context)
	{
		return readInt(context, NAME_SYS, SPU_K_USER_CATEGORY_ID, 0);
	}

	public void setUserCategoryId(Context context, int categoryId)
	{
		writeInt(context, NAME_SYS, SPU_K_USER_CATEGORY_ID, categoryId);
	}

	public void setIsLogin(Context context, boolean b)
	{
		writeBoolean(context, NAME_SYS, SPU_K_IS_LOGIN, b);
	}

	public boolean getIsLogin(Context context)
	{
		return readBoolean(context, NAME_SYS, SPU_K_IS_LOGIN, false);
	}

	public void setIsAutoLogin(Context context, boolean b)
	{
		writeBoolean(context, NAME_SYS, SPU_K_IS_LOGIN_AUTO, b);
	}

	/**
	 * Auto-login, sound and push default to true when never written, whereas getIsLogin and
	 * getAgreeLocation default to false.
	 */
	public boolean getIsAutoLogin(Context context)
	{
		return readBoolean(context, NAME_SYS, SPU_K_IS_LOGIN_AUTO, true);
	}

	public void setIsOnSound(Context context, boolean b)
	{
		writeBoolean(context, NAME_SYS, SPU_K_IS_SOUND, b);
	}

	public boolean getIsOnSound(Context context)
	{
		return readBoolean(context, NAME_SYS, SPU_K_IS_SOUND, true);
	}

	public void setIsOnPush(Context context, boolean b)
	{
		writeBoolean(context, NAME_SYS, SPU_K_IS_PUSH_ON, b);
	}

	public boolean getIsOnPush(Context context)
	{
		return readBoolean(context, NAME_SYS, SPU_K_IS_PUSH_ON, true);
	}

	public JSONObject getUserInfo(final Context context)
	{
		// Reads back the JSON text that setUserInfo stored as a string.
		return readJSONObject(context, NAME_USER, SPU_K_USER_INFO);
	}

	public void setUserInfo(Context context, JSONObject userInfo)
	{
		// A null object is ignored rather than clearing the entry; removeUserInfo or logOut
		// deletes it.
		if(userInfo != null) {
			writeString(context, NAME_USER, SPU_K_USER_INFO, userInfo.toString());
		}
	}

	public void removeUserInfo(Context context)
	{
		deleteData(context, NAME_USER, SPU_K_USER_INFO);
	}

	public int getAppAdminNumber(Context context)
	{
		return readInt(context, NAME_SYS, SPU_K_APP_ADMIN_NUMBER, 0);
	}

	public void setAppAdminNumber(Context context, int admin_number)
	{
		writeInt(context, NAME_SYS, SPU_K_APP_ADMIN_NUMBER, admin_number);
	}

	public String getContactPhone(Context context)
	{
		return readString(context, NAME_SYS, SPU_K_APP_CONTACT_PHONE, "");
	}

	public void setContactPhone(Context context, String contact_phone)
	{
		writeString(context, NAME_SYS, SPU_K_APP_CONTACT_PHONE, contact_phone);
	}

	public String getPDFLink(Context context)
	{
		return readString(context, NAME_SYS, SPU_K_APP_PDF_LINK, "");
	}

	public void setPDFLink(Context context, String pdf_link)
	{
		writeString(context, NAME_SYS, SPU_K_APP_PDF_LINK, pdf_link);
	}

	public String getPDFName(Context context)
	{
		return readString(context, NAME_SYS, SPU_K_APP_PDF_NAME, "");
	}

	public void setPDFName(Context context, String pdf_name)
	{
		writeString(context, NAME_SYS, SPU_K_APP_PDF_NAME, pdf_name);
	}

	/**
	 * Ends the session by removing user info, cookies from memory and storage, and the login flag,
	 * so getIsLogin then reports false. The saved ID, password, auto-login choice and other
	 * settings stay in place.
	 */
	public void logOut(Context context)
	{
		deleteData(context, NAME_USER, SPU_K_USER_INFO); // removeUserInfo 해당 함수에서 디스크 데이터 삭제하고 있음.
		removeCookie(context);
		deleteData(context, NAME_SYS, SPU_K_IS_LOGIN); // 현재 로그인 상태 여부 삭제
	}

	public int getLanguageType(Context context)
	{
		// The language type and push type both read 1 when never set.
		return readInt(context, NAME_SYS, SPU_K_LANGUAGE, 1);
	}

	public void setLanguageType(Context context, int language)
	{
		writeInt(context, NAME_SYS, SPU_K_LANGUAGE, language);
	}

	public String getMarketUrl(Context context)
	{
		// The two market URL getters share the same fixed fallback when nothing has been saved.
		return readString(context, NAME_SYS, SPU_K_MARKET_URL, "https://play.google.com/store/apps/details?id=com.calledor.dongast");
	}

	public void setMarketUrl(Context context, String marketUrl)
	{
		writeString(context, NAME_SYS, SPU_K_MARKET_URL, marketUrl);
	}

	public String getMarketUrlIOS(Context context)
	{
		return readString(context, NAME_SYS, SPU_K_MARKET_URL_IOS, "https://play.google.com/store/apps/details?id=com.calledor.dongast");
	}

	public void setMarketUrlIOS(Context context, String marketUrl)
	{
		writeString(context, NAME_SYS, SPU_K_MARKET_URL_IOS, marketUrl);
	}

	public int getPushType(Context context)
	{
		return readInt(context, NAME_SYS, SPU_K_PUSH_TYPE, 1);
	}

	public void setPushType(Context context, int pushtype)
	{
		writeInt(context, NAME_SYS, SPU_K_PUSH_TYPE, pushtype);
	}

	/**
	 * COM_TYPE is the preference key itself, such as SPU_K_CODE_LIST_THEME. Each key holds its own
	 * independent list.
	 */
	public JSONArray getCodeList(Context context,String COM_TYPE)
	{
		return readJSONArray(context, NAME_USER, COM_TYPE);
	}

	public void setCodeList(Context context, JSONArray codeList,String COM_TYPE)
	{
		writeJSONArray(context, NAME_USER, COM_TYPE, codeList);
	}

	public boolean getAgreeLocation(Context context)
	{
		// The location-consent key is a string literal repeated in the getter and setter, so both
		// must keep the same spelling.
		return readBoolean(context, NAME_SYS, "SPU_K_IS_LOCATION", false);
	}

	public void setAgreeLocation(Context context, boolean b)
	{
		writeBoolean(context, NAME_SYS, "SPU_K_IS_LOCATION", b);
	}

	public void setReFundNo(Context context, String re_no, String re_name)
	{
		// Number and name are joined with one slash, so ("123", "abc") is stored as "123/abc".
		writeString(context, NAME_USER, "SPU_K_REFUND_NO", re_no+"/"+re_name);
	}

	public String[] getReFundNo(Context context)
	{
		String result = readString(context, NAME_USER, "SPU_K_REFUND_NO", "");
		String[] tempdata;
		// When nothing is stored, two empty strings are returned so callers can index [0] and [1]
		// without checks.
		if(FormatUtil.isNullorEmpty(result)) {
			tempdata = new String[2];
			tempdata[0] = "";
			tempdata[1] = "";
		}
		else
		{
			// The limit of 2 splits only at the first slash, so "123/a/b" gives ["123", "a/b"]. A
			// stored value with no slash yields a one-element array.
			tempdata = result.split("/", 2);
		}
		return tempdata;
	}

	public void removeReFundNo(Context context)
	{
		deleteData(context, NAME_USER, "SPU_K_REFUND_NO");
	}

	public void setEmailID(Context context, String email)
	{
		writeString(context, NAME_USER, "SPU_K_EMAIL", email);
	}

	public String getEmailID(Context context)
	{
		return readString(context, NAME_USER, "SPU_K_EMAIL", "");
	}

	public JSONObject getSelectedEventInfo(final Context context)
	{
		return readJSONObject(context, NAME_USER, SPU_K_SELECTED_EVENT_INFO);
	}

	public void setSelectedEventInfo(Context context, JSONObject eventInfo)
	{
		// Null is ignored, leaving any previously stored event in place.
		if(eventInfo != null) {
			writeString(context, NAME_USER, SPU_K_SELECTED_EVENT_INFO, eventInfo.toString());
		}
	}

	public int getEventScheduleID(Context context)
	{
		// The event schedule id lives in NAME_SYS, while the selected event object lives in
		// NAME_USER.
		return readInt(context, NAME_SYS, SPU_K_EVENT_SCHEDULE_ID, 0);
	}

	public void setEventScheduleID(Context context, int event_id)
	{
		writeInt(context, NAME_SYS, SPU_K_EVENT_SCHEDULE_ID, event_id);
	}

	public String getNoticeLastTime(Context context)
	{
		// Returns a fixed fallback string until setNoticeLastTime writes a value.
		return readString(context, NAME_USER, SPU_K_NOTICE_LASTTIME, "2018-01-01");
	}

	public void setNoticeLastTime(Context context, String lasttime)
	{
		writeString(context, NAME_USER, SPU_K_NOTICE_LASTTIME, lasttime);
	}

	public String getEventNoticeLastTime(Context context, int event_id)
	{
		// The per-event key is the base key plus "_" and the id, so id 7 uses
		// SPU_K_NOTICE_LASTTIME_7, separate from the global entry. It also shares that fallback
		// string.
		return readString(context, NAME_USER, SPU_K_NOTICE_LASTTIME+"_"+event_id, "2018-01-01");
	}

	public void setEventNoticeLastTime(Context context, int event_id, String lasttime)
	{
		writeString(context, NAME_USER, SPU_K_NOTICE_LASTTIME+"_"+event_id, lasttime);
	}
}
