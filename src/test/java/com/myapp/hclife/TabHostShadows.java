package com.myapp.hclife;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Lets TabMainActivity's LocalActivityManager really start and report its tabs under the host. */
public class TabHostShadows {
	/** The host's package manager can't answer Android 15's SDK-sandbox check on an embedded start. */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class Sandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}

	/** The host's own ActivityGroup shadow answers getCurrentActivity() from a field that nothing sets. */
	@Implements(ActivityGroup.class)
	public static class Group extends ShadowActivity {
	}
}
