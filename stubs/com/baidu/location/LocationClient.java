/*
 * Stand-in for the Baidu location service's client (a device service, not rebuilt): start() hands
 * each registered listener the device's last known location from the system's passive provider,
 * when there is one, later on the main thread, as the service answers; stop() ends that.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private Context context;
	private List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option;
	private boolean started;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
				Location last = lm.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
				if (last == null)
					return;
				BDLocation location = new BDLocation(last.getLatitude(), last.getLongitude());
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					if (started)
						listener.onReceiveLocation(location);
				}
			}
		});
	}

	public void stop() {
		started = false;
	}
}
