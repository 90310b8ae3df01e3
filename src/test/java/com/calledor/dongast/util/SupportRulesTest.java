/*
 * Checks, under Robolectric, the helpers that the start and the event and schedule screens rely
 * on. LangUtil picks an English string when LANG_TYPE is 2 and otherwise the Korean one. SPUtil
 * keeps the login state and user info, and DBHelper keeps event tabs and schedule alarms in the
 * local database. The two update tests launch AtvDialogupdate through AppRunner, which starts the
 * stub server, and step the main looper until the download either finishes and asks for an
 * install, or fails and closes the screen.
 */
package com.calledor.dongast.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.ProgressBar;

import com.calledor.dongast.AppRunner;
import com.calledor.dongast.R;
import com.calledor.dongast.common.Constants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The rules the start and the event/schedule screens rest on: language strings, the saved login,
 * the event tabs and the schedule alarms kept in the local DB; the update download.
 */
@RunWith(RobolectricTestRunner.class)
public class SupportRulesTest
{
	private final Context ctx = RuntimeEnvironment.getApplication();

	/**
	 * LANG_TYPE is a static shared by every test in the JVM, so without this reset a test that
	 * switched to English would leave later tests reading English strings.
	 */
	@After
	public void resetLanguage()
	{
		Constants.LANG_TYPE = 1;
	}

	@Test
	public void langUtilPicksEnglishEntryAndFallsBackToKorean() throws Exception
	{
		Constants.LANG_TYPE = 1;
		assertEquals("확인", LangUtil.getStringFromRes(ctx, R.string.confirm));

		Constants.LANG_TYPE = 2;
		assertEquals("OK", LangUtil.getStringFromRes(ctx, R.string.confirm));
		// no nodata_user_en: the Korean text is shown
		assertEquals(ctx.getString(R.string.nodata_user), LangUtil.getStringFromRes(ctx, R.string.nodata_user));
	}

	@Test
	public void spUtilKeepsLoginStateAndUserInfoForTheStart() throws Exception
	{
		SPUtil sp = SPUtil.getInstance();
		// These are the values before anything has been saved: logged out, auto-login on, empty
		// user info and language 1.
		assertFalse(sp.getIsLogin(ctx));
		assertTrue(sp.getIsAutoLogin(ctx));
		assertEquals(0, sp.getUserInfo(ctx).length());
		assertEquals(1, sp.getLanguageType(ctx));

		JSONObject user = new JSONObject().put("id", 7).put("name", "홍길동").put("group_number", 2);
		sp.setIsLogin(ctx, true);
		sp.setUserInfo(ctx, user);
		sp.setUserID(ctx, "user@mail.example");
		sp.setUserPW(ctx, "pw");
		sp.setUserNumber(ctx, 7);

		assertTrue(sp.getIsLogin(ctx));
		assertEquals("홍길동", JSONUtil.getString(sp.getUserInfo(ctx), "name"));
		assertEquals("user@mail.example", sp.getUserID(ctx));
		assertEquals("pw", sp.getUserPW(ctx));
		assertEquals(7, sp.getUserNumber(ctx));

		// logOut clears the login flag and the user info, but the saved user ID is still there
		// afterwards.
		sp.logOut(ctx);
		assertFalse(sp.getIsLogin(ctx));
		assertEquals(0, sp.getUserInfo(ctx).length());
		assertEquals("user@mail.example", sp.getUserID(ctx));
	}

	@Test
	public void dbHelperSplitsEventTabsByDateAndMarksMyEvents() throws Exception
	{
		DBHelper db = new DBHelper(ctx);
		// Offsets are days from today, so event 1 ended eight days ago, event 2 runs from
		// yesterday to tomorrow and event 3 starts in five days. The asserts expect tab 1 to hold
		// only event 3, tab 2 only event 2 and tab 3 only event 1.
		JSONArray all = new JSONArray()
				.put(event(1, -10, -8))
				.put(event(2, -1, 1))
				.put(event(3, 5, 6));
		db.insertEventList(all);
		// Event 2 becomes one of "my" events with a single notice module, which
		// getEventModuleList(2) returns. Event 3 is marked as mine by id alone, and the isMy flags
		// in the tabs come from these two calls.
		db.insertEventList_My(new JSONArray().put(event(2, -1, 1).put("modules", new JSONArray().put(new JSONObject().put("type", "notice")))));
		db.insertEvent_My(3);

		assertTab(db.getEventAllList(1), 3, 1);
		assertTab(db.getEventAllList(2), 2, 1);
		assertTab(db.getEventAllList(3), 1, 0);
		assertEquals(1, db.getEventModuleList(2).length());
		assertEquals(0, db.getEventModuleList(99).length());

		// Removing event 3 from "my" events drops its isMy to 0, but it stays in tab 1.
		db.deleteEvent_My(3);
		assertTab(db.getEventAllList(1), 3, 0);
		db.close();
	}

