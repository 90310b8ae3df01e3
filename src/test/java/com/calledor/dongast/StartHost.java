package com.calledor.dongast;

import android.app.Activity;
import android.content.Intent;

import com.calledor.dongast.atv.AtvIntro;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start (bash stubs/start): Robolectric is the app's host here. It launches the manifest's launcher
 * activity against the server replacement, follows each screen the app starts, prints each screen's class
 * and visible texts and writes a PNG of it to target/screens/. Not a test: surefire runs it only by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartHost {

	private int count = 0;

	@Test
	public void start() throws Exception {
		AppRunner app = new AppRunner();
		app.onNewScreen = this::show;
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		launcher.setClass(RuntimeEnvironment.getApplication(), AtvIntro.class);
		app.launch(launcher);
		int quiet = 0;
		while (quiet < 3) {
			int before = app.screens.size();
			app.runUntil(() -> false, 2000);
			quiet = app.screens.size() == before ? quiet + 1 : 0;
		}
		show(app.screens.get(app.screens.size() - 1));
	}

	private void show(Activity screen) {
		count++;
		System.out.println("== screen " + count + ": " + screen.getClass().getName() + (screen.isFinishing() ? " (finished)" : ""));
		for (String text : AppRunner.texts(screen))
			System.out.println("   " + text.replace('\n', ' '));
		File png = new File("target/screens/" + count + "-" + screen.getClass().getSimpleName() + ".png");
		try {
			AppRunner.screenshot(screen, png);
			System.out.println("   picture: " + png.getPath());
		} catch (Exception e) {
			System.out.println("   no picture: " + e);
		}
	}
}
