/*
 * Tests the board module against the local server. openBoard signs in and launches AtvTalkList
 * with the module JSON and extras the event home passes, then waits for posts; openBoardMaybeEmpty
 * does the same for a board that may have none. The tests read posts both from the adapter, which
 * holds every item, and from the list's created rows, which hold only what is on screen; scrollTo
 * brings an item on screen before its row is tapped. Writing goes through AtvTalkWrite or
 * AtvTalkWriteBill and back to the list, and comments are sent and deleted on AtvTalkDetail. Some
 * tests end the server session or pick a photo from the album through Robolectric's activity
 * results.
 */
package com.calledor.dongast.atv.module.talk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calledor.dongast.AppRunner;
import com.calledor.dongast.R;
import com.calledor.dongast.util.GPhoto;
import com.calledor.dongast.util.SPUtil;

import org.apache.commons.httpclient.Cookie;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/** The boards: post list, writing (text and photo), a post's comments, editing, bill posting. */
@RunWith(RobolectricTestRunner.class)
public class BoardJobsTest {

	/**
	 * A post by user 2, the account E2001 signs in as; it also appears in that user's own posts.
	 */
	static final String POST_2 = "이번 심포지엄 자료는 어디서 받나요?";

	/** Signs in and opens a board list with the extras AtvModuleMainFragment.goModule builds. */
	static AtvTalkList openBoard(AppRunner app, String email, int moduleId, String type, String name, String componentType) {
		// Passwords are the same for all test accounts. The wait below needs at least one post, so
		// an empty board fails here; openBoardMaybeEmpty covers that case.
		assertNotNull(app.signIn(email, "1234"));
		JSONObject module = new JSONObject();
		try {
			module.put("id", moduleId).put("event_id", 2).put("type", type).put("name", name)
					.put("properties", new JSONObject().put("type", 0).put("authority", 0));
		} catch (org.json.JSONException e) {
			throw new IllegalStateException(e);
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AtvTalkList.class);
		// The component type is added only when one is given; the plain board passes null.
		if (componentType != null)
			intent.putExtra("EXTRAS_COMPONENT_TYPE", componentType);
		intent.putExtra("EXTRAS_TITLE", name);
		intent.putExtra("EXTRAS_EVENT_ID", 2);
		intent.putExtra("EXTRAS_MODULE_ID", moduleId);
		intent.putExtra("EXTRAS_JSON_STRING", module.toString());
		AtvTalkList list = app.launch(intent);
		assertTrue("the board's posts arrive", app.runUntil(() -> listCount(list) > 0, 10000));
		return list;
	}

	static int listCount(Activity a) {
		return ((ListView) a.findViewById(R.id.list)).getAdapter() == null ? 0 : ((ListView) a.findViewById(R.id.list)).getAdapter().getCount();
	}

