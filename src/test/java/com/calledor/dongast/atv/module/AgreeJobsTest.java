/*
 * Checks that the privacy agreements reach the user in full, from the login screen and on the
 * screen that shows both. One test goes from the intro through the login gate to the login screen,
 * waits for the agreement text to arrive and opens the first privacy item; the other launches the
 * agreements screen directly, with no sign-in.
 */
package com.calledor.dongast.atv.module;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.calledor.dongast.AppRunner;
import com.calledor.dongast.R;
import com.calledor.dongast.atv.AtvIntro;
import com.calledor.dongast.atv.user.AtvUserLogin;
import com.calledor.dongast.atv.user.AtvUserLoginGate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Reading the privacy agreements: one item from the login screen (AtvAgree), and both together (AtvAgreeAll). */
@RunWith(RobolectricTestRunner.class)
public class AgreeJobsTest {

	@Test
	public void aPrivacyItemOnTheLoginScreenOpensItsFullText() {
		AppRunner app = new AppRunner();
		// No one is signed in, so the intro leads to the login gate, given up to 20000 ms.
		app.launch(new Intent(RuntimeEnvironment.getApplication(), AtvIntro.class));
		AtvUserLoginGate gate = app.runUntilScreen(AtvUserLoginGate.class, 20000);
		assertNotNull(gate);
		gate.findViewById(R.id.btnGateLogin).performClick();
		AtvUserLogin login = app.runUntilScreen(AtvUserLogin.class, 10000);
		assertNotNull(login);
		app.waitForText(login, "본인은 회사의 개인정보 수집 및 이용 동의에 관한 설명을 모두 이해하였고,"); // the texts have arrived

		// The first privacy item opens the single-agreement screen.
		login.findViewById(R.id.tvprivacylist1).performClick();
		AtvAgree agree = app.runUntilScreen(AtvAgree.class, 10000);
		assertNotNull("the item opens the agreement screen", agree);
		List<String> texts = AppRunner.texts(agree);
		assertTrue(texts.toString(), texts.contains("개인정보 수집 및 이용 동의"));
		// The body arrives as one long text, so the purpose line is looked for inside it.
		assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.contains("이용 목적: 행사 등록과 안내")));
	}

	@Test
	public void theAgreementsScreenShowsBothAgreementsFromTheApp() {
		AppRunner app = new AppRunner();
		AtvAgreeAll all = app.launch(new Intent(RuntimeEnvironment.getApplication(), AtvAgreeAll.class));
		assertTrue("the agreements arrive", app.runUntil(() -> AppRunner.texts(all).contains("개인정보 처리방침"), 15000));
		List<String> texts = AppRunner.texts(all);
		assertTrue(texts.contains("개인정보 수집 및 이용 동의"));
		// The newline between the two sentences must survive in the shown text.
		assertTrue("line breaks kept", texts.stream().anyMatch(t -> t.contains("최소한의 개인정보만 처리합니다.\n문의: privacy@guest.example")));
	}
}
