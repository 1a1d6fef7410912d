package MelnoRen.Activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import MelnoRen.util.Func;
import MelnoRen.util.PV;
import stubs.StubServer;

/**
 * The host's part, as a device and its launcher play it: a mounted storage, the stand-in server
 * from stubs/ with Func's base URLs pointed at it, the app started from its launcher intent, and
 * each screen the app starts built from the intent the app made.
 */
public class AppHost {
	public static HttpServer server;
	public static File serverData;
	/** The screens built so far; a new boot ends them, as the old process would have. */
	private static List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

	/** A device as new: the app's static state cleared, storage mounted, a fresh stand-in server. */
	public static void boot() throws Exception {
		for (ActivityController<?> screen : screens) {
			try {
				screen.pause().stop().destroy();
			} catch (RuntimeException e) {
				// already finished and destroyed
			}
		}
		screens.clear();
		if (PV.db != null) PV.db.close();
		if (PV.dbImage != null) PV.dbImage.close();
		PV.db = null;
		PV.dbImage = null;
		PV.jsonAppInfo = null;
		PV.mapImage.clear();
		Func.m_spAppSettings = null;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		if (server != null) server.stop(0);
		serverData = Files.createTempDirectory("melnoren-server").toFile();
		server = StubServer.start(0, serverData);
		String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		Func.m_sServicerPath = base + "MelnoRen/";
		Func.m_sServicerPathOld = base + "php/";
		Func.m_sServicerPathUpload = base;
	}

	/** Starts the app from the launcher and follows it until the main screen shows. */
	public static Activity01MelnoRen launch() {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("MelnoRen.Activity");
		Robolectric.buildActivity(Activity07Ad.class, intent).setup();
		return next(Activity01MelnoRen.class);
	}

	/** Runs the main looper and background work for a while (fake time, real threads). */
	public static void run(long ms) {
		for (long t = 0; t < ms; t += 100) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	/** Runs until the condition holds, at most 20 s of real time; says whether it held. */
	public static boolean until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) return false;
			run(100);
		}
		return true;
	}

	/** Builds the next screen of this class that the app started, skipping others; null when none within 20 s. */
	public static <T extends Activity> T next(Class<T> cls) {
		for (int i = 0; i < 200; i++) {
			Intent intent;
			while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				if (intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName())) {
					ActivityController<T> screen = Robolectric.buildActivity(cls, intent);
					screens.add(screen);
					return screen.setup().get();
				}
			}
			run(100);
		}
		return null;
	}

	/** Every text the screen shows, in view order. */
	public static List<String> texts(View v) {
		List<String> list = new ArrayList<String>();
		if (v.getVisibility() != View.VISIBLE) return list;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) list.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) list.addAll(texts(((ViewGroup) v).getChildAt(i)));
		return list;
	}

	public static List<String> texts(Activity a) {
		return texts(a.getWindow().getDecorView());
	}
}
