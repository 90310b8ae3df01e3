/*
 * Drives the event screens of a signed-in app under Robolectric and checks both what they show and
 * what the test server then holds. Each test signs in through the AppRunner, opens a screen by a
 * button or a launched Intent, and polls with runUntil until the expected row or text arrives,
 * then taps and confirms dialogs. The helpers row and find look up rows by their exact title in
 * the screen's ListView, and button checks a row's action label before handing it out. get and
 * inMyEvents send the app's own stored session cookie to the server, so a test can check server
 * state after a UI action. Some tests change the server's registrations, so the order of steps
 * inside a test matters.
 */
package com.calledor.dongast.atv.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calledor.dongast.AppRunner;
import com.calledor.dongast.R;
import com.calledor.dongast.atv.AtvWebViewCust;
import com.calledor.dongast.atv.module.AtvModuleEventInfo;
import com.calledor.dongast.atv.module.AtvModuleMainNew;
import com.calledor.dongast.atv.module.map.AtvMap;
import com.calledor.dongast.util.SPUtil;

import org.apache.commons.httpclient.Cookie;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The event jobs: the event list by tab, registering and leaving, categories with search, my events, the event info screen. */
@RunWith(RobolectricTestRunner.class)
public class EventJobsTest {

	/**
	 * JUnit makes a new test instance for each test method, so each test drives its own runner.
	 */
	private final AppRunner app = new AppRunner();

	/** the list screen as the home's event list button opens it */
	private AtvEventList openList(Activity home) {
		// The helper then waits up to 10000 ms for the list screen and fails the test if it never
		// becomes current.
		home.findViewById(R.id.btnTopRightImg3).performClick();
		AtvEventList list = app.runUntilScreen(AtvEventList.class, 10000);
		assertNotNull(list);
		return list;
	}

	/** the list row showing the title, once the list has it */
	private View row(Activity screen, String title) {
		// A one-slot array lets the lambda hand the found row out, since a lambda may capture only
		// effectively final locals.
		View[] found = new View[1];
		// The rows arrive asynchronously, so the lookup is repeated inside the condition until a
		// row matches or 10000 ms pass; the assignment and the null test happen in one step.
		app.runUntil(() -> (found[0] = find((ListView) screen.findViewById(R.id.list), title)) != null, 10000);
		// On failure the message lists every text on the screen, which shows what arrived instead
		// of the title.
		assertNotNull(title + " in " + AppRunner.texts(screen), found[0]);
		return found[0];
	}

