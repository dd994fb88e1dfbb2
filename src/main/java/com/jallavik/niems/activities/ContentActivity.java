/*
 * Shows one content item chosen by the Uri passed in the CONTENT_URI extra. The provider's MIME
 * type for that Uri decides whether an emergency or a learn fragment fills the container. Up and
 * back both go through back(), which pops nested fragments before closing the activity.
 */
package com.jallavik.niems.activities;

import android.app.ActionBar;
import android.app.FragmentManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;

import com.jallavik.niems.Constants;
import com.jallavik.niems.R;
import com.jallavik.niems.fragments.main.EmergencyItemFragment;
import com.jallavik.niems.fragments.main.LearnItemFragment;
import com.jallavik.niems.providers.DatabaseContract;

public class ContentActivity extends FragmentInteractionActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_content);

		Intent intent = getIntent();
		Uri uri = intent.getParcelableExtra(Constants.CONTENT_URI);

		ContentResolver cr = getContentResolver();
		String mime = cr.getType(uri);
		// Only these two item types are handled; any other MIME type leaves the container empty.
		if (mime.equals(DatabaseContract.Emergency.CONTENT_ITEM_TYPE)) {
			// Added to the back stack, so this first fragment is already entry 1 when back()
			// counts entries.
			doFragmentTransaction(EmergencyItemFragment.newInstance(uri), true);
		} else if (mime.equals(DatabaseContract.Learn.CONTENT_ITEM_TYPE)) {
			doFragmentTransaction(LearnItemFragment.newInstance(uri), true);
		}

		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retval = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			back();
			break;
		default:
			retval = super.onOptionsItemSelected(item);
		}

		return retval;
	}

	@Override
	public void onBackPressed() {
		back();
	}

	private void back() {
		FragmentManager fragmentManager = getFragmentManager();
		// The threshold is 1, not 0, because the first fragment is on the back stack too; popping
		// it would leave an empty screen, so the activity finishes instead.
		if (fragmentManager.getBackStackEntryCount() > 1) {
			fragmentManager.popBackStackImmediate();
		} else {
			finish();
		}
	}
}
