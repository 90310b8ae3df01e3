/*
 * Tests the programme module. A staff member signs in, the test taps the "프로그램" tile of the event
 * home and waits for AtvSchedule to list sessions. Days are switched by tapping a tab titled with
 * the date. Reminders are set through the dialog behind a row's alarm button and checked in
 * Robolectric's alarm manager: trigger time, the receiver and the extras the alarm carries. Other
 * tests cover my schedule, the timetable image, and alarms registered again at start that become a
 * notification. The helpers find views by exact text, searching only views that are shown, and
 * find list rows among the created children of R.id.list.
 */
package com.calledor.dongast.atv.module.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calledor.dongast.AppRunner;
import com.calledor.dongast.R;
import com.calledor.dongast.atv.AtvIntro;
import com.calledor.dongast.atv.module.AtvModuleMainNew;
import com.calledor.dongast.atv.module.AtvOneAppMain;
import com.calledor.dongast.atv.module.speaker.AtvSpeaker;
import com.calledor.dongast.start.AlarmReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The programme: sessions by day, saving one with a reminder, my schedule, the timetable image, the reminder alarm. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleJobsTest {

	/**
	 * Used both to tell the day tabs apart and to find the row whose reminder is set.
	 */
	static final String TOMORROW_SESSION = "세션 2: 당뇨병 관리";	// schedule 3, today+1 10:00

	/**
	 * The application context, used for the alarm and notification system services.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	/** Staff sign in and tap the programme tile of the event home's module menu. */
	private AtvSchedule openSchedule(AppRunner app) {
		Activity home = app.signIn("D3001@guest.example", "1234");
		assertTrue(home instanceof AtvModuleMainNew);
		// The module menu fills in after sign-in, so the test waits until a shown view with the
		// exact text "프로그램" exists.
		assertTrue("the module menu shows the programme", app.runUntil(() -> find(home.getWindow().getDecorView(), "프로그램") != null, 15000));
		View tile = find(home.getWindow().getDecorView(), "프로그램");
		// The label itself may have no click listener, so the loop climbs to the nearest ancestor
		// that has one, the tile, and taps that.
		while (!tile.hasOnClickListeners())
			tile = (View) tile.getParent();
		tile.performClick();
		AtvSchedule schedule = app.runUntilScreen(AtvSchedule.class, 10000);
		assertNotNull(schedule);
		// Sessions load after the screen opens; rows counts adapter items, which are 0 before an
		// adapter is set.
		assertTrue("the sessions arrive", app.runUntil(() -> rows(schedule) > 0, 10000));
		return schedule;
	}

	@Test
	public void sessionsByDayAndSavingOneWithAReminder() {
		AppRunner app = new AppRunner();
		AtvSchedule schedule = openSchedule(app);

		// two days -> two tabs; the first day shows today's sessions only
		List<String> texts = AppRunner.texts(schedule);
		assertTrue(texts.toString(), texts.contains("개회사"));
		assertFalse(texts.contains(TOMORROW_SESSION));
		// The second tab's title is tomorrow's date in the format dayTab builds; null here means
		// the tabs do not match that format.
		View tab2 = find(schedule.getWindow().getDecorView(), dayTab(1));
		assertNotNull("a tab per day: " + texts, tab2);
		tab2.performClick();
		// The result of this wait is not checked; the assertions after it decide the test.
		app.runUntil(() -> find(schedule.getWindow().getDecorView(), TOMORROW_SESSION) != null, 3000);
		texts = AppRunner.texts(schedule);
		assertTrue(texts.toString(), texts.contains(TOMORROW_SESSION));
		assertFalse(texts.contains("개회사"));

		// reminder 30 minutes before tomorrow's 10:00 session
		View row = row(schedule, TOMORROW_SESSION);
		row.findViewById(R.id.schBtnAlarm).performClick();
		AlertDialog select = ShadowAlertDialog.getLatestAlertDialog();
		// In this dialog, item 0 is "no reminder", item 1 is 10 minutes before (the restart test)
		// and item 2 is 30 minutes before, which the label and trigger time below confirm.
		shadowOf(select).clickOnItem(2);
		// A condition that is never true just runs the app for 300 ms, so the click's work
		// completes.
		app.runUntil(() -> false, 300);
		assertEquals("알림이 설정되었습니다.", ShadowToast.getTextOfLatestToast());

		ShadowAlarmManager.ScheduledAlarm alarm = reminder(3);
		assertNotNull("the reminder is registered", alarm);
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());
		assertEquals("alarm", fired.getStringExtra("type"));
		assertEquals(3, fired.getIntExtra("schedule_id", 0));
		assertEquals("11", fired.getStringExtra("push_type_id"));
		assertTrue(fired.getStringExtra("message"), fired.getStringExtra("message").contains(TOMORROW_SESSION));
		// Tomorrow at 10:00 minus 30 × 60,000 = 1,800,000 ms gives a trigger of 09:30 tomorrow.
		assertEquals(startOf(1, 10, 0) - 30 * 60_000L, alarm.getTriggerAtMs());

		// the row now shows the session as saved with its reminder
		row = row(schedule, TOMORROW_SESSION);
		assertEquals("추가됨", ((TextView) row.findViewById(R.id.schBtnMy)).getText().toString());
		assertEquals("30분 전 알림", ((TextView) row.findViewById(R.id.schBtnAlarm)).getText().toString());

		// "no reminder" takes the alarm away and keeps the session saved
		row.findViewById(R.id.schBtnAlarm).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		app.runUntil(() -> false, 300);
		// The alarm for entry 3 is gone, while the saved mark stays "추가됨".
		assertNull(reminder(3));
		row = row(schedule, TOMORROW_SESSION);
		assertEquals("추가됨", ((TextView) row.findViewById(R.id.schBtnMy)).getText().toString());
		assertEquals("알림", ((TextView) row.findViewById(R.id.schBtnAlarm)).getText().toString());
	}

	@Test
	public void mySchedulelistsSavedSessionsAndRemovesOne() {
		AppRunner app = new AppRunner();
		AtvSchedule schedule = openSchedule(app);
		// The save button adds the session to my schedule without a dialog; btnTopRightTxt then
		// opens that list.
		row(schedule, "개회사").findViewById(R.id.schBtnMy).performClick();
		assertEquals("나의 일정에 추가되었습니다.", ShadowToast.getTextOfLatestToast());

		schedule.findViewById(R.id.btnTopRightTxt).performClick();
		AtvMySchedule my = app.runUntilScreen(AtvMySchedule.class, 5000);
		assertNotNull(my);
		app.runUntil(() -> rows(my) > 0, 3000);
		assertTrue(AppRunner.texts(my).toString(), AppRunner.texts(my).contains("개회사"));

		// a saved session's row opens its speakers
		row(my, "개회사").performClick();
		AtvSpeaker speakers = app.runUntilScreen(AtvSpeaker.class, 5000);
		assertNotNull(speakers);
		assertTrue(app.runUntil(() -> AppRunner.texts(speakers).contains("한좌장"), 10000));
		speakers.finish();
		app.runUntil(() -> app.top() == my, 1000);

		// In my schedule, the same button asks for confirmation first; the positive button removes
		// the entry and leaves the empty-list message.
		row(my, "개회사").findViewById(R.id.schBtnMy).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		app.runUntil(() -> false, 300);
		assertEquals(0, rows(my));
		assertTrue(AppRunner.texts(my).contains("나의 일정에 추가된 일정이 없습니다."));
	}

	@Test
	public void timetableImageOpensFromTheSchedule() {
		AppRunner app = new AppRunner();
		AtvSchedule schedule = openSchedule(app);
		// The second top-right button is shown on this screen and opens the timetable image as a
		// one-page pager.
		View all = schedule.findViewById(R.id.btnTopRightTxt2);
		assertEquals(View.VISIBLE, all.getVisibility());
		all.performClick();
		AtvImageView image = app.runUntilScreen(AtvImageView.class, 5000);
		assertNotNull(image);
		ViewPager pager = (ViewPager) image.findViewById(R.id.pager);
		assertEquals(1, pager.getAdapter().getCount());
	}

	/** A saved reminder is registered again when the app starts, and its broadcast becomes a notification that opens the app. */
	@Test
	public void savedReminderIsReRegisteredAtStartAndNotifies() throws Exception {
		AppRunner app = new AppRunner();
		AtvSchedule schedule = openSchedule(app);
		View tab2 = find(schedule.getWindow().getDecorView(), dayTab(1));
		tab2.performClick();
		// Entry 4, "종합 토론", is tomorrow at 14:00; item 1 sets a reminder 10 minutes before.
		app.runUntil(() -> row(schedule, "종합 토론") != null, 3000);
		row(schedule, "종합 토론").findViewById(R.id.schBtnAlarm).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

		// the phone restarts: no alarms and no pending intents until AtvIntro registers them again
		AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
			am.cancel(a.operation);
			a.operation.cancel();
		}
		assertNull(shadowOf(am).getNextScheduledAlarm());
		// A new runner signs in as another user; the reminder saved above must come back as an
		// alarm during start-up.
		AppRunner again = new AppRunner();
		again.signIn("E2001@guest.example", "1234");
		ShadowAlarmManager.ScheduledAlarm alarm = reminder(4);
		assertNotNull("AtvIntro registers the saved reminder again", alarm);
		for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms())
			assertTrue("with targetSdk 34 Android refuses a PendingIntent without FLAG_IMMUTABLE", shadowOf(a.operation).isImmutable());
		// Tomorrow at 14:00 minus 10 × 60,000 ms gives 13:50.
		assertEquals(startOf(1, 14, 0) - 10 * 60_000L, alarm.getTriggerAtMs());

		// the alarm goes off: the broadcast reaches the manifest's AlarmReceiver
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(4, fired.getIntExtra("schedule_id", 0));
		// send fires the saved broadcast; running 200 ms lets AlarmReceiver post exactly one
		// notification, whose text is the alarm's message.
		alarm.operation.send();
		again.runUntil(() -> false, 200);
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertTrue(fired.getStringExtra("message").contains("종합 토론"));
		assertEquals(fired.getStringExtra("message"), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// tapping it opens the app
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(AtvIntro.class.getName(), open.getComponent().getClassName());
		AppRunner tap = new AppRunner();
		tap.launch(open);
		assertNotNull(tap.runUntilScreen(AtvOneAppMain.class, 20000));
	}

	// ---- helpers ----

	/** The alarm registered for the schedule entry, or null. */
	private ShadowAlarmManager.ScheduledAlarm reminder(int scheduleId) {
		// Scans every scheduled alarm and skips those without a PendingIntent. It returns the
		// first alarm whose schedule_id extra matches; the extra defaults to 0 when missing.
		AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms())
			if (a.operation != null && shadowOf(a.operation).getSavedIntent().getIntExtra("schedule_id", 0) == scheduleId)
				return a;
		return null;
	}

	/** The tab title AtvSchedule shows for today + days. */
	private static String dayTab(int days) {
		// Uses the default locale and time zone, so the day name must match what AtvSchedule
		// renders under the same settings.
		java.util.Calendar c = java.util.Calendar.getInstance();
		c.add(java.util.Calendar.DATE, days);
		return new java.text.SimpleDateFormat("MM.dd (E)").format(c.getTime());
	}

	/**
	 * Today plus the given days at the given hour and minute, with seconds and milliseconds set to
	 * zero, in the default time zone. It is compared with alarm trigger times.
	 */
	private static long startOf(int days, int hour, int minute) {
		java.util.Calendar c = java.util.Calendar.getInstance();
		c.add(java.util.Calendar.DATE, days);
		c.set(java.util.Calendar.HOUR_OF_DAY, hour);
		c.set(java.util.Calendar.MINUTE, minute);
		c.set(java.util.Calendar.SECOND, 0);
		c.set(java.util.Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/**
	 * Counts adapter items, not on-screen children, so rows that are scrolled away still count.
	 */
	static int rows(Activity a) {
		ListView list = (ListView) a.findViewById(R.id.list);
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	/** The list row that shows the text, or null. */
	static View row(Activity a, String text) {
		ListView list = (ListView) a.findViewById(R.id.list);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (find(list.getChildAt(i), text) != null)
				return list.getChildAt(i);
		}
		return null;
	}

	/** The shown view whose text is the given text, or null. */
	static View find(View v, String text) {
		if (!v.isShown())
			return null;
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
