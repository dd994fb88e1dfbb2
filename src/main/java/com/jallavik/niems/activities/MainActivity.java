/*
 * Main screen with a navigation drawer that swaps whole sections in the shared container. Drawer
 * picks arrive in onDrawerSelect as a class simple name plus a title; the title is stored and
 * later shown by restoreActionBar. The locale is forced to Thai on create and on every resume, and
 * a dialog offers Wi-Fi settings when no network is active. lockActionBar and unlockActionBar turn
 * the drawer off and on and change what the up button does.
 */
package com.jallavik.niems.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;

import com.jallavik.niems.R;
import com.jallavik.niems.fragments.EmergencyFragment;
import com.jallavik.niems.fragments.HomeFragment;
import com.jallavik.niems.fragments.HospitalFragment;
import com.jallavik.niems.fragments.LearnFragment;
import com.jallavik.niems.fragments.NavigationDrawerFragment;
import com.jallavik.niems.fragments.SeverityFragment;

import java.util.Locale;

public class MainActivity extends FragmentInteractionActivity implements NavigationDrawerFragment.OnDrawerSelectListener {

	private NavigationDrawerFragment mDrawer;
	private String mTitle;

	private boolean mActionBarLocked = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Set locale
		Resources res = getResources();
		// Change locale settings in the app.
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();
		// Set before setContentView so the layout is inflated with Thai resources.
		conf.locale = new Locale("th");
		res.updateConfiguration(conf, dm);

		setContentView(R.layout.activity_main);

		mDrawer = (NavigationDrawerFragment)
				getFragmentManager().findFragmentById(R.id.navigation_drawer);

		// Must run after setContentView, since the drawer fragment and layout come from
		// activity_main.
		mDrawer.setup(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));

		// Check internet connection.
		checkInternetConnection();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// While the drawer is open or the bar is locked, the stored title is not restored and the
		// default menu handling applies.
		if (!mDrawer.isDrawerOpen() && !mActionBarLocked) {
			restoreActionBar();
			return true;
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// While locked, every action bar item, the up button included, acts as back.
		if (mActionBarLocked) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		// Set locale
		Resources res = getResources();
		// Change locale settings in the app.
		DisplayMetrics dm = res.getDisplayMetrics();
		// Repeated here, before super.onResume, so the Thai locale is back in place whenever the
		// activity returns to the foreground.
		Configuration conf = res.getConfiguration();
		conf.locale = new Locale("th");
		res.updateConfiguration(conf, dm);

		super.onResume();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	public void lockActionBar() {
		mActionBarLocked = true;
		// The flag is set first, so onCreateOptionsMenu and onOptionsItemSelected already see the
		// locked state.
		mDrawer.getDrawerToggle().setDrawerIndicatorEnabled(false);
		mDrawer.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}

	public void unlockActionBar() {
		mDrawer.getDrawerToggle().setDrawerIndicatorEnabled(true);
		mDrawer.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		mActionBarLocked = false;
	}

	@Override
	public void onDrawerSelect(String index, String title) {
		mTitle = title;

		Fragment fragment = null;
		// The index is matched against class simple names; an unknown index leaves fragment null
		// and nothing changes.
		if (index.equals(HomeFragment.class.getSimpleName())) {
			fragment = HomeFragment.newInstance();
		} else if (index.equals(EmergencyFragment.class.getSimpleName())) {
			fragment = EmergencyFragment.newInstance();
		} else if (index.equals(LearnFragment.class.getSimpleName())) {
			fragment = LearnFragment.newInstance();
		} else if (index.equals(HospitalFragment.class.getSimpleName())) {
			fragment = HospitalFragment.newInstance();
		} else if (index.equals(SeverityFragment.class.getSimpleName())) {
			fragment = SeverityFragment.newInstance();
		}

		// Passed false, so each drawer pick becomes the new root and clears the back stack.
		if (fragment != null) doFragmentTransaction(fragment, false);
	}

	@Override
	public void doFragmentTransaction(Fragment fragment, boolean addToBackStack) {
		super.doFragmentTransaction(fragment, addToBackStack);
	}

	public void restoreActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(mTitle);
	}

	public boolean isDrawerOpen() {
		return mDrawer.isDrawerOpen();
	}

	private void checkInternetConnection() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network info means no connection at all.
		if (cm.getActiveNetworkInfo() == null) {
			final Activity activity = this;
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle(R.string.title_no_internet_access);
			dialog.setMessage(getResources().getString(R.string.text_no_internet_access));

			// event for button YES
			dialog.setPositiveButton(getResources().getString(R.string.button_yes),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface, int which) {
							// open internet settings
                            Intent myIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                            activity.startActivity(myIntent);
						}
					});

			// event for button NO
			dialog.setNegativeButton(getString(R.string.button_no),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface, int which) {
							// nothing to do
						}
					});

			// Not cancelable, so the user must pick one of the two buttons.
			dialog.setCancelable(false);
			dialog.show();
		}
	}
}
