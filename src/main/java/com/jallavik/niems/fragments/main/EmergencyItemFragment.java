/*
 * Shows one emergency's detail, titled with its name in the action bar.
 */
package com.jallavik.niems.fragments.main;

import android.net.Uri;

public class EmergencyItemFragment extends ItemContentFragment {

    public static EmergencyItemFragment newInstance(Uri contentUri) {
        return withUri(new EmergencyItemFragment(), contentUri);
    }

    @Override
    protected void onItemLoaded(String name, String detail) {
        launch(name, detail);
        if (getActivity() != null && getActivity().getActionBar() != null)
            getActivity().getActionBar().setTitle(name);
    }
}
