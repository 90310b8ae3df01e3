/*
 * Opens the booth list from the staff home and tests the category filter, the floor-image page of
 * the pager, and the sort button. openModule polls for menu text, and find locates a shown
 * TextView by its trimmed text. names reads booth names straight from the list adapter's JSON
 * items, so order checks do not depend on what is drawn. Many steps follow a click with
 * runUntil(() -> false, 300), which only runs the app for 300 ms so that posted work settles.
 */
package com.calledor.dongast.atv.module.booth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calledor.dongast.AppRunner;
import com.calledor.dongast.R;
import com.calledor.dongast.adapter.MyFragmentPagerAdapter;
import com.calledor.dongast.atv.AtvShowPhotoView;
import com.calledor.dongast.view.GListView;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The exhibitor jobs: the booth list from the home menu, the category filter, the floor image page. */
@RunWith(RobolectricTestRunner.class)
public class AtvBoothTest {

	/** Clicks the home's module button that shows the given name. */
	static void openModule(AppRunner app, Activity home, String name) {
		// The home's texts serve as the failure message when the menu entry does not appear within
		// 15 seconds.
		assertTrue(AppRunner.texts(home).toString(), app.runUntil(() -> AppRunner.texts(home).contains(name), 15000));
		View v = find(home.getWindow().getDecorView(), name);
		// Climbs to the nearest ancestor with a click listener, the row that holds the text.
		while (v != null && !v.hasOnClickListeners())
			v = (View) v.getParent();
		assertNotNull("a button for " + name, v);
		v.performClick();
	}

	static View find(View view, String text) {
		// Only shown views match, and the text is trimmed before the exact comparison, so labels
		// on hidden pager pages are skipped and padded labels still match.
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

	/** The booth names the list holds, in its order. */
	private static List<String> names(AtvBooth booth) {
		GListView list = booth.findViewById(R.id.boothList);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			out.add(((JSONObject) list.getAdapter().getItem(i)).optString("name"));
		return out;
	}

	private AtvBooth openBooths(AppRunner app) {
		Activity home = app.signIn("D3001@guest.example", "1234");
		openModule(app, home, "전시 부스");
		AtvBooth booth = app.runUntilScreen(AtvBooth.class, 10000);
		assertNotNull(booth);
		assertTrue(AppRunner.texts(booth).toString(), app.runUntil(() -> AppRunner.texts(booth).contains("가나제약"), 10000));
		return booth;
	}

	@Test
	public void categoryFilterNarrowsTheBoothList() {
		AppRunner app = new AppRunner();
		AtvBooth booth = openBooths(app);
		assertEquals("[가나제약, 다라메디칼, 바사헬스, 아자바이오]", names(booth).toString());

		booth.findViewById(R.id.boothCategory).performClick();
		AtvBoothCategory category = app.runUntilScreen(AtvBoothCategory.class, 10000);
		assertNotNull(category);
		// Gives the category screen 300 ms to fill its list before it is searched.
		app.runUntil(() -> false, 300);
		View medical = find(category.getWindow().getDecorView(), "의료기기");
		while (!medical.hasOnClickListeners())
			medical = (View) medical.getParent();
		medical.performClick();
		// Waits until the category screen has closed, leaving the booth list on top, and the list
		// has shrunk to two entries.
		assertTrue(app.runUntil(() -> app.top() == booth && names(booth).size() == 2, 10000));
		assertEquals("[다라메디칼, 바사헬스]", names(booth).toString());
		assertTrue(AppRunner.texts(booth).contains("카테고리 : 의료기기"));

		// boothAll clears the filter, so all four booths return.
		booth.findViewById(R.id.boothAll).performClick();
		app.runUntil(() -> false, 300);
		assertEquals(4, names(booth).size());
	}

	@Test
	public void floorImagePageFollowsTheList() {
		AppRunner app = new AppRunner();
		AtvBooth booth = openBooths(app);
		ViewPager pager = booth.findViewById(R.id.pager);
		// Map pages are added to the pager after the booth list loads, so a count above 1 is
		// awaited before tabbing.
		assertTrue("map pages after the booth list", app.runUntil(() -> pager.getAdapter().getCount() > 1, 10000));
		find(booth.findViewById(R.id.slideTab), "1층 안내도").performClick();
		app.runUntil(() -> false, 300);
		assertEquals(1, pager.getCurrentItem());
		// Page 1's fragment comes from the adapter, and its view exists only after the settle
		// above.
		FrgBoothImage page = (FrgBoothImage) ((MyFragmentPagerAdapter) pager.getAdapter()).getItem(1);
		page.getView().findViewById(R.id.ivImage).performClick();
		AtvShowPhotoView photo = app.runUntilScreen(AtvShowPhotoView.class, 10000);
		assertNotNull("a tap opens the floor image zoomable", photo);
		// The floor image's relative path is passed to the photo screen as EXTRAS_DATA.
		assertEquals("/data/uploaded/map/1.png", photo.getIntent().getStringExtra("EXTRAS_DATA"));
	}

	@Test
	public void sortButtonShowsOnTheListPageItOpensOn() {
		AppRunner app = new AppRunner();
		AtvBooth booth = openBooths(app);
		assertEquals(0, ((ViewPager) booth.findViewById(R.id.pager)).getCurrentItem());
		// isShown holds only when the button and all its ancestors are visible.
		assertTrue("the list page opens first, with its sort button", booth.findViewById(R.id.btnTopRightImg2).isShown());
	}

	@Test
	public void sortButtonOrdersByEnglishName() {
		AppRunner app = new AppRunner();
		AtvBooth booth = openBooths(app);
		app.runUntil(() -> booth.findViewById(R.id.slideTab).isShown(), 10000);
		// the sort button shows once the list page is selected again
		find(booth.findViewById(R.id.slideTab), "1층 안내도").performClick();
		find(booth.findViewById(R.id.slideTab), "전시 부스").performClick();
		View sort = booth.findViewById(R.id.btnTopRightImg2);
		// Returning to the list page makes the sort button visible again.
		assertEquals(View.VISIBLE, sort.getVisibility());
		sort.performClick();
		app.runUntil(() -> false, 300);
		// The first tap orders the booths by English name, and the English names then appear in
		// the rows.
		assertEquals("[아자바이오, 바사헬스, 다라메디칼, 가나제약]", names(booth).toString());
		assertTrue(AppRunner.texts(booth).toString(), AppRunner.texts(booth).containsAll(List.of("Aja Bio", "Basa Health")));
		sort.performClick();
		app.runUntil(() -> false, 300);
		// A second tap restores the default order.
		assertEquals("[가나제약, 다라메디칼, 바사헬스, 아자바이오]", names(booth).toString());
	}
}
