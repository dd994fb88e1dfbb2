/*
 * Lists the root emergencies; a tap opens the item in ContentActivity.
 */
package com.jallavik.niems.fragments;

import android.app.Fragment;

import com.jallavik.niems.activities.ContentActivity;
import com.jallavik.niems.providers.DatabaseContract;

public class EmergencyFragment extends ItemListFragment {

    public EmergencyFragment() {
        super(DatabaseContract.Emergency.URI, "EMERGENCY", ContentActivity.class);
    }

    public static Fragment newInstance() {
        return new EmergencyFragment();
    }
}
