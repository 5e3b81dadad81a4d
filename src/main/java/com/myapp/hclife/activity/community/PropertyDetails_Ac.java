/*
 * Shows one notice, chosen by the content_id extra, and lets the user support it or post a comment
 * on it. init sets up the title bar and calls getData, whose callback fills in the title, date,
 * HTML body, image, counts, supporter avatars and comment rows. Clicks reach click through the
 * Views binder: the follow area calls toFollow, and the send button stores the trimmed text in
 * comment_str before calling sendData. Both of those callbacks call getData again on success, so
 * the page reloads with the new counts while the same loading dialog stays open.
 */
package com.myapp.hclife.activity.community;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 公告详情
 * 
 */
@InjectLayer(parent = R.id.common, value = R.layout.ac_property_details)
public class PropertyDetails_Ac extends BaseActivity {

	/**
	 * The injection library fills these static views and routes their clicks to click(View), which
	 * handles the left, comment_ry, flow_ly and callback ids.
	 */
	@InjectAll({ @InjectBinder(listeners = OnClick.class, method = "click") })
	static class Views {
		static TextView name_txt;
		static ImageView top_img;

		static LinearLayout left;
		static RelativeLayout comment_ry;
		static LinearLayout flow_ly;
		static TextView callback;

	}

	@InjectView
	LinearLayout head_ly, comment_ly;

	@InjectView
	TextView title, date, content, name, fllow_num, comment_num;

	@InjectView
	ImageView img;
	@InjectView
	WebView webview;

	@InjectView
	EditText ed_body;
	ImageLoader loader;

	@InjectView
	TextView left_txt, left_btn;

	/**
	 * Runs after the layout is injected; the loading dialog opened here stays up until
	 * callBack_data calls endDialog.
	 */
	@InjectInit
	void init() {
		loader = MyApplication.getInstance().imageLoader;
		MyApplication.logger.s("子类的初始化");
		Views.name_txt.setVisibility(View.VISIBLE);
		Views.name_txt.setText("公告详情");
		left_txt.setVisibility(View.VISIBLE);
		left_txt.setText("返回");
		left_btn.setVisibility(View.VISIBLE);
		left_btn.setBackgroundResource(R.drawable.back);

		showDialog(this, "数据加载中...");
		getData();

	}

	/**
	 * The sign is the MD5 of the app and class names joined to Contants.MIYAO, and content_id
	 * comes from the starting intent. It opens no dialog itself, so each caller shows one first.
	 */
	private void getData() {
		String sign = Utils.stringTomd5("StoreCommunityGetEstateDetail" + Contants.MIYAO);
		LinkedHashMap<String, String> parmas = new LinkedHashMap<String, String>();
		parmas.put("app", "StoreCommunity");
		parmas.put("class", "GetEstateDetail");
		parmas.put("sign", sign);
		parmas.put("content_id", getIntent().getStringExtra("content_id"));
		FastHttp.ajax(Contants.rul, parmas, callBack_data);
	}

	/**
	 * comment_str must already be set and non-empty, because click checks it before calling this.
	 * to_id is the same content_id that getData uses, and userid is read from MyApplication's
	 * user.
	 */
	private void sendData() {
		showDialog(this, "数据加载中...");
		String sign = Utils.stringTomd5("StoreCommunityAddComment" + Contants.MIYAO);
		LinkedHashMap<String, String> parmas = new LinkedHashMap<String, String>();
		parmas.put("app", "StoreCommunity");
		parmas.put("class", "AddComment");
		parmas.put("sign", sign);
		parmas.put("body", comment_str);
		parmas.put("userid", MyApplication.getInstance().user.getUser_id());
		parmas.put("to_id", getIntent().getStringExtra("content_id"));
		FastHttp.ajax(Contants.rul, parmas, callBack_send);
	}

