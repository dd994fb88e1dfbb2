/*
 * Three-step severity flow driven by mEmergencyLevel. Step 1 shows a shared fragment, Next moves
 * to step 2 with the item fragment for the passed Uri, and Next again moves to step 3 with another
 * shared fragment. At step 3 the container's bottom margin is set to zero and the button bar is
 * hidden. back() undoes one step at a time by decrementing the level and restoring the margin and
 * the buttons.
 */
package com.jallavik.niems.activities;

import android.app.ActionBar;
import android.app.FragmentManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.jallavik.niems.Constants;
import com.jallavik.niems.R;
import com.jallavik.niems.fragments.main.SeverityItemFragment;
import com.jallavik.niems.fragments.main.SeveritySharedFragment;

public class SeverityActivity extends FragmentInteractionActivity {

	private RelativeLayout.LayoutParams mLayoutParams;
	private FrameLayout mWebviewContainer;
	private View mButtonWrapper;

	/**
	 * The layout's original bottom margin, kept so back() can restore it after step 3 set it to
	 * zero.
	 */
	private int mMarginBottom;
	/**
	 * Starts at 1 to match the first fragment on the back stack; each Next or back moves it by
	 * one, and recreation takes it from the back stack's size.
	 */
	private int mEmergencyLevel = LEVEL_1;

	private static int LEVEL_1 = 1;
	private static int LEVEL_2 = 2;
	private static int LEVEL_3 = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_severity);

		Intent intent = getIntent();
		final Uri uri = intent.getParcelableExtra(Constants.CONTENT_URI);
		String title = intent.getStringExtra(Constants.CONTENT_TITLE);

		// After recreation the restored back stack already holds the steps, one entry each.
		if (savedInstanceState == null) doFragmentTransaction(SeveritySharedFragment.newInstance(LEVEL_1), true);
		else mEmergencyLevel = getFragmentManager().getBackStackEntryCount();

		mWebviewContainer = (FrameLayout) findViewById(R.id.container);
		mLayoutParams = (RelativeLayout.LayoutParams) mWebviewContainer.getLayoutParams();
		mMarginBottom = mLayoutParams.bottomMargin;

		mButtonWrapper = findViewById(R.id.button_bottom);
		if (mEmergencyLevel == LEVEL_3) {
			mLayoutParams.setMargins(0, 0, 0, 0);
			mButtonWrapper.setVisibility(View.INVISIBLE);
		}

		Button btnEmergency = (Button) findViewById(R.id.button_emergency);
		btnEmergency.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the main screen on top of this flow without finishing it.
				Intent intent = new Intent(SeverityActivity.this, MainActivity.class);
				SeverityActivity.this.startActivity(intent);
			}
		});

		Button btnNext = (Button) findViewById(R.id.button_next);
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Example: 1 becomes 2 and shows the item fragment; 2 becomes 3 and shows the
				// final fragment, after which the buttons are hidden, so Next cannot go past 3.
				mEmergencyLevel++;

				if (mEmergencyLevel == LEVEL_2) {
					doFragmentTransaction(SeverityItemFragment.newInstance(uri), true);
				} else if (mEmergencyLevel == LEVEL_3) {
					mLayoutParams.setMargins(0, 0, 0, 0);
					mWebviewContainer.setLayoutParams(mLayoutParams);

					mButtonWrapper.setVisibility(View.INVISIBLE);

					doFragmentTransaction(SeveritySharedFragment.newInstance(LEVEL_3), true);
				}
			}
		});

		ActionBar actionBar = getActionBar();
		if (actionBar != null) {

			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle(title);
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
		// More than one entry means a step beyond step 1 is showing; the first fragment is on the
		// back stack itself, so with one entry the activity finishes.
		if (fragmentManager.getBackStackEntryCount() > 1) {
			mEmergencyLevel--;

			mLayoutParams.setMargins(0, 0, 0, mMarginBottom);
			mWebviewContainer.setLayoutParams(mLayoutParams);

			mButtonWrapper.setVisibility(View.VISIBLE);

			fragmentManager.popBackStackImmediate();
		} else {
			finish();
		}
	}
}
