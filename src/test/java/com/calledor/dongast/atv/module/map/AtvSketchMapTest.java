/*
 * Covers the map module opened from the home and its pages after the screen is recreated. It also
 * covers the venue location screen, launched with an event object read from the stub server data,
 * and the path from event info to the map for two events. find and click locate a shown TextView
 * by its trimmed text and click its nearest clickable ancestor. outsideIntent drains the queue of
 * started activities. Tabs are checked through the pager's current item, and page contents through
 * fragments fetched from MyFragmentPagerAdapter.getItem.
 */
package com.calledor.dongast.atv.module.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.calledor.dongast.AppRunner;
import com.calledor.dongast.R;
import com.calledor.dongast.adapter.MyFragmentPagerAdapter;
import com.calledor.dongast.atv.AtvShowPhotoView;
import com.calledor.dongast.atv.module.AtvModuleEventInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.nio.file.Paths;

/** The event map jobs: the map module's tabs, images and links; the venue location screen and its way to the maps. */
@RunWith(RobolectricTestRunner.class)
public class AtvSketchMapTest {

	/**
	 * Depth-first search returning the first shown TextView whose trimmed text equals the given
	 * string, or null.
	 */
	static View find(View view, String text) {
		if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString().trim()))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Clicks the nearest clickable view around the text. */
	static void click(View root, String text) {
		View v = find(root, text);
		// A missing text fails here with the text itself as the message.
		assertNotNull(text, v);
		// Climbs to the nearest ancestor with a click listener, the tab or row holding the text.
		while (!v.hasOnClickListeners())
			v = (View) v.getParent();
		v.performClick();
	}

	/** The intent the app started last without a screen of its own (a map or browser app), taken before AppRunner steps past it. */
	static Intent outsideIntent() {
		Intent intent = null;
		// Each call removes one started intent; the loop keeps the last one and fails if none was
		// started.
		for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;)
			intent = next;
		assertNotNull("an outside app is asked", intent);
		return intent;
	}

	@Test
	public void mapModuleShowsEachMapWithItsLinks() {
		AppRunner app = new AppRunner();
		Activity home = app.signIn("D3001@guest.example", "1234");
		// The menu is built after sign-in, so its entry is polled for up to 15 seconds.
		assertTrue(app.runUntil(() -> AppRunner.texts(home).contains("행사장 지도"), 15000));
		click(home.getWindow().getDecorView(), "행사장 지도");
		AtvSketchMap map = app.runUntilScreen(AtvSketchMap.class, 10000);
		assertNotNull(map);
		assertTrue(AppRunner.texts(map).toString(), app.runUntil(() -> AppRunner.texts(map).contains("전시장 배치도"), 10000));
		// All three labels must be on the first page along with the tab titles.
		assertTrue(AppRunner.texts(map).toString(), AppRunner.texts(map).containsAll(java.util.List.of("행사장 지도", "1층 안내도", "오시는 길")));

		// the link under the first map goes to the browser
		click(map.getWindow().getDecorView(), "오시는 길");
		// The link under the first map is handed to an outside app, and its data string is the
		// directions page.
		assertEquals("http://app-host.example/web/guide/directions", outsideIntent().getDataString());

		// the second tab, and its image zoomable
		click(map.findViewById(R.id.slideTab), "전시장 배치도");
		ViewPager pager = map.findViewById(R.id.pager);
		// Clicking a tab moves the pager to that page at once.
		assertEquals(1, pager.getCurrentItem());
		// Lets page 1's fragment create its view before getView is called on it.
		app.runUntil(() -> false, 300);
		((MyFragmentPagerAdapter) pager.getAdapter()).getItem(1).getView().findViewById(R.id.ivImage).performClick();
		AtvShowPhotoView photo = app.runUntilScreen(AtvShowPhotoView.class, 10000);
		assertNotNull(photo);
		// The second map's relative image path reaches the photo screen as EXTRAS_DATA.
		assertEquals("/data/uploaded/map/2.png", photo.getIntent().getStringExtra("EXTRAS_DATA"));
	}

	@Test
	public void mapPagesKeepTheirMapsWhenTheSystemMakesTheScreenAgain() {
		AppRunner app = new AppRunner();
		Activity home = app.signIn("D3001@guest.example", "1234");
		assertTrue(app.runUntil(() -> AppRunner.texts(home).contains("행사장 지도"), 15000));
		click(home.getWindow().getDecorView(), "행사장 지도");
		AtvSketchMap first = app.runUntilScreen(AtvSketchMap.class, 10000);
		// A second instance is built from the same intent under an ActivityController, because
		// recreate needs a controller; the screen AppRunner opened is not recreated.
		ActivityController<AtvSketchMap> screen = Robolectric.buildActivity(AtvSketchMap.class, first.getIntent()).setup();
		assertTrue(app.runUntil(() -> AppRunner.texts(screen.get()).contains("오시는 길"), 10000));

		// the device turns: the pages come back from the saved state, with their maps and link
		screen.recreate();
		// After recreate, get() returns the new instance, so the earlier reference is not used.
		AtvSketchMap again = screen.get();
		assertTrue(AppRunner.texts(again).toString(), app.runUntil(() -> AppRunner.texts(again).contains("오시는 길"), 10000));
		// findViewById returns the first wvMain in the hierarchy, and it must hold the area page
		// after the restore.
		assertEquals("http://app-host.example/web/guide/area", shadowOf((WebView) again.findViewById(R.id.wvMain)).getLastLoadedUrl());
	}

	@Test
	public void venueLocationShowsTheAddressAndLeadsToTheMaps() throws Exception {
		AppRunner app = new AppRunner();
		app.signIn("D3001@guest.example", "1234");
		// as the event info screen starts it: the event, its map module, the event object
		JSONObject event = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), "UTF-8"))
				.getJSONArray("events").getJSONObject(0);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AtvMap.class);
		intent.putExtra("EXTRAS_EVENT_ID", 2);
		// The event's map module id goes under EXTRAS_MODULE_ID_MAP, not EXTRAS_MODULE_ID.
		intent.putExtra("EXTRAS_MODULE_ID_MAP", 27);
		intent.putExtra("EXTRAS_JSON_STRING", event.toString());
		AtvMap venue = app.launch(intent);
		// Gives the screen 300 ms to show the venue name and address.
		app.runUntil(() -> false, 300);
		assertTrue(AppRunner.texts(venue).toString(), AppRunner.texts(venue).containsAll(java.util.List.of("서울 코엑스", "서울 강남구 영동대로 513")));

		click(venue.getWindow().getDecorView(), "서울 강남구 영동대로 513");
		Intent geo = outsideIntent();
		assertEquals(Intent.ACTION_VIEW, geo.getAction());
		// Only the geo:0,0?q= prefix is checked; the encoding of the address query is left open.
		assertTrue(geo.getDataString(), geo.getDataString().startsWith("geo:0,0?q="));

		// The top-right text button leads to the sketch map module.
		venue.findViewById(R.id.btnTopRightTxt2).performClick();
		AtvSketchMap map = app.runUntilScreen(AtvSketchMap.class, 10000);
		assertNotNull(map);
		assertTrue(AppRunner.texts(map).toString(), app.runUntil(() -> AppRunner.texts(map).contains("1층 안내도"), 10000));
	}

	@Test
	public void eventOnesMapButtonAndEventTwosWebMapAreReached() {
		AppRunner app = new AppRunner();
		Activity home = app.signIn("D3001@guest.example", "1234");
		// event 1: 행사 안내 → 위치 보기 → 약도
		AppRunner.tap(app.waitForText(home, "행사 안내"));
		Activity info = app.runUntilScreen(AtvModuleEventInfo.class, 10000);
		AppRunner.tap(app.waitForText(info, "위치 보기"));
		AtvMap venue = app.runUntilScreen(AtvMap.class, 10000);
		AppRunner.tap(app.waitForText(venue, "약도"));
		AtvSketchMap map = app.runUntilScreen(AtvSketchMap.class, 10000);
		// Waits for a label of the map page so the image is in place before it is tapped.
		app.waitForText(map, "자료다운로드");
		map.findViewById(R.id.ivImage).performClick();
		AtvShowPhotoView photo = app.runUntilScreen(AtvShowPhotoView.class, 10000);
		assertEquals("its one map image", "/data/uploaded/map/5.png", photo.getIntent().getStringExtra("EXTRAS_DATA"));
		// Finishes each screen from the top down so the home is in front again for the second
		// event's menu entry.
		photo.finish();
		map.finish();
		venue.finish();
		info.finish();

		// event 2: the map with only a link shows its page
		click(home.getWindow().getDecorView(), "행사장 지도");
		AtvSketchMap maps = app.runUntilScreen(AtvSketchMap.class, 10000);
		app.waitForText(maps, "주변 안내도");
		// Page 2 is the map that has only a link, and its WebView shows the linked page.
		WebView web = ((MyFragmentPagerAdapter) ((ViewPager) maps.findViewById(R.id.pager)).getAdapter()).getItem(2).getView().findViewById(R.id.wvMain);
		assertEquals("http://app-host.example/web/guide/area", shadowOf(web).getLastLoadedUrl());
	}
}
