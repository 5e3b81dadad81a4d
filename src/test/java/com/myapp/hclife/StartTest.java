/*
 * Checks the launch path. The splash waits for a location fix, then after its delay starts the tab
 * host and finishes. The home tab, embedded in that host, loads the regions from the server, picks
 * the one nearest the fix and stores its district id. Its community entry opens Community_Ac.
 */
package com.myapp.hclife;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import com.myapp.hclife.activity.StartAc;
import com.myapp.hclife.activity.community.Community_Ac;
import com.myapp.lanfu.R;
import java.time.Duration;
import java.util.Arrays;
import org.junit.Test;

public class StartTest extends AppTestBase {
	@Test
	public void splashOpensTabHostWhoseHomeShowsTheServersRegions() {
		StartAc start = open(StartAc.class, null);
		waitFor(() -> MyApplication.getInstance().mLatitude.length() > 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = started(start);
		assertEquals(TabMainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(start.isFinishing());

		TabMainActivity tabs = open(TabMainActivity.class, next);
		MainActivity2 home = (MainActivity2) tabs.getCurrentActivity();
		// The parent is set by TabHostShadows.Manager when the tab is started.
		assertSame(tabs, home.getParent());
		waitFor(() -> MainActivity2.region_names != null);
		assertEquals(Arrays.asList("西湖区", "拱墅区", "上城区", "滨江区", "萧山区", "余杭区"), Arrays.asList(MainActivity2.region_names));
		assertEquals("上城区", text(home, R.id.top_txt)); // nearest to the location fix
		assertEquals("13", MyApplication.getInstance().district_id);

		click(home, R.id.shey);
		assertEquals(Community_Ac.class.getName(), started(home).getComponent().getClassName());
	}
}
