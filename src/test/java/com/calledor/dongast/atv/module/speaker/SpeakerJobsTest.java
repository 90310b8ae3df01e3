/*
 * Tests the speaker module against the local server. Each test signs in, then launches AtvSpeaker
 * directly with the extras and module JSON for module 25 of event 2, and waits for exactly three
 * speakers. Tapping a row opens AtvSpeakerInfo. Its star button's state is read from the drawable
 * resource its background was made from, which is how a bookmark set on the server is checked
 * after the list reloads. The other tests cover text search and the star for a signed-in user.
 */
package com.calledor.dongast.atv.module.speaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calledor.dongast.AppRunner;
import com.calledor.dongast.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The speakers: the list, a speaker's details, bookmarking a speaker. */
@RunWith(RobolectricTestRunner.class)
public class SpeakerJobsTest {

	/** Signs in and opens the speaker module with the extras AtvModuleMainFragment.goModule builds. */
	private static AtvSpeaker openSpeakers(AppRunner app) throws Exception {
		assertNotNull(app.signIn("E2001@guest.example", "1234"));
		return launchSpeakers(app);
	}

	private static AtvSpeaker launchSpeakers(AppRunner app) throws Exception {
		// The module JSON has the same shape the event home passes, with lock 0 in its properties.
		JSONObject module = new JSONObject().put("id", 25).put("event_id", 2).put("type", "speaker").put("name", "연자 소개")
				.put("name_en", "Speakers").put("order", 5).put("properties", new JSONObject().put("lock", 0));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AtvSpeaker.class);
		intent.putExtra("EXTRAS_TYPE", AtvSpeaker.TYPE_SPEAKER);
		intent.putExtra("EXTRAS_EVENT_ID", 2);
		intent.putExtra("EXTRAS_MODULE_ID", 25);
		intent.putExtra("EXTRAS_JSON_STRING", module.toString());
		AtvSpeaker list = app.launch(intent);
		// The wait ends only at exactly three rows, so a partial load or an extra speaker fails
		// the test.
		assertTrue("the speakers arrive", app.runUntil(() -> rows(list) == 3, 10000));
		return list;
	}

	@Test
	public void speakerDetailsAndBookmark() throws Exception {
		AppRunner app = new AppRunner();
		AtvSpeaker list = openSpeakers(app);
		assertTrue(AppRunner.texts(list).contains("연자 소개"));

		row(list, "최연자").performClick();
		AtvSpeakerInfo info = app.runUntilScreen(AtvSpeakerInfo.class, 5000);
		assertNotNull(info);
		List<String> texts = AppRunner.texts(info);
		for (String t : new String[] { "최연자", "대학병원", "교수", "안녕하세요.", "심부전 치료의 최신 지견", "순환기내과 전문의", "발표 자료" })
			assertTrue(t + " in " + texts, texts.contains(t));

		View star = info.findViewById(R.id.btnStarred);
		// The bookmark state is read from the resource the background was created from:
		// fav_star_deselect is not starred, fav_star_select is starred.
		assertEquals(R.drawable.fav_star_deselect, shadowOf(star.getBackground()).getCreatedFromResId());
		star.performClick();
		assertTrue(app.runUntil(() -> "즐겨찾기에 추가 되었습니다.".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertEquals(R.drawable.fav_star_select, shadowOf(star.getBackground()).getCreatedFromResId());

		// the bookmark is kept by the server: the list loaded again opens the speaker starred
		info.finish();
		list.finish();
		AtvSpeaker again = launchSpeakers(app);
		row(again, "최연자").performClick();
		// runUntilScreen is not used here: the wait asks for an AtvSpeakerInfo on top that is not
		// the first one, so the finished first instance cannot satisfy it.
		AtvSpeakerInfo info2 = app.runUntil(() -> app.top() instanceof AtvSpeakerInfo && app.top() != info, 5000) ? (AtvSpeakerInfo) app.top() : null;
		assertNotNull(info2);
		View star2 = info2.findViewById(R.id.btnStarred);
		assertEquals(R.drawable.fav_star_select, shadowOf(star2.getBackground()).getCreatedFromResId());
		star2.performClick();
		assertTrue(app.runUntil(() -> "즐겨찾기가 해제 되었습니다.".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertEquals(R.drawable.fav_star_deselect, shadowOf(star2.getBackground()).getCreatedFromResId());
	}

	@Test
	public void searchFiltersTheSpeakers() throws Exception {
		AppRunner app = new AppRunner();
		AtvSpeaker list = openSpeakers(app);
		((EditText) list.findViewById(R.id.edtSearch)).setText("한빛");
		app.runUntil(() -> false, 300);
		assertEquals(1, rows(list));
		assertNotNull(row(list, "정강사"));
		((EditText) list.findViewById(R.id.edtSearch)).setText("");
		app.runUntil(() -> false, 300);
		assertEquals(3, rows(list));
	}

	@Test
	public void starShowsForTheSpeakerWithTheUsersNumber() throws Exception {
		AppRunner app = new AppRunner();
		assertNotNull(app.signIn("D3001@guest.example", "1234")); // user 3
		// The signed-in user and the speaker share the number 3, and the star is still shown.
		row(launchSpeakers(app), "한좌장").performClick(); // speaker 3
		AtvSpeakerInfo info = app.runUntilScreen(AtvSpeakerInfo.class, 5000);
		assertTrue("speakers are not users: the star shows", info.findViewById(R.id.btnStarred).isShown());
	}

	// ---- helpers ----

	static int rows(Activity a) {
		ListView list = (ListView) a.findViewById(R.id.list);
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	/** The list row that shows the text, or null. */
	static View row(Activity a, String text) {
		ListView list = (ListView) a.findViewById(R.id.list);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (find(list.getChildAt(i), text) != null)
				return list.getChildAt(i).findViewById(R.id.baseRow);
		}
		return null;
	}

	/**
	 * Like ScheduleJobsTest.find: it skips views that are not shown and matches the whole text.
	 */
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
