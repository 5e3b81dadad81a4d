package com.android.pc.ioc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import android.app.Activity;
import android.app.Application;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectPLayer;
import com.android.pc.ioc.inject.InjectResume;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.view.listener.OnClick;
import com.myapp.lanfu.R;

/**
 * Checks the injection engine on a parent/child activity pair: layouts, views, init order, clicks
 * and resume.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = IocTestApp.class)
public class IocTest {

	/**
	 * Static so the activities can reach it; cleared before each test.
	 */
	static final ArrayList<String> calls = new ArrayList<String>();

	/** Like BaseActivity: parent layout, private init and click, its own Views. */
	@InjectPLayer(R.layout.base_ac)
	public static class Base extends Activity {
		/**
		 * Private in Base; it must still run, ahead of the subclass's same-named init.
		 */
		@InjectInit
		private void init() {
			calls.add("base init");
		}

		/**
		 * Binds Base's views to Base's private click, not to the subclass's click of the same
		 * name.
		 */
		@InjectAll(@InjectBinder(method = "click", listeners = OnClick.class))
		static class Views {
			static LinearLayout left;
		}

		private void click(View v) {
			calls.add("base click");
		}
	}

	/** Like AboutActivity: child layout in `common`, same-named init and click, title-bar and child views. */
	@InjectLayer(parent = R.id.common, value = R.layout.activity_about)
	public static class About extends Base {
		/**
		 * Field names match view ids in the loaded layouts.
		 */
		@InjectView
		TextView left_txt, phone_txt;
		@InjectView
		private TextView user_name;

		@InjectAll({ @InjectBinder(method = "click", listeners = { OnClick.class }) })
		static class Views {
			// Bound to About's click; the test expects a different method than Base.Views.left.
			static TextView name_txt;
			static LinearLayout telphone;
		}

		@InjectInit
		void init() {
			calls.add("init " + (phone_txt != null) + " " + (Views.telphone != null));
		}

		@InjectResume
		private void resume() {
			calls.add("resume");
		}

		private void click(View v) {
			calls.add("about click " + v.getId());
		}
	}

	@Before
	public void clear() {
		calls.clear();
	}

	@Test
	public void layoutsViewsAndInitBeforeFirstStart() {
		ActivityController<About> c = Robolectric.buildActivity(About.class).create();
		About a = c.get();
		// Both inits run at create, the parent's first. The child's fields and Views are already
		// set by then.
		assertEquals(Arrays.asList("base init", "init true true"), calls);

		View common = a.findViewById(R.id.common);
		View telphone = a.findViewById(R.id.telphone);
		assertNotNull(telphone);
		assertTrue("child layout inside common", isInside(telphone, common));
		assertSame(a.findViewById(R.id.left_txt), a.left_txt);
		assertSame(a.findViewById(R.id.name_txt), About.Views.name_txt);
		assertSame(a.findViewById(R.id.left), Base.Views.left);
		assertNull(a.user_name);

		About.Views.telphone.performClick();
		Base.Views.left.performClick();
		// Each view calls the click of the class that declares its Views.
		assertEquals(Arrays.asList("base init", "init true true", "about click " + R.id.telphone, "base click"),
				calls);
	}

	@Test
	public void resumeRunsOnEveryResume() {
		// setup already resumes once; two more resumes make 3.
		ActivityController<About> c = Robolectric.buildActivity(About.class).setup();
		c.pause().resume().pause().resume();
		assertEquals(3, countResumes());
	}

	private static int countResumes() {
		int n = 0;
		for (String s : calls) {
			if (s.equals("resume")) {
				n++;
			}
		}
		return n;
	}

	private static boolean isInside(View v, View parent) {
		// Walks up parents until one is not a View, the root's parent.
		for (Object p = v.getParent(); p instanceof View; p = ((View) p).getParent()) {
			if (p == parent) {
				return true;
			}
		}
		return false;
	}
}
