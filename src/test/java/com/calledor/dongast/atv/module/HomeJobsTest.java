/*
 * Checks the two home screens: staff reach the event home AtvModuleMainNew, members the members'
 * home AtvOneAppMain. Most tests find a menu entry by its text with waitForText, tap it, wait for
 * the next screen and check the module id extra or a text from the server. Others work through
 * Robolectric directly: they recreate the activity, set the installed version, send raw touch
 * events, call the WebView's clients by hand, or set a system property that makes the stub server
 * fail one path, cleared again in finally. Intents that leave the app are read from the runner's
 * outside list.
 */
package com.calledor.dongast.atv.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.VideoView;

import com.calledor.dongast.AppRunner;
import com.calledor.dongast.R;
import com.calledor.dongast.atv.AtvWebViewCust;
import com.calledor.dongast.atv.AtvIntro;
import com.calledor.dongast.atv.message.AtvMessageTalk;
import com.calledor.dongast.adapter.ImageViewPagerAdapter;
import com.calledor.dongast.atv.module.notice.AtvNotice;
import com.calledor.dongast.atv.module.notice.AtvNoticeDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import org.json.JSONObject;

import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The homes: the event home's module menu opens a module, comes back whole when made again and tells of a newer version; the members' home shows its events' days, notices and videos and sends a product PDF. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

	@Test
	public void eventHomeModuleMenuOpensTheNoticeModule() {
		AppRunner app = new AppRunner();
		Activity home = app.signIn("D3001@guest.example", "1234");
		// Signing in as this staff user lands on the event home rather than the members' home.
		assertTrue("staff reach the event home", home instanceof AtvModuleMainNew);

		AppRunner.tap(app.waitForText(home, "공지사항"));
		AtvNotice notice = app.runUntilScreen(AtvNotice.class, 10000);
		assertNotNull("the notice module opens", notice);
		app.waitForText(notice, "숙박 안내");
		// The notice screen is started with the tapped module's id, 12 for this event.
		assertEquals(12, notice.getIntent().getIntExtra("EXTRAS_MODULE_ID", 0));
	}

	@Test
	public void eventHomeKeepsItsModuleMenuWhenTheSystemMakesItAgain() {
		AppRunner app = new AppRunner();
		app.signIn("E2001@guest.example", "1234");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AtvModuleMainNew.class).putExtra("EXTRAS_ID", 2);
		// setup runs create, start, resume and makes the activity visible, so the home loads its
		// menu as it would on a device.
		ActivityController<AtvModuleMainNew> home = Robolectric.buildActivity(AtvModuleMainNew.class, intent).setup();
		app.waitForText(home.get(), "참석자 명단");

		home.recreate(); // as after a configuration change: the fragments come back through their no-arg constructor
		// After recreate the menu must show again and its entries must still open their modules.
		AppRunner.tap(app.waitForText(home.get(), "참석자 명단"));
		assertNotNull("the finding module opens", app.runUntilScreen(AtvModuleSearchUser.class, 10000));
	}

	@Test
	public void eventHomeTellsOfANewerVersionAndOpensTheStore() {
		AppRunner app = new AppRunner();
		android.content.Context context = RuntimeEnvironment.getApplication();
		// The installed version is set to one older than the server's before sign-in, so the check
		// finds an update.
		Shadows.shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionName = "0.9.0";
		app.signIn("D3001@guest.example", "1234");
		// Polls until the update dialog is found among the dialogs shown.
		assertTrue("the update dialog shows", app.runUntil(() -> updateDialog() != null, 10000));
		updateDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		app.step();
		// The confirm button must start one Intent outside the app, to the app's store page.
		assertEquals("https://play.google.com/store/apps/details?id=com.calledor.dongast", app.outside.get(0).getDataString());
	}

	/**
	 * All dialogs shown are searched, not only the latest, since another may have been shown after
	 * it; the first AlertDialog still showing with the update message is returned, or null.
	 */
	private static AlertDialog updateDialog() {
		for (android.app.Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && d.isShowing() && "업데이트가 존재합니다.\n새 버전을 설치하세요.".equals(String.valueOf(Shadows.shadowOf((AlertDialog) d).getMessage())))
				return (AlertDialog) d;
		return null;
	}

	@Test
	public void membersOnlineSymposiumMenuOpensAModule() {
		AppRunner app = new AppRunner();
		app.signIn("E2001@guest.example", "1234");
		// as FraMainHome's "pfizerLink" item starts it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AtvModuleMainNew.class);
		intent.putExtra("EXTRAS_ID", 2);
		Activity home = app.launch(intent);

		AppRunner.tap(app.waitForText(home, "공지사항"));
		AtvNotice notice = app.runUntilScreen(AtvNotice.class, 10000);
		assertNotNull("the notice module of event 2 opens", notice);
		// The notice module of event 2 has id 22, which tells it apart from event 1's module 12.
		assertEquals(22, notice.getIntent().getIntExtra("EXTRAS_MODULE_ID", 0));
		app.waitForText(notice, "연자 변경 안내");
	}

	@Test
	public void staffMessagePushOpensTheConversation() {
		AppRunner app = new AppRunner();
		app.signIn("D3001@guest.example", "1234");
		// The intro is launched as a notification would start it, with the notify action and the
		// push extras, and must route on to the conversation.
		app.launch(new Intent(RuntimeEnvironment.getApplication(), AtvIntro.class).setAction("ACTION_NOTIFY").putExtra("push_type_id", "3").putExtra("sender_id", "1"));
		AtvMessageTalk talk = app.runUntilScreen(AtvMessageTalk.class, 20000);
		assertNotNull("the push opens the conversation", talk);
		app.waitForText(talk, "온라인 심포지엄 참석 감사합니다.");
	}

	@Test
	public void lockedModuleAsksForItsPassword() {
		AppRunner app = new AppRunner();
		Activity home = app.signIn("D3001@guest.example", "1234");
		TextView locked = app.waitForText(home, "잠긴 투표");

		AppRunner.tap(locked);
		// The latest AlertDialog is the one the tap on the locked entry opened.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue("a password dialog shows", dialog != null && dialog.isShowing());
		assertTrue(AppRunner.texts(home).contains("비밀번호를 입력해주세요."));
		((EditText) dialog.findViewById(R.id.etInput)).setText("9999");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Waits up to 3000 ms for any toast; the wait's result is not used, the next assertion
		// checks the text.
		app.runUntil(() -> ShadowToast.getTextOfLatestToast() != null, 3000);
		assertTrue("a wrong password is refused", String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("비밀번호가 틀렸습니다."));
		// A wrong password leaves the home on top, with no module opened.
		assertTrue(app.top() == home);

		AppRunner.tap(locked);
		// Each tap opens a new dialog, so the latest one is fetched again.
		dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.etInput)).setText("0000");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AtvModuleSurvey survey = app.runUntilScreen(AtvModuleSurvey.class, 10000);
		assertNotNull("the right password opens the module", survey);
		// The right password opens the locked module, id 16.
		assertEquals(16, survey.getIntent().getIntExtra("EXTRAS_MODULE_ID", 0));
	}

	@Test
	public void membersHomeShowsTheLatestNoticeAndOpensIt() {
		AppRunner app = new AppRunner();
		Activity home = app.signIn("E2001@guest.example", "1234");
		// Signing in as a member lands on the members' home.
		assertTrue("a member reaches the members' home", home instanceof AtvOneAppMain);

		AppRunner.tap(app.waitForText(home, "온라인 심포지엄 개최"));
		AtvNoticeDetail detail = app.runUntilScreen(AtvNoticeDetail.class, 10000);
		assertNotNull("the latest notice opens", detail);
		app.waitForText(detail, "온라인 심포지엄에 많은 참여 바랍니다.");
	}

	@Test
	@Config(qualifiers = "w320dp-h470dp")
	public void membersHomeReachesItsEventRowsOnASmallScreen() {
		AppRunner app = new AppRunner();
		Activity home = app.signIn("E2001@guest.example", "1234");
		app.waitForText(home, "춘계 학술대회");
	}

	@Test
	public void membersHomeEventRowsShowTheirDayAndJoinFindsALaterRegistration() {
		AppRunner app = new AppRunner();
		Activity home = app.signIn("E1001@guest.example", "1234");
		// The row for an event that has not begun shows the days left as "D-" and the count.
		assertEquals("starts in 20 days", "D-20", ((TextView) eventRow(app, home, "춘계 학술대회").findViewById(R.id.tvdday)).getText().toString());
		View autumn = eventRow(app, home, "추계 워크숍");
		assertEquals("ended 59 days ago", "종료", ((TextView) autumn.findViewById(R.id.tvdday)).getText().toString());

		// its first basic module is the photo board, the registration comes later; past its day the app sends the user to the office
		autumn.findViewById(R.id.tvjoin).performClick();
		// The office dialog's text shows on the screen, and the user is sent there instead of a
		// registration module.
		assertTrue("the office dialog shows", AppRunner.texts(home).contains("원활한 행사 진행을 위해서 이 시간 이후의 등록 및 추가 문의사항은 준비사무국으로 문의해주세요."));
	}

	/**
	 * Waits for the title in the adapter, scrolls there with setSelection so the row is laid out,
	 * then climbs from the title view up the parents to the first one holding tvjoin, the whole
	 * row.
	 */
	private static View eventRow(AppRunner app, Activity home, String title) {
		ListView list = home.findViewById(R.id.list);
		assertTrue(title + " is listed", app.runUntil(() -> position(list, title) >= 0, 15000));
		list.setSelection(position(list, title));
		View v = app.waitForText(home, title);
		while (v.findViewById(R.id.tvjoin) == null)
			v = (View) v.getParent();
		return v;
	}

	private static int position(ListView list, String title) {
		// The adapter is checked on each pass, so the lookup returns -1 instead of failing while
		// the list has no data yet.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			if (title.equals(((JSONObject) list.getAdapter().getItem(i)).optString("name")))
				return i;
		return -1;
	}

	@Test
	public void membersNoticeTabListsNoticesAndOpensOne() {
		AppRunner app = new AppRunner();
		Activity home = app.signIn("E2001@guest.example", "1234");
		AppRunner.tap(app.waitForText(home, "공지사항"));

		AppRunner.tap(app.waitForText(home, "앱 이용 안내"));
		AtvNoticeDetail detail = app.runUntilScreen(AtvNoticeDetail.class, 10000);
		assertNotNull("a notice of the list opens", detail);
		app.waitForText(detail, "사용 설명서");
	}

	@Test
	public void membersNoticeTabParentOpensItsChildren() {
		AppRunner app = new AppRunner();
		Activity home = app.signIn("E2001@guest.example", "1234");
		AppRunner.tap(app.waitForText(home, "공지사항"));

		// A parent notice opens another notice list holding its children rather than a detail
		// screen.
		AppRunner.tap(app.waitForText(home, "자주 묻는 질문"));
		AtvNotice children = app.runUntilScreen(AtvNotice.class, 10000);
		assertNotNull("the parent notice opens its children", children);
		app.waitForText(children, "비밀번호를 잊었어요");
	}

	@Test
	public void membersVideoTabListsVideosAndLoadsOne() {
		AppRunner app = new AppRunner();
		Activity home = app.signIn("E2001@guest.example", "1234");
		AppRunner.tap(app.waitForText(home, "동영상"));

		AppRunner.tap(app.waitForText(home, "앱 소개 영상"));
		VideoView player = null;
		// The video tab's fragment holds the player; if several such fragments exist, the last one
		// in the list is kept.
		for (android.support.v4.app.Fragment f : ((AtvOneAppMain) home).getSupportFragmentManager().getFragments())
			if (f instanceof FraMainMovie)
				player = (VideoView) f.getView().findViewById(R.id.video);
		assertNotNull(player);
		// The shadow gives the URI handed to the player, which shows that the tapped video was
		// loaded.
		assertEquals("https://media-host.example/data/uploaded/video/intro.mp4", Shadows.shadowOf(player).getVideoURIString());
	}

	@Test
	public void pdfSliderSendsThePdf() throws Exception {
		AppRunner app = new AppRunner();
		Activity home = app.signIn("E2001@guest.example", "1234");
		// the fourth item of the home's grid, 제품 자료 (an image), as a finger taps it
		ViewGroup grid = home.findViewById(R.id.module);
		// The grid is used only once all four items are in it.
		assertTrue(app.runUntil(() -> grid.getChildCount() == 4, 10000));
		View pdfs = grid.getChildAt(3);
		// A down and an up event one pixel inside the item's top-left corner go through the grid's
		// own touch handling, as a finger tap would, rather than through performClick.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
			grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, pdfs.getLeft() + 1, pdfs.getTop() + 1, 0));
		AtvWebViewCust web = app.runUntilScreen(AtvWebViewCust.class, 10000);
		// the WebView's part: the page's first PDF link as the user taps it, then that page loaded
		WebView wv = web.findViewById(R.id.wvMain);
		// The WebView's last loaded URL is the page the screen opened.
		URL page = new URL(Shadows.shadowOf(wv).getLastLoadedUrl());
		assertEquals("the page, with the user's number and e-mail, goes over https", "https", page.getProtocol());
		// CookieManager holds the session cookie for the https address only, not for plain http.
		assertNull("the session cookie is kept from plain http", android.webkit.CookieManager.getInstance().getCookie("http://app.example"));
		assertNotNull(android.webkit.CookieManager.getInstance().getCookie("https://app.example"));
		// Finds the page's first link ending in show_pdf_slider; the captured href may be relative
		// and is resolved against the page's URL below.
		Matcher link = Pattern.compile("href=\"([^\"]*show_pdf_slider)\"").matcher(new String(page.openStream().readAllBytes(), "UTF-8"));
		assertTrue(link.find());
		// The WebView client and chrome client are called by hand, as the WebView would on a link
		// tap and at full load.
		Shadows.shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, new URL(page, link.group(1)).toString());
		Shadows.shadowOf(wv).getWebChromeClient().onProgressChanged(wv, 100);
		// Storage permissions are granted before sending, since the PDF is downloaded first.
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		// the screen's progress dialog, made by the page load, shows again while the PDF downloads
		boolean[] progress = { false };
		// The listener marks whether the latest dialog is shown again during the download.
		ShadowDialog.getLatestDialog().setOnShowListener(d -> progress[0] = true);
		AppRunner.tap(app.waitForText(web, "보내기"));
		assertTrue("the PDF goes to a chooser", app.runUntil(() -> !app.outside.isEmpty(), 15000));
		assertTrue("the progress showed", progress[0]);
		// The first Intent leaving the app is a chooser, which carries the real send Intent in
		// EXTRA_INTENT.
		Intent send = app.outside.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("문헌명 : 심부전 치료 가이드"));

		// the PDF cannot be had this time: the user is told so, and nothing is sent
		System.setProperty(server.StubServer.FAILING, "/data/uploaded/pdf/program.pdf");
		// The property makes the stub server fail the PDF's path; it is cleared in finally, so
		// later tests get the file even if an assertion here fails.
		try {
			AppRunner.tap(app.waitForText(web, "보내기"));
			assertTrue(app.runUntil(() -> web.getString(R.string.alert_system).equals(ShadowToast.getTextOfLatestToast()), 15000));
			// The count stays at the one earlier send, so the failed download sent nothing.
			assertEquals(1, app.outside.size());
		} finally {
			System.clearProperty(server.StubServer.FAILING);
		}
	}

	@Test
	public void membersHomeBannerStripShowsTheEventBannersAndOpensOne() {
		AppRunner app = new AppRunner();
		Activity home = app.signIn("E2001@guest.example", "1234");
		ViewPager strip = home.findViewById(R.id.pagerBanner);
		// The banner strip is used only once the adapter holds both of the main event's banners.
		assertTrue("the main event's two banners arrive", app.runUntil(() -> strip.getAdapter().getCount() == 2, 10000));
		((ImageViewPagerAdapter) strip.getAdapter()).getItem(0).performClick();
		// The banner click starts an Intent, taken from the shadow application and checked for the
		// banner's link.
		Intent link = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("http://app-host.example/web/guide/online", link.getDataString());
	}
}
