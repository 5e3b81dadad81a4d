/*
 * Runs the More tab, showing the app version and the size of the app's folder on external storage.
 * Each row routes to an article page, feedback, a version check, cache clearing or logout. Two
 * background threads report back through handler: one measures the folder in init and sends
 * message 2, the other deletes cache folders after confirmation and sends message 1. handler then
 * updates tcatchSize on the main thread. The logout row is shown only while LoginUtils.isLogin()
 * is true, checked in both init and resume, and the back key needs two presses within two seconds
 * to leave.
 */
package com.myapp.hclife.activity.more;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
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
import com.myapp.hclife.activity.my.LoginActivity;
import com.myapp.hclife.utils.Contants;
import com.myapp.hclife.utils.FileUtil;
import com.myapp.hclife.utils.LoginUtils;
import com.myapp.hclife.utils.Utils;
import com.myapp.lanfu.R;

import java.io.File;
import java.math.BigDecimal;
import java.util.LinkedHashMap;

import org.json.JSONObject;

@InjectLayer(parent = R.id.common, value = R.layout.activity_more)
public class MoreActivity extends BaseActivity {
	@InjectAll({ @InjectBinder(listeners = OnClick.class, method = "click") })
	static class Views {
		static TextView name_txt;
		static RelativeLayout recommend, statement, feedback, about,clear,update,outlogin,xieyi;

	}
	@InjectView
	TextView code,tcatchSize;

	@InjectInit
	void init() {
		MyApplication.logger.s("子类的初始化");
		Views.name_txt.setVisibility(View.VISIBLE);
		Views.name_txt.setText("更多");
		// The version name is shown with a V prefix, for example 1.2 becomes 当前版本：V1.2.
		code.setText("当前版本：V" + Utils.getVerCodeName(MoreActivity.this));
		// The folder is measured off the main thread; size1 stays 0 until this finishes, so a
		// clear tap before then reports that there is no cache.
		new Thread() {
			public void run() {
				size1 = Utils.getSize(new File(Environment.getExternalStorageDirectory() + File.separator +"/hclife"));
				handler.sendEmptyMessage(2);
			}
		}.start();
		 if(LoginUtils.isLogin()){
				Views.outlogin.setVisibility(View.VISIBLE);
			}else{
				Views.outlogin.setVisibility(View.GONE);
			}
	}

	@InjectResume
	private void resume() {
		System.out.println("activity生命周期会走这里哦");
		if(LoginUtils.isLogin()){
			Views.outlogin.setVisibility(View.VISIBLE);
		}else{
			Views.outlogin.setVisibility(View.GONE);
		}
	}

	private void update() {
		showDialog(MoreActivity.this, "数据加载中...");
		String sign = Utils.stringTomd5("StoreCate_More_CheckVersion" + Contants.MIYAO);
		LinkedHashMap<String, String> parmas = new LinkedHashMap<String, String>();
		parmas.put("app", "Store");
		parmas.put("class", "Cate_More_CheckVersion");
		parmas.put("sign", sign);
		parmas.put("platform", "aphone");
		// The server receives the installed version name as curr_code; on status 0 the reply's
		// data object gives a filepath that is passed to Utils.showNoticeDialog.
		parmas.put("curr_code",Utils.getVerCodeName(this));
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
						String apk_url = new JSONObject(jsonObject.getString("data")).getString("filepath");
						Utils.showNoticeDialog(MoreActivity.this, apk_url);
					} else {
						Toast.makeText(MoreActivity.this, jsonObject.get("msg").toString(), Toast.LENGTH_LONG).show();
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
	/**
	 * Set by the measuring thread and read on the main thread by handler and click.
	 */
	double size1;
	/**
	 * Time of the last back press that showed the exit hint; starting at 0 makes the first press
	 * always show it.
	 */
	long exitTime = 0;
	/**
	 * Created during field setup on the main thread, so the no-argument Handler runs handleMessage
	 * on the main looper, where views may be changed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				endDialog();
				Toast.makeText(MoreActivity.this, "缓存清除成功", Toast.LENGTH_LONG).show();
				tcatchSize.setText("0K");
				break;
			case 2:
				// Above 1024000 the size is shown in MB, otherwise in K, rounded half up to two
				// places: 2097152 gives 2.0MB and 512000 gives 500.0K.
				if(size1>1024000){
					BigDecimal b = new BigDecimal(size1 / 1024.0 / 1024);
					double f1 = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
					tcatchSize.setText(f1 +"MB");
				}else{
					BigDecimal b = new BigDecimal(size1 / 1024.0);
					double f1 = b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
					tcatchSize.setText(f1 +"K");
				}
				
				break;
			default:
				break;
			}
		}
	};

	private void click(View v) {
		switch (v.getId()) {
		case R.id.recommend:
			startActivity(new Intent(MoreActivity.this, JieShaoAc.class).putExtra("key", "软件介绍").putExtra("id", "1"));
			break;
		case R.id.statement://用户声明
			startActivity(new Intent(MoreActivity.this, JieShaoAc.class).putExtra("key", "声明").putExtra("id", "2"));
			break;
		case R.id.about:
			startActivity(new Intent(MoreActivity.this, JieShaoAc.class).putExtra("key", "关于我们").putExtra("id", "3"));
			break;
		case R.id.xieyi:
			startActivity(new Intent(MoreActivity.this, JieShaoAc.class).putExtra("key", "用户协议").putExtra("id", "4"));
			break;
		case R.id.feedback:
			if (LoginUtils.isLogin()) {
				startActivity(new Intent(MoreActivity.this, FeedbackActivity.class));
			} else {
				Utils.showToast(this, "请先登录");
				startActivity(new Intent(MoreActivity.this, LoginActivity.class));
			}
			break;
		case R.id.update:
			update();
			break;
		case R.id.clear:// 清除缓存
			// Only HttpCache and ImgCache are deleted, while the shown size covers the whole
			// hclife folder.
			if (size1 > 0) {
				new AlertDialog.Builder(MoreActivity.this).setTitle("提示：").setMessage("确定删除缓存?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new Thread() {
							public void run() {
								File dir = new File(Environment.getExternalStorageDirectory() + "/hclife/HttpCache");
								Utils.deleteDir(dir);
								File dir2 = new File(Environment.getExternalStorageDirectory() + "/hclife/ImgCache");
								Utils.deleteDir(dir2);
								handler.sendEmptyMessage(1);
							}
						}.start();
					}
				}).setNegativeButton("取消", null).show();
			} else {
				Utils.showToast(this, "暂无缓存");
			}
			break;
		
		case R.id.outlogin:
			new AlertDialog.Builder(MoreActivity.this).setTitle("提示：").setMessage("确定要退出登陆吗?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					outlogin();
				}
			}).setNegativeButton("取消", null).show();
			break;
		}

	}

	/**
	 * Clears the user in memory and passes null to FileUtil.saveObject under the name user. It
	 * then empties the defalse_add preferences, hides the logout row and opens the login screen.
	 */
	private void outlogin() {
		MyApplication.getInstance().user = null;
		FileUtil.saveObject(MoreActivity.this, null, "user");
		Views.outlogin.setVisibility(View.GONE);
		SharedPreferences share_add = getSharedPreferences("defalse_add", MODE_PRIVATE);
		share_add.edit().clear().commit();
		startActivity(new Intent(this, LoginActivity.class));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// A back press more than 2000 ms after exitTime only shows the hint and records the time;
		// a second press within that window finishes and ends the process.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// 当点击的是返回键，并且触摸键按下的时候
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
				System.exit(0);
			}
			// Returning true consumes the back key so the default finish does not also run.
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

}
