/*
 * Robolectric tests that drive the photo-board screens end to end through AppRunner against the
 * stub server's seeded data. Each test launches a screen with an Intent carrying the extras the
 * app itself would pass. It then polls with runUntil or runUntilScreen until the server's data has
 * reached the views, and only then asserts. The paths covered are grid to post to full-size
 * viewer, the home tile's tabbed grid, the ids a grid photo forwards, and sharing after paging.
 * openPhotoGrid is the shared setup for the two home-tile tests.
 */
package com.calledor.dongast.atv.module.talk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calledor.dongast.AppRunner;
import com.calledor.dongast.R;
import com.calledor.dongast.atv.AtvShowPhoto;
import com.calledor.dongast.atv.module.AtvModuleMainNew;
import com.calledor.dongast.atv.module.photo.AtvPhotoMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The photo boards (modules 28, 45): the grid, a photo's post, the photo shown large and shared; the home's photo tile. */
@RunWith(RobolectricTestRunner.class)
public class PhotoBoardJobsTest {

	@Test
	public void photoBoardOpensAPostAndShowsItsPhoto() {
		AppRunner app = new AppRunner();
		// The non-null check makes a failed sign-in stop the test here rather than surface later
		// as an empty screen.
		assertNotNull(app.signIn("S4001@guest.example", "1234"));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AtvPhotoMain.class);
		intent.putExtra("EXTRAS_EVENT_ID", 2);
		intent.putExtra("EXTRAS_MODULE_ID", 28);
		// The module's JSON goes in the intent, so the screen gets its board settings without the
		// home screen having loaded them first.
		intent.putExtra("EXTRAS_JSON_STRING", "{\"id\":28,\"event_id\":2,\"type\":\"board\",\"name\":\"포토 게시판\",\"properties\":{\"type\":1,\"authority\":0}}");
		AtvPhotoMain main = app.launch(intent);
		GridView grid = (GridView) main.findViewById(R.id.list);
		// The grid fills asynchronously. runUntil polls the condition for up to 10000 ms and its
		// false result on timeout becomes the assertion failure.
		assertTrue("the grid gets a row of photos", app.runUntil(() -> grid.getChildCount() > 0, 10000));
		assertTrue("members may add photos", main.findViewById(R.id.baseBottom).isShown());

		// The grid's children are rows; img0 is looked up inside the first row, so this is the
		// first photo shown.
		View photo = grid.getChildAt(0).findViewById(R.id.img0);
		assertTrue(photo.isShown());
		photo.performClick();
		AtvTalkDetail detail = app.runUntilScreen(AtvTalkDetail.class, 5000);
		assertNotNull(detail);
		// The post body is loaded after the screen opens, so the test waits for it to appear in
		// the detail list.
		assertTrue(app.runUntil(() -> BoardJobsTest.hasText(detail.findViewById(R.id.list), "행사장 사진입니다."), 10000));

