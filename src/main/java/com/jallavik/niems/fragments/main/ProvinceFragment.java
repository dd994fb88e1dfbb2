/*
 * Lists provinces from the Province content URI in a pinned-section list. When one is tapped, it
 * hands the province code and name to the hospital fragment, then swaps that fragment into the
 * container on the back stack. The hospital fragment is found by its simple class name used as a
 * tag, both in onAttach and on each tap, and serves as the selection listener. While resumed, this
 * fragment locks the action bar and sets a province title; on pause it unlocks and restores the
 * bar.
 */
package com.jallavik.niems.fragments.main;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ListFragment;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import de.halfbit.pinnedsection.PinnedSectionListView;
import com.jallavik.niems.R;
import com.jallavik.niems.activities.FragmentInteractionActivity;
import com.jallavik.niems.activities.MainActivity;
import com.jallavik.niems.adapters.ProvinceAdapter;
import com.jallavik.niems.fragments.HospitalFragment;
import com.jallavik.niems.models.Province;
import com.jallavik.niems.providers.DatabaseContract;
import com.jallavik.niems.utils.CursorUtil;

import java.util.ArrayList;
import java.util.List;

public class ProvinceFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private ProvinceAdapter mAdapter;
    private OnProvinceSelectionListener mCallback;
    /**
     * Set on each tap to the fragment found by tag; the back stack listener uses it to reset that
     * fragment's state.
     */
    HospitalFragment mHospitalFragment;


    /**
     * The hospital fragment implements this and receives the chosen province before it is shown.
     */
    public interface OnProvinceSelectionListener {
        public void onProvinceSelected(int provinceCode, String provinceName);
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.lockActionBar();
        mainActivity.getActionBar().setTitle(getString(R.string.province_list));
    }

    @Override
    public void onPause() {
        // Unlocking and restoring run before super.onPause, undoing what onResume set up.
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.unlockActionBar();
        mainActivity.restoreActionBar();

        super.onPause();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Null when no fragment carries the hospital tag; list taps then do nothing.
        mCallback = getHospitalFragment(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Enables onCreateOptionsMenu, which adds the hospital menu with the second item checked.
        setHasOptionsMenu(true);

        return inflater.inflate(R.layout.fragment_province, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Loader<Cursor> loader = getLoaderManager().getLoader(0);
        if (loader == null) {
            getLoaderManager().initLoader(0, null, this);
        } else {
            getLoaderManager().restartLoader(0, null, this);
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Positions for which the adapter returns no province are ignored.
        Province province = mAdapter.getProvince(position);
        if (province == null)
            return;

        final int provinceCode = province.getProvCode();
        String provinceName = province.getName();

        // The listener is called first, so the hospital fragment already holds the chosen province
        // when the transaction below puts it in the container.
        if(mCallback != null) {
            mCallback.onProvinceSelected(provinceCode, provinceName);

            mHospitalFragment = (HospitalFragment) getHospitalFragment(getActivity());
            FragmentManager fragmentManager = getFragmentManager();

            // When the back stack drops below two entries, the hospital fragment is told to reset
            // its state once and the listener is removed. fm is checked for null because the
            // callback may run after this fragment has left its manager.
            fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
                @Override
                public void onBackStackChanged() {
                    FragmentManager fm = getFragmentManager();
                    if (fm != null && getFragmentManager().getBackStackEntryCount() < 2){
                        mHospitalFragment.resetState();
                        fm.removeOnBackStackChangedListener(this);
                    }
                }
            });

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // The simple class name serves as both the fragment tag and the back stack name. It is
            // the same tag getHospitalFragment searches for, so later lookups find this instance.
            String source = mHospitalFragment.getClass().getSimpleName();
            transaction.replace(
                    R.id.container,
                    mHospitalFragment,
                    source
            );
            transaction.addToBackStack(source);
            transaction.commit();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loader, Bundle args) {
        Uri uri =  DatabaseContract.Province.URI;

        return new CursorLoader(
                getActivity(),
                uri,
                null,
                null,
                null,
                null
        );
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        List<Province> result = new ArrayList<Province>();
        Province data;

        // Reads every row into a Province in cursor order and passes the whole list to a new
        // adapter; an empty cursor gives an empty list.
        while (cursor.moveToNext()){
            data = new Province();
            data.setId(CursorUtil.getInt(cursor, "id"));
            data.setName(CursorUtil.getString(cursor, "name"));
            data.setProvCode(CursorUtil.getInt(cursor, "province_code"));
            data.setLabel(CursorUtil.getString(cursor, "label"));

            result.add(data);
        }

        mAdapter = new ProvinceAdapter(getActivity(),result);
        ((PinnedSectionListView) getListView()).setShadowVisible(false);
        getListView().setAdapter(mAdapter);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Choosing the by-province item here goes back to the previous screen.
            case R.id.menu_choose_by_province:
                getActivity().onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        ActionBar actionBar = getActivity().getActionBar();
        actionBar.setDisplayUseLogoEnabled(true);

        inflater.inflate(R.menu.hospital, menu);
        // Relies on the menu's item order: the first item is unchecked and the second is checked.
        menu.getItem(0).setChecked(false);
        menu.getItem(1).setChecked(true);
    }

    private OnProvinceSelectionListener getHospitalFragment(Activity activity){
        OnProvinceSelectionListener callback = null;
        // Requires the host to be a FragmentInteractionActivity. A tagged fragment that doesn't
        // implement the listener causes a ClassCastException whose message names the interface.
        FragmentInteractionActivity baseActivity = (FragmentInteractionActivity) activity;

        FragmentManager fragmentManager = baseActivity.getFragmentManager();
        final Fragment f = fragmentManager.findFragmentByTag(HospitalFragment.class.getSimpleName());

        if( f != null) {
            try {
                callback = (OnProvinceSelectionListener) f;
            } catch (ClassCastException e) {
                throw new ClassCastException(f.toString()
                        + " must implement ProvinceFragment.OnProvinceSelectionListener");
            }
        }

        return callback;
    }

}
