/*
 * Obtains one location fix from the GPS and network providers and hands it to a LocationResult
 * callback. getLocation reads which providers are on and, when setting checks are enabled and both
 * are off, may show a dialog first; detectLocation registers listeners on each enabled provider
 * plus a 10-second timer. Whichever comes first ends the lookup: a listener's first update, or the
 * timer, which falls back to the newest last-known position and otherwise delivers null. An
 * optional Handler gets start, not-found and open-settings messages, and callers can poll
 * isProcessComplete and getDlgDetectType. getLocation must run before detectLocation or clear,
 * because it sets the LocationManager.
 */
package com.jallavik.niems.providers;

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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.jallavik.niems.R;
import com.jallavik.niems.fragments.HospitalFragment;
import com.jallavik.niems.utils.FileUtil;

import java.util.Timer;
import java.util.TimerTask;

public class MyLocation {
	/**
	 * Timeout in milliseconds before GetLastLocation stops listening and falls back to last-known
	 * positions.
	 */
	private static final long DELAY_TIME = 10000; // 10 s

	private Timer mTimer;
	private LocationResult locationResult;
	private LocationManager lm;
	private boolean gps_enabled = false;
	private boolean network_enabled = false;
	private Context mContext;
	private Handler mHandler;
	private AlertDialog.Builder dlgLocationSetting;
	/**
	 * Set true when a lookup finishes by any path; nothing here sets it back to false.
	 */
	private boolean mProcessComplete = false;
	private FileUtil fileUtil;
	private boolean mSettingEnable = false;
	/**
	 * Starts at NORMAL; detectLocation sets NONE, and each dialog button or a cancel sets
	 * COMPLETE, so a poller can tell that the user answered the dialog.
	 */
	private int dlgDetectType = DLG_PROCESS_NORMAL;
	public final static int DLG_PROCESS_NORMAL = 0;
	public final static int DLG_PROCESS_COMPLETE = 1;
	public final static int DLG_PROCESS_NONE = 2;

	public MyLocation() {

	}

	public MyLocation(Handler handler) {
		this.mHandler = handler;
	}

	public boolean isSettingEnable() {
		return mSettingEnable;
	}

	public void setSettingEnable(boolean isEnable) {
		this.mSettingEnable = isEnable;
	}

	public boolean getLocation(Context context, LocationResult result){
		// I use LocationResult callback class to pass location value from
		// MyLocation to user code.
		mContext = context;
		locationResult = result;
		// The manager is fetched once and kept for later calls and for clear.
		if (lm == null) {
			lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		}

		// exceptions will be thrown if provider is not permitted.
		try {
			// If the check throws, the flag keeps its earlier value, which is false on the first
			// call.
			gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception ex) {
		}
		try {
			network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception ex) {
		}

		// With both providers off, the settings dialog decides how the lookup goes on, unless
		// "Don't show this again" was ticked; then the lookup ends at once with no fix.
		if (mSettingEnable && !gps_enabled && !network_enabled) {
			fileUtil = new FileUtil(context);
			// Only a file holding exactly "true", written by the dialog's checkbox, suppresses the
			// dialog; the false return means the dialog now decides whether detection starts.
			if (!"true".equals(fileUtil.readContextFile("doctorme_setting.dat"))) {
				createLocationSettingDialog().show();
				return false;
			}
		}

		// When mSettingEnable is false no dialog is shown, and detectLocation returns false at
		// once if both providers are off.
		return detectLocation();
	}

