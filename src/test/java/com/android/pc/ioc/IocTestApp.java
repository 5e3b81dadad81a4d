package com.android.pc.ioc;

import android.app.Application;

import com.android.pc.ioc.app.Ioc;

/** The app's MyApplication does the same; this one keeps the engine's tests free of the rest of the app. */
public class IocTestApp extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		// Registers the engine before any activity is created.
		Ioc.register(this);
	}
}
