package com.calledor.dongast.atv.module.talk;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.calledor.dongast.AppRunner;
import com.calledor.dongast.R;
import com.calledor.dongast.atv.AtvShowPhoto;
import com.calledor.dongast.atv.module.photo.AtvPhotoMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The photo board (module 28): its grid, a photo's post, and the photo shown large. */
@RunWith(RobolectricTestRunner.class)
public class PhotoBoardJobsTest {

	@Test
	public void photoBoardOpensAPostAndShowsItsPhoto() {
		AppRunner app = new AppRunner();
		assertNotNull(app.signIn("S4001@guest.example", "1234"));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AtvPhotoMain.class);
		intent.putExtra("EXTRAS_EVENT_ID", 2);
		intent.putExtra("EXTRAS_MODULE_ID", 28);
		intent.putExtra("EXTRAS_JSON_STRING", "{\"id\":28,\"event_id\":2,\"type\":\"board\",\"name\":\"포토 게시판\",\"properties\":{\"type\":1,\"authority\":0}}");
		AtvPhotoMain main = app.launch(intent);
		GridView grid = (GridView) main.findViewById(R.id.list);
		assertTrue("the grid gets a row of photos", app.runUntil(() -> grid.getChildCount() > 0, 10000));
		assertTrue("members may add photos", main.findViewById(R.id.baseBottom).isShown());

		View photo = grid.getChildAt(0).findViewById(R.id.img0);
		assertTrue(photo.isShown());
		photo.performClick();
		AtvTalkDetail detail = app.runUntilScreen(AtvTalkDetail.class, 5000);
		assertNotNull(detail);
		assertTrue(app.runUntil(() -> BoardJobsTest.hasText(detail.findViewById(R.id.list), "행사장 사진입니다."), 10000));

		detail.findViewById(R.id.imgContent).performClick();
		AtvShowPhoto show = app.runUntilScreen(AtvShowPhoto.class, 5000);
		assertNotNull("the photo opens large", show);
		String title = ((TextView) show.findViewById(R.id.txtTopTitle)).getText().toString();
		assertTrue(title, title.endsWith("(1/1)"));
		assertTrue("the picture arrives from the server", app.runUntil(() -> ((android.widget.ImageView) show.findViewById(R.id.ivImage)).getDrawable()
				instanceof android.graphics.drawable.BitmapDrawable, 10000));
	}
}
