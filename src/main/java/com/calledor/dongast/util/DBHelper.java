/*
 * Local SQLite cache for events, my events, messages, memos and stars on other users, and my
 * schedules with alarm offsets. Server objects are kept whole as json text, and the read methods
 * rebuild JSONObjects from that text. Fields needed for filtering, counting or sorting are copied
 * into their own columns when a row is written. Dates and times are compared as plain text, which
 * works only while stored values start with "yyyy-MM-dd". queryString serves the single-value
 * lookups.
 */
package com.calledor.dongast.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 앱 내부 DB.<br/>
 * event : 전체 이벤트 (서버 json 그대로), event_my : 나의 이벤트 (json 그대로),
 * message : 메시지, user_memo / user_starred : 다른 사용자 메모와 즐겨찾기,
 * schedule_alarm : 나의 일정과 알람 설정 (setting = 시작 몇 분 전, 0 이면 알람 없음).
 */
public class DBHelper extends SQLiteOpenHelper
{
	/**
	 * A different DB_VERSION triggers onUpgrade, which drops every table, so all cached rows are
	 * lost and must be refetched.
	 */
	private static final String DB_NAME    = "dongast.db";
	private static final int    DB_VERSION = 1;

	// end_at 이 비어 있으면 begin_at 하루짜리 이벤트
	private static final String EVENT_END = "(CASE WHEN e.end_at = '' THEN e.begin_at ELSE e.end_at END)";

	/**
	 * Read only in insertMessageList, to get the current user's number.
	 */
	private final Context mContext;

