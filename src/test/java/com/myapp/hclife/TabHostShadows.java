package com.myapp.hclife;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.view.Window;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/** Lets TabMainActivity's LocalActivityManager really start and report its tabs under the host. */
public class TabHostShadows {
	/** The host's package manager can't answer Android 15's SDK-sandbox check on an embedded start. */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class Sandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			// No intent is treated as a sandbox activity, so the embedded start goes the normal
			// way.
			return false;
		}
	}

	/** The host's own ActivityGroup shadow answers getCurrentActivity() from a field that nothing sets. */
	@Implements(ActivityGroup.class)
	public static class Group extends ShadowActivity {
	}

	/** The host's Activity shadow answers getParent() from its own field: give an embedded tab its group. */
	@Implements(LocalActivityManager.class)
	public static class Manager {
		@RealObject
		private LocalActivityManager real;

		@Implementation
		protected Window startActivity(String id, Intent intent) {
			// @Direct runs the real LocalActivityManager code; calling startActivity on real would
			// re-enter this shadow.
			Window window = reflector(Real.class, real).startActivity(id, intent);
			// mParent is the ActivityGroup that owns this manager.
			Activity group = ReflectionHelpers.getField(real, "mParent");
			((ShadowActivity) Shadow.extract(real.getActivity(id))).setParent(group);
			return window;
		}

		@ForType(LocalActivityManager.class)
		interface Real {
			@Direct
			Window startActivity(String id, Intent intent);
		}
	}
}
