/*
 * Finds the device position for a map screen and reports a fix once it is accurate enough. start()
 * centres the map on the last known fix or the BANGKOK constant, places a pin, and requests
 * updates from the GPS, network and passive providers. It also starts a one-second timer that
 * redraws the pin with a cycling title and checks for a 15-second timeout. Each new fix moves the
 * camera, and a fix better than 90 metres is passed to the callback, gets the final marker and
 * stops the timer. The context given to the constructor must implement LocationServiceCallback.
 */
package com.jallavik.niems.services;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.jallavik.niems.Constants;
import com.jallavik.niems.R;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class LocationService implements LocationListener {
	/**
	 * Fixes at or below this accuracy, in metres, end location updates entirely.
	 */
	private static final float MIN_ACCEPTABLE_ACCURACY = 30f;
	/**
	 * A fix strictly below this accuracy is reported to the callback and stops the ticking pin;
	 * worse fixes only move the camera.
	 */
	private static final float MAX_ACCEPTABLE_ACCURACY = 90f;
	/**
	 * Milliseconds after start() past which each timer tick calls onLocationTimedOut.
	 */
	private static final long TIME_OUT = 15000;
	/**
	 * Position used when neither the GPS nor the network provider has a last known fix.
	 */
	private static final LatLng BANGKOK = new LatLng(13.7645, 100.5387);

	private LocationManager mLocationManager;
	private Location mLocation;
	private LatLng mLatLng;
	private GoogleMap mMap;
	private LocationServiceCallback mCallback;
	private Context mContext;

	/**
	 * One Timer serves the whole object; once stop() or an accurate fix cancels it,
	 * java.util.Timer refuses further schedules.
	 */
	private Timer mTimer = new Timer();
	/**
	 * Tick count that selects the pin title; it is never reset.
	 */
	private int mCounter = 0;
	/**
	 * Wall-clock time of start() in milliseconds, used for the timeout check.
	 */
	private long mTimeStart;
	private Marker mMarker;
	
	public LocationService(Context context, GoogleMap map) {
		mContext = context;
		// A context that does not implement LocationServiceCallback throws ClassCastException
		// here.
		mCallback = (LocationServiceCallback) context;
		mMap = map;
	}
	
	@Override
	public void onLocationChanged(Location loc) {
		// Fixes from any of the three providers arrive here, and each replaces the previous one
		// whatever its accuracy.
		mLocation = loc;
		mLatLng = new LatLng(loc.getLatitude(), loc.getLongitude());
		markLocation();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
	
	public void start() {
		// Without a map, start() requests no updates and starts no timer.
		if (mMap != null) {
			mTimeStart = new Date().getTime();
			
			mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
			boolean isGpsEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			// The dialog only offers the settings screen; updates are requested below whether GPS
			// is on or not.
			if (!isGpsEnabled) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
				dialog.setTitle(R.string.title_gps_is_disabled);
				dialog.setMessage(mContext.getResources().getString(R.string.text_gps_is_disabled));
				dialog.setPositiveButton(mContext.getResources().getString(R.string.button_yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						mContext.startActivity(myIntent);
					}
				});
				dialog.setNegativeButton(mContext.getString(R.string.button_no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				dialog.show();
			}
			mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
			mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
			mLocationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0, 0, this);
			// Falls back from the GPS fix to the network fix to BANGKOK, so mLatLng is set before
			// the timer reads it.
			mLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (mLocation == null) {
				mLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				mLatLng = (mLocation == null) ? BANGKOK : new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
			} else {
				mLatLng = new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
			}
			// Zoom 5 gives a wide view until a real fix brings the closer zoom from getZoomLevel.
			mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mLatLng, 5.0f));
			mMarker = mMap.addMarker(new MarkerOptions().title(mContext.getString(R.string.text_locating)).position(mLatLng));
			mMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pin));
			mMarker.showInfoWindow();
			// The ticker removes and replaces this first marker on its first tick.
			changeMarkerTitle();
		}
	}

	public void stop() {
		mTimer.cancel();
		// mLocationManager is set only by start() with a map, so updates and the map are touched
		// only in that case.
		if (mLocationManager != null) {
			mLocationManager.removeUpdates(this);
			mMap.clear();
		}
	}

	private void changeMarkerTitle() {
		// The Handler binds to the looper of the thread calling changeMarkerTitle, so the marker
		// work posted below runs there and not on the Timer thread.
		final Handler handler = new Handler();
		TimerTask doAsynchronousTask = new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						try {
							String text = null;
							if (mMarker != null) {
								mMarker.remove();
							}
							
							// Titles cycle by tick: 0 gives text_locating_1, 1 gives
							// text_locating_2, 2 gives text_locating_3, 3 goes back to
							// text_locating_1.
							if (mCounter%3 == 1) {
								text = mContext.getString(R.string.text_locating_2);
							} else if (mCounter%3 == 2) {
								text = mContext.getString(R.string.text_locating_3);
							} else {
								text = mContext.getString(R.string.text_locating_1);
							}
							mCounter++;
							mMarker = mMap.addMarker(new MarkerOptions().title(text).position(mLatLng));
							mMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pin));
							mMarker.showInfoWindow();
						} catch (Exception e) {
							Log.e(Constants.LOG_TAG, "error: changeMarkerTitle()");
						}
						
						Date timeNow = new Date();
						// After 15 s, every later tick calls onLocationTimedOut again until the
						// timer is cancelled.
						if (timeNow.getTime() - mTimeStart > TIME_OUT) {
							mCallback.onLocationTimedOut();
						}
					}
				});
			}
		};
		// The first tick runs at once, then one every 1000 ms.
		mTimer.schedule(doAsynchronousTask, 0, 1000);		
	}

	private void markLocation() {
		final float accuracy = mLocation.getAccuracy();
		// Example: 45 m accuracy zooms to 16.0, is reported after the animation and stops the
		// timer, but updates keep coming because 45 exceeds 30.
		final float zoomLevel = getZoomLevel(accuracy);

		try {
			mMap.setMyLocationEnabled(true);
			mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mLatLng, zoomLevel), 1500, new GoogleMap.CancelableCallback() {
				@Override
				public void onFinish() {
					// Checked once the 1.5 s animation ends; clear() removes the ticking pin
					// before the final marker is drawn.
					if (accuracy < MAX_ACCEPTABLE_ACCURACY) {
						mCallback.onLocationChanged(mLocation);
						mMap.clear();
						mMarker = mMap.addMarker(new MarkerOptions().title(mContext.getString(R.string.text_you_are_here)).position(mLatLng));
						mMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_pin));
						mMarker.showInfoWindow();
						mTimer.cancel();
					}
				}
				@Override
				public void onCancel() {
				}
			});
			// Runs right after the animation starts, not in onFinish, so updates can stop before
			// the fix is reported.
			if (accuracy <= MIN_ACCEPTABLE_ACCURACY) {
				mLocationManager.removeUpdates(this);
			}
		} catch (NullPointerException nullPointer) {
			Log.e(Constants.LOG_TAG, "error: markLocation()");
		}
	}

	private float getZoomLevel(float accuracy) {
		float zoomLevel;
		// Bounds are inclusive: 40 gives 16.5, 40.1 gives 16.0, 200 gives 14.75 and anything over
		// 200 gives 14.
		if (accuracy <= 40) {
			zoomLevel = 16.5f;
		} else if (accuracy <= 50) {
			zoomLevel = 16.0f;
		} else if (accuracy <= 120) {
			zoomLevel = 15.5f;
		} else if (accuracy <= 200) {
			zoomLevel = 14.75f;
		} else {
			zoomLevel = 14f;
		}

		return zoomLevel;
	}
}