	public DBHelper(Context context)
	{
		super(context, DB_NAME, null, DB_VERSION);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// name, location, begin_at, end_at, category_id and num_user are copies of json fields
		// kept for WHERE, ORDER BY and GROUP BY; json holds the full object that is returned.
		db.execSQL("CREATE TABLE event (id INTEGER PRIMARY KEY, name TEXT, location TEXT, begin_at TEXT, end_at TEXT, category_id INTEGER, num_user INTEGER, json TEXT)");
		db.execSQL("CREATE TABLE event_my (id INTEGER PRIMARY KEY, json TEXT)");
		// is_read is decided once at insert time, from the server value and the sender.
		db.execSQL("CREATE TABLE message (id INTEGER PRIMARY KEY, is_read INTEGER, json TEXT)");
		db.execSQL("CREATE TABLE user_memo (user_number INTEGER PRIMARY KEY, memo TEXT)");
		db.execSQL("CREATE TABLE user_starred (user_number INTEGER PRIMARY KEY)");
		// setting is the number of minutes before the start at which to alarm; date and begin_at
		// exist only to sort the list.
		db.execSQL("CREATE TABLE schedule_alarm (id INTEGER PRIMARY KEY, setting INTEGER, date TEXT, begin_at TEXT, json TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Tables are dropped rather than migrated, then recreated through onCreate.
		db.execSQL("DROP TABLE IF EXISTS event");
		db.execSQL("DROP TABLE IF EXISTS event_my");
		db.execSQL("DROP TABLE IF EXISTS message");
		db.execSQL("DROP TABLE IF EXISTS user_memo");
		db.execSQL("DROP TABLE IF EXISTS user_starred");
		db.execSQL("DROP TABLE IF EXISTS schedule_alarm");
		onCreate(db);
	}

	/* ---------------------------------------------------------------- 이벤트 */

	// 전체 이벤트 저장 (id 가 같으면 바꾼다)
	public void insertEventList(JSONArray events)
	{
		if (events == null)
			return;
		SQLiteDatabase db = getWritableDatabase();
		// All rows are written in one transaction; if any insert throws, endTransaction runs
		// without setTransactionSuccessful and the whole batch rolls back.
		db.beginTransaction();
		try {
			for (int i = 0; i < events.length(); i++) {
				// Elements that are not objects come back null and are skipped.
				JSONObject json = JSONUtil.getJSONObject(events, i);
				if (json == null)
					continue;
				ContentValues cv = new ContentValues();
				// An object without "id" is stored under id 0, so several such objects overwrite
				// one another.
				cv.put("id", JSONUtil.getInteger(json, "id", 0));
				cv.put("name", JSONUtil.getString(json, "name"));
				cv.put("location", JSONUtil.getString(json, "location"));
				cv.put("begin_at", JSONUtil.getString(json, "begin_at"));
				cv.put("end_at", JSONUtil.getString(json, "end_at"));
				cv.put("category_id", JSONUtil.getInteger(json, "category_id", 0));
				cv.put("num_user", JSONUtil.getInteger(json, "num_user", 0));
				cv.put("json", json.toString());
				// CONFLICT_REPLACE deletes the old row with the same id and inserts the new one,
				// so every column is replaced.
				db.insertWithOnConflict("event", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	// 나의 이벤트 저장
	public void insertEventList_My(JSONArray events)
	{
		if (events == null)
			return;
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			for (int i = 0; i < events.length(); i++) {
				JSONObject json = JSONUtil.getJSONObject(events, i);
				if (json == null)
					continue;
				ContentValues cv = new ContentValues();
				cv.put("id", JSONUtil.getInteger(json, "id", 0));
				cv.put("json", json.toString());
				db.insertWithOnConflict("event_my", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public void deleteEventMy()
	{
		getWritableDatabase().delete("event_my", null, null);
	}

	// 이벤트 하나를 나의 이벤트로 (전체 이벤트에 있으면 그 json 을 함께 둔다)
	public void insertEvent_My(int eventId)
	{
		ContentValues cv = new ContentValues();
		cv.put("id", eventId);
		// json is null when the event is not in the event table yet; getEventJson skips such null
		// rows.
		cv.put("json", queryString("SELECT json FROM event WHERE id = ?", String.valueOf(eventId), null));
		// CONFLICT_IGNORE keeps an existing row, so json stored earlier by insertEventList_My is
		// not overwritten.
		getWritableDatabase().insertWithOnConflict("event_my", null, cv, SQLiteDatabase.CONFLICT_IGNORE);
	}

	public void deleteEvent_My(int eventId)
	{
		getWritableDatabase().delete("event_my", "id = ?", new String[] { String.valueOf(eventId) });
	}

	// state 1 : 예정 (시작 전), 2 : 진행 중, 3 : 종료. 행마다 isMy (1 나의 이벤트, 0 아님)
	public JSONArray getEventAllList(int state)
	{
		// Today as "yyyy-MM-dd", compared as text with begin_at and the EVENT_END expression.
		String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
		String where;
		String[] args;
		String order = "e.begin_at ASC";
		// Case 1 gives events starting after today, case 2 events covering today, and case 3
		// events that ended before today, newest first. Any other state returns every event.
		switch (state) {
			case 1:
				where = "e.begin_at > ?";
				args = new String[] { today };
				break;
			case 2:
				where = "e.begin_at <= ? AND " + EVENT_END + " >= ?";
				args = new String[] { today, today };
				break;
			case 3:
				where = EVENT_END + " < ?";
				args = new String[] { today };
				order = "e.begin_at DESC";
				break;
			default:
				where = "1 = 1";
				args = null;
		}
		return queryEvents(where, args, order);
	}

	// 이름이나 장소에 text 가 들어간 이벤트
	public JSONArray getEventList_All_Search(String text)
	{
		// text is bound as a parameter; a % or _ inside it still acts as a LIKE wildcard.
		String like = "%" + text + "%";
		return queryEvents("e.name LIKE ? OR e.location LIKE ?", new String[] { like, like }, "e.begin_at DESC");
	}

	private JSONArray queryEvents(String where, String[] args, String order)
	{
		JSONArray result = new JSONArray();
		// The LEFT JOIN keeps events missing from event_my, and for those m.id is NULL, giving
		// isMy 0. where and order are concatenated into the SQL, so only the fixed strings from
		// this class are passed.
		Cursor c = getReadableDatabase().rawQuery(
				"SELECT e.json, CASE WHEN m.id IS NULL THEN 0 ELSE 1 END FROM event e LEFT JOIN event_my m ON e.id = m.id"
				+ " WHERE " + where + " ORDER BY " + order, args);
		try {
			while (c.moveToNext()) {
				JSONObject json = JSONUtil.createObject(c.getString(0));
				// isMy is added to the rebuilt object only; the stored json does not change.
				JSONUtil.put(json, "isMy", c.getInt(1));
				result.put(json);
			}
		} finally {
			c.close();
		}
		return result;
	}

	// 분류별 이벤트 수(counts)와 참여 인원 합(num_user)
	public JSONArray getEventGroupByCount()
	{
		JSONArray result = new JSONArray();
		Cursor c = getReadableDatabase().rawQuery(
				"SELECT category_id, COUNT(*), SUM(num_user) FROM event GROUP BY category_id ORDER BY category_id", null);
		try {
			while (c.moveToNext()) {
				JSONObject json = new JSONObject();
				JSONUtil.put(json, "category_id", c.getInt(0));
				JSONUtil.put(json, "counts", c.getInt(1));
				JSONUtil.put(json, "num_user", c.getInt(2));
				result.put(json);
			}
		} finally {
			c.close();
		}
		return result;
	}

	// 나의 이벤트에 있는 json 을 먼저, 없으면 전체 이벤트의 json
	private JSONObject getEventJson(int eventId)
	{
		String id = String.valueOf(eventId);
		// A non-null json in event_my is preferred over the event table's json; the null check
		// skips rows that insertEvent_My saved without json.
		String json = queryString("SELECT json FROM event_my WHERE id = ? AND json IS NOT NULL", id, null);
		if (json == null)
			json = queryString("SELECT json FROM event WHERE id = ?", id, null);
		// Invalid stored text becomes an empty object.
		return json == null ? null : JSONUtil.createObject(json);
	}

	// 그 이벤트 하나를 담은 배열 (모르는 이벤트면 빈 배열)
	public JSONArray getEventInfo(int eventId)
	{
		JSONArray result = new JSONArray();
		JSONObject json = getEventJson(eventId);
		if (json != null)
			result.put(json);
		return result;
	}

	// 이벤트 json 의 modules (없으면 빈 배열)
	public JSONArray getEventModuleList(int eventId)
	{
		// A null json or missing "modules" gives an empty array.
		return JSONUtil.getJSONArray(getEventJson(eventId), "modules");
	}

	/* ---------------------------------------------------------------- 메시지 */

	public void insertMessageList(JSONArray messages)
	{
		if (messages == null)
			return;
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			for (int i = 0; i < messages.length(); i++) {
				JSONObject json = JSONUtil.getJSONObject(messages, i);
				if (json == null)
					continue;
				// 내가 보낸 메시지는 안 읽은 수에 넣지 않는다
				boolean read = JSONUtil.getBoolean(json, "is_read") || JSONUtil.getInteger(json, "is_read", 0) > 0
						|| JSONUtil.getInteger(json, "sender_id", 0) == SPUtil.getInstance().getUserNumber(mContext);
				ContentValues cv = new ContentValues();
				cv.put("id", JSONUtil.getInteger(json, "id", 0));
				cv.put("is_read", read ? 1 : 0);
				cv.put("json", json.toString());
				// Saving an existing id again resets is_read to the value computed here.
				db.insertWithOnConflict("message", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public int getMessageUnreadCount()
	{
		return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), "message", "is_read = 0");
	}

	/* ---------------------------------------------------------------- 다른 사용자 */

	public String getUserMemo(int userNumber)
	{
		// Returns "" both when no row exists and when memo is NULL.
		return queryString("SELECT memo FROM user_memo WHERE user_number = ?", String.valueOf(userNumber), "");
	}

	public void updateUserMemo(int userNumber, String memo)
	{
		ContentValues cv = new ContentValues();
		cv.put("user_number", userNumber);
		cv.put("memo", memo);
		// Works as an upsert keyed by user_number.
		getWritableDatabase().insertWithOnConflict("user_memo", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void insertUserStarred(int userNumber)
	{
		ContentValues cv = new ContentValues();
		cv.put("user_number", userNumber);
		// Starring twice keeps a single row.
		getWritableDatabase().insertWithOnConflict("user_starred", null, cv, SQLiteDatabase.CONFLICT_IGNORE);
	}

	public void deleteUserStarred(int userNumber)
	{
		getWritableDatabase().delete("user_starred", "user_number = ?", new String[] { String.valueOf(userNumber) });
	}

	/* ---------------------------------------------------------------- 나의 일정, 알람 */

	// 일정(id, name, location, date, begin_at, end_at ...)을 나의 일정으로 저장. setting : 시작 몇 분 전 알람, 0 이면 없음
	public void insertScheduleAlarm(JSONObject schedule, int setting)
	{
		String begin_at = JSONUtil.getString(schedule, "begin_at");
		// Pads one-digit hours so text order matches time order: "9:30" (length 4) becomes
		// "09:30", which then sorts before "10:00".
		if (begin_at.length() == 4)
			begin_at = "0" + begin_at;
		ContentValues cv = new ContentValues();
		cv.put("id", JSONUtil.getInteger(schedule, "id", 0));
		cv.put("setting", setting);
		cv.put("date", JSONUtil.getString(schedule, "date"));
		cv.put("begin_at", begin_at);
		cv.put("json", schedule.toString());
		// Saving the same schedule again replaces its setting and json.
		getWritableDatabase().insertWithOnConflict("schedule_alarm", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void deleteScheduleAlarm(int scheduleId)
	{
		getWritableDatabase().delete("schedule_alarm", "id = ?", new String[] { String.valueOf(scheduleId) });
	}

	// 나의 일정 전체 (날짜, 시작 시간 순)
	public JSONArray getMyScheduleAlarmList()
	{
		JSONArray result = new JSONArray();
		// Sorts by the date and padded begin_at columns, not by fields in json.
		Cursor c = getReadableDatabase().rawQuery("SELECT json FROM schedule_alarm ORDER BY date, begin_at", null);
		try {
			while (c.moveToNext())
				result.put(JSONUtil.createObject(c.getString(0)));
		} finally {
			c.close();
		}
		return result;
	}

	// 알람 설정 (분), 없으면 0
	public int getScheduleAlarm(int scheduleId)
	{
		// An unknown schedule or a NULL setting returns the default "0", which parses to 0,
		// meaning no alarm.
		String setting = queryString("SELECT setting FROM schedule_alarm WHERE id = ?", String.valueOf(scheduleId), "0");
		return Integer.parseInt(setting);
	}

	// start ("yyyy-MM-dd HH:mm:ss") 의 setting 분 전을 "yyyyMMddHHmm" 으로. 읽을 수 없으면 ""
	public String getAlarmTimeTrans(String start, int setting)
	{
		try {
			// A start at 10:00:00 with setting 30 yields a value ending in "0930". Calendar rolls
			// the date back when the offset crosses midnight, and setting 0 only reformats.
			Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(start);
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			cal.add(Calendar.MINUTE, -setting);
			return new SimpleDateFormat("yyyyMMddHHmm", Locale.US).format(cal.getTime());
		} catch (ParseException e) {
			LogUtil.w(e);
			return "";
		}
	}

	/* ---------------------------------------------------------------- */

	// 첫 행 첫 열, 없으면 def
	private String queryString(String sql, String arg, String def)
	{
		Cursor c = getReadableDatabase().rawQuery(sql, new String[] { arg });
		try {
			// moveToFirst is false when there are no rows; a NULL first column also returns def.
			if (c.moveToFirst() && !c.isNull(0))
				return c.getString(0);
			return def;
		} finally {
			c.close();
		}
	}
}
