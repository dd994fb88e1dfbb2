/*
 * The home section: its button starts ReportActivity to report an emergency.
 */
package com.jallavik.niems.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jallavik.niems.R;
import com.jallavik.niems.activities.ReportActivity;

public class HomeFragment extends Fragment {

    public static Fragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        view.findViewById(R.id.button_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click can only happen while the view is on screen, which means the fragment
                // is attached and getActivity() is not null.
                startActivity(new Intent(getActivity(), ReportActivity.class));
            }
        });
        return view;
    }
}
