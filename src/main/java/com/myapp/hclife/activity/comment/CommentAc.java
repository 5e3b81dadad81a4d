/*
 * Lets a user rate an order on four rating bars, write a comment and attach up to five photos,
 * then post everything to Contants.rul. Tapping a photo slot records it in lastIV and opens a
 * picker. A gallery pick (request 101) or camera shot (102) goes to the system crop screen (103).
 * The cropped bitmap is saved to external storage and uploaded, and ImageCallBack tags the slot
 * with the returned attach_id. Publishing joins those tags into share_photo_ids. The fields
 * lastIV, takePhotoPath and photoImage carry state across these activity-result round trips, so
 * the picker must run before the result handler reads them.
 */
package com.myapp.hclife.activity.comment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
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
import com.myapp.hclife.activity.ImageActivity;
import com.myapp.hclife.utils.BitmapHelper;
import com.myapp.hclife.utils.Contants;
import com.myapp.hclife.utils.Utils;
import com.myapp.lanfu.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONObject;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * The layout is injected into the R.id.common container of the base screen, and fields marked for
 * injection are filled before init runs.
 */
@InjectLayer(parent = R.id.common, value = R.layout.activity_comment)
public class CommentAc extends BaseActivity {

	/**
	 * File-name prefix for photos on external storage: takePhotoPath "123.jpg" gives "<external
	 * storage>/head123.jpg".
	 */
	String headimg = "head";

