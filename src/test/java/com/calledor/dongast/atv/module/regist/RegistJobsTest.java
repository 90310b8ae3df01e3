package com.calledor.dongast.atv.module.regist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.calledor.dongast.AppRunner;
import com.calledor.dongast.R;
import com.calledor.dongast.atv.module.AtvModuleMainNew;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Random;

/**
 * Registering a participant for an event: the full form (reached from the registration web page's "new:" link,
 * AtvWebViewCust), the consent and signature screen that uploads the signature, and the short form B (FraMainHome).
 */
@RunWith(RobolectricTestRunner.class)
public class RegistJobsTest {

	/**
	 * Event 2: the agency name is checked on the signature screen, and is_online matches the
	 * is_online extra below.
	 */
	private static final String EVENT2 = "{\"id\":2,\"name\":\"온라인 심포지엄\",\"agency_name\":\"동아 이벤트 사무국\",\"phone\":\"02-1234-5678\",\"is_online\":1}";

	/** The intent AtvWebViewCust builds for "new:" on event 2's registration page (flgfinish false there). */
	private static Intent registForm() {
		Context c = RuntimeEnvironment.getApplication();
		Intent i = new Intent(c, AtvModuleRegist.class);
		i.putExtra("EXTRAS_JSON_STRING", EVENT2);
		// The registration JSON holds three empty photo slots.
		i.putExtra("EXTRAS_JSON_STRING_regist", "{\"photo_1\":\"\",\"photo_2\":\"\",\"photo_3\":\"\"}");
		i.putExtra("EXTRAS_ID", 2);
		i.putExtra("isPart", false);
		i.putExtra("code", false);
		i.putExtra("flgfinish", false);
		i.putExtra("EXTRAS_DATA_notice", "");
		i.putExtra("is_online", 1);
		return i;
	}

	/**
	 * nextInt(89999999) gives 0 to 89999998, so the sum is 10000000 to 99999998 and the result is
	 * "010" plus eight digits. For example, 2345678 gives 12345678 and so "01012345678".
	 */
	private static String newPhone() {
		return "010" + (10000000 + new Random().nextInt(89999999));
	}

	/**
	 * The hospital name typed here comes back from the server under "greeting", and the name comes
	 * back under "name".
	 */
	private static void fill(AtvModuleRegist form, String name, String phone) {
		((EditText) form.findViewById(R.id.edtName)).setText(name);
		((EditText) form.findViewById(R.id.edtPhone)).setText(phone);
		((EditText) form.findViewById(R.id.edtHosName)).setText("서울병원");
		((EditText) form.findViewById(R.id.edtrequiredemail)).setText("doc@hospital.example");
	}