	@Test
	public void dbHelperKeepsScheduleAlarmsForTheStart() throws Exception
	{
		DBHelper db = new DBHelper(ctx);
		// The second argument is how many minutes before the start the alarm fires. An unknown id
		// such as 12 reads back as 0, the same as the zero stored for schedule 11.
		db.insertScheduleAlarm(schedule(11, "2030-05-01", "14:00"), 0);
		db.insertScheduleAlarm(schedule(10, "2030-05-01", "9:30"), 10);

		JSONArray list = db.getMyScheduleAlarmList();
		assertEquals(2, list.length());
		assertEquals(10, ((JSONObject) list.get(0)).getInt("id"));
		assertEquals(10, db.getScheduleAlarm(10));
		assertEquals(0, db.getScheduleAlarm(11));
		assertEquals(0, db.getScheduleAlarm(12));

		// AtvIntro builds the start from the unpadded begin_at
		assertEquals("203005010920", db.getAlarmTimeTrans("2030-05-01 9:30:00", 10));
		// 9:30 minus 10 minutes gives the zero-padded 0920. 00:05 minus 10 minutes crosses
		// midnight into 23:55 on the previous day, 2030-04-30.
		assertEquals("203004302355", db.getAlarmTimeTrans("2030-05-01 00:05:00", 10));

		db.deleteScheduleAlarm(10);
		assertEquals(1, db.getMyScheduleAlarmList().length());
		assertEquals(0, db.getScheduleAlarm(10));
		db.close();
	}

	private static JSONObject event(int id, int beginDays, int endDays) throws Exception
	{
		return new JSONObject().put("id", id).put("name", "event " + id).put("location", "Seoul")
				.put("begin_at", day(beginDays)).put("end_at", day(endDays)).put("category_id", 1).put("num_user", 3);
	}

	/**
	 * Dates are taken from today's clock, so which tab each event lands in does not depend on when
	 * the test runs.
	 */
	private static String day(int offset)
	{
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DATE, offset);
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(cal.getTime());
	}

	private static JSONObject schedule(int id, String date, String begin) throws Exception
	{
		return new JSONObject().put("id", id).put("name", "session " + id).put("location", "Hall A")
				.put("date", date).put("begin_at", begin).put("end_at", "18:00");
	}

	/**
	 * Each tab must hold exactly one event, and isMy is read as the integer 1 or 0.
	 */
	private static void assertTab(JSONArray tab, int id, int isMy)
	{
		assertEquals(1, tab.length());
		JSONObject json = JSONUtil.getJSONObject(tab, 0);
		assertEquals(id, JSONUtil.getInteger(json, "id"));
		assertEquals(isMy, JSONUtil.getInteger(json, "isMy"));
	}

	@Test
	public void updateDownloadsTheServedFileWithItsProgressAndAsksToInstallIt()
	{
		AppRunner app = new AppRunner();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent intent = new Intent(ctx, AtvDialogupdate.class).putExtra("EXTRAS_DATA", "https://files.example/data/apk/app/android/OneApp.apk");
		ProgressBar bar = app.launch(intent).findViewById(R.id.pbmain);
		// The installer intent has no component, so AppRunner.step puts it in outside rather than
		// launching it.
		assertTrue(app.runUntil(() -> !app.outside.isEmpty() && bar.getProgress() == 100, 15000));
		assertEquals("application/vnd.android.package-archive", app.outside.get(0).getType());
		assertEquals(32 * 1024, new File(Environment.getExternalStorageDirectory(), "Download/OneApp.apk").length());
	}

	@Test
	public void updateThatFailsToDownloadIsNotInstalled()
	{
		AppRunner app = new AppRunner();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The stub server fails requests for the path named in this property. The property is
		// cleared in finally because system properties outlive the test.
		System.setProperty(server.StubServer.FAILING, "/data/apk/app/android/OneApp.apk");
		try {
			AtvDialogupdate update = app.launch(new Intent(ctx, AtvDialogupdate.class));
			assertTrue("the screen closes", app.runUntil(update::isFinishing, 15000));
			assertEquals("실패했습니다. 다시 시도해주세요.", ShadowToast.getTextOfLatestToast());
			assertTrue("no installer is opened", app.outside.isEmpty());
		} finally {
			System.clearProperty(server.StubServer.FAILING);
		}
	}
}
