package com.calledor.dongast.atv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.calledor.dongast.AppRunner;
import com.calledor.dongast.R;
import com.calledor.dongast.atv.module.AtvModuleMainNew;
import com.calledor.dongast.atv.module.AtvOneAppMain;
import com.calledor.dongast.atv.user.AtvUserLogin;
import com.calledor.dongast.atv.user.AtvUserLoginGate;
import com.calledor.dongast.util.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start job: a fresh install reaches the login gate, and a seeded user's login reaches the event home. */
@RunWith(RobolectricTestRunner.class)
public class AtvIntroStartTest {

	private AppRunner startAndLogin(String employeeNumber, String password) {
		AppRunner app = new AppRunner();
		app.launch(new Intent(RuntimeEnvironment.getApplication(), AtvIntro.class));
		AtvUserLoginGate gate = app.runUntilScreen(AtvUserLoginGate.class, 20000);
		assertNotNull("a fresh install reaches the login gate", gate);
		assertEquals("app title read from the app record", "동아 이벤트", ((MainApplication) RuntimeEnvironment.getApplication()).getAppTitle());

		gate.findViewById(R.id.btnGateLogin).performClick();
		AtvUserLogin login = app.runUntilScreen(AtvUserLogin.class, 10000);
		assertNotNull(login);
		((EditText) login.findViewById(R.id.edtPhone)).setText(employeeNumber);
		((EditText) login.findViewById(R.id.edtPW0)).setText(password);
		login.findViewById(R.id.ivAgree).performClick();
		login.findViewById(R.id.btnFinish).performClick();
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
	public void wrongPasswordStaysOnLogin() {
		AppRunner app = startAndLogin("d3001", "9999");
		app.runUntil(() -> false, 3000);
		assertTrue(app.top() instanceof AtvUserLogin);
		assertTrue(!SPUtil.getInstance().getIsLogin(RuntimeEnvironment.getApplication()));
	}
}
