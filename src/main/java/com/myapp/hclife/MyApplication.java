/*
 * Holds app-wide state as a process singleton: the static app reference, cached region and taste
 * lists, table-booking choices shared between screens, the current user, the last coordinates and
 * district, and a configured image loader. onCreate must run before getInstance is used. It stores
 * app, restores the saved user, sets up the image loader with a disk cache, and registers a
 * location listener that records coordinates and broadcasts GET_LACATION_BRAODCAST.
 */
package com.myapp.hclife;

import android.app.Application;
import android.content.Intent;
import android.util.Log;

import com.android.pc.ioc.app.Ioc;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.myapp.hclife.entity.User;
import com.myapp.hclife.utils.FileUtil;
import com.myapp.lanfu.R;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class MyApplication extends Application {
	public static MyApplication app;
	public static Logger logger = new Logger();
	/** 定位成功后发的广播 */
	public static final String GET_LACATION_BRAODCAST = "com.myapp.hclife.GET_LACATION_BRAODCAST";
	/** 区域列表（region_id, region_name），取到后缓存 */
	public static ArrayList<HashMap<String, Object>> list_Region;
	/** 口味列表（cuisine_id, cuisine_name），取到后缓存 */
	public static ArrayList<HashMap<String, Object>> list_kouwei;
	/** 订座：最低消费、桌型、桌号、桌id、用餐时间、日期 */
	public static String minprice = "", table_type = "", table_No = "", table_id = "", time = "", data_str = "";

	/** 当前用户，未登录时是游客 new User() */
	public User user;
	public ImageLoader imageLoader;
	public LocationClient mLocationClient;
	/**
	 * Latitude and longitude are kept as decimal strings, e.g. 31.2 becomes "31.2". Both stay
	 * empty until the first location callback.
	 */
	public String mLatitude = "", mLontitude = "";
	/**
	 * MainActivity2 sets these from the region the server flags as current. They stay empty until
	 * that reply arrives.
	 */
	public String district = "", district_id = "";
	public boolean is_defauldsadd;
	public String table_Date = "";

	/** 没有用户时（没登录过，或退出登录把 user 置为 null）给一个游客 */
	public static MyApplication getInstance() {
		// Replacing a null user with a new User lets callers use user.getUser_id() without a null
		// check. This method does not write the guest to storage.
		if (app.user == null) app.user = new User();
		return app;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		app = this;
		Ioc.register(this);
		// Restores the object saved under the name "user". If FileUtil returns null, getInstance
		// supplies a guest later.
		user = (User) FileUtil.readObject(this, "user");

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.discCache(new UnlimitedDiscCache(StorageUtils.getOwnCacheDirectory(this, "hclife/ImgCache")))
				.build();
		ImageLoader.getInstance().init(config);
		imageLoader = ImageLoader.getInstance();

		mLocationClient = new LocationClient(this);
		// Each fix overwrites mLatitude and mLontitude and then sends GET_LACATION_BRAODCAST, so
		// screens waiting for coordinates can react.
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				mLatitude = location.getLatitude() + "";
				mLontitude = location.getLongitude() + "";
				sendBroadcast(new Intent(GET_LACATION_BRAODCAST));
			}
		});
	}

	/** 小图：radius 大于0时是圆角 */
	public DisplayImageOptions getSmallOptions(int radius) {
		return getOptions(R.drawable.default_small, radius);
	}

	/** 大图 */
	public DisplayImageOptions getBigOptions(int radius) {
		return getOptions(R.drawable.default_big, radius);
	}

	private DisplayImageOptions getOptions(int image, int radius) {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder().showStubImage(image)
				.showImageForEmptyUri(image).showImageOnFail(image).cacheInMemory().cacheOnDisc();
		// A radius of 0 or below keeps square corners. For example, getSmallOptions(90) gives
		// round avatars in the comment adapter.
		if (radius > 0) {
			builder.displayer(new RoundedBitmapDisplayer(radius));
		}
		return builder.build();
	}

	/** 日志 */
	public static class Logger {
		public void s(String msg) {
			Log.i("hclife", msg);
		}
	}
}
