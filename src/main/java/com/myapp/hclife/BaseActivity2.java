/*
 * Bottom tab bar for several screens, laid out and wired by injection annotations. A tap on a tab
 * repaints all four buttons, drawing the pressed one with its "2" drawable and the rest with "1".
 * The home, my and more tabs then open their activity and finish this one, while the shop tab only
 * shows a toast. The class also keeps one shared progress dialog, which showDialog opens and
 * endDialog closes.
 */
package com.myapp.hclife;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectListener;
import com.android.pc.ioc.inject.InjectMethod;
import com.android.pc.ioc.inject.InjectPLayer;
import com.android.pc.ioc.view.listener.OnClick;
import com.myapp.hclife.activity.more.MoreActivity;
import com.myapp.hclife.activity.my.MyActivity;
import com.myapp.hclife.utils.Utils;
import com.myapp.lanfu.R;

@InjectPLayer(R.layout.base2)
public class BaseActivity2 extends Activity
{
	ProgressDialog dialog;

	/**
	 * 类的初始化完成后调用
	 */
	@InjectInit
	private void init()
	{
		MyApplication.logger.s("公共类的初始化");
		// Runs after injection, so radio_main is already bound; home2 follows the same pattern as
		// the selected drawables in click.
		Views.radio_main.setBackgroundResource(R.drawable.home2);
	}

	/**
	 * 控件
	 * 
	 * @ClassName: Views
	 * 
	 */
	@InjectAll(@InjectBinder(method = "click", listeners = OnClick.class))
	static class Views
	{
		/**
		 * Static fields, so every instance of this activity shares these button references.
		 */
		static Button radio_main;
		static Button radio_shangjia;
		static Button radio_my;
		static Button radio_more;
	}

	@InjectMethod(@InjectListener(ids = { R.id.radio_main }, listeners = OnClick.class))
	private void click(View v)
	{
		// Each case resets all four backgrounds; for example, tapping radio_my gives home1,
		// shangjia1, wode2 and more1.
		switch (v.getId())
		{
			case R.id.radio_main:
				Views.radio_main.setBackgroundResource(R.drawable.home1);
				Views.radio_shangjia.setBackgroundResource(R.drawable.shangjia1);
				Views.radio_my.setBackgroundResource(R.drawable.wode1);
				Views.radio_more.setBackgroundResource(R.drawable.more1);
				// Finishing after startActivity means each tab switch replaces this screen rather
				// than adding it to the back stack.
				Intent intent = new Intent(BaseActivity2.this, MainActivity2.class);
				startActivity(intent);
				BaseActivity2.this.finish();
				break;
			case R.id.radio_shangjia:
				Views.radio_main.setBackgroundResource(R.drawable.home1);
				Views.radio_shangjia.setBackgroundResource(R.drawable.shangjia2);
				Views.radio_my.setBackgroundResource(R.drawable.wode1);
				Views.radio_more.setBackgroundResource(R.drawable.more1);
				// The shop tab stays on this screen and only paints itself as selected.
				Utils.showToast(this, "建设中");
				break;
			case R.id.radio_my:
				Views.radio_main.setBackgroundResource(R.drawable.home1);
				Views.radio_shangjia.setBackgroundResource(R.drawable.shangjia1);
				Views.radio_my.setBackgroundResource(R.drawable.wode2);
				Views.radio_more.setBackgroundResource(R.drawable.more1);
				Intent intent2 = new Intent(BaseActivity2.this, MyActivity.class);
				startActivity(intent2);
				BaseActivity2.this.finish();
				break;
			case R.id.radio_more:
				Views.radio_main.setBackgroundResource(R.drawable.home1);
				Views.radio_shangjia.setBackgroundResource(R.drawable.shangjia1);
				Views.radio_my.setBackgroundResource(R.drawable.wode1);
				Views.radio_more.setBackgroundResource(R.drawable.more2);
				Intent intent3 = new Intent(BaseActivity2.this, MoreActivity.class);
				startActivity(intent3);
				BaseActivity2.this.finish();
				break;
			default:
				break;
		}
	}

	public void showDialog(Context context, String msg)
	{
		try
		{
			// Each call replaces the stored dialog, and any exception here is swallowed without
			// notice.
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
		// Allows endDialog before any showDialog without throwing.
		if (dialog != null)
		{
			dialog.dismiss();
		}
	}

}
