/*
 * Robolectric tests for finding participants, viewing and editing profiles, sending feedback, and
 * the settings screen. Most tests sign in through AppRunner, launch a screen with Intent extras
 * and poll until server data arrives. They then assert on views, toasts, dialogs, SPUtil
 * preferences or the local SQLite table of starred users. Tests that change seeded users on the
 * server put the old values back in a finally block through restore. restore logs in and sends a
 * form PUT using the small post/read HTTP helpers at the end. restore must be given the password
 * in effect after the test, so a password test restores with the new one.
 */
package com.calledor.dongast.atv.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calledor.dongast.AppRunner;
import com.calledor.dongast.R;
import com.calledor.dongast.atv.message.AtvMessageTalk;
import com.calledor.dongast.atv.event.AtvEventSettingMain;
import com.calledor.dongast.atv.module.AtvModuleMainNew;
import com.calledor.dongast.atv.module.AtvModuleSearchUser;
import com.calledor.dongast.atv.module.AtvOneAppMain;
import com.calledor.dongast.atv.module.AtvSendFeedback;
import com.calledor.dongast.util.DBHelper;
import com.calledor.dongast.util.SPUtil;
import com.calledor.dongast.view.GListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** People jobs: finding participants, a profile (mine and another's), feedback, and the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class PeopleJobsTest {

	/**
	 * The Robolectric application context, used for every intent, preference read and database
	 * open in these tests.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	/** The finding module (38, event 2) opened with the extras AtvModuleMainFragment.goModule builds. */
	private AtvModuleSearchUser openFinding(AppRunner app) throws Exception {
		JSONObject module = null;
		// The module list comes from the stub server's data file, so the extras match what the
		// server holds. The relative path resolves against the JVM's working directory.
		JSONArray modules = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8)).getJSONArray("modules");
		for (int i = 0; i < modules.length(); i++)
			if (modules.getJSONObject(i).getInt("id") == 38)
				module = modules.getJSONObject(i);
		// If no module has id 38, module is still null and this line throws. Forcing is_password
		// to 0 keeps the password flag off whatever the file holds.
		module.put("is_password", 0);
		Intent intent = new Intent(context, AtvModuleSearchUser.class);
		intent.putExtra("isPart", false);
		intent.putExtra("eventIcon", "");
		intent.putExtra("EXTRAS_EVENT_ID", 2);
		intent.putExtra("EXTRAS_MODULE_ID", 38);
		intent.putExtra("EXTRAS_JSON_STRING", module.toString());
		AtvModuleSearchUser finding = app.launch(intent);
		GListView list = finding.findViewById(R.id.list);
		// getCountAll counts the participants the list has loaded; the wait allows up to 15 s for
		// the server.
		assertTrue("the participants arrive", app.runUntil(() -> list.getCountAll() > 0, 15000));
		return finding;
	}

	/** The row view the list's own maker builds for a position. */
	private static View row(GListView list, int position) {
		// A null convertView makes the adapter build a fresh row each call. Clicks on it run that
		// row's listeners even though it is not the row on screen.
		return list.getAdapter().getView(position, null, list);
	}

	private static String name(GListView list, int position) {
		return ((TextView) row(list, position).findViewById(R.id.txtName)).getText().toString();
	}

	private AtvUserProfile openProfile(AppRunner app, int userId, int eventId) {
		Intent intent = new Intent(context, AtvUserProfile.class);
		intent.putExtra("EXTRAS_ID", userId);
		intent.putExtra("eventId", eventId);
		AtvUserProfile profile = app.launch(intent);
		TextView name = profile.findViewById(R.id.txtName);
		assertTrue("the profile arrives", app.runUntil(() -> name.getText().length() > 0, 15000));
		return profile;
	}

	private static void clickPositive(AppRunner app) {
		// If no dialog shows within 10 s the result is ignored, and the next line throws on the
		// missing dialog.
		app.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 10000);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	private static boolean toast(String text) {
		// Only the most recent toast is compared; earlier toasts in the same test are not seen.
		return text.equals(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void findingSearchesParticipantsAndOpensOne() throws Exception {
		AppRunner app = new AppRunner();
		app.signIn("E1001@guest.example", "1234");
		AtvModuleSearchUser finding = openFinding(app);
		GListView list = finding.findViewById(R.id.list);
		assertTrue(((TextView) finding.findViewById(R.id.txtPlace)).getText().toString().startsWith("총 "));
		// The chart is a WebView; the shadow's last loaded URL shows which page was requested.
		String chart = org.robolectric.Shadows.shadowOf((android.webkit.WebView) finding.findViewById(R.id.webview)).getLastLoadedUrl();
		assertTrue("the chart page, with the user's number and e-mail, goes over https: " + chart, chart.startsWith("https://"));

		((EditText) finding.findViewById(R.id.edtSearch)).setText("박의사");
		finding.findViewById(R.id.btnSearch).performClick();
		// A search that matches one participant must leave exactly one row, and its name must
		// start with the search text.
		assertTrue("the search narrows the list", app.runUntil(() -> list.getCountAll() == 1 && name(list, 0).startsWith("박의사"), 15000));

		row(list, 0).findViewById(R.id.baseRow).performClick();
		AtvUserProfile profile = app.runUntilScreen(AtvUserProfile.class, 10000);
		assertNotNull(profile);
		// The profile fills asynchronously after launch; the name is read only once it is
		// non-empty.
		app.runUntil(() -> ((TextView) profile.findViewById(R.id.txtName)).getText().length() > 0, 15000);
		assertEquals("박의사", ((TextView) profile.findViewById(R.id.txtName)).getText().toString());
		assertEquals("한빛내과", ((TextView) profile.findViewById(R.id.txtHosName)).getText().toString());

		// the finding module allows messages: the profile offers one, which opens the conversation
		assertTrue(profile.findViewById(R.id.btnTopRightTxt).isShown());
		profile.findViewById(R.id.btnTopRightTxt).performClick();
		assertNotNull(app.runUntilScreen(AtvMessageTalk.class, 10000));
	}

	@Test
	public void myProfileEditIsSaved() throws Exception {
		AppRunner app = new AppRunner();
		app.signIn("S4001@guest.example", "1234");
		// The finally block restores the server even when an assertion fails part way.
		try {
			// the settings' profile item: my id and the event of the settings screen
			AtvUserProfile profile = openProfile(app, 4, 2);
			// On one's own profile the fields are EditTexts, prefilled from the server.
			assertEquals("대학병원", ((EditText) profile.findViewById(R.id.edtHosName)).getText().toString());
			((EditText) profile.findViewById(R.id.edtHosName)).setText("새빛병원");
			((EditText) profile.findViewById(R.id.edtMediSubj)).setText("심장내과");
			profile.findViewById(R.id.btnTopRightTxt2).performClick();
			// Saving asks for confirmation; the screen finishes only after the positive button.
			clickPositive(app);
			assertTrue(app.runUntil(profile::isFinishing, 5000));
			// The hospital field is stored in the signed-in user's preferences under the greeting
			// key.
			assertEquals("새빛병원", SPUtil.getInstance().getUserInfo(context).optString("greeting"));

			// Reopening reloads from the server, so the new values must have reached it.
			AtvUserProfile again = openProfile(app, 4, 2);
			assertEquals("새빛병원", ((TextView) again.findViewById(R.id.txtHosName)).getText().toString());
			assertEquals("심장내과", ((EditText) again.findViewById(R.id.edtMediSubj)).getText().toString());
		} finally {
			// give the seeded user back its own values
			restore("S4001@guest.example", "1234", "name_en=Choi+Speaker&greeting=" + URLEncoder.encode("대학병원", "UTF-8")
					+ "&introduction=" + URLEncoder.encode("순환기내과", "UTF-8"));
		}
	}

	@Test
	public void profileIsNotChangedLessThanTenDaysBeforeTheEvent() {
		AppRunner app = new AppRunner();
		app.signIn("S4001@guest.example", "1234");
		// event 4 begins in 5 days: a member above level 20 is sent to the agency
		AtvUserProfile profile = openProfile(app, 4, 4);
		((EditText) profile.findViewById(R.id.edtHosName)).setText("새빛병원");
		profile.findViewById(R.id.btnTopRightTxt2).performClick();
		// For an event starting within ten days the save is refused with this toast. The screen
		// stays open and the stored value keeps the seeded text.
		assertTrue(app.runUntil(() -> toast("상기 내용 변경시 행사 Agency로 연락해주시면 감사하겠습니다."), 10000));
		assertFalse(profile.isFinishing());
		assertEquals("대학병원", SPUtil.getInstance().getUserInfo(context).optString("greeting"));
	}

	@Test
	public void anotherUsersProfileKeepsMemoAndStar() {
		AppRunner app = new AppRunner();
		app.signIn("E1001@guest.example", "1234");
		// User 3 seen by a different signed-in user, so the star and memo controls are shown
		// instead of edit fields.
		AtvUserProfile profile = openProfile(app, 3, 2);
		View star = profile.findViewById(R.id.btnStarred);
		assertEquals(View.VISIBLE, star.getVisibility());
		star.performClick();
		// The toast appears only after the server call, so waiting for it also waits for the
		// server.
		assertTrue("starred on the server", app.runUntil(() -> toast("즐겨찾기에 추가되었습니다."), 10000));
		((EditText) profile.findViewById(R.id.edtUserMemo)).setText("학회 뒤 연락");
		// The left top button closes the screen; the memo typed before it must still be there on
		// reopening.
		profile.findViewById(R.id.btnTopLeftTxt).performClick();
		assertTrue(profile.isFinishing());

		AtvUserProfile again = openProfile(app, 3, 2);
		assertEquals("학회 뒤 연락", ((EditText) again.findViewById(R.id.edtUserMemo)).getText().toString());
		// The star state comes back from the server into the local user_starred table, which
		// isStarredLocally reads.
		assertTrue("the star comes back from the server", isStarredLocally(3));
		again.findViewById(R.id.btnStarred).performClick();
		assertTrue(app.runUntil(() -> toast("즐겨찾기가 해제되었습니다."), 10000));
		// Unstarring removes the row from the local table as well.
		assertFalse(isStarredLocally(3));
	}

	@Test
	public void membersBlockButtonLeavesTheOtherProfileAlone() {
		AppRunner app = new AppRunner();
		app.signIn("E2001@guest.example", "1234");
		// a member (level 25) opens 박의사 from a module that allows messages
		Intent intent = new Intent(context, AtvUserProfile.class);
		intent.putExtra("EXTRAS_ID", 3);
		intent.putExtra("eventId", 2);
		// letter_enable "on" is the extra a message-allowing module passes, which puts the block
		// button in the top-right slot.
		intent.putExtra("letter_enable", "on");
		AtvUserProfile profile = app.launch(intent);
		TextView name = profile.findViewById(R.id.txtName);
		assertTrue(app.runUntil(() -> name.getText().length() > 0, 15000));
		TextView block = profile.findViewById(R.id.btnTopRightTxt2);
		assertEquals("차단", block.getText().toString());
		block.performClick();
		// A condition that is never true makes runUntil simply let 3 s of work run.
		app.runUntil(() -> false, 3000);
		// A latest dialog of null means no confirmation to save a profile was raised by the block
		// tap.
		assertNull("no profile update is sent for 박의사", ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(profile.isFinishing());
	}

	@Test
	public void firstPhotoStaysTheProfileImageBesideEmptySlots() {
		AppRunner app = new AppRunner();
		app.signIn("E2001@guest.example", "1234");
		// 김운영 has a first photo and no others; the screen is given the event's icon too
		Intent intent = new Intent(context, AtvUserProfile.class);
		intent.putExtra("EXTRAS_ID", 1);
		intent.putExtra("eventId", 2);
		// The event icon is passed so the test can show that it does not replace the user's own
		// first photo.
		intent.putExtra("eventIcon", "/data/uploaded/event/2_icon.png");
		AtvUserProfile profile = app.launch(intent);
		View image = profile.findViewById(R.id.imgProfile);
		// The image view is tagged with the URL it shows; the tag is set once a load has been
		// started.
		assertTrue(app.runUntil(() -> image.getTag() != null, 15000));
		// An extra second lets any later load overwrite the tag before it is checked.
		app.runUntil(() -> false, 1000);
		assertTrue("shows " + image.getTag(), image.getTag().toString().endsWith("/1.png"));
	}

	@Test
	public void backDoesNotLeaveTheProfileOpenedFromTheStart() {
		AppRunner app = new AppRunner();
		app.signIn("E2001@guest.example", "1234");
		Intent intent = new Intent(context, AtvUserProfile.class);
		intent.putExtra("EXTRAS_ID", 2);
		// START "Y" marks the profile as opened at start, where back must not close it.
		intent.putExtra("START", "Y");
		AtvUserProfile profile = app.launch(intent);
		profile.onBackPressed();
		assertFalse(profile.isFinishing());
	}

	private boolean isStarredLocally(int userId) {
		// try-with-resources closes the cursor; a new DBHelper opens the same app database on each
		// call.
		try (android.database.Cursor c = new DBHelper(context).getReadableDatabase()
				.rawQuery("SELECT user_number FROM user_starred WHERE user_number = ?", new String[] { String.valueOf(userId) })) {
			// moveToFirst is true only when at least one row matches the user number.
			return c.moveToFirst();
		}
	}

	@Test
	public void adminSendsFeedbackFromTheFindingList() throws Exception {
		AppRunner app = new AppRunner();
		app.signIn("E1001@guest.example", "1234");
		AtvModuleSearchUser finding = openFinding(app);
		View button = finding.findViewById(R.id.btnTopRightTxt2);
		// The feedback button is visible for this admin account on the finding list.
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		AtvSendFeedback feedback = app.runUntilScreen(AtvSendFeedback.class, 10000);
		assertNotNull(feedback);
		// The feedback screen opens with the module's seeded message already filled in.
		assertEquals("온라인 심포지엄에 참석해 주셔서 감사합니다.", ((TextView) feedback.findViewById(R.id.txtContent)).getText().toString());
		feedback.findViewById(R.id.tvsend).performClick();
		clickPositive(app);
		assertTrue(app.runUntil(() -> toast("전송이 완료되었습니다."), 10000));
	}

	@Test
	public void feedbackGoesOnlyToTheCheckedParticipants() throws Exception {
		AppRunner app = new AppRunner();
		app.signIn("E1001@guest.example", "1234");
		AtvModuleSearchUser finding = openFinding(app);
		GListView list = finding.findViewById(R.id.list);
		// 박의사 is checked in the data; the admin checks 최연자 too
		for (int i = 0; i < list.getCountAll(); i++)
			if (name(list, i).startsWith("최연자"))
				row(list, i).findViewById(R.id.ivcheckstatus).performClick();
		TextView count = finding.findViewById(R.id.txtPlace);
		// The count label ends with the number checked: the one checked in the data plus the one
		// clicked here makes 2.
		assertTrue(app.runUntil(() -> count.getText().toString().endsWith("(체크 2명)"), 10000));
		finding.findViewById(R.id.btnTopRightTxt2).performClick();
		app.runUntilScreen(AtvSendFeedback.class, 10000).findViewById(R.id.tvsend).performClick();
		clickPositive(app);
		assertTrue(app.runUntil(() -> toast("전송이 완료되었습니다."), 10000));

		// The server is queried directly; the cookie kept is the name=value part before the first
		// semicolon.
		String cookie = post("https://127.0.0.1/api/v1/auth/login", "email=E1001%40guest.example&password=1234", null).getHeaderField("Set-Cookie").split(";")[0];
		// The request is sent as a POST with _method=GET, the same override restore uses for PUT.
		JSONArray mine = new JSONArray(read(post("https://127.0.0.1/api/v1/message", "_method=GET", cookie)));
		// A TreeSet sorts and merges the receiver ids, so its toString is "[3, 4]" whatever the
		// message order or repeats.
		java.util.Set<Integer> to = new java.util.TreeSet<>();
		for (int i = 0; i < mine.length(); i++)
			if (mine.getJSONObject(i).getString("contents").equals("온라인 심포지엄에 참석해 주셔서 감사합니다."))
				to.add(mine.getJSONObject(i).getInt("receiver_id"));
		assertEquals("[3, 4]", to.toString());
	}

	@Test
	public void seededMemberStillSignsInAfterSavingTheProfile() {
		AppRunner app = new AppRunner();
		app.signIn("E2001@guest.example", "1234");
		AtvUserProfile profile = openProfile(app, 2, 2);
		profile.findViewById(R.id.btnTopRightTxt2).performClick();
		clickPositive(app);
		assertTrue(app.runUntil(profile::isFinishing, 5000));
		// A fresh AppRunner signs in from scratch; landing on AtvOneAppMain shows that saving the
		// profile left the password intact.
		assertTrue("e2001/1234 still signs in", new AppRunner().signIn("E2001@guest.example", "1234") instanceof AtvOneAppMain);
	}

	private AtvEventSettingMain openSettings(AppRunner app, String email) {
		Activity home = app.signIn(email, "1234");
		// The home's second top-right image button opens the settings screen.
		home.findViewById(R.id.btnTopRightImg2).performClick();
		AtvEventSettingMain settings = app.runUntilScreen(AtvEventSettingMain.class, 10000);
		assertNotNull(settings);
		return settings;
	}

	@Test
	public void settingsSwitchLanguageAndLogOut() {
		AppRunner app = new AppRunner();
		AtvEventSettingMain settings = openSettings(app, "E2001@guest.example");
		TextView title = settings.findViewById(R.id.txtTopTitle);
		assertEquals("설정", title.getText().toString());
		settings.findViewById(R.id.txtEnglish).performClick();
		assertEquals("Settings", title.getText().toString());
		// After choosing English the stored language type is 2 and the title changes immediately.
		assertEquals(2, SPUtil.getInstance().getLanguageType(context));
		settings.findViewById(R.id.basePWEdit).performClick();
		AtvUserPWEdit next = app.runUntilScreen(AtvUserPWEdit.class, 10000);
		assertEquals("the next screen is in English", "Change password", ((TextView) next.findViewById(R.id.txtTopTitle)).getText().toString());
		next.findViewById(R.id.btnTopLeftImg).performClick();
		// The back button must return to this same settings instance, not a new one.
		assertTrue(app.top() == settings);
		settings.findViewById(R.id.txtKorean).performClick();
		assertEquals("설정", title.getText().toString());

		settings.findViewById(R.id.baseLogOut).performClick();
		clickPositive(app);
		assertNotNull("back at the login gate", app.runUntilScreen(AtvUserLoginGate.class, 10000));
		// Logging out clears the signed-in flag and leaves the stored password as an empty string.
		assertFalse(SPUtil.getInstance().getIsLogin(context));
		assertEquals("", SPUtil.getInstance().getUserPW(context));
	}

	@Test
	public void afterLogoutNoSignedInScreenStaysUnderTheGate() {
		AppRunner app = new AppRunner();
		openSettings(app, "E2001@guest.example").findViewById(R.id.baseLogOut).performClick();
		clickPositive(app);
		AtvUserLoginGate gate = app.runUntilScreen(AtvUserLoginGate.class, 10000);
		// app.screens holds every screen launched in this test; each one except the gate must be
		// finishing.
		for (Activity screen : app.screens)
			assertTrue(screen.getClass().getSimpleName() + " is closed", screen == gate || screen.isFinishing());
	}

	@Test
	public void passwordChangeIsStoredAndTheNextLoginUsesIt() throws Exception {
		AppRunner app = new AppRunner();
		try {
			AtvEventSettingMain settings = openSettings(app, "S4001@guest.example");
			settings.findViewById(R.id.basePWEdit).performClick();
			AtvUserPWEdit edit = app.runUntilScreen(AtvUserPWEdit.class, 10000);
			assertNotNull(edit);
			((EditText) edit.findViewById(R.id.edtPWCurrent)).setText("0000");
			((EditText) edit.findViewById(R.id.edtPWNew)).setText("5678");
			((EditText) edit.findViewById(R.id.edtPWConfirm)).setText("5678");
			edit.findViewById(R.id.btnPWSave).performClick();
			// With a wrong current password the edit screen stays open and nothing is saved.
			assertFalse("a wrong current password is refused", edit.isFinishing());

			((EditText) edit.findViewById(R.id.edtPWCurrent)).setText("1234");
			edit.findViewById(R.id.btnPWSave).performClick();
			assertTrue(app.runUntil(edit::isFinishing, 10000));
			// After a successful change the new password is stored in preferences for the next
			// automatic sign-in.
			assertEquals("5678", SPUtil.getInstance().getUserPW(context));

			AppRunner next = new AppRunner();
			assertTrue("the new password logs in", next.signIn("S4001@guest.example", "5678") instanceof AtvModuleMainNew);
		} finally {
			// Restore signs in with the new password. If the change never reached the server, that
			// login fails and restore returns without changing anything.
			restore("S4001@guest.example", "5678", "password=1234");
		}
	}

	/** Gives a seeded user changed by a test its starting values back, straight on the server. */
	private static void restore(String email, String password, String form) throws Exception {
		// The password is sent without URL encoding, so it must already be form-safe, as the digit
		// passwords used here are.
		HttpURLConnection login = post("https://127.0.0.1/api/v1/auth/login", "email=" + URLEncoder.encode(email, "UTF-8") + "&password=" + password, null);
		// Reading the response code sends the request. A non-200 here means this password is not
		// the current one.
		if (login.getResponseCode() != 200)
			return;	// nothing was changed
		String cookie = login.getHeaderField("Set-Cookie").split(";")[0];
		// The login response body is the user's JSON, which supplies the id for the update URL.
		JSONObject me = new JSONObject(read(login));
		// The server takes the update as a POST with _method=PUT and the session cookie.
		HttpURLConnection put = post("https://127.0.0.1/api/v1/user/" + me.getInt("id"), "_method=PUT&" + form, cookie);
		assertEquals(200, put.getResponseCode());
	}

	private static HttpURLConnection post(String url, String form, String cookie) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod("POST");
		// setDoOutput must be set before getOutputStream, or writing the form body fails.
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		if (cookie != null)
			c.setRequestProperty("Cookie", cookie);
		// Closing the stream finishes the body. The request is sent when the caller first reads a
		// response code, header or body.
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		// The connection is returned unread so callers can choose between the response code,
		// headers and body.
		return c;
	}

	private static String read(HttpURLConnection c) throws Exception {
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			// The body is decoded as UTF-8, matching the form bodies sent and the Korean text in
			// the seeded data.
			return out.toString(StandardCharsets.UTF_8);
		}
	}
}
