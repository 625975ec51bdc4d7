/*
 * Keeps the latest device coordinates in static longitude and latitude fields. initialize must run
 * first: it gets the LocationManager, creates the Baidu LocationClient with its listener, then
 * calls position. position prefers a cached GPS fix, then a cached network fix. Only when neither
 * exists does it start the Baidu client, whose callback fills the same fields later. Until a fix
 * arrives, both fields stay 0.0.
 */
package com.caldavel.sdk.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 定位
 */
public class MyLocation {
	private static final String TAG = "com.qpbox.util.MyLocation";
	
	/**
	 * Created and given its listener in initialize; the listener stops it after a fix.
	 */
	public static LocationClient mLocClient;
    private static class BDLocationListenerImpl implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null callback leaves the previous coordinates unchanged; the first fix stops the client.
            if (location != null)
            {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                mLocClient.stop();
            }
        }

        /**
         * POI results are ignored.
         */
        @Override
        public void onReceivePoi(BDLocation poiLocation) {
            
        }
        
    }
	
	
	
	/**
	 * Stays null until initialize runs, and position then only logs an error.
	 */
	public static LocationManager lm;
	/**
	 * 0.0 for both fields means no fix yet, and readers cannot tell it apart from a real zero
	 * coordinate.
	 */
	public static double longitude = 0.0;// 当前经度
	public static double latitude = 0.0;// 当前纬度
	
	public static void initialize(Context context) {
		lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		mLocClient = new LocationClient(context);
		mLocClient.registerLocationListener(new BDLocationListenerImpl());
		MyLocation.position();
	}

	public static void position() {
		if (MyLocation.lm == null) {
			Log.e(MyLocation.TAG, "you need initialize");
		} else {
			Location locationGps = null;
			Location locationNet = null;
			Location location = null;
			// getLastKnownLocation returns only a cached fix, which may be null; no new location
			// is requested here.
			if (MyLocation.lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				locationGps = MyLocation.lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				location = locationGps;
			}
			if (MyLocation.lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				locationNet = MyLocation.lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				
			}
			// A GPS fix wins over a network fix whenever both exist, whatever their age.
			if (locationGps != null) {
				location = locationGps;
				Log.e(MyLocation.TAG, "GPS 服务可用");
			} else if (locationNet != null) {
				location = locationNet;
				Log.e(MyLocation.TAG, "GPS 不可用，网络服务可用");
			}
			if (location != null) {
				MyLocation.longitude = location.getLongitude();
				MyLocation.latitude = location.getLatitude();
				Log.e(MyLocation.TAG, "获取到了服务  longitude=" + MyLocation.longitude + " latitude=" + MyLocation.latitude);
			} else {
				Log.e(MyLocation.TAG, "没有获取到服务");
			
			    // The Baidu client is used only when neither system provider has a cached
			    // location. Its one listener is registered by initialize. Results arrive
			    // asynchronously in bd09ll coordinates, written to the same fields as the system
			    // providers' values; the client runs until the first of them.
			    try {
		            LocationClientOption locationOption = new LocationClientOption();
		            locationOption.setOpenGps(true);
		            locationOption.setAddrType("all");
		            locationOption.setCoorType("bd09ll");
		            locationOption.setPriority(1);
		            // The interval is in milliseconds.
		            locationOption.setScanSpan(1000);
		            locationOption.disableCache(false);
		            mLocClient.setLocOption(locationOption);
		            mLocClient.start();
		        }catch(Exception ex){
		            // On failure the exception is only printed, and the fields keep their previous
		            // values.
		            ex.printStackTrace();
		            
		        }
			}
		}
	}

}
