// Stand-in for the com.android.pc.ioc injection library: the click listener named in listeners=, calling the bound method with the clicked View.
package com.android.pc.ioc.view.listener;

import java.lang.reflect.Method;

import android.view.View;

import com.android.pc.ioc.app.Ioc;

public class OnClick implements View.OnClickListener {

	private final Object target;
	private final Method method;

	public OnClick(Object target, Method method) {
		this.target = target;
		this.method = method;
	}

	@Override
	public void onClick(View v) {
		Ioc.invoke(method, target, v);
	}
}
