/*
 * Checks the background WorkService that the main screen starts. On each tick it uploads error
 * logs and deletes the sent copies, and uploads the run log, a user report and the usage counters
 * to the server. The report and the run log go at most once a day, tracked by yyyy.MM.dd dates
 * stored under PARAM_NETWORK_OPEN_UPDATE_USER_INFO and PARAM_LOG_UPDATE_TIME. startService takes
 * the service intent that the launch queued and starts it by hand. Later ticks come from advancing
 * the main looper by 15 minutes. read and count inspect the files the server wrote, and the polls
 * treat an empty read as "not arrived yet".
 */
package MelnoRen.Activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import MelnoRen.util.Func;
import MelnoRen.util.PV;

/** The background work that the main screen starts, and its once-a-day rules. */
@RunWith(RobolectricTestRunner.class)
public class WorkServiceTest {
	private String today;

	@Before
	public void setUp() throws Exception {
		AppHost.boot();
		// Uses the same yyyy.MM.dd form as the stored dates, so the two can be compared directly.
		today = new SimpleDateFormat("yyyy.MM.dd").format(new Date());
	}

	static String read(String path) {
		try {
			return new String(Files.readAllBytes(new File(AppHost.serverData, path).toPath()), "UTF-8");
		} catch (java.io.IOException e) {
			// A file the server has not written yet reads as an empty string.
			return "";
		}
	}

	static int count(String text, String part) {
		// Splitting with limit -1 keeps trailing empty parts, so the count is the number of parts
		// minus one. For example, "aXbX" split on "X" gives 3 parts, so 2 matches. part is used as
		// a regex.
		return text.split(part, -1).length - 1;
	}

	/** Starts the WorkService that the launched app asked for; its first tick is due at once. */
	static void startService(Activity01MelnoRen main) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(WorkService.class.getName(), intent.getComponent().getClassName());
		// Start ID 1 stands for the first start request.
		Robolectric.buildService(WorkService.class, intent).create().startCommand(0, 1);
	}

	@Test
	public void tickUploadsLogsAndReportsWithCounters() throws Exception {
		Activity01MelnoRen main = AppHost.launch();
		// counters as the screens keep them: random practice opened twice, its intro shown once
		for (int i = 0; i < 2; i++) {
			main.findViewById(R.id.btnPractice).performClick();
			AppHost.next(Activity06Study.class).finish();
			AppHost.run(200);
		}
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		Func.writeFile(PV.LOG_ERR_PATH + "err1.log", "crash one");
		Func.writeFile(PV.LOG_PATH + "/run.log", "started");

		startService(main);
		String uid = Func.getUserId(main);
		assertTrue(AppHost.until(() -> !read("counters.json").isEmpty() && !read("uploads/logs/run.log").isEmpty()));
		assertEquals("crash one", read("uploads/logs/err1.log"));
		assertFalse("a sent log is deleted", new File(PV.LOG_ERR_PATH + "err1.log").exists());
		// The uploaded run log begins with the user ID on its own line.
		assertEquals(uid + "\nstarted", read("uploads/logs/run.log"));
		assertTrue(read("report.log").contains("UpdateUserInfo UID=" + uid + "&Version=2026.1.8"));
		String counters = read("counters.json");
		assertTrue(counters, counters.contains(uid + "|" + today));
		assertTrue(counters, counters.contains("\"PARAM_STUDY_USED_NUMBER\":2"));
		assertTrue(counters, counters.contains("\"PARAM_RANDOM_PW_RIMIND\":2"));
	}

	@Test
	public void reportAndRunLogOnceADay() throws Exception {
		Activity01MelnoRen main = AppHost.launch();
		Func.writeFile(PV.LOG_PATH + "/run.log", "day one");
		startService(main);
		assertTrue(AppHost.until(() -> !read("counters.json").isEmpty() && !read("uploads/logs/run.log").isEmpty()));
		String runLog = read("uploads/logs/run.log");
		// The first tick stamps both dates with today.
		assertEquals(today, Func.m_spAppSettings.getString("PARAM_NETWORK_OPEN_UPDATE_USER_INFO", ""));
		assertEquals(today, Func.m_spAppSettings.getString("PARAM_LOG_UPDATE_TIME", ""));
		String counters = read("counters.json");

		// the next tick, 15 minutes later the same day: error logs go, no second report or run log
		Func.writeFile(PV.LOG_ERR_PATH + "err2.log", "crash two");
		Func.writeFile(PV.LOG_PATH + "/run.log", "later");
		// Bumping a counter makes the local values differ from those on the server, so an
		// unchanged counters.json later shows they were not sent again.
		Func.CountData("PARAM_STUDY_USED_NUMBER");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
		assertTrue(AppHost.until(() -> !read("uploads/logs/err2.log").isEmpty()));
		// Extra time lets any second report arrive before the reports are counted.
		AppHost.run(2000);
		assertEquals("crash two", read("uploads/logs/err2.log"));
		assertEquals(1, count(read("report.log"), "UpdateUserInfo "));
		assertEquals(runLog, read("uploads/logs/run.log"));

		// a new day: both again; the server holds today's counters, so they are not sent twice
		Func.m_spAppSettings.edit().putString("PARAM_NETWORK_OPEN_UPDATE_USER_INFO", "2000.01.01")
				.putString("PARAM_LOG_UPDATE_TIME", "2000.01.01").commit();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
		assertTrue(AppHost.until(() -> today.equals(Func.m_spAppSettings.getString("PARAM_NETWORK_OPEN_UPDATE_USER_INFO", ""))
				&& read("uploads/logs/run.log").endsWith("later")));
		AppHost.run(2000);
		assertEquals(2, count(read("report.log"), "UpdateUserInfo "));
		assertTrue(read("uploads/logs/run.log").endsWith("later"));
		assertEquals(counters, read("counters.json"));
		assertEquals(today, Func.m_spAppSettings.getString("PARAM_NETWORK_OPEN_UPDATE_USER_INFO", ""));
	}
}
