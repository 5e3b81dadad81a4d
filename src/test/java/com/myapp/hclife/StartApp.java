/*
 * Runs the app once through its first screens: the splash, then the tab host, waiting until the
 * home tab has its region names. It prints the server address, the visible texts of the laid-out
 * screen and the path of a PNG screenshot. The TabHostShadows let embedded tab activities start
 * and report their parent, just as AppTestBase's tests rely on.
 */
package com.myapp.hclife;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.myapp.hclife.activity.StartAc;
import com.myapp.hclife.utils.Contants;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (mvn test -Dtest=StartApp): the app under Robolectric against the running
 * stub server at lanfu.server. Not part of the test suite (its name doesn't end in Test).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { TabHostShadows.Sandbox.class, TabHostShadows.Group.class, TabHostShadows.Manager.class })
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		System.out.println("server: " + Contants.rul);
		StartAc start = Robolectric.buildActivity(StartAc.class).setup().get();
		// Advances the looper's clock by three seconds so the splash's delayed start of the next
		// screen fires.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = shadowOf(start).getNextStartedActivity();
		TabMainActivity tabs = Robolectric.buildActivity(TabMainActivity.class, next).setup().get();
		// Polls for at most 100 × 50 ms, about five seconds of real time, idling the looper each
		// time so the network callback that fills region_names can run.
		for (int i = 0; i < 100 && MainActivity2.region_names == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		View root = tabs.getWindow().getDecorView();
		// The decor view is given an explicit 480×800 size and layout, since views need a size
		// before they can be drawn into the bitmap.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		System.out.println("screen: " + tabs.getClass().getSimpleName() + " / " + tabs.getCurrentActivity().getClass().getSimpleName());
		printTexts(root);
		Bitmap bmp = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		File out = new File("target/screenshots/home.png");
		// Creates the screenshots folder if needed, so the stream can open the file.
		out.getParentFile().mkdirs();
		try (FileOutputStream fos = new FileOutputStream(out)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
		}
		System.out.println("picture: " + out.getAbsolutePath());
	}

	private static void printTexts(View v) {
		// Skips invisible and gone views along with their whole subtrees, so only text the user
		// would see gets printed.
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i));
		}
	}
}
