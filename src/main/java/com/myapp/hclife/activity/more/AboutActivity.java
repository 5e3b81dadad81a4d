/*
 * Shows an about screen inside the shared common frame. init turns the title bar into a back
 * button with a fixed heading. click either opens the dialer with the number shown in phone_txt or
 * closes the screen. Views in the nested Views class are tied to click through the InjectBinder
 * annotation, while the InjectView fields are only styled.
 */
package com.myapp.hclife.activity.more;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectResume;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.view.listener.OnClick;
import com.myapp.hclife.BaseActivity;
import com.myapp.hclife.MyApplication;
import com.myapp.lanfu.R;

@InjectLayer(parent = R.id.common, value = R.layout.activity_about)
public class AboutActivity extends BaseActivity {
	@InjectAll({ @InjectBinder(listeners = OnClick.class, method = "click") })
	static class Views {
		static LinearLayout left;
		static TextView name_txt;
		static LinearLayout telphone;
	}
	
	@InjectView
	TextView left_txt,left_btn, phone_txt;

	@InjectInit
	void init() {
		MyApplication.logger.s("子类的初始化");
		Views.name_txt.setVisibility(View.VISIBLE);
		Views.name_txt.setText("关于我们");
		left_txt.setVisibility(View.VISIBLE);
		left_txt.setText("返回");
		left_btn.setVisibility(View.VISIBLE);
		left_btn.setBackgroundResource(R.drawable.back);
	}

	@InjectResume
	private void resume() {
		System.out.println("activity生命周期会走这里哦");
	}


	private void click(View v) {
		switch (v.getId()) {
		case R.id.telphone:
			// ACTION_DIAL only fills the dialer with tel: plus the displayed text, and the user
			// still places the call, so no call permission is used here.
			Uri uri_call = Uri.parse("tel:" + phone_txt.getText().toString());
			Intent intent_call = new Intent(Intent.ACTION_DIAL, uri_call);
			startActivity(intent_call);
			break;
		case R.id.left:
			finish();
			break;
		}
	}
}
