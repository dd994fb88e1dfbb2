/*
 * Lists the root first-aid lessons; a tap opens the item in ContentActivity.
 */
package com.jallavik.niems.fragments;

import android.app.Fragment;

import com.jallavik.niems.activities.ContentActivity;
import com.jallavik.niems.providers.DatabaseContract;

public class LearnFragment extends ItemListFragment {

    public LearnFragment() {
        super(DatabaseContract.Learn.URI, "LEARN", ContentActivity.class);
    }

    public static Fragment newInstance() {
        return new LearnFragment();
    }
}
