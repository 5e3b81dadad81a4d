// Stand-in for the com.android.pc.ioc injection library: the engine that applies the @Inject* annotations to every activity through the Application's lifecycle callbacks.
package com.android.pc.ioc.app;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectListener;
import com.android.pc.ioc.inject.InjectMethod;
import com.android.pc.ioc.inject.InjectPLayer;
import com.android.pc.ioc.inject.InjectResume;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.view.listener.OnClick;

public class Ioc {

	/**
	 * Injects every activity of the app from now on: layouts, views, listeners and @InjectInit
	 * while it is created (before its first onStart), @InjectResume on each of its resumes.
	 */
	public static void register(Application app) {
		app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				inject(activity);
			}

			@Override
			public void onActivityResumed(Activity activity) {
				for (Class<?> c : chain(activity)) {
					for (Method m : c.getDeclaredMethods()) {
						if (m.isAnnotationPresent(InjectResume.class)) {
							invoke(m, activity);
						}
					}
				}
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
			}
		});
	}

	/** The activity's own classes, superclass first, without Android's. */
	private static ArrayList<Class<?>> chain(Activity activity) {
		ArrayList<Class<?>> chain = new ArrayList<Class<?>>();
		for (Class<?> c = activity.getClass(); !c.getName().startsWith("android."); c = c.getSuperclass()) {
			chain.add(0, c);
		}
		return chain;
	}

	private static void inject(Activity activity) {
		ArrayList<Class<?>> chain = chain(activity);
		InjectPLayer pLayer = null;
		InjectLayer layer = null;
		for (int i = chain.size() - 1; i >= 0; i--) {
			if (pLayer == null) {
				pLayer = chain.get(i).getAnnotation(InjectPLayer.class);
			}
			if (layer == null) {
				layer = chain.get(i).getAnnotation(InjectLayer.class);
			}
		}
		if (pLayer != null) {
			activity.setContentView(pLayer.value());
		}
		if (layer != null) {
			ViewGroup parent = (ViewGroup) activity.findViewById(layer.parent());
			if (parent != null) {
				View child = activity.getLayoutInflater().inflate(layer.value(), parent, false);
				parent.addView(child, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
			}
		}

		for (Class<?> c : chain) {
			for (Field f : c.getDeclaredFields()) {
				if (f.isAnnotationPresent(InjectView.class)) {
					bind(activity, f, activity);
				}
			}
			for (Class<?> views : c.getDeclaredClasses()) {
				InjectAll all = views.getAnnotation(InjectAll.class);
				if (all == null) {
					continue;
				}
				for (Field f : views.getDeclaredFields()) {
					if (!Modifier.isStatic(f.getModifiers())) {
						continue;
					}
					View v = bind(activity, f, null);
					if (v == null) {
						continue;
					}
					// The method belongs to the class that declares Views, even when a subclass
					// has a private method of the same name.
					for (InjectBinder b : all.value()) {
						listen(v, b.listeners(), activity, declared(views.getEnclosingClass(), b.method()));
					}
				}
			}
		}

		for (Class<?> c : chain) {
			for (Method m : c.getDeclaredMethods()) {
				InjectMethod im = m.getAnnotation(InjectMethod.class);
				if (im == null) {
					continue;
				}
				m.setAccessible(true);
				for (InjectListener l : im.value()) {
					for (int id : l.ids()) {
						View v = activity.findViewById(id);
						if (v != null) {
							listen(v, l.listeners(), activity, m);
						}
					}
				}
			}
		}

		for (Class<?> c : chain) {
			for (Method m : c.getDeclaredMethods()) {
				if (m.isAnnotationPresent(InjectInit.class)) {
					invoke(m, activity);
				}
			}
		}
	}

	/** Sets the field to the view whose id has the field's name; a name with no id is skipped. */
	private static View bind(Activity activity, Field f, Object target) {
		int id = activity.getResources().getIdentifier(f.getName(), "id", activity.getPackageName());
		if (id == 0) {
			return null;
		}
		View v = activity.findViewById(id);
		try {
			f.setAccessible(true);
			f.set(target, v);
		} catch (Exception e) {
			throw new RuntimeException("cannot inject " + f, e);
		}
		return v;
	}

	private static Method declared(Class<?> c, String name) {
		try {
			Method m = c.getDeclaredMethod(name, View.class);
			m.setAccessible(true);
			return m;
		} catch (NoSuchMethodException e) {
			throw new RuntimeException(e);
		}
	}

	private static void listen(View v, Class<?>[] listeners, Object target, Method m) {
		for (Class<?> l : listeners) {
			if (l == OnClick.class) {
				v.setOnClickListener(new OnClick(target, m));
			}
		}
	}

	/** Calls an injected method; an exception it throws goes on unwrapped. */
	public static void invoke(Method m, Object target, Object... args) {
		try {
			m.setAccessible(true);
			m.invoke(target, args);
		} catch (InvocationTargetException e) {
			Throwable t = e.getCause();
			if (t instanceof RuntimeException) {
				throw (RuntimeException) t;
			}
			if (t instanceof Error) {
				throw (Error) t;
			}
			throw new RuntimeException(t);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