	/**
	 * Only children the ListView has laid out are scanned, so a row scrolled out of view is not
	 * found; null means no laid-out row has this exact title.
	 */
	private static View find(ListView list, String title) {
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = list.getChildAt(i).findViewById(R.id.txtTitle);
			// Rows without a txtTitle view are skipped; contentEquals compares the title with the
			// CharSequence as it is, with no trimming.
			if (t != null && title.contentEquals(t.getText()))
				return list.getChildAt(i);
		}
		return null;
	}

	/**
	 * Presses the positive button of the most recently shown AlertDialog, so it must follow the
	 * tap that opens the dialog it means.
	 */
	private void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** what the server answers the signed-in user (the app's stored session cookie) */
	private static String get(String path) throws Exception {
		// The path must begin with a slash, since it is appended straight to the host.
		HttpURLConnection c = (HttpURLConnection) new URL("https://events.example" + path).openConnection();
		// Every stored cookie becomes a "name=value; " pair, trailing separator kept; cookies a=1
		// and b=2 give "a=1; b=2; ".
		StringBuilder cookie = new StringBuilder();
		for (Cookie k : SPUtil.getInstance().getCookie(RuntimeEnvironment.getApplication()))
			cookie.append(k.getName()).append('=').append(k.getValue()).append("; ");
		c.setRequestProperty("Cookie", cookie.toString());
		// getInputStream throws for an error status, so a failed request fails the test instead of
		// returning an error body.
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * Looks for the id among the user's current events; an empty array gives false.
	 */
	private static boolean inMyEvents(int eventId) throws Exception {
		JSONArray mine = new JSONArray(get("/api/v1/event"));
		for (int i = 0; i < mine.length(); i++)
			if (mine.getJSONObject(i).getInt("id") == eventId)
				return true;
		return false;
	}

	@Test
	public void eventListShowsEachTab() {
		AtvEventList list = openList(app.signIn("S4001@guest.example", "1234"));
		row(list, "지역 세미나");
		assertTrue(list.findViewById(R.id.btnCome).isSelected());
		list.findViewById(R.id.btnProgress).performClick();
		row(list, "온라인 심포지엄");
		// The new tab's title has already been waited for, so this checks that the old tab's rows
		// were replaced rather than kept.
		assertTrue(AppRunner.texts(list).toString(), !AppRunner.texts(list).contains("지역 세미나"));
		list.findViewById(R.id.btnEnd).performClick();
		row(list, "추계 워크숍");
		// event 5 has no dates yet: its row is made, with no date
		assertEquals("", ((TextView) row(list, "일정 미정 간담회").findViewById(R.id.txtDate)).getText().toString());
	}

	@Test
	public void registerForAnEventThenLeaveOne() throws Exception {
		Activity home = app.signIn("S4001@guest.example", "1234");
		// event 4 is not for the user's group: registering asks first, then closes the list
		AtvEventList list = openList(home);
		// The same row action reads as register or remove depending on the event, and button
		// asserts which one is being tapped.
		button(row(list, "지역 세미나"), "다운로드").performClick();
		confirm();
		// The list closes itself once registering is done, which is also the sign that the request
		// has finished.
		assertTrue(app.runUntil(list::isFinishing, 10000));
		assertTrue(inMyEvents(4));

		// event 1 is for every group (0): a member who is no admin leaves it by unregistering
		list = openList(home);
		button(row(list, "춘계 학술대회"), "삭제").performClick();
		confirm();
		assertTrue(app.runUntil(list::isFinishing, 10000));
		assertFalse(inMyEvents(1));
		// The event's own record is checked as well, since dropping it from the user's list alone
		// would pass inMyEvents.
		assertEquals("no longer registered, not only hidden", 0, new JSONObject(get("/api/v1/event/1")).getInt("isMy"));
	}

	@Test
	public void registeringFromTheStaffHomeSearchAddsTheEventPage() throws Exception {
		Activity home = app.signIn("D3001@guest.example", "1234");
		ViewPager pages = home.findViewById(R.id.pager);
		// The staff home must first show its two pages, so the later count of 3 can only come from
		// the new registration.
		assertTrue(app.runUntil(() -> pages.getAdapter() != null && pages.getAdapter().getCount() == 2, 10000));
		// For staff, the home's search button opens the same event list screen.
		home.findViewById(R.id.btnSearch).performClick();
		AtvEventList list = app.runUntilScreen(AtvEventList.class, 10000);
		button(row(list, "지역 세미나"), "다운로드").performClick();
		confirm();
		assertTrue("the pages load again with the new event", app.runUntil(() -> pages.getAdapter().getCount() == 3, 10000));
		get("/api/v1/event/4/unregister");	// the seeded staff member as other tests find him
	}

	/**
	 * Each row's action view is btnDelete whatever it reads; checking the label first makes the
	 * test fail rather than tap the wrong action.
	 */
	private static View button(View row, String label) {
		TextView b = row.findViewById(R.id.btnDelete);
		assertEquals(label, b.getText().toString());
		return b;
	}

	@Test
	public void myEventsListAndRemoveOne() throws Exception {
		app.signIn("E2001@guest.example", "1234");
		// The screen is launched directly rather than through the home; the signed-in session is
		// all it needs.
		AtvEventMyEvent my = app.launch(new Intent(RuntimeEnvironment.getApplication(), AtvEventMyEvent.class));
		View row = row(my, "추계 워크숍");
		// The ended event is shown with the end label in its row.
		assertTrue(AppRunner.texts(my).toString(), AppRunner.texts(my).contains("종료"));
		// row has already waited for the list to load, so a missing row here means it was left
		// out, not that it is still loading.
		assertTrue("the main event is not listed", find((ListView) my.findViewById(R.id.list), "온라인 심포지엄") == null);
		// event 3 is for the user's own group: removing puts it in history
		row.findViewById(R.id.txtDelete).performClick();
		confirm();
		// Removal is confirmed by waiting until the row is gone from the laid-out list.
		assertTrue(app.runUntil(() -> find((ListView) my.findViewById(R.id.list), "추계 워크숍") == null, 10000));
		// The user's other registration stays listed after the removal.
		assertNotNull(find((ListView) my.findViewById(R.id.list), "춘계 학술대회"));
		assertFalse(inMyEvents(3));
		// The event is gone from the user's list yet its record still marks it as the user's,
		// unlike leaving in the other test, where isMy turns 0.
		assertEquals("kept in history", 1, new JSONObject(get("/api/v1/event/3")).getInt("isMy"));
		// the search page carries the user's number and e-mail: it goes over https
		my.findViewById(R.id.btnTopRightTxt3).performClick();
		// The web screen is given its address in the "linkaddr" extra, read here from the started
		// screen's Intent.
		String link = app.runUntilScreen(AtvWebViewCust.class, 10000).getIntent().getStringExtra("linkaddr");
		assertTrue(link, link.startsWith("https://"));
	}

	/** The device's calendar as the platform has it: adding an event needs the calendar permission. */
	public static class DeviceCalendar extends ContentProvider {
		/**
		 * Returning true marks the provider as loaded; only insert has behavior, the other
		 * operations return null or 0.
		 */
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) {
			// This throws SecurityException unless WRITE_CALENDAR is granted, which these tests
			// never do; with it granted the insert returns the URI with id 1 appended.
			getContext().enforceCallingOrSelfPermission(Manifest.permission.WRITE_CALENDAR, "adding a calendar event");
			return ContentUris.withAppendedId(uri, 1);
		}
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test
	public void myEventsShowWhenTheCalendarIsNotAllowed() {
		// Registering the provider under the calendar authority sends any write the screen makes
		// there to a provider that refuses it, so the test passes only if the screen still lists
		// the user's events and stays open.
		Robolectric.buildContentProvider(DeviceCalendar.class).create("com.android.calendar");
		app.signIn("E2001@guest.example", "1234");
		AtvEventMyEvent my = app.launch(new Intent(RuntimeEnvironment.getApplication(), AtvEventMyEvent.class));
		row(my, "춘계 학술대회");
		assertFalse(my.isFinishing());
	}

	@Test
	public void categoriesShowCountsAndSearchFindsEvents() {
		app.signIn("S4001@guest.example", "1234");
		AtvEventCategory cat = app.launch(new Intent(RuntimeEnvironment.getApplication(), AtvEventCategory.class));
		// The online category row's count text is awaited first, since its prefix shows that the
		// category counts have arrived.
		TextView online = cat.findViewById(R.id.base6).findViewById(R.id.txtPerson);
		assertTrue(online.getText().toString(), app.runUntil(() -> online.getText().toString().startsWith("이벤트 1개 / 참여 "), 10000));
		TextView spring = cat.findViewById(R.id.base0).findViewById(R.id.txtPerson);
		// The pattern asks for a count of one or more with no leading zero: "참여 12명" matches,
		// while "참여 0명" and "참여 012명" do not.
		assertTrue(spring.getText().toString(), spring.getText().toString().matches("참여 [1-9][0-9]*명"));

		((EditText) cat.findViewById(R.id.edtSearch)).setText("없는행사");
		cat.findViewById(R.id.btnSearch).performClick();
		// The toast is read straight after the tap, with no waiting step in between.
		assertEquals("검색 결과가 없습니다.", ShadowToast.getTextOfLatestToast());
		((EditText) cat.findViewById(R.id.edtSearch)).setText("대전");
		cat.findViewById(R.id.btnSearch).performClick();
		row(cat, "지역 세미나");
		// Exactly one result: the adapter holds only the matching event, not only a list that
		// includes it.
		assertEquals(1, ((ListView) cat.findViewById(R.id.list)).getAdapter().getCount());
	}

	@Test
	public void aSearchRowReusedForAnotherUsersEventDoesNotCloseTheScreen() {
		app.signIn("S4001@guest.example", "1234");
		AtvEventCategory cat = app.launch(new Intent(RuntimeEnvironment.getApplication(), AtvEventCategory.class));
		TextView online = cat.findViewById(R.id.base6).findViewById(R.id.txtPerson);
		// The search is run only after the categories have loaded.
		assertTrue(app.runUntil(() -> online.getText().toString().startsWith("이벤트 1개"), 10000));
		EditText search = cat.findViewById(R.id.edtSearch);
		search.setText("학술");
		cat.findViewById(R.id.btnSearch).performClick();
		// The user's own event is the first search result, shown with its arrow visible.
		View own = row(cat, "춘계 학술대회");
		assertEquals("the user's own event", View.VISIBLE, own.findViewById(R.id.imgArrow).getVisibility());
		// event 4 is not the user's; the list shows it in the same row view
		search.setText("대전");
		cat.findViewById(R.id.btnSearch).performClick();
		View other = row(cat, "지역 세미나");
		// The ListView gives the recycled view to the new result, so any state left on it by the
		// previous event would carry over.
		assertTrue("the row view is reused", other == own);
		other.performClick();
		// One looper step lets the click's effects run before the screen is checked for closing.
		app.step();
		assertFalse(cat.isFinishing());
	}

	@Test
	public void settingsOfferTheUpdateWhenTheServerVersionIsNewer() {
		// installed 0.9.10; the server's 1.0.0 is newer
		Context c = RuntimeEnvironment.getApplication();
		// The installed version is set through the shadow package manager, so the app reads 0.9.10
		// as its own version.
		shadowOf(c.getPackageManager()).getInternalMutablePackageInfo(c.getPackageName()).versionName = "0.9.10";
		// The home's second top-right image opens the settings screen.
		app.signIn("E2001@guest.example", "1234").findViewById(R.id.btnTopRightImg2).performClick();
		AtvEventSettingMain settings = app.runUntilScreen(AtvEventSettingMain.class, 10000);
		// Waiting for the server version text makes sure the version answer has arrived before the
		// button is checked.
		app.waitForText(settings, "v 1.0.0");
		assertEquals(View.VISIBLE, settings.findViewById(R.id.btnUpdate).getVisibility());
	}

	@Test
	public void tappingTheWebsiteBeforeTheAppInfoArrivesKeepsTheSettingsOpen() {
		app.signIn("E2001@guest.example", "1234");
		// The activity is only created, not started or resumed, and no looper step is run, so the
		// app info answer has not arrived.
		AtvEventSettingMain settings = Robolectric.buildActivity(AtvEventSettingMain.class).create().get();
		TextView website = settings.findViewById(R.id.txtInfo1);
		assertEquals("the app info has not arrived", "", website.getText().toString());
		// With activity checking on, starting an Intent that no activity resolves throws, as it
		// would on a device.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		website.performClick();
		// The tap must end in the system alert toast instead of an unhandled failure.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.alert_system), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void eventInfoShowsTheEventAndOpensTheMap() throws Exception {
		app.signIn("S4001@guest.example", "1234");
		// The event's first module must be the outline one, since the info screen is launched with
		// it.
		JSONObject module = new JSONArray(get("/api/v1/event/1/module")).getJSONObject(0);
		assertEquals("outline", module.getString("type"));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AtvModuleEventInfo.class);
		// The extras are filled with what the info screen reads: the event JSON from the server,
		// an empty FAQ, both ids and the module's JSON.
		intent.putExtra("EXTRAS_DATA", get("/api/v1/event/1"));
		intent.putExtra("EXTRAS_DATA_eventfaq", "");
		intent.putExtra("EXTRAS_EVENT_ID", 1);
		intent.putExtra("EXTRAS_MODULE_ID", module.getInt("id"));
		intent.putExtra("EXTRAS_JSON_STRING", module.toString());
		AtvModuleEventInfo info = app.launch(intent);
		// The place label is awaited first, so the rest of the event's texts can be checked at
		// once.
		assertTrue(AppRunner.texts(info).toString(), app.runUntil(() -> AppRunner.texts(info).contains("오시는 길"), 10000));
		assertTrue(AppRunner.texts(info).toString(), AppRunner.texts(info).containsAll(java.util.List.of("춘계 학술대회", "서울 코엑스", "봄 학술대회입니다.", "행사 안내")));
		// Tapping the place of an event held in person opens the map screen.
		info.findViewById(R.id.basePlace).performClick();
		assertNotNull(app.runUntilScreen(AtvMap.class, 10000));
	}

	@Test
	public void onlineEventInfoOpensTheAccessPageUnderItsTitle() {
		app.signIn("E2001@guest.example", "1234");
		// the online symposium's home, as FraMainHome's "pfizerLink" item starts it
		Activity home = app.launch(new Intent(RuntimeEnvironment.getApplication(), AtvModuleMainNew.class).putExtra("EXTRAS_ID", 2));
		AppRunner.tap(app.waitForText(home, "행사 안내"));
		AtvModuleEventInfo info = app.runUntilScreen(AtvModuleEventInfo.class, 10000);
		app.waitForText(info, "온라인 심포지엄");
		// For the online event the same place entry opens a web screen titled with the access
		// label rather than the map.
		info.findViewById(R.id.basePlace).performClick();
		app.waitForText(app.runUntilScreen(AtvWebViewCust.class, 10000), "링크지움 접속");
	}
}
