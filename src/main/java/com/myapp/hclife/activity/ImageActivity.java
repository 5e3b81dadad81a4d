/*
 * Shows one image from the intent's "url" extra in a zoomable PhotoView: http and https addresses
 * load through the shared ImageLoader, and any other string is parsed as a local Uri.
 */
package com.myapp.hclife.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.myapp.lanfu.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageActivity extends Activity {
	PhotoView mView;
	PhotoViewAttacher mAttacher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.img);
		mView = (PhotoView) findViewById(R.id.iv_photo);
		String url = getIntent().getStringExtra("url");
		if (!url.startsWith("http://") && !url.startsWith("https://"))
		{
			mView.setImageURI(Uri.parse(url));
		} else
		{
			ImageLoader.getInstance().displayImage(url, mView);
		}
		// The attacher is created after the image is set and adds pinch and double-tap zoom.
		mAttacher = new PhotoViewAttacher(mView);
	}
}
