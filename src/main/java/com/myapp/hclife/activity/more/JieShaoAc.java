/*
 * Displays one article page in a WebView, with the title bar text taken from the key extra and the
 * page chosen by the id extra. MoreActivity opens it with ids 1 to 4 for the introduction,
 * statement, about and user agreement pages. Back in the title bar finishes the screen.
 */
package com.myapp.hclife.activity.more;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectResume;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.internet.AjaxCallBack;
import com.android.pc.ioc.internet.FastHttp;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.ioc.view.listener.OnClick;
import com.myapp.hclife.BaseActivity;
import com.myapp.hclife.MyApplication;
import com.myapp.hclife.utils.Contants;
import com.myapp.hclife.utils.Utils;
import com.myapp.lanfu.R;

import java.util.LinkedHashMap;

import org.json.JSONObject;

@InjectLayer(parent = R.id.common, value = R.layout.activity_jieshao)
public class JieShaoAc extends BaseActivity {
	@InjectAll({ @InjectBinder(listeners = OnClick.class, method = "click") })
	static class Views {
		static LinearLayout left;
		static TextView name_txt;
	}

	@InjectView
	WebView webview;
	@InjectView
	TextView left_txt, left_btn;

	@InjectInit
	void init() {
		MyApplication.logger.s("子类的初始化");
		Views.name_txt.setVisibility(View.VISIBLE);
		// A missing key extra yields null, which leaves the title blank.
		Views.name_txt.setText(getIntent().getStringExtra("key"));
		left_txt.setVisibility(View.VISIBLE);
		left_txt.setText("返回");
		left_btn.setVisibility(View.VISIBLE);
		left_btn.setBackgroundResource(R.drawable.back);
		// These settings let the page run scripts, allow pinch and built-in zoom controls, and fit
		// a wide page to the screen width in a single column.
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setSupportZoom(true);
		webview.getSettings().setBuiltInZoomControls(true);
		webview.getSettings().setUseWideViewPort(true);
		webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webview.getSettings().setLoadWithOverviewMode(true);
		// Returning true after loadUrl keeps every followed link inside this WebView instead of
		// handing it to an outside browser.
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

		});
		// The id extra becomes content_id, so id 3 requests rul_head plus
		// /articlemobile/index/detail?content_id=3.
		webview.loadUrl(Contants.rul_head+"/articlemobile/index/detail?content_id="+getIntent().getStringExtra("id"));
	}

	private void getData() {
		showDialog(JieShaoAc.this, "数据加载中...");
		String sign = Utils.stringTomd5("StoreCate_More_SingleArticle" + Contants.MIYAO);
		LinkedHashMap<String, String> parmas = new LinkedHashMap<String, String>();
		parmas.put("app", "Store");
		parmas.put("class", "Cate_More_SingleArticle");
		parmas.put("sign", sign);
		parmas.put("article_id", getIntent().getStringExtra("id"));
		FastHttp.ajax(Contants.rul, parmas, callBack_data);

	}

	AjaxCallBack callBack_data = new AjaxCallBack() {
		@Override
		public boolean stop() {
			return false;
		}

		@Override
		public void callBack(ResponseEntity response) {
			endDialog();
			switch (response.getStatus()) {
			case 0:
				try {
					JSONObject jsonObject = new JSONObject(response.getContentAsString());
					if (jsonObject.getString("status").equals("0")) {
						webview.loadUrl(jsonObject.getString("data"));
					} else {
						Toast.makeText(JieShaoAc.this, jsonObject.get("msg").toString(), Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				endDialog();
				break;
			}
		}
	};

	@InjectResume
	private void resume() {
		System.out.println("activity生命周期会走这里哦");
	}

	private void click(View v) {
		switch (v.getId()) {
		// Only the back area is handled; other bound views fall through the switch.
		case R.id.left:
			finish();
			break;
		}
	}

}
