/*
 * Profile form that loads five text values from the shared preferences file into its fields and
 * writes them back on save; ReportFragment reads the same keys when it builds a report. Save
 * commits all five values, then closes the hosting UserProfileActivity and shows a toast; cancel
 * closes it without writing, so any edits are dropped.
 */
package com.jallavik.niems.fragments;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.jallavik.niems.Constants;
import com.jallavik.niems.R;
import com.jallavik.niems.activities.UserProfileActivity;

public class UserProfileFragment extends Fragment {
    public static Fragment newInstance() {
        return new UserProfileFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Both buttons cast this context to UserProfileActivity, so the fragment must be hosted by
        // that activity.
        final Context context = getActivity();
        final View rootView = inflater.inflate(R.layout.fragment_profile, container, false);
        // Get input elements
        final EditText inputUser = (EditText) rootView.findViewById(R.id.input_user_name);
        final EditText inputPhone = (EditText) rootView.findViewById(R.id.input_phone_number);
        final EditText inputPid = (EditText) rootView.findViewById(R.id.input_pid);
        final EditText inputSelfTriage = (EditText) rootView.findViewById(R.id.input_self_triage);
        final EditText inputOther = (EditText) rootView.findViewById(R.id.input_other_detail);

        // Get preferences
        final SharedPreferences settings = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
        // A key that was never saved loads as an empty field.
        inputUser.setText(settings.getString(Constants.PREF_USER_NAME, ""));
        inputPhone.setText(settings.getString(Constants.PREF_PHONE_NUMBER, ""));
        inputPid.setText(settings.getString(Constants.PREF_PID, ""));
        inputSelfTriage.setText(settings.getString(Constants.PREF_SELF_TRIAGE, ""));
        inputOther.setText(settings.getString(Constants.PREF_OTHER_DETAIL, ""));

        // Save button
        final Button btnSave = (Button) rootView.findViewById(R.id.button_save);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Save preferences
                SharedPreferences.Editor editor = settings.edit();
                editor.putString(Constants.PREF_USER_NAME, inputUser.getText().toString());
                editor.putString(Constants.PREF_PHONE_NUMBER, inputPhone.getText().toString());
                editor.putString(Constants.PREF_PID, inputPid.getText().toString());
                editor.putString(Constants.PREF_SELF_TRIAGE, inputSelfTriage.getText().toString());
                editor.putString(Constants.PREF_OTHER_DETAIL, inputOther.getText().toString());
                // commit writes synchronously before returning, so the values are stored before
                // the activity goes back and ReportFragment next reads them.
                editor.commit();
                ((UserProfileActivity)context).onBackPressed();
                Toast.makeText(context, R.string.text_preferences_saved, Toast.LENGTH_SHORT).show();
            }
        });

        // Cancel button
        final Button btnCancel = (Button) rootView.findViewById(R.id.button_cancel);
        // Nothing is written, so the stored values stay as they were loaded.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Discard preferences changes and go back
                ((UserProfileActivity)context).onBackPressed();
            }
        });

        return rootView;
    }
}