	public boolean detectLocation() {
		dlgDetectType = DLG_PROCESS_NONE;

		// don't start listeners if no provider is enabled
		if (!gps_enabled && !network_enabled) {
			// No fix is searched for, so the callback is not called and no handler message is
			// sent.
			mProcessComplete = true;

			return false;
		}
		else {
			if (mHandler != null) {
				// Tells the handler a search has started; "no location" and "open settings" are
				// sent below.
				mHandler.sendEmptyMessage(HospitalFragment.HANDLER_LOCATION_START);
			}
		}

		if (gps_enabled) {
			// A minimum time and distance of zero ask for updates as often as the provider gives
			// them; the first one ends the lookup.
			lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListenerGps);
		}
		if (network_enabled) {
			lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListenerNetwork);
		}
		// Cancelling a previous timer keeps an earlier lookup's timeout from firing during this
		// one.
		if (mTimer != null)
			mTimer.cancel();
		mTimer = new Timer();
		mTimer.schedule(new GetLastLocation(), DELAY_TIME); // wait 10 second
		return true;
	}
	
	public boolean isProcessComplete() {
		return mProcessComplete;
	}

	public int getDlgDetectType() {
		return dlgDetectType;
	}

	public void setDlgDetectType(int code) {
		dlgDetectType = code;

	}

	/**
	 * Stops both listeners and the timeout without calling the callback; lm is only set in
	 * getLocation, so that must have run first.
	 */
	public void clear() {
		lm.removeUpdates(locationListenerGps);
		lm.removeUpdates(locationListenerNetwork);
		if (mTimer != null)
			mTimer.cancel();
	}

	/**
	 * gotLocation is called once per finished lookup, with null when the timeout finds no
	 * position; after a timeout it runs on the Timer's thread.
	 */
	public static abstract class LocationResult {

		public abstract void gotLocation(Location location);
	}

	private LocationListener locationListenerGps = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			// The first update from either provider wins: the timeout is cancelled and both
			// listeners are removed, so the callback is not called again for this lookup.
			if (mTimer != null)
				mTimer.cancel();
			locationResult.gotLocation(location);
			lm.removeUpdates(this);
			lm.removeUpdates(locationListenerNetwork);
			mProcessComplete = true;

		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	private LocationListener locationListenerNetwork = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			if (mTimer != null)
				mTimer.cancel();
			locationResult.gotLocation(location);
			lm.removeUpdates(this);
			lm.removeUpdates(locationListenerGps);
			mProcessComplete = true;
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	/**
	 * Runs on the Timer's background thread, not on the thread that started the lookup.
	 */
	private class GetLastLocation extends TimerTask {
		@Override
		public void run() {
			// Ends the timer's thread once this single task has run.
			mTimer.cancel();
			lm.removeUpdates(locationListenerGps);
			lm.removeUpdates(locationListenerNetwork);

			Location net_loc = null;
			Location gps_loc = null;
			if (gps_enabled) {
				gps_loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}
			if (network_enabled) {
				net_loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			// if there are both values use the latest one
			if (gps_loc != null && net_loc != null) {
				// A strictly later time wins: for example GPS at 5000 ms and network at 8000 ms
				// gives the network fix, and equal times also give the network fix.
				if (gps_loc.getTime() > net_loc.getTime()) {
					locationResult.gotLocation(gps_loc);
				} else {
					locationResult.gotLocation(net_loc);
				}
				mProcessComplete = true;
			} else if (gps_loc != null) {
				locationResult.gotLocation(gps_loc);
				mProcessComplete = true;
			} else if (net_loc != null) {
				locationResult.gotLocation(net_loc);
				mProcessComplete = true;
			}
			// send to no location service
			else {
				// Only this branch sends a handler message, so a null result is the caller's sign
				// that no position was found.
				locationResult.gotLocation(null);
				mProcessComplete = true;
				if (mHandler != null)
					mHandler.sendEmptyMessage(HospitalFragment.HANDLER_LOCATION_NOT_FOUND);

				return;
			}
		}
	}

	/**
	 * Shown by getLocation; the checkbox writes its state through the fileUtil created there.
	 * Without a handler no poll reads dlgDetectType, so each button goes on to detectLocation.
	 */
	private AlertDialog.Builder createLocationSettingDialog() {
		AlertDialog.Builder dlg = new AlertDialog.Builder(mContext);
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View v = inflater.inflate(R.layout.dialog_location_setting, null);
		dlg.setView(v);
		dlg.setTitle(R.string.location_dialog_title);
		TextView txtMessage = (TextView) v.findViewById(android.R.id.text1);
		TextView txtMessage2 = (TextView) v.findViewById(android.R.id.text2);
		// The layout must provide views with the platform ids text1, text2 and checkbox, or
		// findViewById returns null here.
		CheckBox checkDontShow = (CheckBox) v.findViewById(android.R.id.checkbox);
		txtMessage.setText(mContext.getString(R.string.location_dialog_message));
		txtMessage2.setText(mContext.getString(R.string.location_dialog_checkbox_never));
		checkDontShow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Stores "true" or "false"; getLocation compares against "true", so unticking
                // brings the dialog back.
                fileUtil.saveContextFile("doctorme_setting.dat", String.valueOf(b));
            }
        });

		dlg.setPositiveButton(R.string.location_dialog_settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // With a handler, the handler opens settings and the type is reset to
                // NONE; without one, the settings screen is started directly.
                dlgDetectType = DLG_PROCESS_COMPLETE;
                dialogInterface.dismiss();
                if (mHandler != null) {
                    mProcessComplete = true;
                    mHandler.sendEmptyMessage(HospitalFragment.HANDLER_START_LOCATION_SETTING);
                    // Reset right after the message, so a later poll reads NONE rather than
                    // COMPLETE for this button.
                    dlgDetectType = DLG_PROCESS_NONE;
                } else {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    mContext.startActivity(intent);
                    detectLocation();
                }

            }
        });
		dlg.setNegativeButton(R.string.location_dialog_skip, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // With a handler, the lookup is left to the caller, which sees COMPLETE; without
                // one, detection starts here.
                dlgDetectType = DLG_PROCESS_COMPLETE;
                dialogInterface.dismiss();
                if (mHandler == null) detectLocation();
            }
        });
		dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // Dismissing with back or by touching outside is treated like the skip button.
                dlgDetectType = DLG_PROCESS_COMPLETE;
                if (mHandler == null) detectLocation();
            }
        });
		return dlg;
	}

}
