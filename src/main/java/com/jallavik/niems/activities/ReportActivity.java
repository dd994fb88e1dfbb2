/*
 * Report screen that waits for a location fix before a report can be sent. onCreate shows a
 * blocking progress dialog, adds the ReportFragment and starts a LocationService on the layout's
 * map. The service calls back with onLocationChanged, which passes the fix to the fragment and
 * enables sending, or with onLocationTimedOut, which offers to call a fixed number instead. Back
 * stops the service and clears the kept camera file Uri before finishing.
 */
package com.jallavik.niems.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.maps.MapFragment;
import com.jallavik.niems.R;
import com.jallavik.niems.fragments.ReportFragment;
import com.jallavik.niems.helpers.CameraFileUriKeeper;
import com.jallavik.niems.services.LocationService;
import com.jallavik.niems.services.LocationServiceCallback;

public class ReportActivity extends Activity implements LocationServiceCallback {

	private LocationService mLocationService;
	private ProgressDialog mProgressDialog;
	private ReportFragment mReportFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report);

		ActionBar actionBar = getActionBar();
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setMessage(getString(R.string.text_locating_3));
		mProgressDialog.setCancelable(false);
		// Shown until the first fix or a timeout hides it; it cannot be dismissed by the user.
		mProgressDialog.show();

		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(false);
		}

		// Only on a fresh start; after recreation the fragment reference comes back through
		// onRestoreInstanceState.
		if (savedInstanceState == null) {
			// Create fragment.
			mReportFragment = ReportFragment.newInstance();
			getFragmentManager().beginTransaction()
				.add(R.id.container, mReportFragment)
				.commit();
		}

		MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
		// The service starts only when the map fragment and its map both exist; without them no
		// fix can come, so the screen goes straight to the timed-out choice.
		if (mapFragment != null && mapFragment.getMap() != null) {
			// Start location service.
			mLocationService = new LocationService(this, mapFragment.getMap());
			mLocationService.start();
		} else {
			onLocationTimedOut();
		}
	}

	@Override
	protected void onDestroy() {
		// A recreated screen starts its own service, so this one's ends with it.
		if (mLocationService != null) mLocationService.stop();
		mProgressDialog.dismiss();
		super.onDestroy();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.global, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retval = true;
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			Intent intent = new Intent(this, UserProfileActivity.class);
			startActivity(intent);
		} else if (id == android.R.id.home) {
			onBackPressed();
		} else {
			retval = super.onOptionsItemSelected(item);
		}
		return retval;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Save fragment.
		getFragmentManager().putFragment(outState, "myfragment", mReportFragment);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restore fragment.
		mReportFragment = (ReportFragment) getFragmentManager().getFragment(savedInstanceState, "myfragment");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshed on every resume so a number edited in UserProfileActivity shows up when the
		// user returns.
		if (mReportFragment != null) mReportFragment.updatePhoneNumber();
	}

	@Override
	public void onBackPressed() {
		if (mLocationService != null) mLocationService.stop();
		// Clears the camera Uri held in the shared singleton so a later report does not reuse it.
		CameraFileUriKeeper.getInstance().setUri(null);
		finish();
	}

	@Override
	public void onLocationChanged(Location location) {
		mReportFragment.setLocation(location);

		// Sending stays disabled until a fix has been passed to the fragment.
		mReportFragment.setSendButtonEnabled(true);
		mProgressDialog.hide();
	}

	@Override
	public void onLocationTimedOut() {
		// Stopped first so no further location callbacks arrive while the dialog is open.
		if (mLocationService != null) mLocationService.stop();

		mProgressDialog.hide();

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.title_location_timed_out);
		dialog.setMessage(getResources().getString(R.string.text_location_timed_out));

		dialog.setPositiveButton(getResources().getString(R.string.button_call),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int which) {
						// ACTION_CALL places the call directly instead of opening the dialer, then
						// this screen closes.
						Intent intent = new Intent(Intent.ACTION_CALL);
						intent.setData(Uri.parse("tel:1669"));
						startActivity(intent);
						finish();
					}
				});

		dialog.setNegativeButton(getString(R.string.button_no),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int which) {
						// Goes through onBackPressed so the service is stopped and the camera Uri
						// is cleared.
						onBackPressed();
					}
				});

		dialog.setCancelable(false);
		dialog.show();
	}
}
