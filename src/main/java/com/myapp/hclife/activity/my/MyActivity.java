/*
 * "My" tab page hosted by TabMainActivity, showing login state, nickname and avatar, and opening
 * account pages only when LoginUtils reports a login. Tapping the avatar opens a gallery or camera
 * chooser (request 100 or 102); both results go to a 1:1 crop (103), whose bitmap is written to
 * head.jpg on external storage and uploaded with UpLoadTx. Requests are started from getParent(),
 * so results come back through onTabActivityResult rather than onActivityResult. A successful
 * upload stores the returned avatar value in the shared user and saves it under "user". The tab
 * host calls onresumeac to refresh the header.
 */
package com.myapp.hclife.activity.my;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.pc.ioc.inject.InjectAll;
import com.android.pc.ioc.inject.InjectBinder;
import com.android.pc.ioc.inject.InjectInit;
import com.android.pc.ioc.inject.InjectLayer;
import com.android.pc.ioc.internet.AjaxCallBack;
import com.android.pc.ioc.internet.FastHttp;
import com.android.pc.ioc.internet.ResponseEntity;
import com.android.pc.ioc.view.listener.OnClick;
import com.myapp.hclife.BaseActivity;
import com.myapp.hclife.MyApplication;
import com.myapp.hclife.TabMainActivity;
import com.myapp.hclife.entity.User;
import com.myapp.hclife.utils.Contants;
import com.myapp.hclife.utils.FileUtil;
import com.myapp.hclife.utils.LoginUtils;
import com.myapp.hclife.utils.Utils;
import com.myapp.lanfu.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONObject;

