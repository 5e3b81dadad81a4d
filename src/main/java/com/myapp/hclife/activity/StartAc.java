/*
 * Splash screen that shows a start image, requests one location fix from the application's shared
 * client, and after three seconds opens the main tab screen. A receiver stops the client and
 * unregisters itself on the first location broadcast, so only one fix is taken. onDestroy
 * unregisters it if it is still set. JPush is told of each resume and pause.
 */
package com.myapp.hclife.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.LocationClient;
import com.myapp.hclife.MyApplication;
import com.myapp.hclife.TabMainActivity;
import com.myapp.hclife.utils.Utils;
import com.myapp.lanfu.R;

public class StartAc extends Activity {

	private ImageView img;
	// 定位相关
	private LocationClient mLocClient;
	private BroadcastReceiver mLoacationBR;
	//handler
	private Handler mHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		img=(ImageView) findViewById(R.id.img);
		location();
		init();
	}

	@Override
	protected void onResume() {
		JPushInterface.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		JPushInterface.onPause(this);
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		if (mLoacationBR != null) {
			unregisterReceiver(mLoacationBR);
		}
		super.onDestroy();
	}

	void init(){
		 MyApplication.logger.s("子类的初始化");
		 mHandler = new Handler();  
		 // 3 * 1000 is a 3000 ms delay; finish then drops the splash so Back does not return to
		 // it.
		 mHandler.postDelayed(new Runnable() {
		  
		 @Override public void run() { startActivity(new Intent(StartAc.this,
		 TabMainActivity.class)); finish(); }
		 }, 3 * 1000); 
	}
	/**
	 * 定位功能 只需定位一次
	 */
	private void location() {
		mLocClient = ((MyApplication) getApplication()).mLocationClient;
		mLoacationBR = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				mLocClient.stop();
				context.unregisterReceiver(this);
				// Clearing the field stops onDestroy from unregistering the receiver twice, which
				// would throw IllegalArgumentException.
				mLoacationBR = null;
			}
		};
		registerReceiver(mLoacationBR, new IntentFilter(
				MyApplication.GET_LACATION_BRAODCAST));
		// Without a network the client is never started, so no broadcast arrives and the receiver
		// stays registered until onDestroy.
		if (Utils.isNetworkConnected(this))
		{
			mLocClient.start();
		}
	}
}
