/*
 * The drawer's list of sections, drawn by DrawerListAdapter. setup ties an ActionBarDrawerToggle
 * to the host's action bar so the up button opens and closes the drawer. A pick marks its row,
 * closes the drawer and hands the section's fragment class name and title to the host, which must
 * implement OnDrawerSelectListener; row 0 is picked on setup, so the app opens on Home.
 */
package com.jallavik.niems.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jallavik.niems.R;
import com.jallavik.niems.adapters.DrawerListAdapter;

public class NavigationDrawerFragment extends Fragment {

    /**
     * Section fragments in the order of DrawerListAdapter's icons.
     */
    private static final String[] SECTIONS = {
            HomeFragment.class.getSimpleName(),
            EmergencyFragment.class.getSimpleName(),
            LearnFragment.class.getSimpleName(),
            HospitalFragment.class.getSimpleName(),
            SeverityFragment.class.getSimpleName()
    };

    /**
     * The layout and the container view stay null until setup, so selectItem and isDrawerOpen
     * check the layout first.
     */
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private ListView mDrawerListView;
    private DrawerListAdapter mAdapter;
    /**
     * The view DrawerLayout knows as the drawer; it is passed when the drawer is closed or
     * queried.
     */
    private View mFragmentContainerView;
    /**
     * Row positions index both this array and SECTIONS, so the titles must follow the same order
     * and have at least as many entries.
     */
    private String[] mTitles;

    /**
     * index is the section fragment's simple class name, such as "LearnFragment" for row 2, not a
     * number.
     */
    public interface OnDrawerSelectListener {
        void onDrawerSelect(String index, String title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root is the ListView itself, and it becomes this fragment's whole view.
        mDrawerListView = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        mTitles = getResources().getStringArray(R.array.drawer_titles);
        mAdapter = new DrawerListAdapter(getActivity(), mTitles);
        mDrawerListView.setAdapter(mAdapter);
        mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });
        return mDrawerListView;
    }

    /**
     * Must run after onCreateView has built the adapter and titles, and on a host with an action
     * bar, because both are used below.
     */
    public void setup(int fragmentId, DrawerLayout drawerLayout) {
        Activity activity = getActivity();
        mFragmentContainerView = activity.findViewById(fragmentId);
        mDrawerLayout = drawerLayout;

        activity.getActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getActionBar().setHomeButtonEnabled(true);

        // Opening or closing the drawer invalidates the options menu, so the host builds it again
        // for the new drawer state.
        mDrawerToggle = new ActionBarDrawerToggle(activity, mDrawerLayout, R.drawable.ic_drawer,
                R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                getActivity().invalidateOptionsMenu();
            }
        };
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // Matches the indicator to whether the drawer is open right now.
        mDrawerToggle.syncState();
        // Without this, onOptionsItemSelected is not called here, and the toggle never sees a
        // press on the home button.
        setHasOptionsMenu(true);

        // Row 0 is shown first; the host gets its section before setup returns.
        selectItem(0);
    }

    private void selectItem(int position) {
        mAdapter.setSelectedPosition(position);
        mAdapter.notifyDataSetChanged();
        // DrawerLayout finds the drawer by its view, so the container view found in setup is used
        // here.
        if (mDrawerLayout != null) mDrawerLayout.closeDrawer(mFragmentContainerView);
        ((OnDrawerSelectListener) getActivity()).onDrawerSelect(SECTIONS[position], mTitles[position]);
        // The host's menu is rebuilt for the section just picked.
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle takes the home button press and opens or closes the drawer; any other item
        // falls through to the default.
        return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    /**
     * False before setup, when there is no layout to ask.
     */
    public boolean isDrawerOpen() {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    public ActionBarDrawerToggle getDrawerToggle() {
        return mDrawerToggle;
    }

    public DrawerLayout getDrawerLayout() {
        return mDrawerLayout;
    }
}
