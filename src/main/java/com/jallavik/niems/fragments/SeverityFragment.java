/*
 * Lists the ER index severities; a tap opens the item in SeverityActivity.
 */
package com.jallavik.niems.fragments;

import android.app.Fragment;

import com.jallavik.niems.activities.SeverityActivity;
import com.jallavik.niems.providers.DatabaseContract;

public class SeverityFragment extends ItemListFragment {

    public SeverityFragment() {
        super(DatabaseContract.Severity.URI, "SEVERITY", SeverityActivity.class);
    }

    public static Fragment newInstance() {
        return new SeverityFragment();
    }
}
