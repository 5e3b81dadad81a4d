/*
 * Hosts four tab pages as child activities inside one screen. When a radio button is checked, it
 * swaps that page's decor view into the content frame. After each switch and on every resume, it
 * calls the current page's refresh hook if the page implements Onresumeac or OnresumeWaiM. It
 * forwards activity results to the current page through OnTabActivityResultListener.
 */
package com.myapp.hclife;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import com.myapp.hclife.activity.merchant.WaiMai_Merchant_Ac;
import com.myapp.hclife.activity.more.MoreActivity;
import com.myapp.hclife.activity.my.MyActivity;
import com.myapp.lanfu.R;

/**
 * 主界面：底部四个标签 首页 / 商家 / 我的 / 更多
 */
public class TabMainActivity extends ActivityGroup implements RadioGroup.OnCheckedChangeListener {
	private FrameLayout content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabmain);
		content = (FrameLayout) findViewById(R.id.content);
		((RadioGroup) findViewById(R.id.radiogroup)).setOnCheckedChangeListener(this);
		// Shows the home page at start. The onResume that follows then calls its refresh hook.
		showTab("main", MainActivity2.class);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.radio_main:
			showTab("main", MainActivity2.class);
			break;
		case R.id.radio_shangjia:
			showTab("shangjia", WaiMai_Merchant_Ac.class);
			break;
		case R.id.radio_my:
			showTab("my", MyActivity.class);
			break;
		case R.id.radio_more:
			showTab("more", MoreActivity.class);
			break;
		}
		// This runs even when checkedId matches no case, and refreshes whatever page is current.
		resumeCurrent();
	}

	/** 标签页是本界面里运行的子界面，切换时只换显示的内容 */
	private void showTab(String tag, Class<? extends Activity> page) {
		// The old view is removed before the new one is added, so only one page sits in the frame
		// at a time.
		content.removeAllViews();
		content.addView(getLocalActivityManager().startActivity(tag, new Intent(this, page)).getDecorView(),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumeCurrent();
	}

	/** 告诉当前显示的标签页它又显示了（比如登录后刷新"我的"） */
	private void resumeCurrent() {
		Activity current = getCurrentActivity();
		// A page may implement both interfaces. In that case both hooks run, onresumeac first.
		if (current instanceof Onresumeac) {
			((Onresumeac) current).onresumeac();
		}
		if (current instanceof OnresumeWaiM) {
			((OnresumeWaiM) current).onresumewm();
		}
	}

	/** 标签页用 getParent().startActivityForResult() 打开的界面，结果交回给当前标签页 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result goes only to the page shown now and is not passed to super. If the user
		// switched tabs in the meantime, a different page receives it.
		Activity current = getCurrentActivity();
		if (current instanceof OnTabActivityResultListener) {
			((OnTabActivityResultListener) current).onTabActivityResult(requestCode, resultCode, data);
		}
	}

	public interface OnTabActivityResultListener {
		void onTabActivityResult(int requestCode, int resultCode, Intent data);
	}

	public interface Onresumeac {
		void onresumeac();
	}

	public interface OnresumeWaiM {
		void onresumewm();
	}
}