@InjectLayer(parent = R.id.common, value = R.layout.activity_my)
public class MyActivity extends BaseActivity implements
		TabMainActivity.OnTabActivityResultListener, TabMainActivity.Onresumeac {
	/**
	 * Path of the file UpLoadTx sends; cases 100, 102 and 103 each set it, and 103 runs last, so
	 * the upload always uses the cropped file.
	 */
	private String photoImage;
	private final String TAG = "PostingActivity";
	private File picture;
	/**
	 * Starts at 0, so the first Back press always shows the exit toast, since the current time
	 * minus 0 exceeds 2000.
	 */
	long exitTime = 0;
	@InjectInit
	void init() {
		MyApplication.logger.s("子类的初始化");
		Views.name_txt.setVisibility(View.VISIBLE);
		Views.name_txt.setText("我的");
		imageLoader = MyApplication.getInstance().imageLoader;
		if (LoginUtils.isLogin()) {
			Views.txt.setText(LoginUtils.getUserNickName());
			Views.tologin.setVisibility(View.GONE);
			Views.head_img.setVisibility(View.VISIBLE);
			// Requires a non-null user whenever isLogin is true; an empty avatar string skips the
			// load and leaves the default image.
			if (MyApplication.getInstance().user.getHead_img().length() > 0) {
				imageLoader.displayImage(MyApplication.getInstance().user
						.getHead_img(), Views.head_img, MyApplication
						.getInstance().getSmallOptions(500));
			}
		} else {
			Views.txt.setText("您还没有登陆哦~");
			Views.tologin.setVisibility(View.VISIBLE);
			Views.head_img.setVisibility(View.GONE);
		}
	}

	ImageLoader imageLoader;

	/**
	 * Repeats init's header logic and runs on every onresumeac, so returning from LoginActivity
	 * shows the new nickname and avatar.
	 */
	private void refreshInfo() {
		if (LoginUtils.isLogin()) {
			Views.txt.setText(LoginUtils.getUserNickName());
			Views.tologin.setVisibility(View.GONE);
			Views.head_img.setVisibility(View.VISIBLE);
			if (MyApplication.getInstance().user.getHead_img().length() > 0) {
				imageLoader = ImageLoader.getInstance();
				imageLoader.displayImage(MyApplication.getInstance().user
						.getHead_img(), Views.head_img, MyApplication
						.getInstance().getSmallOptions(500));
			}
		} else {
			Views.txt.setText("您还没有登陆哦~");
			Views.tologin.setVisibility(View.VISIBLE);
			Views.head_img.setVisibility(View.GONE);
		}
	}

	/**
	 * The four list entries open their pages only when logged in and show 请先登录 otherwise; the
	 * avatar and login entries have no check.
	 */
	private void click(View v) {
		switch (v.getId()) {
		case R.id.info_ry:
			if (LoginUtils.isLogin()) {
				startActivity(new Intent(this, UpDataPwdAc.class));
			} else {
				Toast.makeText(this, "请先登录", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.dingdan_ry:
			if (LoginUtils.isLogin()) {
				startActivity(new Intent(this, MyOrderAc.class).putExtra(
						"ding", "3"));
			} else {
				Toast.makeText(this, "请先登录", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.feedback_ry:
			if (LoginUtils.isLogin()) {
				startActivity(new Intent(this, MyFeedbacklist.class));
			} else {
				Toast.makeText(this, "请先登录", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.add_ry:
			if (LoginUtils.isLogin()) {
				startActivity(new Intent(this, MyAddMannger_Activity.class)
						.putExtra("type", "1"));
			} else {
				Toast.makeText(this, "请先登录", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.head_img:
			ShowPickDialog();
			break;
		case R.id.tologin:
			// LoginActivity keeps this "my" extra in its from field.
			startActivity(new Intent(this, LoginActivity.class)
					.putExtra("my", "my"));
			break;
		default:
			break;
		}
	}

	private void ShowPickDialog() {
		new AlertDialog.Builder(this)
				.setTitle("设置头像...")
				.setNegativeButton("相册", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						Intent intent = new Intent(Intent.ACTION_PICK, null);
						intent.setDataAndType(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								"image/*");

						// Started on the parent tab activity, so the result reaches this class
						// through onTabActivityResult with code 100.
						MyActivity.this.getParent().startActivityForResult(
								intent, 100);
					}
				}).setPositiveButton("拍照", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						Intent intentCamera = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						// The camera writes its full photo to head.jpg in the external storage
						// root; request 103 later overwrites that same file with the cropped
						// image.
						intentCamera
								.putExtra(
										MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(new File(
												Environment
														.getExternalStorageDirectory(),
												headimg)));
						MyActivity.this.getParent().startActivityForResult(
								intentCamera, 102);

					}
				}).show();
	}

	String headimg = "head.jpg";

	@Override
	public void onTabActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Cancelled or failed picks, shots and crops are ignored entirely.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 100:
				if (intent != null) {
					Uri uri = intent.getData();
					if (uri != null) {
						Uri mImageCaptureUri = intent.getData();
						if (mImageCaptureUri != null) {

							// Resolves the gallery content Uri to a file path through the DATA
							// column; case 103 later replaces this path before any upload.
							String[] proj = { MediaStore.Images.Media.DATA };
							Cursor cursor = managedQuery(mImageCaptureUri,
									proj, null, null, null);
							int column_index = cursor
									.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
							cursor.moveToFirst();

							photoImage = cursor.getString(column_index);
						}
						startPhoto(uri);
					}
				} else {
					return;
				}
				break;
			case 102:
				picture = new File(Environment.getExternalStorageDirectory()
						+ "/" + headimg);
				photoImage = picture.getAbsolutePath();
				// If the camera saved nothing, the flow stops here and no crop starts.
				if (picture.exists()) {
					Uri uri = Uri.fromFile(picture);
					if (uri != null) {
						startPhoto(uri);
					}
				} else {
					return;
				}
				break;
			case 103:
				// The crop screen returns the bitmap in the extras because startPhoto asks for
				// return-data.
				Bitmap photo = intent.getExtras().getParcelable("data");// 取得裁剪后的图片
				FileOutputStream out;
				try {
					picture = new File(Environment.getExternalStorageDirectory()
							+ "/" + headimg);
					photoImage = picture.getAbsolutePath();
					// Overwrites head.jpg with the cropped bitmap, the file UpLoadTx then sends.
					out = new FileOutputStream(picture.getAbsolutePath());
					photo.compress(Bitmap.CompressFormat.PNG, 90, out);
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				// The avatar is shown locally before the upload reply comes back.
				Views.head_img.setImageBitmap(photo);

				UpLoadTx();
				break;
			}

			super.onActivityResult(requestCode, resultCode, intent);
		}
	}

	/**
	 * Requests a square crop (aspectX and aspectY 1) scaled to 300 by 300, returned as a bitmap
	 * under code 103 through the parent activity.
	 */
	private void startPhoto(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");// uri是已经选择的图片Uri
		intent.putExtra("crop", "true");// 下面这个crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
		intent.putExtra("aspectX", 1);// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		MyActivity.this.getParent().startActivityForResult(intent, 103);
	}

	// 修改头像
	public void UpLoadTx() {
		// Needs photoImage set and a logged-in user, since the user id is read from
		// MyApplication's user.
		showDialog(MyActivity.this, "上传中...");

		// Same signing scheme as login: MD5 of "Store" + "Cate_UploadAvatar" + Contants.MIYAO.
		String str = "StoreCate_UploadAvatar" + Contants.MIYAO;
		String sign = Utils.stringTomd5(str);

		LinkedHashMap<String, String> parmas = new LinkedHashMap<String, String>();
		HashMap<String, File> files = new HashMap<String, File>();

		// The image goes as the multipart part "file" next to the text parameters.
		files.put("file", new File(photoImage));
		parmas.put("app", "Store");
		parmas.put("class", "Cate_UploadAvatar");
		parmas.put("userid", MyApplication.getInstance().user.getUser_id());
		parmas.put("sign", sign);

		FastHttp.ajaxForm(Contants.rul, parmas, files, callBack2);

	}

	AjaxCallBack callBack2 = new AjaxCallBack() {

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
					JSONObject http_data = new JSONObject(
							response.getContentAsString());
					// Only a status of "1" counts as failure and shows the server msg; any other
					// status is treated as success.
					if (("1").equals("" + http_data.get("status"))) {
						Toast.makeText(MyActivity.this,
								http_data.get("msg").toString(),
								Toast.LENGTH_LONG).show();
					} else {
						User u = MyApplication.getInstance().user;
						// The "data" string becomes the user's head image, is saved under "user"
						// and is passed to displayImage, replacing the local preview.
						u.setHead_img(http_data.getString("data").toString());
						FileUtil.saveObject(MyActivity.this, u, "user");
						imageLoader
								.displayImage(MyApplication.getInstance().user
										.getHead_img(), Views.head_img,
										MyApplication.getInstance()
												.getSmallOptions(500));
					}
				} catch (Exception e) {
					Toast.makeText(MyActivity.this, "数据异常", Toast.LENGTH_LONG)
							.show();
				}
				break;
			// Status 1 shows the generic error; other statuses only close the dialog.
			case 1:
				Toast.makeText(MyActivity.this, "数据异常", Toast.LENGTH_LONG)
						.show();
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Example: a press at 10000 ms shows the toast and sets exitTime to 10000. A press at
			// 11500 ms is 1500 apart, within 2000, so the app exits. A press at 12500 ms is 2500
			// apart, so it shows the toast again and resets exitTime.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {

				finish();

				System.exit(0);
			}
			// Consuming Back stops the default handling from closing the activity on the first
			// press.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@InjectAll(value = { @InjectBinder(listeners = { OnClick.class }, method = "click") })
	static class Views {
		static ImageView head_img;
		static TextView txt, name_txt, tologin;
		static RelativeLayout info_ry, dingdan_ry, feedback_ry, add_ry;
	}

	/**
	 * Called by the tab host; re-reads the login state so the header matches the current user.
	 */
	@Override
	public void onresumeac() {
		refreshInfo();
	}
}
