/*
 * Exercises the notice module: the list, a notice's detail, a notice's links to a web view or
 * photo viewer, editing and deleting, and a refused delete. openModule signs in and launches the
 * list with a module JSON object that has empty properties. openNotice taps a title and waits for
 * the detail screen. The signed-in account decides the outcome: the edit and delete tests use one
 * account, and the refused delete uses another. Edits and deletes are confirmed by reading the
 * screens again after the server's answer.
 */
package com.calledor.dongast.atv.module.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.calledor.dongast.AppRunner;
import com.calledor.dongast.R;
import com.calledor.dongast.atv.AtvShowPhoto;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Notices of a notice module: the list, a notice's detail, the web view of its links, an admin's edit and delete. */
@RunWith(RobolectricTestRunner.class)
public class NoticeJobsTest {

	/** Signs in and opens a notice module's list with the extras AtvModuleMainFragment.goModule builds. */
	private static AtvNotice openModule(AppRunner app, String email, int eventId, int moduleId, String name) throws Exception {
		app.signIn(email, "1234");
		// The module name is the list's title, which the tests wait for.
		JSONObject module = new JSONObject().put("id", moduleId).put("event_id", eventId).put("type", "notice")
				.put("name", name).put("properties", new JSONObject());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AtvNotice.class);
		intent.putExtra("EXTRAS_EVENT_ID", eventId);
		intent.putExtra("EXTRAS_MODULE_ID", moduleId);
		intent.putExtra("EXTRAS_JSON_STRING", module.toString());
		// The launch goes directly to the list screen, bypassing the home menu, with the module's
		// event and id set explicitly.
		return app.launch(intent);
	}

	/** Opens the notice of the list row with the given title. */
	private static AtvNoticeDetail openNotice(AppRunner app, Activity list, String title) {
		// Waits for the row's title before tapping, so the list has loaded.
		AppRunner.tap(app.waitForText(list, title));
		AtvNoticeDetail detail = app.runUntilScreen(AtvNoticeDetail.class, 10000);
		assertNotNull("the notice opens", detail);
		return detail;
	}

	@Test
	public void noticeListOpensANoticesDetail() throws Exception {
		AppRunner app = new AppRunner();
		AtvNotice list = openModule(app, "D3001@guest.example", 2, 22, "공지사항");
		app.waitForText(list, "공지사항");
		// The list shows a content line under each title; waiting for it proves the rows have
		// arrived.
		app.waitForText(list, "세션 2 연자가 변경되었습니다.");

		AtvNoticeDetail detail = openNotice(app, list, "연자 변경 안내");
		app.waitForText(detail, "세션 2 연자가 최연자 교수로 변경되었습니다.");
		// The notice title also appears on the detail screen.
		assertNotNull(AppRunner.findText(detail.getWindow().getDecorView(), "연자 변경 안내"));
	}

	@Test
	public void noticeLinkToADocumentOpensTheWebView() throws Exception {
		AppRunner app = new AppRunner();
		AtvNotice list = openModule(app, "D3001@guest.example", 2, 22, "공지사항");
		AtvNoticeDetail detail = openNotice(app, list, "연자 변경 안내");

		AppRunner.tap(app.waitForText(detail, "세션 2 발표 자료"));
		AtvNormalWebView web = app.runUntilScreen(AtvNormalWebView.class, 10000);
		assertNotNull("a pdf link opens the notice web view", web);
		WebView wv = (WebView) web.findViewById(R.id.wvMain);
		// The document link opens the pdf viewer page, with the document URL percent-encoded by
		// Uri.encode as the file parameter.
		assertEquals("https://app-server.example/pdfViewer?file=" + Uri.encode("http://app-host.example/data/uploaded/pdf/program.pdf"),
				Shadows.shadowOf(wv).getLastLoadedUrl());
	}

	@Test
	public void imageLinkOpensTheViewerOnce() {
		AppRunner app = new AppRunner();
		// a link's screen, opened with an image link
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AtvNormalWebView.class);
		// The screen is started directly with an image URL under link_url, not from a notice.
		intent.putExtra("link_url", "http://app-host.example/data/uploaded/map/1.png");
		app.launch(intent);
		int viewers = 0;
		// Drains every started intent and counts those aimed at AtvShowPhoto; exactly one must
		// appear.
		for (Intent next; (next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;)
			viewers += AtvShowPhoto.class.getName().equals(next.getComponent().getClassName()) ? 1 : 0;
		assertEquals("the viewer opens once", 1, viewers);
	}

	@Test
	public void noticePhotoOpensLargeFromTheBoardHost() {
		AppRunner app = new AppRunner();
		Activity home = app.signIn("E2001@guest.example", "1234");
		// The notice is reached from the home itself rather than through a module list.
		AppRunner.tap(app.waitForText(home, "온라인 심포지엄 개최"));
		AtvNoticeDetail detail = app.runUntilScreen(AtvNoticeDetail.class, 10000);
		app.waitForText(detail, "온라인 심포지엄에 많은 참여 바랍니다.");
		detail.findViewById(R.id.imgContent).performClick();
		AtvShowPhoto photo = app.runUntilScreen(AtvShowPhoto.class, 10000);
		// The photo list extra holds exactly one full URL on the board host.
		assertEquals("[https://board.example/data/uploaded/notice/4_1.png]", String.valueOf(photo.getIntent().getStringArrayListExtra("EXTRAS_DATA")));
	}

	@Test
	public void adminEditsANotice() throws Exception {
		AppRunner app = new AppRunner();
		AtvNotice list = openModule(app, "E1001@guest.example", 2, 22, "공지사항");
		AtvNoticeDetail detail = openNotice(app, list, "접속 방법 안내");
		app.waitForText(detail, "행사 당일 앱의 링크 메뉴에서 접속하세요.");

		detail.findViewById(R.id.btnEdit).performClick();
		AtvNoticeWrite write = app.runUntilScreen(AtvNoticeWrite.class, 10000);
		assertNotNull("the editor opens", write);
		EditText title = (EditText) write.findViewById(R.id.edtWriteTitle);
		assertEquals("the editor holds the notice", "접속 방법 안내", title.getText().toString());
		// A title of a single space is refused as empty, with a toast instead of a save.
		title.setText(" ");
		AppRunner.tap(app.waitForText(write, "완료"));
		// Gives the toast 500 ms to post before it is read.
		app.runUntil(() -> false, 500);
		assertEquals("an empty title is refused", "제목을 입력해주세요.", String.valueOf(ShadowToast.getTextOfLatestToast()));
		assertFalse(write.isFinishing());

		title.setText("접속 방법 안내 (수정)");
		((EditText) write.findViewById(R.id.edtWriteContents)).setText("행사 당일 링크 메뉴에서 접속하세요.");
		AppRunner.tap(app.waitForText(write, "완료"));

		// Saving sends the edit, and the editor closes only after the server answers, within 10
		// seconds.
		app.runUntil(() -> write.isFinishing(), 10000);
		assertTrue("the editor closes once saved", write.isFinishing());
		// The detail behind the editor shows the new title and content, so it was read again.
		app.waitForText(detail, "접속 방법 안내 (수정)");
		app.waitForText(detail, "행사 당일 링크 메뉴에서 접속하세요.");
	}

	@Test
	public void adminDeletesANotice() throws Exception {
		AppRunner app = new AppRunner();
		AtvNotice list = openModule(app, "E1001@guest.example", 3, 31, "공지사항");
		AtvNoticeDetail detail = openNotice(app, list, "워크숍 자료 공개");
		app.waitForText(detail, "워크숍 발표 자료가 공개되었습니다."); // the notice has arrived

		detail.findViewById(R.id.btnDelete).performClick();
		// The delete button opens a confirmation dialog; its positive button sends the delete.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		app.runUntil(() -> detail.isFinishing(), 10000);
		assertTrue("the detail closes once deleted", detail.isFinishing());

		// Relaunches the list with a copy of its intent and waits for the no-data view before
		// checking that the title is gone.
		AtvNotice again = app.launch(new Intent(list.getIntent()));
		app.runUntil(() -> again.findViewById(R.id.baseNodata).isShown(), 10000);
		assertNull("the notice is gone", AppRunner.findText(again.getWindow().getDecorView(), "워크숍 자료 공개"));
	}

	@Test
	public void memberCannotDeleteANotice() throws Exception {
		AppRunner app = new AppRunner();
		AtvNotice list = openModule(app, "E2001@guest.example", 2, 22, "공지사항");
		AtvNoticeDetail detail = openNotice(app, list, "연자 변경 안내");
		app.waitForText(detail, "세션 2 연자가 최연자 교수로 변경되었습니다.");

		TextView views = (TextView) detail.findViewById(R.id.txtReCount);
		// The count text is captured before the delete, so that a reload of the notice can be
		// detected by its change.
		String before = views.getText().toString();

		// Goes through the same confirmation as an admin's delete.
		detail.findViewById(R.id.btnDelete).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Waits up to 5 seconds for the count text to change, the sign that the notice was read
		// again.
		app.runUntil(() -> !views.getText().toString().equals(before), 5000);
		assertFalse("the server refuses (401): the notice stays open", detail.isFinishing());
		assertFalse("and is read again", views.getText().toString().equals(before));
		app.waitForText(detail, "연자 변경 안내");
	}
}
