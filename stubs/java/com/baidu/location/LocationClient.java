// Stand-in for the Baidu location SDK: the device's position is the system property lanfu.location = "lat,lng"; start() delivers one fix on the main thread.
package com.baidu.location;

import java.util.ArrayList;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {

	private final Handler main = new Handler(Looper.getMainLooper());
	private final ArrayList<BDLocationListener> listeners = new ArrayList<BDLocationListener>();

	private final Runnable fix = new Runnable() {
		@Override
		public void run() {
			// Reads a system property; the Baidu SDK locates the device instead.
			String[] latLng = System.getProperty("lanfu.location", "30.2741,120.1551").split(",");
			BDLocation location = new BDLocation(Double.parseDouble(latLng[0].trim()), Double.parseDouble(latLng[1].trim()));
			for (BDLocationListener l : listeners) {
				l.onReceiveLocation(location);
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		main.post(fix);
	}

	/** A fix not yet delivered is dropped. */
	public void stop() {
		main.removeCallbacks(fix);
	}
}
