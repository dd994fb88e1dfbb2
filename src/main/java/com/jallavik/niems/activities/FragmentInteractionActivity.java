/*
 * Base activity that turns fragment callbacks into fragment swaps in R.id.container. Detail links
 * are routed by the provider's MIME type to the emergency, learn or hospital item fragment, each
 * pushed on the back stack. doFragmentTransaction has two modes: pushing onto the back stack, or
 * replacing the root, which first clears the whole back stack.
 */
package com.jallavik.niems.activities;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ContentResolver;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;

import com.jallavik.niems.R;
import com.jallavik.niems.fragments.HospitalFragment;
import com.jallavik.niems.fragments.OnFragmentInteractionListener;
import com.jallavik.niems.fragments.main.EmergencyItemFragment;
import com.jallavik.niems.fragments.main.HospitalItemFragment;
import com.jallavik.niems.fragments.main.LearnItemFragment;
import com.jallavik.niems.fragments.main.ProvinceFragment;
import com.jallavik.niems.providers.DatabaseContract;

import java.util.Map;

public class FragmentInteractionActivity extends Activity implements OnFragmentInteractionListener, HospitalFragment.OnFragmentInteractionListener {

	/**
	 * The current root fragment, i.e. the last one shown with addToBackStack false.
	 */
	protected Fragment mBaseContainerFragment;

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onProvinceList() {
		doFragmentTransaction(new ProvinceFragment(), true);
	}

	@Override
	public void onContentDetailLink(Uri uri) {
		onContentDetailLink(uri, null);
	}

	@Override
	public void onContentDetailLink(Uri uri, Map<String, Object> params) {
		ContentResolver cr = getContentResolver();

		String mime = cr.getType(uri);
		// Unmatched MIME types are ignored and nothing is shown.
		if (mime.equals(DatabaseContract.Emergency.CONTENT_ITEM_TYPE)) {
			doFragmentTransaction(EmergencyItemFragment.newInstance(uri), true);
		} else if (mime.equals(DatabaseContract.Learn.CONTENT_ITEM_TYPE)) {
			doFragmentTransaction(LearnItemFragment.newInstance(uri), true);
		} else if (mime.equals(DatabaseContract.Hospital.CONTENT_ITEM_TYPE)) {
			Location location = null;
			// Defaults used when no params map is given.
			int position = -1;

			if (params != null) {
				location = (Location) params.get(HospitalItemFragment.LOCATION);
				// When params is given it must hold an Integer under "position"; a missing key
				// fails on unboxing.
				position = (Integer) params.get(HospitalItemFragment.POSITION);
			}
			doFragmentTransaction(HospitalItemFragment.newInstance(uri, location, position), true);
		}
	}
	
	protected void doFragmentTransaction(Fragment fragment, boolean addToBackStack) {
		String name = fragment.getClass().getSimpleName();

		FragmentManager fragmentManager = getFragmentManager();

		// Root switch: every back stack entry is popped so back cannot return into the previous
		// section, then the old root's onDestroy and onDetach are called directly.
		if (!addToBackStack) {
			if (mBaseContainerFragment != null) {
				int count = fragmentManager.getBackStackEntryCount();
				for (int i = 0; i < count; i++) {
					fragmentManager.popBackStackImmediate();
				}
				mBaseContainerFragment.onDestroy();
				mBaseContainerFragment.onDetach();
			}
			mBaseContainerFragment = fragment;
		}

		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.container, fragment, name);
		// The back stack entry and the tag are both the fragment's simple class name.
		if (addToBackStack) fragmentTransaction.addToBackStack(name);
		fragmentTransaction.commit();
	}

}