		detail.findViewById(R.id.imgContent).performClick();
		AtvShowPhoto show = app.runUntilScreen(AtvShowPhoto.class, 5000);
		assertNotNull("the photo opens large", show);
		String title = ((TextView) show.findViewById(R.id.txtTopTitle)).getText().toString();
		// The post has a single photo, so the viewer's title ends with position 1 of 1.
		assertTrue(title, title.endsWith("(1/1)"));
		// The ImageView holds a BitmapDrawable only after the picture has been fetched and
		// decoded.
		assertTrue("the picture arrives from the server", app.runUntil(() -> ((android.widget.ImageView) show.findViewById(R.id.ivImage)).getDrawable()
				instanceof android.graphics.drawable.BitmapDrawable, 10000));
	}

	/** A member opens the photo tile of event 2's home. */
	private static AtvTalkTotalList openPhotoGrid(AppRunner app) {
		// The sign-in is not asserted here; if it fails, runUntilScreen yields null and the
		// callers' checks catch it.
		app.signIn("E2001@guest.example", "1234");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AtvModuleMainNew.class);
		intent.putExtra("EXTRAS_ID", 2);
		Activity home = app.launch(intent);
		// The tile is found by its label text, so the test depends on that label in the seeded
		// home layout.
		AppRunner.tap(app.waitForText(home, "사진 게시판"));
		return app.runUntilScreen(AtvTalkTotalList.class, 10000);
	}

	@Test
	public void photoTileShowsATabPerPhotoBoard() {
		AppRunner app = new AppRunner();
		AtvTalkTotalList total = openPhotoGrid(app);
		assertNotNull("the photo tile opens the photo grid", total);
		AdapterView<?> tabs = total.findViewById(R.id.tablist);
		// Event 2 has two photo boards in the seeded data, hence two tabs.
		assertEquals(2, tabs.getAdapter().getCount());
		// Position 1 selects the second tab; the view passed is that tab's label, found by its
		// text.
		tabs.performItemClick(app.waitForText(total, "현장 스케치"), 1, 1);
		GridView grid = (GridView) total.findViewById(R.id.list);
		// Each grid item is a DocumentDTO array holding one row's posts, so [0] is the first post.
		// Its contents field shows that the second board's data has replaced the first board's.
		assertTrue("the tab's board loads", app.runUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0
				&& "현장 스케치 두 장입니다.".equals(((DocumentDTO[]) grid.getAdapter().getItem(0))[0].getJson().optString("contents")), 10000));
	}

	@Test
	public void gridPhotoOpensItsPostWithTheEventAndBoard() {
		AppRunner app = new AppRunner();
		AtvTalkTotalList total = openPhotoGrid(app);
		GridView grid = (GridView) total.findViewById(R.id.list);
		assertTrue(app.runUntil(() -> grid.getChildCount() > 0, 10000));
		grid.getChildAt(0).findViewById(R.id.img0).performClick();
		AtvTalkDetail detail = app.runUntilScreen(AtvTalkDetail.class, 5000);
		// The detail screen needs both ids to load the post; the first board shown from the tile
		// is module 28.
		assertEquals(2, detail.getIntent().getIntExtra("EXTRAS_EVENT_ID", 0));
		assertEquals(28, detail.getIntent().getIntExtra("EXTRAS_MODULE_ID", 0));
	}

	/**
	 * NATIVE graphics mode makes Robolectric decode real pixels, so the getPixel comparison at the
	 * end checks actual image data.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void sharingAfterASwipeSendsThePhotoShown() {
		AppRunner app = new AppRunner();
		// the two photos of post 5 on board 45, as AtvTalkDetail hands them on
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AtvShowPhoto.class);
		// Server-relative paths, in the form AtvTalkDetail passes them to the viewer.
		List<String> urls = List.of("/data/uploaded/document/5_1.png", "/data/uploaded/document/5_2.png");
		intent.putStringArrayListExtra("EXTRAS_DATA", new ArrayList<>(urls));
		AtvShowPhoto show = app.launch(intent);
		ViewPager pager = show.findViewById(R.id.pager);
		// setCurrentItem(1) stands in for the swipe to the second photo.
		pager.setCurrentItem(1);
		// Each page's ImageView is tagged with its URL, so findViewWithTag finds a page only once
		// it exists. Both pages must load before sharing.
		assertTrue("both photos arrive", app.runUntil(() -> pager.findViewWithTag(urls.get(0)) != null && pager.findViewWithTag(urls.get(1)) != null, 10000));
		show.findViewById(R.id.btnTopRightTxt2).performClick();
		Bitmap shown = ((BitmapDrawable) ((ImageView) pager.findViewWithTag(urls.get(1))).getDrawable()).getBitmap();
		// The share button writes the current photo into the external cache under its own file
		// name, here the second URL's name.
		Bitmap shared = BitmapFactory.decodeFile(new File(show.getExternalCacheDir(), "5_2.png").getPath());
		assertEquals("the photo on screen is shared", shown.getPixel(0, 0), shared.getPixel(0, 0));
	}
}
