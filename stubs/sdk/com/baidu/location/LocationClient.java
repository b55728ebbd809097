/*
 * Stand-in for the Baidu location SDK (not served). While started, the listener gets the
 * device's last known location every scan span and once on requestLocation; Double.MIN_VALUE for
 * both coordinates when the device knows none.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Readings are the newest last-known fix from Android's location providers, left unconverted,
 * whereas Baidu's SDK locates through its own service and gives coordinates in the type set with
 * setCoorType.
 */
public class LocationClient {

	private Context context;
	private LocationClientOption option = new LocationClientOption();
	private BDLocationListener listener;
	private boolean started;
	private Handler handler = new Handler(Looper.getMainLooper());
	private Runnable scan = new Runnable() {
		@Override
		public void run() {
			deliver();
			if (started) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		this.listener = listener;
	}

	public void start() {
		started = true;
		if (option.scanSpan > 0) {
			handler.postDelayed(scan, option.scanSpan);
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(scan);
	}

	public void requestLocation() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				deliver();
			}
		});
	}

	private void deliver() {
		if (started && listener != null) {
			listener.onReceiveLocation(lastKnown());
		}
	}

	private BDLocation lastKnown() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		for (String provider : manager.getAllProviders()) {
			try {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null && (best == null || location.getTime() > best.getTime())) {
					best = location;
				}
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}
		if (best == null) {
			return new BDLocation(Double.MIN_VALUE, Double.MIN_VALUE);
		}
		return new BDLocation(best.getLongitude(), best.getLatitude());
	}
}
