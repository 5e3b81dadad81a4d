/*
 * Lets the current user submit a reason for moving a store out of the community and shows the
 * server's answer. init fills the header with the user's name and avatar, and tapping send trims
 * the text and calls checkOut only when something remains. checkOut posts the reason together with
 * the store id from the launching intent. callBack_data then confirms success in a dialog whose
 * confirm button opens Community_Ac and closes this screen.
 */
package com.myapp.hclife.activity.community;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.inject.InjectView;
import com.android.pc.ioc.internet.AjaxCallBack;
import com.android.pc.ioc.internet.FastHttp;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.ioc.view.listener.OnClick;
import com.myapp.hclife.BaseActivity;
import com.myapp.hclife.MyApplication;
import com.myapp.hclife.utils.Contants;
import com.myapp.hclife.utils.JsonUtil;
import com.myapp.hclife.utils.Utils;
import com.myapp.lanfu.R;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 申请搬走
 */
@InjectLayer(parent = R.id.common, value = R.layout.move)
public class Move_Ac extends BaseActivity {

	@InjectView
	TextView left_txt, left_btn, name;
	@InjectView
	EditText comment_content;
	@InjectView
	ImageView head_img;
	@InjectInit
	void init() {
		Views.name_txt.setVisibility(View.VISIBLE);
		Views.name_txt.setText("申请搬走");
		left_txt.setVisibility(View.VISIBLE);
		left_txt.setText("返回");
		left_btn.setVisibility(View.VISIBLE);
		left_btn.setBackgroundResource(R.drawable.back);
		name.setText(MyApplication.getInstance().user.getName());
		// The avatar is loaded only when its path is non-empty, using the small image options with
		// size 120.
		if (MyApplication.getInstance().user.getHead_img().length() > 0) {
			MyApplication.getInstance().imageLoader.displayImage(MyApplication.getInstance().user.getHead_img(), head_img, MyApplication.getInstance().getSmallOptions(120));
		}
	}

	/**
	 * 退出社区
	 * 
	 * @param view
	 */
	private void click(View view) {
		switch (view.getId()) {
		case R.id.left:
			finish();
			break;
		case R.id.send:
			// Input that is only whitespace trims to empty and gets the toast instead of a
			// request.
			content = comment_content.getText().toString().trim();
			if (content.length() > 0) {
				checkOut();
			} else {
				Toast.makeText(Move_Ac.this, "请填写迁出理由", Toast.LENGTH_LONG).show();
			}
			break;
		}
	}

	private String content = "";

	private void checkOut() {
		showDialog(Move_Ac.this, "数据加载中...");
		// Same sign scheme as the list screen: the app and class values joined with
		// Contants.MIYAO, then Utils.stringTomd5.
		String sign = Utils.stringTomd5("StoreCommunityRequestMoveAway" + Contants.MIYAO);
		LinkedHashMap<String, String> parmas = new LinkedHashMap<String, String>();
		parmas.put("app", "StoreCommunity");
		parmas.put("class", "RequestMoveAway");
		parmas.put("sign", sign);
		// The store id comes from the intent extra "str_store_id" set by the screen that launched
		// this one.
		parmas.put("store_id", getIntent().getStringExtra("str_store_id"));
		parmas.put("userid", MyApplication.getInstance().user.getUser_id());
		parmas.put("out_reason", content);
		FastHttp.ajax(Contants.rul, parmas, callBack_data);
	}

	private HashMap<String, Object> http_data;

	AjaxCallBack callBack_data = new AjaxCallBack() {

		@Override
		public void callBack(ResponseEntity response) {
			switch (response.getStatus()) {
			case 0:
				try {
					http_data = new JsonUtil().parseJsonFinal(response.getContentAsString());
					if (http_data.get("status").equals("0")) {
						// On success the server's msg is shown; only the confirm button navigates
						// back to Community_Ac.
						new AlertDialog.Builder(Move_Ac.this).setTitle("提示：").setMessage(http_data.get("msg").toString()).setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								startActivity(new Intent(Move_Ac.this, Community_Ac.class));
								finish();
							}
						}).setNegativeButton("取消", null).show();
					} else {
						Toast.makeText(Move_Ac.this, http_data.get("msg").toString(), Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					endDialog();
				}
				break;

			default:
				break;
			}
			// Closes the loading dialog after every reply, whatever its status.
			endDialog();
		}

		@Override
		public boolean stop() {
			return false;
		}

	};

	/**
	 * The framework fills these header views and routes clicks on left and send to click(View).
	 */
	@InjectAll(@InjectBinder(listeners = OnClick.class, method = "click"))
	static class Views {
		static TextView name_txt;
		static LinearLayout left;
		static TextView send;
	}
}