	/**
	 * Handles the publish response. Response status 0 carries a JSON body; status 1 gets a generic
	 * toast; any other status only closes the progress dialog.
	 */
	private AjaxCallBack commCB = new AjaxCallBack() {
		@Override
		public void callBack(ResponseEntity response) {
			// Closes the progress dialog opened by toComment before any branch runs, so it
			// disappears whatever the outcome.
			endDialog();
			switch (response.getStatus()) {
			case 0:
				try {
					JSONObject http_data = new JSONObject(
							response.getContentAsString());
					// Prefixing "" makes the check match whether the server sends the number 1 or
					// the string "1"; that value means the server reported a problem in "msg".
					if ("1".equals("" + http_data.get("status"))) {
						Toast.makeText(CommentAc.this,
								http_data.get("msg").toString(),
								Toast.LENGTH_LONG).show();

					} else {
						// The dialog cannot be cancelled, so the only way out is the button, which
						// closes this screen after a successful post.
						new AlertDialog.Builder(CommentAc.this)
								.setMessage("感谢您的评论~")
								.setCancelable(false)
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												finish();
											}
										}).show();
					}
				} catch (Exception e) {
					// Reached on a body that is not JSON, or one that lacks "status" or "msg".
					Toast.makeText(CommentAc.this, "数据异常", Toast.LENGTH_LONG).show();
				}
				break;
			case 1:
				Toast.makeText(CommentAc.this, "数据异常", Toast.LENGTH_LONG)
						.show();
				break;
			}
		}

		@Override
		public boolean stop() {
			return false;
		}
	};

	public HashMap<String, String> imgs = new HashMap<String, String>();

	/**
	 * Runs once after injection. name_txt is set twice, and the store_name extra written second is
	 * what stays visible.
	 */
	@InjectInit
	void init() {
		MyApplication.logger.s("子类的初始化");
		Views.name_txt.setVisibility(View.VISIBLE);
		Views.name_txt.setText(getIntent().getStringExtra("name"));
		left_txt.setVisibility(View.VISIBLE);
		left_txt.setText("返回");
		Views.right_txt.setVisibility(View.VISIBLE);
		Views.right_txt.setText("发布");
		Views.name_txt.setText(getIntent().getStringExtra("store_name"));

		// 左侧
		left_btn.setVisibility(View.VISIBLE);
		left_btn.setBackgroundResource(R.drawable.back);

		// Labels start blank and are filled by the listeners when the ratings are set to 5 at the
		// end of this method.
		one_p.setText("");
		two_p.setText("");
		three_p.setText("");
		four_p.setText("");

		// Maps whole-star ratings 1 to 5 to a text label. A rating of 0 is pushed back to 1; that
		// setRating call fires this listener again with 1, which then sets the lowest label. A
		// rating that is not a whole number matches no branch and leaves the label as it was.
		oneRB.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				if (rating == 0)
					ratingBar.setRating(1);
				if (rating == 1)
					one_p.setText("很差");
				if (rating == 2)
					one_p.setText("较差");
				if (rating == 3)
					one_p.setText("一般");
				if (rating == 4)
					one_p.setText("满意");
				if (rating == 5)
					one_p.setText("很满意");
			}
		});

		// Same rules as the first bar: minimum one star, and a label for each whole rating.
		twoRB.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				if (rating == 0)
					ratingBar.setRating(1);
				if (rating == 1)
					two_p.setText("很差");
				if (rating == 2)
					two_p.setText("较差");
				if (rating == 3)
					two_p.setText("一般");
				if (rating == 4)
					two_p.setText("满意");
				if (rating == 5)
					two_p.setText("很满意");
			}
		});

		// Same rules as the first bar, writing to three_p.
		threeRB.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				if (rating == 0)
					ratingBar.setRating(1);
				if (rating == 1)
					three_p.setText("很差");
				if (rating == 2)
					three_p.setText("较差");
				if (rating == 3)
					three_p.setText("一般");
				if (rating == 4)
					three_p.setText("满意");
				if (rating == 5)
					three_p.setText("很满意");
			}
		});

		// Same rules as the first bar, writing to four_p.
		fourRB.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				if (rating == 0)
					ratingBar.setRating(1);
				if (rating == 1)
					four_p.setText("很差");
				if (rating == 2)
					four_p.setText("较差");
				if (rating == 3)
					four_p.setText("一般");
				if (rating == 4)
					four_p.setText("满意");
				if (rating == 5)
					four_p.setText("很满意");
			}
		});
		// Starts every bar at five stars; the change fires each listener, so every label starts at
		// the top rating text.
		oneRB.setRating(5);
		twoRB.setRating(5);
		threeRB.setRating(5);
		fourRB.setRating(5);
	}

	@InjectResume
	private void resume() {
		System.out.println("activity生命周期会走这里哦");
	}

	/**
	 * Bound to every field of Views by the InjectAll annotation. For a photo slot, lastIV is
	 * recorded before any dialog opens, because the upload started later reads it to know which
	 * slot to fill. A slot with no tag, or a tag missing from imgs, gets the two-button picker; a
	 * filled slot gets the three-button dialog that also offers a large view.
	 */
	private void click(View view) {

		switch (view.getId()) {
		case R.id.img_one:
			lastIV = Views.img_one;
			if (Views.img_one.getTag() == null
					|| imgs.get(Views.img_one.getTag().toString()) == null) {
				ShowPickDialog(System.currentTimeMillis());
			} else {
				showThreeDialog(System.currentTimeMillis(), Views.img_one);
			}
			break;
		case R.id.img_two:
			lastIV = Views.img_two;
			if (Views.img_two.getTag() == null
					|| imgs.get(Views.img_two.getTag().toString()) == null) {
				ShowPickDialog(System.currentTimeMillis());
			} else {
				showThreeDialog(System.currentTimeMillis(), Views.img_two);
			}
			break;
		case R.id.img_three:
			lastIV = Views.img_three;
			if (Views.img_three.getTag() == null
					|| imgs.get(Views.img_three.getTag().toString()) == null) {
				ShowPickDialog(System.currentTimeMillis());
			} else {
				showThreeDialog(System.currentTimeMillis(), Views.img_three);
			}
			break;
		case R.id.img_four:
			lastIV = Views.img_four;
			if (Views.img_four.getTag() == null
					|| imgs.get(Views.img_four.getTag().toString()) == null) {
				ShowPickDialog(System.currentTimeMillis());
			} else {
				showThreeDialog(System.currentTimeMillis(), Views.img_four);
			}
			break;
		case R.id.im_five:
			lastIV = Views.im_five;
			if (Views.im_five.getTag() == null
					|| imgs.get(Views.im_five.getTag().toString()) == null) {
				ShowPickDialog(System.currentTimeMillis());
			} else {
				showThreeDialog(System.currentTimeMillis(), Views.im_five);
			}
			break;
		// The left container acts as the back button.
		case R.id.left:
			finish();
			break;
		// The "发布" text on the right triggers publishing.
		case R.id.right_txt:
			toComment();
			break;
		}
	}

	/**
	 * Refuses to post a blank or whitespace-only comment. The sign is the MD5 of the app and class
	 * names ("Store" + "Cate_WM_Comment") followed by Contants.MIYAO. Ratings go out as float
	 * text, so five stars is sent as "5.0".
	 */
	private void toComment() {
		if (TextUtils.isEmpty(content.getText().toString().trim())) {
			Toast.makeText(this, "说点什么吧~", Toast.LENGTH_SHORT).show();
		} else {
			showDialog(this, "提交中...");
			String sign = Utils.stringTomd5("StoreCate_WM_Comment"
					+ Contants.MIYAO);

			LinkedHashMap<String, String> parmas = new LinkedHashMap<String, String>();
			parmas.put("app", "Store");
			parmas.put("class", "Cate_WM_Comment");
			// The comment is attached to the order whose id the caller passed in the "order_id"
			// extra.
			parmas.put("to_id", getIntent().getStringExtra("order_id"));
			parmas.put("rank", "" + oneRB.getRating());
			parmas.put("rank_taste", "" + twoRB.getRating());
			parmas.put("rank_service", "" + threeRB.getRating());
			parmas.put("rank_environment", "" + fourRB.getRating());
			parmas.put("body", content.getText().toString().trim());
			parmas.put("share_photo_ids", getPhotoId());
			parmas.put("userid", MyApplication.getInstance().user.getUser_id());
			parmas.put("sign", sign);
			FastHttp.ajaxForm(Contants.rul, parmas, commCB);
		}
	}

	/**
	 * Joins the tags of the five slots in fixed order, adding commas only between ids. With tag 12
	 * on slot one and tag 40 on slot three the result is "12,40"; with no tags it is "".
	 */
	private String getPhotoId() {
		String ids = "";
		if (Views.img_one.getTag() != null) {
			ids = Views.img_one.getTag().toString();
		}
		if (Views.img_two.getTag() != null) {
			if (!TextUtils.isEmpty(ids))
				ids = ids + ",";
			ids = ids + Views.img_two.getTag().toString();
		}
		if (Views.img_three.getTag() != null) {
			if (!TextUtils.isEmpty(ids))
				ids = ids + ",";
			ids = ids + Views.img_three.getTag().toString();
		}
		if (Views.img_four.getTag() != null) {
			if (!TextUtils.isEmpty(ids))
				ids = ids + ",";
			ids = ids + Views.img_four.getTag().toString();
		}
		if (Views.im_five.getTag() != null) {
			if (!TextUtils.isEmpty(ids))
				ids = ids + ",";
			ids = ids + Views.im_five.getTag().toString();
		}
		return ids;
	}

	/**
	 * File-name suffix "<millis>.jpg" set when the camera is chosen and cleared on a gallery pick;
	 * the crop step reuses it so a camera photo keeps its file name.
	 */
	private String takePhotoPath;
	private File picture;
	/**
	 * Absolute path of the image file that UpLoadTx sends; the crop step always resets it to the
	 * saved file.
	 */
	private String photoImage;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("=======================");
		// A cancelled or failed pick returns here and leaves all shared fields unchanged.
		if (resultCode != RESULT_OK) { // 此处的 RESULT_OK 是系统自定义得一个常量
			return;
		}
		Uri uri;
		Bitmap photo;
		switch (requestCode) {
		// 本地相册
		case 101:
			if (data != null) {
				uri = data.getData();
				if (uri != null && uri.toString().startsWith("file://")) {
					photoImage = data.getData().toString();
					// Clearing the camera name makes the crop step save under a fresh timestamped
					// name instead of reusing an earlier camera file.
					takePhotoPath = null;
					startPhoto(uri);
					return;
				}
				if (uri != null) {
					Uri mImageCaptureUri = data.getData();
					if (mImageCaptureUri != null) {
						String[] proj = { MediaStore.Images.Media.DATA };
						Cursor cursor = managedQuery(mImageCaptureUri, proj,
								null, null, null);
						int column_index = cursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						cursor.moveToFirst();
						photoImage = cursor.getString(column_index);
					}
					takePhotoPath = null;
					startPhoto(uri);
				}
			} else {
				return;
			}
			break;
		// Camera result: the photo was written to the file prepared by the picker, so its path is
		// rebuilt from headimg and takePhotoPath. If that file does not exist, nothing further
		// happens.
		case 102:
			picture = new File(Environment.getExternalStorageDirectory() + "/"
					+ headimg + takePhotoPath);
			photoImage = picture.getAbsolutePath();
			Uri u = null;
			if (picture.exists()) {
				u = Uri.fromFile(picture);
				if (u != null)
					startPhoto(u);
			} else {
				return;
			}
			break;
		// Crop result: because startPhoto asked for return-data, the cropped bitmap arrives in the
		// "data" extra rather than as a file.
		case 103:
			Bundle bundle = data.getExtras();
			photo = (Bitmap) bundle.getParcelable("data");
			try {
				if (takePhotoPath == null) {
					picture = new File(Environment
							.getExternalStorageDirectory()
							+ "/"
							+ headimg
							+ System.currentTimeMillis() + ".jpg");
				} else {
					picture = new File(Environment
							.getExternalStorageDirectory() + "/" + headimg
							+ takePhotoPath);
				}
				photoImage = picture.getAbsolutePath();
				FileOutputStream out = new FileOutputStream(photoImage);
				try {
					// PNG is lossless, so the quality value 90 has no effect on the output.
					photo.compress(Bitmap.CompressFormat.PNG, 90, out);
				} finally {
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				// If saving fails, the break skips the upload, so no request is sent.
				break;
			}
			photo = BitmapHelper.toRoundCorner(photo, 15);
			// The upload reads the file at photoImage, not the bitmap held in memory.
			UpLoadTx();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Sends the saved image as the multipart part "file", signed with "Store" + "Cate_UploadPhoto"
	 * + Contants.MIYAO. The callback captures lastIV and photoImage now, so a later pick that
	 * changes those fields cannot redirect this result.
	 */
	public void UpLoadTx() {
		showDialog(this, "上传中...");
		String sign = Utils.stringTomd5("StoreCate_UploadPhoto"
				+ Contants.MIYAO);
		LinkedHashMap<String, String> parmas = new LinkedHashMap<String, String>();
		HashMap<String, File> files = new HashMap<String, File>();
		files.put("file", new File(photoImage));
		parmas.put("app", "Store");
		parmas.put("class", "Cate_UploadPhoto");
		parmas.put("userid", MyApplication.getInstance().user.getUser_id());
		parmas.put("sign", sign);
		FastHttp.ajaxForm(Contants.rul, parmas, files,
				new ImageCallBack(lastIV, photoImage));
	}

	/**
	 * Fills one photo slot after its upload succeeds, using the view and local path captured when
	 * the upload started.
	 */
	class ImageCallBack implements AjaxCallBack {
		private ImageView imageView;
		private String filePath;

		public ImageCallBack(ImageView iv, String filePath) {
			this.imageView = iv;
			this.filePath = filePath;
		}

		@Override
		public void callBack(ResponseEntity response) {
			endDialog();
			switch (response.getStatus()) {
			case 0:
				try {
					JSONObject http_data = new JSONObject(
							response.getContentAsString());
					if ("1".equals("" + http_data.get("status"))) {

						Toast.makeText(CommentAc.this,
								http_data.get("msg").toString(),
								Toast.LENGTH_LONG).show();

					} else {

						// On success the returned attach_id becomes the slot's tag and an imgs
						// key. getPhotoId later reads the tag back with toString, so the ids
						// match. Replacing a slot's photo overwrites its tag, so only the newest
						// id of each slot is sent.
						JSONObject attachment = http_data.getJSONObject("data");
						int tag = attachment.getInt("attach_id");
						imageView.setTag(tag);
						imgs.put("" + tag, "file://" + filePath);

						// The slot shows the local file, not a server copy, through the image
						// loader with small options.
						loader.displayImage("file://" + filePath, imageView,
								MyApplication.getInstance().getSmallOptions(10),
								new ImageLoadingListener() {

									@Override
									public void onLoadingStarted(String imgUri,
											View view) {

									}

									@Override
									public void onLoadingFailed(String imgUri,
											View view, FailReason reason) {

									}

									@Override
									public void onLoadingComplete(String imgUri,
											View view, Bitmap bitmap) {

									}

									@Override
									public void onLoadingCancelled(
											String imgUri, View view) {
									}
								});
					}
				} catch (Exception e) {
					Toast.makeText(CommentAc.this, "数据异常", Toast.LENGTH_LONG).show();
				}

				break;
			case 1:
				Toast.makeText(CommentAc.this, "数据异常", Toast.LENGTH_LONG)
						.show();
				break;
			}
		}

		@Override
		public boolean stop() {
			return false;
		}

	}

	/**
	 * Opens the system crop screen at a 1:1 aspect ratio and a 200 by 200 output, with the result
	 * returned inline. The result comes back as request 103.
	 */
	private void startPhoto(Uri uri) {
		// 剪切图片跳转
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪参数
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 103);
	}

	/**
	 * Offers the same gallery and camera choices as ShowPickDialog, plus a button that opens
	 * ImageActivity with the slot's local URL from imgs. The time argument becomes the camera file
	 * name.
	 */
	private void showThreeDialog(final long time, final ImageView view) {
		new AlertDialog.Builder(this)
				.setTitle("上传照片...")
				.setNegativeButton("相册",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								Intent intent = new Intent(
										Intent.ACTION_PICK, null);
								intent.setDataAndType(
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
										"image/*");
								startActivityForResult(intent, 101);
							}
						})
				.setNeutralButton("拍照",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
								Intent intentCamera = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								// Stored before the camera starts so that request 102 can rebuild
								// the same path; the file is created in advance and passed as
								// EXTRA_OUTPUT.
								takePhotoPath = time + ".jpg";
								File file = new File(Environment
										.getExternalStorageDirectory(), headimg
										+ takePhotoPath);
								if (!file.getAbsoluteFile().exists()) {
									try {
										file.getAbsoluteFile().createNewFile();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
								intentCamera.putExtra(MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(file));
								startActivityForResult(intentCamera, 102);
							}
						})
				.setPositiveButton("查看大图",
						new DialogInterface.OnClickListener() {
				
							@Override
							public void onClick(DialogInterface arg0,
									int arg1) {
								//跳转到查看大图界面
								startActivity(new Intent(CommentAc.this, ImageActivity.class).putExtra("url", imgs.get(view.getTag().toString())));
								
							}
						}).show();
	}

	/**
	 * Two-button picker for an empty slot. Gallery returns as request 101 and camera as 102; time
	 * names the camera file, for example time 123 gives "head123.jpg".
	 */
	private void ShowPickDialog(final long time) {
		new AlertDialog.Builder(this)
				.setTitle("上传照片...")
				.setNegativeButton("相册",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								Intent intent = new Intent(
										Intent.ACTION_PICK, null);
								intent.setDataAndType(
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
										"image/*");
								startActivityForResult(intent, 101);
							}
						})
				.setPositiveButton("拍照",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
								Intent intentCamera = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								takePhotoPath = time + ".jpg";
								File file = new File(Environment
										.getExternalStorageDirectory(), headimg
										+ takePhotoPath);
								if (!file.getAbsoluteFile().exists()) {
									try {
										file.getAbsoluteFile().createNewFile();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
								intentCamera.putExtra(MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(file));
								startActivityForResult(intentCamera, 102);
							}
						}).show();
	}

	/**
	 * Static views injected by field name, each with click bound as its click handler. Being
	 * static, the fields point at the views of the most recently created instance.
	 */
	@InjectAll(@InjectBinder(listeners = OnClick.class, method = "click"))
	static class Views {
		static TextView name_txt;
		static LinearLayout left;
		static TextView right_txt;
		static ImageView img_one;
		static ImageView img_two;
		static ImageView img_three;
		static ImageView img_four;
		static ImageView im_five;
	}

	@InjectView
	TextView left_btn;
	@InjectView
	TextView left_txt;

	@InjectView
	private PhotoView iv_photo;
	PhotoViewAttacher mAttacher;
	/**
	 * The photo slot tapped most recently; it is read when an upload starts.
	 */
	private ImageView lastIV;
	private ImageLoader loader = ImageLoader.getInstance();
	@InjectView
	private EditText content;
	/**
	 * On success it loads the server's "filepath" image into the first slot without changing its
	 * tag. Parse errors here are dropped without a toast, unlike the other callbacks.
	 */
	AjaxCallBack callBack2 = new AjaxCallBack() {
		@Override
		public void callBack(ResponseEntity response) {
			endDialog();
			switch (response.getStatus()) {
			case 0:
				try {

					JSONObject http_data = new JSONObject(
							response.getContentAsString());
					if ("1".equals("" + http_data.get("status"))) {

						Toast.makeText(CommentAc.this,
								http_data.get("msg").toString(),
								Toast.LENGTH_LONG).show();

					} else {
						JSONObject attachment = http_data.getJSONObject("data");
						int tag = attachment.getInt("attach_id");
						String url = attachment.getString("filepath");
						loader.displayImage(url, Views.img_one, MyApplication
								.getInstance().getSmallOptions(10),
								new ImageLoadingListener() {

									@Override
									public void onLoadingStarted(String imgUri,
											View view) {
									}

									@Override
									public void onLoadingFailed(String imgUri,
											View view, FailReason reason) {
									}

									@Override
									public void onLoadingComplete(String imgUri,
											View view, Bitmap bitmap) {

									}

									@Override
									public void onLoadingCancelled(
											String imgUri, View view) {
									}
								});

					}
				} catch (Exception e) {
				}

				break;
			case 1:
				Toast.makeText(CommentAc.this, "数据异常", Toast.LENGTH_LONG)
						.show();
				break;
			}
		}

		@Override
		public boolean stop() {
			return false;
		}
	};
	/**
	 * Overall, taste, service and environment ratings, sent as rank, rank_taste, rank_service and
	 * rank_environment.
	 */
	@InjectView
	private RatingBar oneRB;
	@InjectView
	private RatingBar twoRB;
	@InjectView
	private RatingBar threeRB;
	@InjectView
	private RatingBar fourRB;
	/**
	 * Text labels that the listeners in init keep in step with each rating bar.
	 */
	@InjectView
	private TextView one_p;
	@InjectView
	private TextView two_p;
	@InjectView
	private TextView three_p;
	@InjectView
	private TextView four_p;
}