	/** The posts' texts in the order the list holds them. */
	static List<String> contents(Activity a) {
		ListView list = (ListView) a.findViewById(R.id.list);
		List<String> out = new java.util.ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof JSONObject)
				out.add(((JSONObject) item).optString("contents"));
		}
		return out;
	}

	/** The list row (a direct child of the list) that shows the text, or null. */
	static View row(Activity a, String text) {
		ListView list = (ListView) a.findViewById(R.id.list);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (hasText(list.getChildAt(i), text))
				return list.getChildAt(i);
		}
		return null;
	}

	/**
	 * Unlike the other test classes' find, this search ignores visibility, so hidden text also
	 * matches.
	 */
	static boolean hasText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return true;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (hasText(((ViewGroup) v).getChildAt(i), text))
					return true;
		}
		return false;
	}

	/**
	 * Waits up to 3 seconds for a showing dialog, clicks its positive button, then steps once so
	 * the click's work begins.
	 */
	static void clickPositive(AppRunner app) {
		app.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 3000);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		app.step();
	}

	@Test
	public void boardListShowsPostsNewestFirst() {
		AppRunner app = new AppRunner();
		AtvTalkList list = openBoard(app, "E2001@guest.example", 5459, "board", "커뮤니케이션", null);
		assertTrue(contents(list).toString(), contents(list).contains(POST_2));
		ListView rows = (ListView) list.findViewById(R.id.list);
		// Compares created_at as strings: fixed-width timestamps in year-to-second order sort the
		// same way as their times, so each item must be no older than the next.
		for (int i = 1; i < rows.getAdapter().getCount(); i++) {
			String newer = ((JSONObject) rows.getAdapter().getItem(i - 1)).optString("created_at");
			assertTrue("newest first", newer.compareTo(((JSONObject) rows.getAdapter().getItem(i)).optString("created_at")) >= 0);
		}
		assertNotNull("the newest post is on screen", row(list, contents(list).get(0)));
		assertTrue("a member may write", list.findViewById(R.id.btnWrite).isShown());
	}

	@Test
	public void writingAPostPutsItOnTheBoard() {
		AppRunner app = new AppRunner();
		AtvTalkList list = openBoard(app, "E2001@guest.example", 5459, "board", "커뮤니케이션", null);
		list.findViewById(R.id.btnWrite).performClick();
		AtvTalkWrite write = app.runUntilScreen(AtvTalkWrite.class, 5000);
		assertNotNull(write);
		((EditText) write.findViewById(R.id.edtWriteContents)).setText("새 글 남깁니다");
		write.findViewById(R.id.btnTopRightTxt2).performClick();
		// The write screen closes after sending, so the wait asks for both the list on top and the
		// new row shown.
		assertTrue("back on the list with the new post", app.runUntil(() -> app.top() == list && row(list, "새 글 남깁니다") != null, 10000));
	}

	@Test
	public void writingAPostWithAPhotoFromTheAlbum() throws Exception {
		AppRunner app = new AppRunner();
		AtvTalkList list = openBoard(app, "E2001@guest.example", 5459, "board", "커뮤니케이션", null);
		list.findViewById(R.id.btnWrite).performClick();
		AtvTalkWrite write = app.runUntilScreen(AtvTalkWrite.class, 5000);
		((EditText) write.findViewById(R.id.edtWriteContents)).setText("사진 한 장 올립니다");

		// the photo slot offers camera or album; the album answers with a picture file
		write.findViewById(R.id.imgWrite1).performClick();
		// Item 1 of the photo dialog is the album; idling the main looper lets the pick intent
		// start.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(write).getNextStartedActivityForResult();
		assertNotNull("the album is asked for a picture", pick);
		assertEquals(GPhoto.TAKE_FROM_GALLERY, pick.requestCode);
		// A 60 × 40 PNG is written with the JVM's imaging classes into the cache directory, then
		// returned as the album's result with a file Uri.
		File png = new File(write.getCacheDir(), "album_pick.png");
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(60, 40, java.awt.image.BufferedImage.TYPE_INT_RGB);
		javax.imageio.ImageIO.write(img, "png", png);
		shadowOf(write).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));

		write.findViewById(R.id.btnTopRightTxt2).performClick();
		assertTrue(app.runUntil(() -> app.top() == list && row(list, "사진 한 장 올립니다") != null, 10000));
		// The post's row shows its image view once the upload arrives.
		assertTrue("the post shows its photo", row(list, "사진 한 장 올립니다").findViewById(R.id.baseImgContent).isShown());
	}

	@Test
	public void commentingOnAPostAndDeletingTheComment() {
		AppRunner app = new AppRunner();
		AtvTalkList list = openBoard(app, "E2001@guest.example", 5459, "board", "커뮤니케이션", null);
		// The post may be below the first screen, so it is scrolled into view before its row is
		// tapped.
		assertTrue(scrollTo(list, POST_2));
		row(list, POST_2).performClick();
		AtvTalkDetail detail = app.runUntilScreen(AtvTalkDetail.class, 5000);
		assertNotNull(detail);
		// This comment belongs to another user and is already on the server.
		assertTrue("the post's comments arrive", app.runUntil(() -> row(detail, "제품 자료 메뉴에서 받으실 수 있습니다.") != null, 10000));

		((EditText) detail.findViewById(R.id.edtInput)).setText("좋은 정보 감사합니다");
		detail.findViewById(R.id.btnSend).performClick();
		assertTrue("the new comment is shown", app.runUntil(() -> row(detail, "좋은 정보 감사합니다") != null, 10000));
		// After sending, the detail shows the reply-accepted message and clears the input.
		assertTrue(AppRunner.texts(detail).contains(detail.getString(R.string.alert_reply_ok)));
		assertEquals("", ((EditText) detail.findViewById(R.id.edtInput)).getText().toString());

		// Only one's own comment shows a delete button; deleting asks for confirmation, which
		// clickPositive accepts.
		View delete = row(detail, "좋은 정보 감사합니다").findViewById(R.id.btnDelete);
		assertTrue("one's own comment can be deleted", delete.isShown());
		assertFalse("another's cannot", row(detail, "제품 자료 메뉴에서 받으실 수 있습니다.").findViewById(R.id.btnDelete).isShown());
		delete.performClick();
		clickPositive(app);
		assertTrue("the comment is gone", app.runUntil(() -> row(detail, "좋은 정보 감사합니다") == null
				&& row(detail, "제품 자료 메뉴에서 받으실 수 있습니다.") != null, 10000));
	}

	@Test
	public void aCommentTheServerRefusesStaysTyped() throws Exception {
		AppRunner app = new AppRunner();
		AtvTalkList list = openBoard(app, "E2001@guest.example", 5459, "board", "커뮤니케이션", null);
		assertTrue(scrollTo(list, POST_2));
		row(list, POST_2).performClick();
		AtvTalkDetail detail = app.runUntilScreen(AtvTalkDetail.class, 5000);
		assertTrue(app.runUntil(() -> row(detail, "제품 자료 메뉴에서 받으실 수 있습니다.") != null, 10000));

		// the session ends on the server (it timed out), so the comment is refused (401)
		for (Cookie c : SPUtil.getInstance().getCookie(detail)) {
			HttpURLConnection logout = (HttpURLConnection) new URL("https://127.0.0.1/api/v1/auth/logout").openConnection();
			logout.setRequestProperty("Cookie", c.getName() + "=" + c.getValue());
			assertEquals(200, logout.getResponseCode());
		}
		((EditText) detail.findViewById(R.id.edtInput)).setText("좋은 정보 감사합니다");
		detail.findViewById(R.id.btnSend).performClick();
		// One second lets the refused request finish before the checks.
		app.runUntil(() -> false, 1000);
		assertEquals("the text stays for another try", "좋은 정보 감사합니다", ((EditText) detail.findViewById(R.id.edtInput)).getText().toString());
		assertFalse(AppRunner.texts(detail).contains(detail.getString(R.string.alert_reply_ok)));
		// String.valueOf turns a missing toast into "null", so the comparison fails instead of
		// throwing.
		assertEquals(detail.getString(R.string.alert_system), String.valueOf(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void myWritesShowsOnlyOnesOwnPosts() {
		AppRunner app = new AppRunner();
		AtvTalkList list = openBoard(app, "E2001@guest.example", 5459, "board", "커뮤니케이션", null);
		int all = listCount(list);
		list.findViewById(R.id.btnMyView).performClick();
		// The "my posts" filter must leave fewer posts than the full board but at least one, and
		// every item must have user_id 2.
		assertTrue(app.runUntil(() -> listCount(list) > 0 && listCount(list) < all, 10000));
		ListView rows = (ListView) list.findViewById(R.id.list);
		for (int i = 0; i < rows.getAdapter().getCount(); i++)
			assertEquals("E2001's own", 2, ((JSONObject) rows.getAdapter().getItem(i)).optInt("user_id"));
		assertTrue(contents(list).contains(POST_2));
	}

	@Test
	public void anAdminsNewPostShowsNoDeleteOfAnotherPost() {
		AppRunner app = new AppRunner();
		AtvTalkList list = openBoard(app, "E1001@guest.example", 5459, "board", "커뮤니케이션", null);
		list.findViewById(R.id.btnWrite).performClick();
		AtvTalkWrite write = app.runUntilScreen(AtvTalkWrite.class, 5000);
		((EditText) write.findViewById(R.id.edtWriteContents)).setText("운영진 안내 글입니다");
		write.findViewById(R.id.btnTopRightTxt2).performClick();
		assertTrue(app.runUntil(() -> app.top() == list && row(list, "운영진 안내 글입니다") != null, 10000));
		// the row, made from another post's row, keeps none of that post's buttons
		assertFalse(row(list, "운영진 안내 글입니다").findViewById(R.id.btnDelete).isShown());
	}

	@Test
	public void editingOnesOwnPostFromItsDetail() {
		AppRunner app = new AppRunner();
		AtvTalkList list = openBoard(app, "E1001@guest.example", 5459, "board", "커뮤니케이션", null);
		// The first post on the board, written by E1001.
		String first = "커뮤니케이션 게시판이 열렸습니다. 자유롭게 글을 남겨 주세요.";
		assertTrue(scrollTo(list, first));
		row(list, first).performClick();
		AtvTalkDetail detail = app.runUntilScreen(AtvTalkDetail.class, 5000);
		// The detail loads its post before the edit button is shown; one second is given for that.
		app.runUntil(() -> false, 1000);
		View edit = detail.findViewById(R.id.btnEdit);
		assertTrue("the author may edit", edit.isShown());
		edit.performClick();
		AtvTalkWrite write = app.runUntilScreen(AtvTalkWrite.class, 5000);
		EditText contents = (EditText) write.findViewById(R.id.edtWriteContents);
		assertEquals(first, contents.getText().toString());
		contents.setText("게시판 안내 (수정)");
		write.findViewById(R.id.btnTopRightTxt2).performClick();
		// Saving returns to the same detail, which must show the new text; the list updates only
		// after going back.
		assertTrue("the detail shows the edited post", app.runUntil(() -> app.top() == detail
				&& hasText(detail.findViewById(R.id.list), "게시판 안내 (수정)"), 10000));
		detail.findViewById(R.id.btnTopLeftImg).performClick();
		assertTrue("and so does the list", app.runUntil(() -> contents(list).contains("게시판 안내 (수정)"), 10000));
	}

	/**
	 * Finds the post's index in the adapter and selects it. It then idles the main looper so the
	 * list lays out that row, and returns whether the row now exists. It returns false when no
	 * item has that text.
	 */
	static boolean scrollTo(Activity a, String text) {
		ListView list = (ListView) a.findViewById(R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof JSONObject && text.equals(((JSONObject) item).optString("contents"))) {
				list.setSelection(i);
				shadowOf(Looper.getMainLooper()).idle();
				return row(a, text) != null;
			}
		}
		return false;
	}

	@Test
	public void billPostingFormSendsABillPosting() {
		AppRunner app = new AppRunner();
		// A bill-posting board may start empty, so the helper that does not wait for posts is
		// used.
		AtvTalkList list = openBoardMaybeEmpty(app, "D3001@guest.example", 29, "bill_posting", "게시 요청", "bill_posting");
		list.findViewById(R.id.btnWrite).performClick();
		AtvTalkWriteBill write = app.runUntilScreen(AtvTalkWriteBill.class, 5000);
		assertNotNull("bill posting has its own form", write);
		assertEquals(write.getString(R.string.talkwritebill_title), ((TextView) write.findViewById(R.id.txtTopTitle)).getText().toString());
		((EditText) write.findViewById(R.id.edtWriteContents)).setText("포스터 게시 부탁드립니다");
		write.findViewById(R.id.btnTopRightTxt2).performClick();
		assertTrue(app.runUntil(() -> app.top() == list && row(list, "포스터 게시 부탁드립니다") != null, 10000));
		View row = row(list, "포스터 게시 부탁드립니다");
		// Rows on a bill-posting board hide the view count.
		assertFalse("a bill posting shows no view count", row.findViewById(R.id.txtViewCount).isShown());
	}

	/**
	 * Builds the module JSON as a string and always sets the component type. It waits up to 5
	 * seconds for the write button, without asserting, instead of waiting for posts.
	 */
	static AtvTalkList openBoardMaybeEmpty(AppRunner app, String email, int moduleId, String type, String name, String componentType) {
		assertNotNull(app.signIn(email, "1234"));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AtvTalkList.class);
		intent.putExtra("EXTRAS_COMPONENT_TYPE", componentType);
		intent.putExtra("EXTRAS_TITLE", name);
		intent.putExtra("EXTRAS_EVENT_ID", 2);
		intent.putExtra("EXTRAS_MODULE_ID", moduleId);
		intent.putExtra("EXTRAS_JSON_STRING", "{\"id\":" + moduleId + ",\"event_id\":2,\"type\":\"" + type + "\",\"name\":\"" + name
				+ "\",\"properties\":{\"type\":0,\"authority\":0}}");
		AtvTalkList list = app.launch(intent);
		app.runUntil(() -> list.findViewById(R.id.btnWrite).isShown(), 5000);
		return list;
	}
}
