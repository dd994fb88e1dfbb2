/*
 * Hosts the user profile fragment; up and back both close the activity.
 */
package com.jallavik.niems.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

import com.jallavik.niems.R;
import com.jallavik.niems.fragments.UserProfileFragment;

public class UserProfileActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);

		// Added only on a fresh start; after recreation the fragment manager restores the existing
		// fragment, so adding it again would duplicate it.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.add(R.id.container, UserProfileFragment.newInstance())
					.commit();
		}

		ActionBar actionBar = getActionBar();
		if (actionBar != null) actionBar.setDisplayShowHomeEnabled(false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retval = true;
		switch (item.getItemId()) {
			case android.R.id.home:
				// Calls the inherited back handling directly, bypassing the override below; both
				// paths end the activity.
				super.onBackPressed();
				break;
			default:
				retval = super.onOptionsItemSelected(item);
		}
		return retval;
	}

	@Override
	public void onBackPressed() {
		finish();
	}
}
