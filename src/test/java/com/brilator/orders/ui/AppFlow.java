package com.brilator.orders.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Drives the app's screens in tests as a user would, on the stand-in server. */
public final class AppFlow {

	private AppFlow() {
	}

	public static StubServer server() {
		return StubServer.startOnce();
	}

	/** Runs the main looper until the condition holds; requests run on real background threads. */
	public static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits for the next screen that the app starts and opens it. */
	public static Activity next() {
		Intent[] started = new Intent[1];
		waitUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return launch(started[0]);
	}

	/** Waits for the next screen, which must be of the given class. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Class<T> expected) {
		Activity activity = next();
		if (!expected.isInstance(activity))
			throw new AssertionError("expected " + expected.getSimpleName() + " but got " + activity.getClass().getSimpleName());
		return (T) activity;
	}

	@SuppressWarnings("unchecked")
	public static Activity launch(Intent intent) {
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Opens the launcher, signs in with the given user name and password and returns the home screen. */
	public static MainActivity login(String userName, String password) {
		server();
		android.app.Application app = RuntimeEnvironment.getApplication();
		Activity login = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		type(login, R.id.edit_text_user_name, userName);
		type(login, R.id.edit_text_password, password);
		click(login, R.id.button_login);
		return next(MainActivity.class);
	}

	/** Waits for an alert other than the given one (and not a progress dialog) to show, and returns it. */
	public static android.app.AlertDialog alertAfter(android.app.AlertDialog before) {
		waitUntil(() -> {
			android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
			return dialog != null && dialog != before && dialog.isShowing() && !(dialog instanceof android.app.ProgressDialog);
		});
		return org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The message of the next alert that shows (see alertAfter). */
	public static String alertMessage(android.app.AlertDialog before) {
		return String.valueOf(shadowOf(alertAfter(before)).getMessage());
	}

	public static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	public static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		if (!view.performClick())
			throw new AssertionError("nothing handles a click on " + activity.getResources().getResourceEntryName(id));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
