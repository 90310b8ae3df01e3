/*
 * Opens media and contact modules as staff and checks what each screen shows and which intent it
 * hands to another app. Most screens are reached by tapping menu text through open; the sponsor
 * screen is launched with an intent built from the stub server data file. The shared app field
 * lets shows poll the runner that opened the screen. outsideIntent drains Robolectric's queue of
 * started activities and keeps the last one, so it must run right after the tap that starts the
 * outside app.
 */
package com.calledor.dongast.atv.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.VideoView;

import com.calledor.dongast.AppRunner;
import com.calledor.dongast.R;
import com.calledor.dongast.atv.AtvWebViewCust;
import com.calledor.dongast.atv.module.media.AtvMediaMain;
import com.calledor.dongast.atv.module.sponsor.AtvModuleSponsor;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/** The media and contact jobs opened from the event home: videos, sponsors, the office contact, the link module. */
@RunWith(RobolectricTestRunner.class)
public class VenueModulesTest {

	/**
	 * Set anew by open, or directly by a test, before shows polls with it.
	 */
	private AppRunner app;

	/** Signs in as staff and clicks the home's module button that shows the given name. */
	private <T extends Activity> T open(String name, Class<T> screen) {
		app = new AppRunner();
		Activity home = app.signIn("D3001@guest.example", "1234");
		// The home's current texts serve as the failure message, so a missing menu entry shows
		// what the home did display.
		assertTrue(AppRunner.texts(home).toString(), app.runUntil(() -> AppRunner.texts(home).contains(name), 15000));
		AppRunner.tap(AppRunner.findText(home.getWindow().getDecorView(), name));
		T activity = app.runUntilScreen(screen, 10000);
		assertNotNull(name + " opens " + screen.getSimpleName(), activity);
		return activity;
	}

	/** The intent last handed to an outside app (dialer, browser, mail), taken before AppRunner steps past it. */
	private static Intent outsideIntent() {
		Intent intent = null;
		// Each getNextStartedActivity call removes one intent, so the loop leaves the queue empty
		// and keeps only the last start; it fails if nothing was started.
		for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;)
			intent = next;
		assertNotNull("an outside app is asked", intent);
		return intent;
	}

	private boolean shows(Activity a, String... texts) {
		// True only when every given text is on screen within 10 seconds, in any order.
		return app.runUntil(() -> AppRunner.texts(a).containsAll(List.of(texts)), 10000);
	}

	@Test
	public void videoListLoadsTheNewestAndPlaysATappedOne() {
		AtvMediaMain media = open("다시 보기", AtvMediaMain.class);
		assertTrue(AppRunner.texts(media).toString(), shows(media, "세션 2 다시 보기", "세션 1 다시 보기"));
		VideoView video = media.findViewById(R.id.video);
		// Before any tap, the player holds the session 2 video and the thumbnail stays visible
		// over it.
		assertEquals("https://media-host.example/data/uploaded/video/session2.mp4", shadowOf(video).getVideoURIString());
		assertEquals(View.VISIBLE, media.findViewById(R.id.ivthumb).getVisibility());

		AppRunner.tap(AppRunner.findText(media.getWindow().getDecorView(), "세션 1 다시 보기"));
		// The tap switches the video URI to session 1 and hides the thumbnail.
		assertEquals("https://media-host.example/data/uploaded/video/session1.mp4", shadowOf(video).getVideoURIString());
		assertEquals(View.GONE, media.findViewById(R.id.ivthumb).getVisibility());
	}

	@Test
	public void sponsorTapOpensItsSite() throws Exception {
		// the home leaves sponsors out of its menu: started as goModule starts it, with the module object
		app = new AppRunner();
		app.signIn("D3001@guest.example", "1234");
		// The stub file is read relative to the working directory. The loop keeps the last module
		// with id 37, and module stays null if none matches.
		JSONArray modules = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), "UTF-8")).getJSONArray("modules");
		JSONObject module = null;
		for (int i = 0; i < modules.length(); i++)
			if (modules.getJSONObject(i).getInt("id") == 37)
				module = modules.getJSONObject(i);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AtvModuleSponsor.class);
		// Event 2, module 37 and the module object as a JSON string are passed under the extra
		// keys the sponsor screen is started with.
		intent.putExtra("EXTRAS_EVENT_ID", 2);
		intent.putExtra("EXTRAS_MODULE_ID", 37);
		intent.putExtra("EXTRAS_JSON_STRING", module.toString());
		AtvModuleSponsor sponsor = app.launch(intent);
		assertTrue(AppRunner.texts(sponsor).toString(), shows(sponsor, "가나제약", "다라메디칼", "바사헬스"));
		AppRunner.tap(AppRunner.findText(sponsor.getWindow().getDecorView(), "가나제약"));
		// Only the data URI of the intent sent to the outside app is checked, not its action.
		assertEquals("http://app-host.example/web/guide/booth1", outsideIntent().getDataString());
	}

	@Test
	public void officeShowsTheContactAndDials() {
		AtvModuleOffice office = open("사무국 연락처", AtvModuleOffice.class);
		assertTrue(AppRunner.texts(office).toString(),
				shows(office, "02-1234-5678", "office@guest.example", "http://app-host.example/web/guide/office"));
		AppRunner.tap(AppRunner.findText(office.getWindow().getDecorView(), "02-1234-5678"));
		Intent dial = outsideIntent();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The dial URI drops the separators: 02-1234-5678 becomes tel:0212345678.
		assertEquals("tel:0212345678", dial.getDataString());
	}

	@Test
	public void linkModuleOpensItsPage() {
		AtvWebViewCust web = open("행사 홈페이지", AtvWebViewCust.class);
		assertTrue(AppRunner.texts(web).toString(), AppRunner.texts(web).contains("행사 홈페이지"));
		WebView wv = web.findViewById(R.id.wvMain);
		// The WebView's last loaded URL is the link module's page.
		assertEquals("http://app-host.example/web/guide/online", shadowOf(wv).getLastLoadedUrl());
	}
}
