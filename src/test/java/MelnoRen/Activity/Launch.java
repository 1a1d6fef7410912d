package MelnoRen.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app on Robolectric as its launcher would, against the stand-in server, and prints
 * the main screen's texts. Not a test: run with mvn -q test -Dtest=Launch.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void start() throws Exception {
		AppHost.boot();
		System.out.println("stand-in server: http://127.0.0.1:" + AppHost.server.getAddress().getPort() + "/");
		Activity01MelnoRen main = AppHost.launch();
		for (String s : AppHost.texts(main)) {
			System.out.println(s);
		}
	}
}
