package com.bravara;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/** Shared test helpers: waiting on the main looper, reading what a screen shows, screenshots. */
public final class TestSupport {

	private TestSupport() {
	}

	/**
	 * Calls a static method of the backend stand-in (stubs/server). The server is loaded by the
	 * system class loader, so one server serves every Robolectric sandbox of the JVM.
	 */
	public static Object server(String className, String method, Object... args) throws Exception {
		Class<?> c = Class.forName("server." + className, true, ClassLoader.getSystemClassLoader());
		for (java.lang.reflect.Method m : c.getMethods()) {
			if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
				return m.invoke(null, args);
			}
		}
		throw new NoSuchMethodException(className + "." + method);
	}

	/** Starts the backend stand-in once and resets its state to data.json. */
	public static void freshServer() throws Exception {
		server("BackendServer", "start");
		server("BackendServer", "reset");
	}

	/** Fills "passwordFile" as a log-in of that account does (YDHQ_Login is tested on its own). */
	public static void loginAs(android.content.Context c, String username) throws Exception {
		Object user = server("BackendServer", "find", "users", "username", username);
		com.google.gson.JsonObject u = new com.google.gson.JsonParser().parse(user.toString()).getAsJsonObject();
		android.content.SharedPreferences.Editor e = c.getSharedPreferences("passwordFile", android.content.Context.MODE_PRIVATE).edit();
		e.putString("loginState", "true");
		for (String k : new String[] { "MID", "id", "ManageID", "name", "username", "UserName", "Mobile",
				"baoxiu", "dingshui", "fuwujiandu", "panduan" }) {
			e.putString(k, u.get(k).getAsString());
		}
		if ("1".equals(u.get("superAdmin").getAsString())) {
			e.putString("type", "manager");
		}
		e.commit();
	}

	/** Runs the main looper until cond holds (network answers arrive on it), or fails after 10 s. */
	public static void waitUntil(Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/**
	 * Opens the screen that from has just started, as Android would: checks its class and
	 * creates, starts and resumes it with the same intent.
	 */
	public static <T extends Activity> T next(Activity from, Class<T> expected) {
		android.content.Intent it = shadowOf(from).getNextStartedActivity();
		if (it == null || !expected.getName().equals(it.getComponent().getClassName())) {
			throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + it);
		}
		return org.robolectric.Robolectric.buildActivity(expected, it).setup().get();
	}

	/** The texts of every shown TextView under v, one per line. */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), sb);
			}
		}
	}

	/** Draws the activity's window into a PNG file. */
	public static void screenshot(Activity a, File f) throws Exception {
		View root = a.getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
