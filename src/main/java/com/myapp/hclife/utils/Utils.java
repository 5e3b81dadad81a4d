/*
 * Collects separate helpers: an MD5 hex digest, a short toast, a network check, the version name,
 * recursive size and delete for files, and an update flow. The update flow starts in
 * showNoticeDialog, whose download button opens showDownloadDialog. That method downloads on a new
 * thread into hclife/update.apk under external storage. It posts progress, and finally either the
 * install screen or a failure toast, back to the main thread through a Handler.
 */
package com.myapp.hclife.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.myapp.lanfu.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

public class Utils {

	/** md5，小写十六进制 */
	public static String stringTomd5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff turns the signed byte into 0..255, so %02x always gives two lowercase
				// digits. For example, byte -1 prints "ff".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			// On failure this returns "" rather than a 32-character digest.
			return "";
		}
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/** 是否有网络 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, and that case gives false.
		return info != null && info.isAvailable();
	}

	/** 版本名 */
	public static String getVerCodeName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/** 文件或文件夹的大小（字节） */
	public static double getSize(File file) {
		// Adds file lengths over every nested level. A directory's own entry contributes nothing.
		if (file.isDirectory()) {
			double size = 0;
			for (File f : file.listFiles()) {
				size += getSize(f);
			}
			return size;
		}
		return file.length();
	}

	/** 删除文件夹和里面的所有文件 */
	public static void deleteDir(File dir) {
		if (dir.isDirectory()) {
			// Children go first because File.delete does not remove a directory that still has
			// entries.
			for (File f : dir.listFiles()) {
				deleteDir(f);
			}
		}
		dir.delete();
	}

	/** 有新版本：提示更新 */
	public static void showNoticeDialog(final Context context, final String apkUrl) {
		new AlertDialog.Builder(context).setTitle("软件版本更新").setMessage("有新的版本，是否下载更新？")
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showDownloadDialog(context, apkUrl);
					}
				}).setNegativeButton("以后再说", null).show();
	}

	/** 下载apk，显示进度，下载完后安装 */
	private static void showDownloadDialog(final Context context, final String apkUrl) {
		View v = LayoutInflater.from(context).inflate(R.layout.progressbar, null);
		final ProgressBar pbDownload = (ProgressBar) v.findViewById(R.id.pbDownload);
		final TextView tvProcess = (TextView) v.findViewById(R.id.tvProcess);
		// Not cancelable, so the dialog stays open until the success or failure branch dismisses
		// it.
		final AlertDialog dialog = new AlertDialog.Builder(context).setTitle("正在下载").setView(v).setCancelable(false).show();
		// Bound to the main looper, so the posted runnables touch views and start the activity on
		// the UI thread, not the download thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		final File apk = new File(Environment.getExternalStorageDirectory(), "hclife/update.apk");
		new Thread() {
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
					int length = conn.getContentLength();
					apk.getParentFile().mkdirs();
					InputStream in = conn.getInputStream();
					FileOutputStream out = new FileOutputStream(apk);
					byte[] buf = new byte[4096];
					int count = 0, last = -1, n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
						count += n;
						// count * 100L widens to long so the product cannot overflow int for files
						// above about 21 MB. For example, 2,048 of 8,192 bytes gives 25. An
						// unknown length of -1 keeps progress at 0.
						final int progress = length > 0 ? (int) (count * 100L / length) : 0;
						// Posts only when the percentage changes, so the UI gets at most about 101
						// updates rather than one per 4 KB buffer.
						if (progress != last) {
							last = progress;
							handler.post(new Runnable() {
								public void run() {
									pbDownload.setProgress(progress);
									tvProcess.setText(progress + "%");
								}
							});
						}
					}
					out.close();
					in.close();
					handler.post(new Runnable() {
						public void run() {
							dialog.dismiss();
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
							// NEW_TASK lets the install screen start even when context is not an
							// Activity.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					handler.post(new Runnable() {
						public void run() {
							dialog.dismiss();
							showToast(context, "下载失败");
						}
					});
				}
			}
		}.start();
	}
}