	/**
	 * Only transport status 0 is parsed; any other status goes straight to endDialog with no
	 * message. Inside the body, the JSON status must equal the string "0", otherwise msg is shown
	 * in a toast.
	 */
	AjaxCallBack callBack_data = new AjaxCallBack() {

		@Override
		public boolean stop() {
			return false;
		}

		@Override
		public void callBack(ResponseEntity response) {
			switch (response.getStatus()) {
			case 0:
				try {
					JSONObject json = new JSONObject(response.getContentAsString());
					if (json.getString("status").equals("0")) {
						// 正确
						JSONObject json_data = new JSONObject(json.getString("data"));
						title.setText(json_data.getString("title"));
						date.setText(json_data.getString("ctime"));
						/* 支持网页加载Javascript的属性 */
						webview.getSettings().setJavaScriptEnabled(true);
						webview.setWebChromeClient(new WebChromeClient());
						/* 用来定义你要显示要webView的内容 */
						webview.loadDataWithBaseURL(null, json_data.getString("body"), "text/html", "utf-8", null);

						name.setText(json_data.getString("title"));
						loader.displayImage(json_data.getString("image"), img, MyApplication.getInstance().getBigOptions(0));
						fllow_num.setText(json_data.getString("nums_support"));
						comment_num.setText("查看全部评论(" + json_data.getString("nums_comment") + ")");

						// head_ly is emptied first so that a reload after following does not stack
						// duplicate avatars. A supporter whose avatar string is empty gets no view
						// at all.
						JSONArray array_users = new JSONArray(json_data.getString("support_users"));
						head_ly.removeAllViews();
						LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						for (int i = 0; i < array_users.length(); i++) {
							JSONObject json_support = (JSONObject) array_users.get(i);

							if (json_support.getString("avatar").length() > 0) {
								View view = inflater.inflate(R.layout.item_head, null);
								ImageView head_img = (ImageView) view.findViewById(R.id.head_img);

								loader.displayImage(json_support.getString("avatar"), head_img, MyApplication
										.getInstance().getSmallOptions(90));
								head_ly.addView(view);
							}
						}

						// Every comment gets a row, even one without an avatar; in that case
						// head_img is left untouched.
						JSONArray array_comments = new JSONArray(json_data.getString("comments"));
						comment_ly.removeAllViews();
						for (int i = 0; i < array_comments.length(); i++) {

							JSONObject json_comments = (JSONObject) array_comments.get(i);
							View view = inflater.inflate(R.layout.item_community_com, null);

							ImageView head_img = (ImageView) view.findViewById(R.id.head_img);
							TextView name = (TextView) view.findViewById(R.id.name);
							TextView time = (TextView) view.findViewById(R.id.time);
							TextView content = (TextView) view.findViewById(R.id.content);
							name.setText(json_comments.getString("nickname"));
							time.setText(json_comments.getString("ctime"));
							content.setText(json_comments.getString("body"));

							if (json_comments.getString("avatar").length() > 0) {
								loader.displayImage(json_comments.getString("avatar"), head_img, MyApplication
										.getInstance().getSmallOptions(90));
							}
							comment_ly.addView(view);
						}

					} else {
						Toast.makeText(PropertyDetails_Ac.this, json.getString("msg").toString(), Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					endDialog();
				}
				break;

			default:
				break;
			}
			// endDialog runs here for every response status, including after the catch block.
			endDialog();
		}
	};

	/**
	 * On success it clears the input and calls getData without closing the dialog, so the dialog
	 * from sendData lasts until the reload's callback ends it. On a failure status, a parse error
	 * or a non-zero transport status, the dialog is closed here.
	 */
	AjaxCallBack callBack_send = new AjaxCallBack() {

		@Override
		public boolean stop() {
			return false;
		}

		@Override
		public void callBack(ResponseEntity response) {
			switch (response.getStatus()) {
			case 0:
				try {
					JSONObject json = new JSONObject(response.getContentAsString());
					if (json.getString("status").equals("0")) {
						// 正确
						Toast.makeText(PropertyDetails_Ac.this, "发表成功", Toast.LENGTH_LONG).show();
						ed_body.setText("");
						getData();
					} else {
						endDialog();
						Toast.makeText(PropertyDetails_Ac.this, json.getString("msg").toString(), Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					endDialog();
				}
				break;

			default:
				endDialog();
				break;
			}
		}
	};

	/**
	 * Set by click from the trimmed input and read by sendData.
	 */
	String comment_str = "";

	/**
	 * Works like callBack_send but without clearing the input; success reloads through getData,
	 * which updates fllow_num and the supporter avatars.
	 */
	AjaxCallBack callBack_follow = new AjaxCallBack() {

		@Override
		public boolean stop() {
			return false;
		}

		@Override
		public void callBack(ResponseEntity response) {
			switch (response.getStatus()) {
			case 0:
				try {
					JSONObject json = new JSONObject(response.getContentAsString());
					if (json.getString("status").equals("0")) {
						// 正确
						Toast.makeText(PropertyDetails_Ac.this, "关注成功", Toast.LENGTH_LONG).show();
						getData();
					} else {
						endDialog();
						Toast.makeText(PropertyDetails_Ac.this, json.getString("msg").toString(), Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					endDialog();
				}
				break;

			default:
				endDialog();
				break;
			}
		}
	};

	/**
	 * 界面的反馈操作由这里处理
	 * 
	 * @param view
	 */
	private void click(View view) {
		// comment_ry opens CommunityCommentAc and passes the content_id under the key id. For
		// callback, input made only of spaces trims to empty, so a toast is shown and no request
		// is sent.
		switch (view.getId()) {
		case R.id.flow_ly:
			toFollow();
			break;
		case R.id.comment_ry:
			startActivity(new Intent(this, CommunityCommentAc.class).putExtra("id", getIntent().getStringExtra(
					"content_id")));

			break;
		case R.id.callback:
			comment_str = ed_body.getText().toString().trim();
			if (comment_str.length() > 0) {
				sendData();
			} else {
				Toast.makeText(this, "请输入要评论的内容", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.left:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * The sign is built as in getData, with class EvaluateEstate, and only userid and to_id are
	 * sent.
	 */
	private void toFollow() {
		showDialog(this, "数据加载中...");
		String sign = Utils.stringTomd5("StoreCommunityEvaluateEstate" + Contants.MIYAO);
		LinkedHashMap<String, String> parmas = new LinkedHashMap<String, String>();
		parmas.put("app", "StoreCommunity");
		parmas.put("class", "EvaluateEstate");
		parmas.put("sign", sign);
		parmas.put("userid", MyApplication.getInstance().user.getUser_id());
		parmas.put("to_id", getIntent().getStringExtra("content_id"));
		FastHttp.ajax(Contants.rul, parmas, callBack_follow);
	}

	/**
	 * The injection library calls this on resume; it only prints a line.
	 */
	@InjectResume
	private void resume() {
		System.out.println("activity生命周期会走这里哦");
	}

}
