package com.myapp.hclife;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import com.myapp.hclife.entity.User;
import com.myapp.hclife.utils.Contants;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import stubserver.StubServer;

/** Each test gets a fresh stub server (seeded state) that the app's Contants point at. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { TabHostShadows.Sandbox.class, TabHostShadows.Group.class, TabHostShadows.Manager.class })
public abstract class AppTestBase {
	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		// base() gives the address this server is listening on; the URLs below are built from it.
		server = StubServer.start(0);
		// The app's URLs are static, so every test sets them again here, and any test that changes
		// them leaves no trace for the next one.
		Contants.rul_head = server.base();
		Contants.rul = server.base() + "/api";
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds (the HTTP calls answer on worker threads). */
	protected static void waitFor(BooleanSupplier condition) {
		// Waits fail after 10 s.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idles before each check so callbacks that worker threads posted have run. waitFor(()
			// -> true) is therefore one idle pass.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				// Gives the worker threads time to answer between idle passes.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Logs in the seeded user (user 1, phone 13800000001) the way LoginActivity stores it. */
	protected static User loginSeededUser() {
		User user = new User();
		user.setUser_id("1");
		user.setName("13800000001");
		user.setNike("张三");
		user.setPwd("123456");
		// Sets the application's user directly; no login request is made.
		MyApplication.getInstance().user = user;
		return user;
	}

	protected static <T extends Activity> T open(Class<T> type, Intent intent) {
		// setup() takes the activity through create, start and resume.
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		return c.get();
	}

	/** The activity that the given one started last. */
	protected static Intent started(Activity a) {
		// The intent is taken from the queue, so a second call returns the next one, or null if
		// there is none.
		return shadowOf(a).getNextStartedActivity();
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertTrue("no view " + id, v != null);
		v.performClick();
		// Runs anything the click posted to the main thread before the caller checks the screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