	/**
	 * A down, move and up sequence with one downTime and event times 10 ms apart draws a
	 * three-point line, which is enough for the pad to set isSigned.
	 */
	private static void stroke(View pad) {
		long t = SystemClock.uptimeMillis();
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 120, 30, 0));
	}

	/**
	 * Reads the whole response body into memory; getInputStream throws for an error status, so a
	 * failed lookup fails the test.
	 */
	private static byte[] get(String url) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		try (InputStream in = con.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toByteArray();
		}
	}

	@Test
	public void registeringWithASignatureUploadsItAndReturnsHome() throws Exception {
		AppRunner app = new AppRunner();
		app.signIn("E1001@guest.example", "1234");
		String phone = newPhone();

		AtvModuleRegist form = app.launch(registForm());
		fill(form, "최참가", phone);
		form.findViewById(R.id.btnNext).performClick();
		// The form goes on to the signature screen only for a phone the event does not yet have.
		AtvModuleRegistSign sign = app.runUntilScreen(AtvModuleRegistSign.class, 15000);
		assertNotNull("a new participant goes on to the consent and signature", sign);
		assertTrue(AppRunner.texts(sign).contains("[대행사명 : 동아 이벤트 사무국]"));

		// the pad is made once the window has focus
		sign.onWindowFocusChanged(true);
		// The canvas must hold exactly one child, the DrawLine pad that the focus change created.
		ViewGroup canvas = sign.findViewById(R.id.llCanvas);
		assertEquals(1, canvas.getChildCount());
		DrawLine pad = (DrawLine) canvas.getChildAt(0);
		stroke(pad);
		assertTrue(pad.isSigned);

		// without both consents nothing is sent
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		// Only the first consent is ticked here, so finishing is refused with the
		// personal-information consent toast and the screen stays.
		sign.findViewById(R.id.imgAgree1).performClick();
		sign.findViewById(R.id.btnFinish).performClick();
		assertEquals("개인정보 수집 및 이용에 동의해주세요.", ShadowToast.getTextOfLatestToast());

		// Ticking the third consent completes the pair, and the same finish now registers and
		// returns to the event home.
		sign.findViewById(R.id.imgAgree3).performClick();
		sign.findViewById(R.id.btnFinish).performClick();
		assertNotNull("registered: back to the event home", app.runUntilScreen(AtvModuleMainNew.class, 15000));
		assertEquals("등록이 완료되었습니다.", ShadowToast.getTextOfLatestToast());

		// the server holds the participant with the uploaded signature (a JPEG)
		JSONObject user = new JSONObject(new String(get("https://127.0.0.1/api/v1/user/user_inspect?email=" + phone + "@guest.example"), StandardCharsets.UTF_8));
		assertEquals("최참가", user.optString("name"));
		assertEquals("서울병원", user.optString("greeting"));
		String signPath = user.optString("photo_sign");
		assertFalse("signature uploaded", signPath.isEmpty());
		// photo_sign holds a path under the server root, so it is fetched from the same host.
		byte[] image = get("https://127.0.0.1" + signPath);
		// A JPEG starts with the bytes 0xFF 0xD8. Java bytes are signed, so each byte is masked
		// with 0xFF first: without the mask, 0xFF reads as -1 and never equals 0xFF.
		assertTrue("the signature is a JPEG", image.length > 100 && (image[0] & 0xFF) == 0xFF && (image[1] & 0xFF) == 0xD8);
	}

	/** Fills the form, goes on to the signature screen, signs and checks both consents. */
	private static AtvModuleRegistSign signed(AppRunner app, AtvModuleRegist form, String phone) {
		fill(form, "윤참가", phone);
		form.findViewById(R.id.btnNext).performClick();
		AtvModuleRegistSign sign = app.runUntilScreen(AtvModuleRegistSign.class, 15000);
		sign.onWindowFocusChanged(true);
		stroke(((ViewGroup) sign.findViewById(R.id.llCanvas)).getChildAt(0));
		sign.findViewById(R.id.imgAgree1).performClick();
		sign.findViewById(R.id.imgAgree3).performClick();
		return sign;
	}

	/**
	 * Same lookup as in the first test, parsed as UTF-8 JSON.
	 */
	private static JSONObject inspect(String phone) throws Exception {
		return new JSONObject(new String(get("https://127.0.0.1/api/v1/user/user_inspect?email=" + phone + "@guest.example"), StandardCharsets.UTF_8));
	}

	@Test
	public void registrationGoesOnOnceTheUserAllowsStorage() throws Exception {
		AppRunner app = new AppRunner();
		app.signIn("E1001@guest.example", "1234");
		String phone = newPhone();
		AtvModuleRegistSign sign = signed(app, app.launch(registForm()), phone);
		// No permission was granted beforehand, so finish asks for one instead of sending.
		sign.findViewById(R.id.btnFinish).performClick();
		// the user allows what 완료 asks for; the platform hands the result to the screen
		ShadowActivity.PermissionsRequest asked = shadowOf(sign).getLastRequestedPermission();
		// The grant goes into the shadow application first, so that a later permission check
		// passes. Then the result the platform would deliver is handed to the screen: each 0 is
		// PackageManager.PERMISSION_GRANTED.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
		sign.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] { 0, 0 });
		assertNotNull(app.runUntilScreen(AtvModuleMainNew.class, 15000));
		assertFalse("signature uploaded", inspect(phone).optString("photo_sign").isEmpty());
	}

	@Test
	public void choosingTheSecondOptionTakesTheSingleConsentBack() {
		AppRunner app = new AppRunner();
		// No sign-in is needed: the consent screen is launched directly with event 2.
		AtvModuleRegistAgree2 agree = app.launch(new Intent(RuntimeEnvironment.getApplication(), AtvModuleRegistAgree2.class).putExtra("mEventID", 2));
		agree.findViewById(R.id.imgAgree1).performClick();
		// Picking the second option after the first one removes the consent again, so finish shows
		// the consent toast.
		agree.findViewById(R.id.imgAgree2).performClick();
		agree.findViewById(R.id.btnFinish).performClick();
		assertEquals("개인정보 수집 및 이용에 동의해주세요.", ShadowToast.getTextOfLatestToast());
		// One step lets any pending start happen, so the top check would see a signature screen if
		// one had opened.
		app.step();
		assertTrue("no signature screen", app.top() == agree);
	}

	@Test
	public void theGradesReachTheServer() throws Exception {
		AppRunner app = new AppRunner();
		app.signIn("E1001@guest.example", "1234");
		// Storage is granted up front, so finish sends without a permission request.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		String phone = newPhone();
		// the current grade as a "share:" link of the registration page fills it; the target as the user picks it
		AtvModuleRegist form = app.launch(registForm().putExtra("share", "{\"grade_2\":2}"));
		form.findViewById(R.id.edtgradetarget).performClick();
		// Item 5 of the target-grade dialog sets "5등급" in the field, and the server later holds
		// grade_3 as 5. The current grade, grade_2, comes from the "share" extra.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
		app.waitForText(form, "5등급");
		signed(app, form, phone).findViewById(R.id.btnFinish).performClick();
		assertNotNull(app.runUntilScreen(AtvModuleMainNew.class, 15000));
		JSONObject user = inspect(phone);
		assertEquals(2, user.getInt("grade_2"));
		assertEquals(5, user.getInt("grade_3"));
	}

	@Test
	public void aPhoneAlreadyRegisteredForTheEventIsTurnedAway() {
		AppRunner app = new AppRunner();
		app.signIn("E1001@guest.example", "1234");
		AtvModuleRegist form = app.launch(registForm());
		// D3001@guest.example is already a participant of event 2
		fill(form, "박의사", "D3001");
		form.findViewById(R.id.btnNext).performClick();
		// The duplicate check needs the server, so the test waits for the refusal toast; the form
		// then stays on top.
		assertTrue(app.runUntil(() -> "이미 등록된 선생님 입니다.".equals(ShadowToast.getTextOfLatestToast()), 15000));
		assertTrue("no signature screen", app.top() == form);
	}

	@Test
	public void shortFormRegistersAndASecondRegistrationIsRefused() {
		AppRunner app = new AppRunner();
		app.signIn("E1001@guest.example", "1234");
		String phone = newPhone();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AtvModuleRegistB.class);
		intent.putExtra("mEventID", 1);

		for (int round = 0; round < 2; round++) {
			AtvModuleRegistB form = app.launch(intent);
			((EditText) form.findViewById(R.id.edtName)).setText("정참가");
			((EditText) form.findViewById(R.id.edtPhone)).setText(phone);
			((EditText) form.findViewById(R.id.edtEmail)).setText("jung@hospital.example");
			form.findViewById(R.id.btnNext).performClick();
			if (round == 0) {
				// On success the form finishes itself, so isFinishing is the sign that it is done.
				assertTrue("registered and closed", app.runUntil(form::isFinishing, 15000));
				assertEquals("등록이 완료되었습니다.", ShadowToast.getTextOfLatestToast());
			} else {
				assertTrue(app.runUntil(() -> "해당 이벤트에 이미 가입되어 있습니다.".equals(ShadowToast.getTextOfLatestToast()), 15000));
				// On refusal the form does not finish, so the user can correct the entry.
				assertFalse("the form stays", form.isFinishing());
			}
		}
	}
}
