/*
 * Drives the app from its intro screen through AppRunner against the stub server and checks where
 * start-up leads. startAndLogin takes a fresh install to the login gate, opens the login screen,
 * enters the employee number and password, ticks agreement and submits. The login tests then wait
 * for the home screen that matches the account's level, or check that a bad password stays on the
 * login screen. Other tests make one server path fail through a system property, or put a plain
 * file where the package folder belongs and rerun start-up.
 */
package com.calledor.dongast.atv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.widget.EditText;

import com.calledor.dongast.AppRunner;
import com.calledor.dongast.R;
import com.calledor.dongast.atv.module.AtvModuleMainNew;
import com.calledor.dongast.atv.module.AtvOneAppMain;
import com.calledor.dongast.atv.user.AtvUserLogin;
import com.calledor.dongast.atv.user.AtvUserLoginGate;
import com.calledor.dongast.util.DBHelper;
import com.calledor.dongast.util.SPUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The start job: a fresh install reaches the login gate, and a seeded user's login reaches the event home; a failing
 * server closes the intro with a notice.
 */
@RunWith(RobolectricTestRunner.class)
public class AtvIntroStartTest {

	private AppRunner startAndLogin(String employeeNumber, String password) {
		AppRunner app = new AppRunner();
		app.launch(new Intent(RuntimeEnvironment.getApplication(), AtvIntro.class));
		AtvUserLoginGate gate = app.runUntilScreen(AtvUserLoginGate.class, 20000);
		assertNotNull("a fresh install reaches the login gate", gate);
		assertEquals("app title read from the app record", "동아 이벤트", ((MainApplication) RuntimeEnvironment.getApplication()).getAppTitle());

		// The click starts the login screen; runUntilScreen steps the looper until AppRunner has
		// followed that start and put it on top.
		gate.findViewById(R.id.btnGateLogin).performClick();
		AtvUserLogin login = app.runUntilScreen(AtvUserLogin.class, 10000);
		assertNotNull(login);
		((EditText) login.findViewById(R.id.edtPhone)).setText(employeeNumber);
		((EditText) login.findViewById(R.id.edtPW0)).setText(password);
		login.findViewById(R.id.ivAgree).performClick();
		login.findViewById(R.id.btnFinish).performClick();
		// Returns without waiting, so each caller runs the app afterwards to see where the login
		// leads.
		return app;
	}

	@Test
	public void memberLoginReachesTheMembersHome() {
		AppRunner app = startAndLogin("e2001", "1234");
		assertNotNull("a member (level 25) reaches the members' home", app.runUntilScreen(AtvOneAppMain.class, 20000));
		assertTrue(SPUtil.getInstance().getIsLogin(RuntimeEnvironment.getApplication()));
		assertEquals(2, SPUtil.getInstance().getUserNumber(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void staffLoginReachesTheEventHome() {
		AppRunner app = startAndLogin("d3001", "1234");
		assertNotNull("staff (level 40) reach the event home", app.runUntilScreen(AtvModuleMainNew.class, 20000));
	}

	@Test
	public void aFailingServerClosesTheIntroWithANoticeAndKeepsMyEvents() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		AppRunner app = new AppRunner();
		try {
			// the app record fails: the intro tells so and closes, instead of staying on the splash
			System.setProperty(server.StubServer.FAILING, "/api/v1/app/1");
			AtvIntro intro = app.launch(new Intent(ctx, AtvIntro.class));
			assertTrue("the intro closes", app.runUntil(intro::isFinishing, 15000));
			assertEquals(ctx.getString(R.string.alert_system), ShadowToast.getTextOfLatestToast());
			// A single screen means the intro started nothing else before closing.
			assertEquals(1, app.screens.size());

			// signed in before, with an event kept on the device: the event list fails after the login
			SPUtil.getInstance().setUserID(ctx, "E2001@guest.example");
			SPUtil.getInstance().setUserPW(ctx, "1234");
			SPUtil.getInstance().setIsLogin(ctx, true);
			// Seeds one row in event_my so the end of the test can check that the failed
			// event-list fetch leaves it in place.
			new DBHelper(ctx).insertEventList_My(new JSONArray().put(new JSONObject().put("id", 2)));
			System.setProperty(server.StubServer.FAILING, "/api/v1/event");
			AtvIntro again = app.launch(new Intent(ctx, AtvIntro.class));
			assertTrue("the intro closes", app.runUntil(again::isFinishing, 15000));
			// The toast count covers the whole test: one notice from the first failed start plus
			// one from this one.
			assertEquals(2, ShadowToast.shownToastCount());
			// Only the second intro was added, so the failing run again opened no further screen.
			assertEquals(2, app.screens.size());
			try (Cursor c = new DBHelper(ctx).getReadableDatabase().rawQuery("SELECT id FROM event_my", null)) {
				assertEquals("my events are kept", 1, c.getCount());
			}
		} finally {
			System.clearProperty(server.StubServer.FAILING);
		}
	}

	@Test
	public void startGetsPastAPackageFolderThatCannotBeListed() throws Exception {
		MainApplication application = (MainApplication) RuntimeEnvironment.getApplication();
		// a plain file where the package folder was: it exists, but has no list
		File folder = new File(Environment.getExternalStorageDirectory(), application.getPackageName());
		folder.getParentFile().mkdirs();
		// createNewFile returns true only if it created the file, which confirms a plain file now
		// sits at the folder's path.
		assertTrue(folder.createNewFile());
		// onCreate runs start-up again on the same application, and it must get past the file and
		// remove it, as the next assertion checks.
		application.onCreate();
		assertFalse(folder.exists());
	}

	@Test
	public void wrongPasswordStaysOnLogin() {
		AppRunner app = startAndLogin("d3001", "9999");
		// A condition that never holds runs the app for the full 3 seconds, giving the login reply
		// time to arrive before the checks.
		app.runUntil(() -> false, 3000);
		assertTrue(app.top() instanceof AtvUserLogin);
		assertTrue(!SPUtil.getInstance().getIsLogin(RuntimeEnvironment.getApplication()));
	}
}
