/*
 * Shows in an embedded WebView the page whose address arrives in the intent's "url" extra, under a
 * navigation bar titled with a back label and icon. init, marked @InjectInit, fills the injected
 * views and configures the WebView. Every link is then loaded inside the same view. The nested
 * Views class has its static fields bound with click as their listener, and click closes the
 * screen when the left view is tapped.
 */
package com.myapp.hclife.activity;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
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

/**
 * 活动界面
 */
@InjectLayer(value = R.layout.activityac, parent = R.id.common)
public class ActivityAc extends BaseActivity {
	@InjectView
	TextView left_txt, left_btn;
	@InjectView
	WebView webview;

	@InjectInit
	void init() {
		MyApplication.logger.s("子类的初始化");
		// 设置导航栏的内容
		Views.name_txt.setVisibility(View.VISIBLE);
		Views.name_txt.setText("活动");
		left_txt.setVisibility(View.VISIBLE);
		left_txt.setText("返回");
		left_btn.setVisibility(View.VISIBLE);
		left_btn.setBackgroundResource(R.drawable.back);
		webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// 这里就是解决的关键方法，也就是如果打开的超链接中还有超链则在当前WebView里跳转，不会跳到浏览器中
		webview.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Together with setUseWideViewPort below, this zooms the page out so its full width fits
		// the screen.
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setDisplayZoomControls(false);
		// SINGLE_COLUMN asks the WebView to reflow content into one column, where the platform
		// supports it, so wide text needs no sideways scrolling.
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setUseWideViewPort(true);
		// 加载url
		webview.loadUrl(getIntent().getStringExtra("url"));
	}

	@InjectResume
	private void resume() {
		System.out.println("activity生命周期会走这里哦");
	}

	/**
	 * Each static field here is bound by the injection framework, and its clicks are routed to the
	 * click method by name, so renaming click breaks the binding.
	 */
	@InjectAll(@InjectBinder(method = "click", listeners = OnClick.class))
	static class Views {
		static LinearLayout left;
		static TextView name_txt;
	}

	/**
	 * Only the left view's id is handled; any other bound view that is clicked falls through the
	 * switch and nothing happens.
	 */
	private void click(View v) {
		switch (v.getId()) {
		case R.id.left:
			finish();
			break;
		}
	}
}
