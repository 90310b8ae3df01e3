/*
 * Drives the app through AppRunner to open a survey-style module from the signed-in home's menu,
 * answer it, and check the result through the alert dialog the app shows. open waits for the menu
 * text and clicks its nearest clickable ancestor. It then waits for the survey screen and for its
 * send button to become visible. alertShowing and waitAlert match the latest Robolectric dialog by
 * its exact message, so each test checks which string resource appeared and then presses the
 * positive button so the screen can react.
 */
package com.calledor.dongast.atv.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calledor.dongast.AppRunner;
import com.calledor.dongast.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Answering the survey (module 35, poll) and the vote (module 34) opened from the event home's module menu. */
@RunWith(RobolectricTestRunner.class)
public class SurveyJobsTest {

	/** Opens the module of the given name from the home's menu. */
	private AtvModuleSurvey open(AppRunner app, Activity home, String moduleName) {
		// The menu is built after sign-in, so the text is polled for up to 20 seconds instead of
		// looked up once. The lookup is repeated on the next line to get the view, because the
		// lambda only yields a boolean.
		assertTrue("the home shows its module menu", app.runUntil(() -> find(home.getWindow().getDecorView(), moduleName) != null, 20000));
		click(find(home.getWindow().getDecorView(), moduleName));
		AtvModuleSurvey survey = app.runUntilScreen(AtvModuleSurvey.class, 10000);
		assertNotNull(moduleName + " opens the survey screen", survey);
		View send = survey.findViewById(R.id.btnSend);
		// Send stays hidden until the questions arrive, so its visibility is the readiness signal;
		// answer rows can be clicked only after this returns.
		assertTrue("the questions arrive", app.runUntil(() -> send.getVisibility() == View.VISIBLE, 20000));
		return survey;
	}

	/** The dialog the app shows next with the given message, or null. */
	private static AlertDialog alertShowing(String message) {
		// Only the most recently created dialog is checked, so an older dialog still on screen is
		// never matched here.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		if (d == null || !d.isShowing())
			return null;
		// String.valueOf turns a null message into "null", so equals never throws; a dialog with
		// any other message yields null.
		return message.equals(String.valueOf(org.robolectric.Shadows.shadowOf(d).getMessage())) ? d : null;
	}

	private static AlertDialog waitAlert(AppRunner app, String message) {
		// The poll's result is ignored; the lookup is repeated so that, after 15 seconds, the
		// assertion names the message that never appeared.
		app.runUntil(() -> alertShowing(message) != null, 15000);
		AlertDialog d = alertShowing(message);
		assertNotNull("alert: " + message, d);
		return d;
	}

	/**
	 * Depth-first search in child order that returns the first TextView whose text equals the
	 * string exactly. contentEquals compares against any CharSequence, including spanned text.
	 * Hidden views are searched too, and null is returned when nothing matches.
	 */
	static TextView find(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
			return (TextView) view;
		if (view instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) view;
			for (int i = 0; i < g.getChildCount(); i++) {
				TextView t = find(g.getChildAt(i), text);
				if (t != null)
					return t;
			}
		}
		return null;
	}

	/** Clicks the row a text sits in, as a finger on the text would. */
	static void click(View view) {
		View v = view;
		// Climbs parents until a view has a click listener, ending at null once the parent is no
		// longer a View; a null start also ends at null and fails the assert.
		while (v != null && !v.hasOnClickListeners())
			v = v.getParent() instanceof View ? (View) v.getParent() : null;
		assertNotNull("something clickable holds " + view, v);
		v.performClick();
	}

	@Test
	public void answeringTheSurveySendsItAndClosesAndASecondAnswerIsRefused() {
		AppRunner app = new AppRunner();
		Activity home = app.signIn("S4001@guest.example", "1234");
		AtvModuleSurvey survey = open(app, home, "만족도 조사");
		View list = survey.findViewById(R.id.baseSurvey);
		assertTrue(AppRunner.texts(survey).contains("행사 만족도 조사에 참여해 주세요."));
		// Clicks two answer rows by their visible text and then fills the free-text answer; a
		// missing row makes find return null, and click then fails its assert.
		click(find(list, "8"));
		click(find(list, "있음"));
		((EditText) list.findViewById(R.id.edtContent)).setText("좋았습니다");
		survey.findViewById(R.id.btnSend).performClick();

		// survey_ok confirms the send, and pressing its positive button is what finishes the
		// screen within 3 seconds.
		waitAlert(app, survey.getString(R.string.survey_ok)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue("the answered survey closes", app.runUntil(survey::isFinishing, 3000));

		// the same user answers again: the server refuses and the screen says so, then closes
		AtvModuleSurvey again = open(app, home, "만족도 조사");
		// Sends without choosing anything again; the expected alert is survey_duplication_join,
		// and confirming it closes this screen as well.
		again.findViewById(R.id.btnSend).performClick();
		waitAlert(app, again.getString(R.string.survey_duplication_join)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(app.runUntil(again::isFinishing, 3000));
	}

	@Test
	public void votingSendsTheChoiceAndResetsTheBallot() {
		AppRunner app = new AppRunner();
		AtvModuleSurvey vote = open(app, app.signIn("D3001@guest.example", "1234"), "현장 투표");
		View list = vote.findViewById(R.id.baseSurvey);
		TextView choice = find(list, "세션 2");
		click(choice);
		// The selected flag may sit on the row rather than on the text itself, so the check walks
		// up through the parents.
		assertTrue(isSelectedUp(choice));
		vote.findViewById(R.id.btnSend).performClick();

		waitAlert(app, vote.getString(R.string.survey_ok)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The choice is found again by text, because the ballot is rebuilt after confirming and
		// the earlier view may be replaced.
		assertTrue("nothing chosen on the fresh ballot", app.runUntil(() -> !isSelectedUp(find(list, "세션 2")), 3000));
		assertTrue("the vote screen stays for the next ballot", !vote.isFinishing());
		assertEquals("a fresh ballot: both questions again", 2, ((ViewGroup) list).getChildCount());
	}

	/**
	 * True when the view or any ancestor reports selected; the walk stops once a parent is not a
	 * View.
	 */
	private static boolean isSelectedUp(View v) {
		for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null)
			if (p.isSelected())
				return true;
		return false;
	}
}
