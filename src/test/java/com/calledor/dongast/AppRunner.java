package com.calledor.dongast;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calledor.dongast.atv.AtvIntro;
import com.calledor.dongast.atv.module.AtvModuleMainNew;
import com.calledor.dongast.atv.module.AtvOneAppMain;
import com.calledor.dongast.util.SPUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Plays the host's part for the app under Robolectric: starts the server replacement, launches activities,
 * runs the main looper while the network replies arrive, follows each activity the app starts and hands
 * results back to the screen that asked for them.
 */
public class AppRunner {

	/** Every screen launched so far, oldest first. */
	public final List<Activity> screens = new ArrayList<>();
	private final List<Intent> intents = new ArrayList<>();
	/** Intents handed to outside apps (installer, chooser, ...), in order. */
	public final List<Intent> outside = new ArrayList<>();
	/** Told of the newest screen just before another one is launched over it. */
	public java.util.function.Consumer<Activity> onNewScreen;

	public AppRunner() {
		server.StubServer.start();
		// The device is on Wi-Fi.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		// each test starts the app afresh: FileProvider forgets the storage folders of an earlier test
		try {
			java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
			cache.setAccessible(true);
			((java.util.Map<?, ?>) cache.get(null)).clear();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	public <T extends Activity> T launch(Intent intent) {
		@SuppressWarnings("unchecked")
		Class<T> cls = (Class<T>) classOf(intent);
		if (!screens.isEmpty() && onNewScreen != null)
			onNewScreen.accept(screens.get(screens.size() - 1));
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		screens.add(activity);
		intents.add(intent);
		return activity;
	}

	private static Class<?> classOf(Intent intent) {
		try {
			return Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Signs in through the app's own auto-login (the stored e-mail and password that AtvIntro sends) and
	 * runs until the home screen that the user's level leads to; returns it.
	 */
	public Activity signIn(String email, String password) {
		Context context = RuntimeEnvironment.getApplication();
		SPUtil.getInstance().setUserID(context, email);
		SPUtil.getInstance().setUserPW(context, password);
		SPUtil.getInstance().setIsLogin(context, true);
		launch(new Intent(context, AtvIntro.class));
		runUntil(() -> top() instanceof AtvOneAppMain || top() instanceof AtvModuleMainNew, 20000);
		return top();
	}

	/** The newest screen that is not finishing, or null. */
	public Activity top() {
		for (int i = screens.size() - 1; i >= 0; i--) {
			if (!screens.get(i).isFinishing())
				return screens.get(i);
		}
		return null;
	}

	/** Runs the app for up to timeoutMs, following started screens, until the condition holds. */
	public boolean runUntil(BooleanSupplier condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < end) {
			step();
			if (condition.getAsBoolean())
				return true;
		}
		return false;
	}

	/** Runs the app until a screen of the given class is on top. */
	@SuppressWarnings("unchecked")
	public <T extends Activity> T runUntilScreen(Class<T> cls, long timeoutMs) {
		runUntil(() -> top() != null && cls.isInstance(top()), timeoutMs);
		Activity top = top();
		return cls.isInstance(top) ? (T) top : null;
	}

	/** One turn: main looper tasks (the clock moves 100 ms), then started screens and results. */
	public void step() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		deliverResults();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (next != null && next.getComponent() != null)
			launch(next);
		else if (next != null)
			outside.add(next);
	}

	private void deliverResults() {
		for (int i = screens.size() - 1; i > 0; i--) {
			Activity child = screens.get(i);
			if (!child.isFinishing() || !answered.add(child))
				continue;
			for (int p = i - 1; p >= 0; p--) {
				if (!screens.get(p).isFinishing()) {
					try {
						shadowOf(screens.get(p)).receiveResult(intents.get(i), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
					} catch (RuntimeException notForResult) {
						// the child was not started for a result
					}
					break;
				}
			}
		}
	}

	private final java.util.Set<Activity> answered = new java.util.HashSet<>();

	/** The texts a user sees on the screen, and on a dialog over it. */
	public static List<String> texts(Activity activity) {
		List<String> out = new ArrayList<>();
		collect(activity.getWindow().getDecorView(), out);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing() && dialog.getWindow() != null)
			collect(dialog.getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (!view.isShown())
			return;
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0)
				out.add(text.toString().trim());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				collect(group.getChildAt(i), out);
		}
	}

	/** The first shown text view under root whose text is the given one, or null. */
	public static TextView findText(View root, String text) {
		if (!root.isShown())
			return null;
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString().trim()))
			return (TextView) root;
		if (root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				TextView t = findText(g.getChildAt(i), text);
				if (t != null)
					return t;
			}
		}
		return null;
	}

	/** Taps a view the way a user does: the nearest view holding it that takes clicks. */
	public static void tap(View v) {
		while (v != null && !v.hasOnClickListeners())
			v = v.getParent() instanceof View ? (View) v.getParent() : null;
		assertNotNull("something clickable holds the text", v);
		v.performClick();
	}

	/** Runs the app until the text shows on the screen; returns its view. */
	public TextView waitForText(Activity screen, String text) {
		View root = screen.getWindow().getDecorView();
		runUntil(() -> findText(root, text) != null, 15000);
		TextView t = findText(root, text);
		assertNotNull("'" + text + "' shows on " + screen.getClass().getSimpleName() + ": " + texts(screen), t);
		return t;
	}

	/** Draws the screen's window into a PNG file (needs Robolectric's NATIVE graphics mode). */
	public static void screenshot(Activity activity, File file) throws Exception {
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
