/*
 * Activity base whose layout is supplied through an injection annotation. It keeps one shared
 * progress dialog, which showDialog creates and endDialog dismisses.
 */
package com.myapp.hclife;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectListener;
import com.android.pc.ioc.inject.InjectMethod;
import com.android.pc.ioc.inject.InjectPLayer;
import com.android.pc.ioc.view.listener.OnClick;
import com.myapp.lanfu.R;

/**
 * 公共的类
 * 
 * @ClassName: BaseActivity
 * 
 */
@InjectPLayer(R.layout.base_ac)
public class BaseActivity extends Activity
{
     /**
      * Null until showDialog first runs; each call replaces it, so endDialog reaches only the
      * latest dialog.
      */
     ProgressDialog dialog;
     
	/**
	 * 类的初始化完成后调用
	 */
	@InjectInit
	private void init()
	{
		MyApplication.logger.s("公共类的初始化");
	}

	/**
	 * 控件
	 * 
	 * @ClassName: Views
	 * 
	 */
	@InjectAll
	static class Views
	{

	}



	@InjectMethod(@InjectListener(ids = { R.id.radio_main }, listeners = OnClick.class))
	private void click2(View v)
	{

	}

	public void showDialog(Context context, String msg)
	{
		// Any exception while building or showing the dialog is swallowed, so callers get no
		// signal that nothing appeared.
		try
		{
			dialog = new ProgressDialog(context);
			dialog.setIndeterminate(false);
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setMessage(msg);
			dialog.show();
		}
		catch (Exception e)
		{
		}
	}

	public void endDialog()
	{
		// Lets endDialog be called before any showDialog without throwing.
		if (dialog != null)
		{
			dialog.dismiss();
		}
	}

}
