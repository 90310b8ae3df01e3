package com.calledor.dongast.atv.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.VideoView;

import com.calledor.dongast.AppRunner;
import com.calledor.dongast.R;
import com.calledor.dongast.atv.module.notice.AtvNotice;
import com.calledor.dongast.atv.module.notice.AtvNoticeDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The homes: the event home's module menu opens a module; the members' home shows notices and videos. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

	/** The first shown view whose text is the given one, under root. */
	static TextView findText(View root, String text) {
		if (!root.isShown())
			return null;
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString().trim()))
			return (TextView) root;
		if (root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				TextView t = findText(g.getChildAt(i), text);
				if (t != null)
					return t;
			}
		}
		return null;
	}

	/** Taps the text the way a user does: the nearest parent that takes clicks. */
	static void tap(View v) {
		while (v != null && !v.hasOnClickListeners())
			v = v.getParent() instanceof View ? (View) v.getParent() : null;
		assertNotNull("something clickable holds the text", v);
		v.performClick();
	}

	static TextView waitForText(AppRunner app, Activity screen, String text) {
		View root = screen.getWindow().getDecorView();
		app.runUntil(() -> findText(root, text) != null, 15000);
		TextView t = findText(root, text);
		assertNotNull("'" + text + "' shows on " + screen.getClass().getSimpleName() + ": " + AppRunner.texts(screen), t);
		return t;
	}

	@Test
	public void eventHomeModuleMenuOpensTheNoticeModule() {
		AppRunner app = new AppRunner();
		Activity home = app.signIn("D3001@guest.example", "1234");
		assertTrue("staff reach the event home", home instanceof AtvModuleMainNew);

		tap(waitForText(app, home, "공지사항"));
		AtvNotice notice = app.runUntilScreen(AtvNotice.class, 10000);
		assertNotNull("the notice module opens", notice);
		waitForText(app, notice, "숙박 안내");
		assertEquals(12, notice.getIntent().getIntExtra("EXTRAS_MODULE_ID", 0));
	}

	@Test
	public void membersOnlineSymposiumMenuOpensAModule() {
		AppRunner app = new AppRunner();
		app.signIn("E2001@guest.example", "1234");
		// as FraMainHome's "pfizerLink" item starts it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AtvModuleMainNew.class);
		intent.putExtra("EXTRAS_ID", 2);
		Activity home = app.launch(intent);

		tap(waitForText(app, home, "공지사항"));
		AtvNotice notice = app.runUntilScreen(AtvNotice.class, 10000);
		assertNotNull("the notice module of event 2 opens", notice);
		assertEquals(22, notice.getIntent().getIntExtra("EXTRAS_MODULE_ID", 0));
		waitForText(app, notice, "연자 변경 안내");
	}

	@Test
	public void lockedModuleAsksForItsPassword() {
		AppRunner app = new AppRunner();
		Activity home = app.signIn("D3001@guest.example", "1234");
		TextView locked = waitForText(app, home, "잠긴 투표");

		tap(locked);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue("a password dialog shows", dialog != null && dialog.isShowing());
		assertTrue(AppRunner.texts(home).contains("비밀번호를 입력해주세요."));
		((EditText) dialog.findViewById(R.id.etInput)).setText("9999");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		app.runUntil(() -> ShadowToast.getTextOfLatestToast() != null, 3000);
		assertTrue("a wrong password is refused", String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("비밀번호가 틀렸습니다."));
		assertTrue(app.top() == home);

		tap(locked);
		dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.etInput)).setText("0000");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AtvModuleSurvey survey = app.runUntilScreen(AtvModuleSurvey.class, 10000);
		assertNotNull("the right password opens the module", survey);
		assertEquals(16, survey.getIntent().getIntExtra("EXTRAS_MODULE_ID", 0));
	}

	@Test
	public void membersHomeShowsTheLatestNoticeAndOpensIt() {
		AppRunner app = new AppRunner();
		Activity home = app.signIn("E2001@guest.example", "1234");
		assertTrue("a member reaches the members' home", home instanceof AtvOneAppMain);

		tap(waitForText(app, home, "온라인 심포지엄 개최"));
		AtvNoticeDetail detail = app.runUntilScreen(AtvNoticeDetail.class, 10000);
		assertNotNull("the latest notice opens", detail);
		waitForText(app, detail, "온라인 심포지엄에 많은 참여 바랍니다.");
	}

	@Test
	public void membersNoticeTabListsNoticesAndOpensOne() {
		AppRunner app = new AppRunner();
		Activity home = app.signIn("E2001@guest.example", "1234");
		tap(waitForText(app, home, "공지사항"));

		tap(waitForText(app, home, "앱 이용 안내"));
		AtvNoticeDetail detail = app.runUntilScreen(AtvNoticeDetail.class, 10000);
		assertNotNull("a notice of the list opens", detail);
		waitForText(app, detail, "사용 설명서");
	}

	@Test
	public void membersVideoTabListsVideosAndLoadsOne() {
		AppRunner app = new AppRunner();
		Activity home = app.signIn("E2001@guest.example", "1234");
		tap(waitForText(app, home, "동영상"));

		tap(waitForText(app, home, "앱 소개 영상"));
		VideoView player = null;
		for (android.support.v4.app.Fragment f : ((AtvOneAppMain) home).getSupportFragmentManager().getFragments())
			if (f instanceof FraMainMovie)
				player = (VideoView) f.getView().findViewById(R.id.video);
		assertNotNull(player);
		assertEquals("http://media-host.example/data/uploaded/video/intro.mp4", Shadows.shadowOf(player).getVideoURIString());
	}
}
