/*
 * Shows hospitals for one province or for all of them, nearest first when a location fix exists.
 * loadData shows a progress bar and starts cursor loader 0, and onLoadFinished turns the cursor
 * into Hospital objects, requests a fix and starts a worker thread. The worker polls until
 * location detection ends, sorts by distance and posts HANDLER_LOAD_SUCCESS. The Handler created
 * in onCreateView then builds the adapter on the UI thread. mHospitals, mLocation, hasGPS and
 * isRunning are shared by both threads without locking.
 */
package com.jallavik.niems.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.ListFragment;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jallavik.niems.R;
import com.jallavik.niems.activities.MainActivity;
import com.jallavik.niems.adapters.HospitalAdapter;
import com.jallavik.niems.fragments.main.HospitalItemFragment;
import com.jallavik.niems.fragments.main.ProvinceFragment;
import com.jallavik.niems.models.Hospital;
import com.jallavik.niems.providers.DatabaseContract;
import com.jallavik.niems.providers.MyLocation;
import com.jallavik.niems.utils.CursorUtil;
import com.jallavik.niems.utils.LocationUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link HospitalFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link HospitalFragment#newInstance} factory method to
 * create an instance of this fragment.
 *
 */
public class HospitalFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor>, ProvinceFragment.OnProvinceSelectionListener {

    private static final String ALL_PROVINCES = "%";
    private HospitalAdapter mAdapter;
    /**
     * Each loadData creates a new worker, but it is started only from onLoadFinished; onStop
     * interrupts it and drops it, so onLoadFinished builds one when a load arrives after that.
     */
    private Thread mThread;
    private LinearLayout mProgressBar;
    private TextView mIsEmptyTextView;
    private MyLocation myLocation;
    private List<Hospital> mHospitals;
    private static final int HANDLER_LOAD_SUCCESS = 0;
    private static final int HANDLER_DETECT_LOCATION = 2;
    public static final int HANDLER_LOCATION_NOT_FOUND = 3;
    public static final int HANDLER_LOCATION_START = 4;
    public static final int HANDLER_START_LOCATION_SETTING = 5;
    private Handler mHandler;
    /**
     * Last fix from locationResult; null means no fix, which decides whether onLoadFinished
     * rebuilds the list and whether distances are shown.
     */
    private Location mLocation;

    /**
     * The value % marks the all-provinces state: onCreateView shows the menu only then, and
     * resetState returns here. Any other value is a province code set by onProvinceSelected.
     */
    private String mProvCode = ALL_PROVINCES;
    private String mProvName;
    /**
     * Set true just before onLoadFinished starts the worker, and false once results are shown or
     * the worker is interrupted; while true, onLoadFinished only shows a waiting toast.
     */
    private boolean isRunning = false;
    /**
     * Set by processing and passed to each new adapter, so rows show distance only when a fix
     * existed.
     */
    private boolean hasGPS = false;

    private OnFragmentInteractionListener mListener;

    public HospitalFragment() {
        // Required empty public constructor
    }

    public static Fragment newInstance() {
        return new HospitalFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Activity activity) {
        System.out.println("Hospital A/Lttached!");
        super.onAttach(activity);

        // The host must implement the nested HospitalFragment.OnFragmentInteractionListener, not
        // the top-level interface of the same name, or attaching fails with a ClassCastException
        // naming the activity.
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement HospitalFragment.OnFragmentInteractionListener");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Interrupting a worker asleep in its poll loop throws InterruptedException, which run
        // catches, so no results are posted; clearing myLocation and dropping mThread leaves the
        // next loadData to build a fresh worker.
        if ((mThread != null) && (mThread.isAlive())) {
            mThread.interrupt();
            isRunning = false;
        }
        if(myLocation != null){
            myLocation.clear();
        }

        mThread = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_content, container, false);
        mProgressBar = (LinearLayout) view.findViewById(R.id.item_progress_bar);
        mIsEmptyTextView = (TextView) view.findViewById(R.id.empty);

        // A chosen province requires the host to be MainActivity: the action bar is locked, the
        // province name becomes the title and the menu is hidden. The all-provinces list shows the
        // menu instead, and invalidateOptionsMenu applies the change at once.
        if (!mProvCode.equals(ALL_PROVINCES)) {
            MainActivity mainActivity = ((MainActivity) getActivity());
            mainActivity.lockActionBar();
            mainActivity.getActionBar().setTitle(mProvName);
            setHasOptionsMenu(false);
        } else {
            setHasOptionsMenu(true);
        }
        getActivity().invalidateOptionsMenu();

        // Created here on the UI thread, so messages sent from the worker or location code are
        // handled where views may be touched.
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case HANDLER_LOAD_SUCCESS:
                        // The adapter is rebuilt because it reads hasGPS only at construction; an
                        // empty result shows the empty text instead of the list.
                        mAdapter = new HospitalAdapter(getActivity(), mHospitals, hasGPS);
                        setListAdapter(mAdapter);
                        mProgressBar.setVisibility(View.GONE);
                        if(mAdapter.getCount() == 0){
                            mIsEmptyTextView.setVisibility(View.VISIBLE);
                        } else if (getListView() != null) {
                            getListView().setVisibility(View.VISIBLE);
                        }

                        isRunning = false;
                        break;
                    case HANDLER_DETECT_LOCATION:
                        // The worker asks for this once; detection itself then runs on the UI
                        // thread.
                        myLocation.detectLocation();
                        break;
                    case HANDLER_LOCATION_NOT_FOUND:
                        Toast.makeText(getActivity(),
                                getString(R.string.text_location_not_found),Toast.LENGTH_SHORT).show();
                        break;
                    case HANDLER_LOCATION_START:
                        Toast.makeText(getActivity(),
                                getString(R.string.text_location_loading),Toast.LENGTH_SHORT).show();
                        break;
                    case HANDLER_START_LOCATION_SETTING:
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        // The result returns through onActivityResult, which reloads whatever the
                        // result code.
                        startActivityForResult(intent, CODE_FROM_LOCATION_SETTING);
                        break;
                }
            }
        };

        return view;
    }

    /**
     * Returns to all provinces and forgets the fix, but does not reload; the change takes effect
     * on the next loadData.
     */
    public void resetState() {
        mProvCode = ALL_PROVINCES;
        clearLocation();
    }

    public static final int CODE_FROM_LOCATION_SETTING = 1;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Hands province choice to the host activity; the item still falls through to the
            // superclass handler.
            case R.id.menu_choose_by_province:
                mListener.onProvinceList();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        super.onCreateOptionsMenu(menu, inflater);
        getActivity().getActionBar().setDisplayUseLogoEnabled(true);
        inflater.inflate(R.menu.hospital, menu);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load happens here because loadData needs the list view and the views found in
        // onCreateView.
        loadData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case CODE_FROM_LOCATION_SETTING:
                loadData();
                break;
        }
    }

    /**
     * A running worker is interrupted before a new one replaces it, and the list and empty text
     * stay hidden behind the progress bar until HANDLER_LOAD_SUCCESS. Loader 0 is created on first
     * use and restarted afterwards, so onCreateLoader reads the current mProvCode each time.
     */
    private void loadData() {
        if ((mThread != null) && (mThread.isAlive())) {
            mThread.interrupt();
            isRunning = false;
        }

        mThread = new HospitalDataThread();
        getListView().setVisibility(View.GONE);
        mIsEmptyTextView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);

        if (getLoaderManager().getLoader(0) == null) {
            getLoaderManager().initLoader(0, null, this);
        } else {
            getLoaderManager().restartLoader(0, null, this);
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Items come from the same list that processing sorted, so the row position matches the
        // hospital the user tapped.
        final Hospital hospital = (Hospital) mAdapter.getItem(position);
        String contentId = hospital.getHospitalId();

        Map<String, Object> params = new HashMap<String, Object>();
        // The fix, which may be null, and the row index travel with the detail URI to the host.
        params.put(HospitalItemFragment.LOCATION, mLocation);
        params.put(HospitalItemFragment.POSITION, position);

        Uri uri = DatabaseContract.Hospital.buildItemUri(contentId);
        mListener.onContentDetailLink(uri, params);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The URI carries the province code, or % for all provinces.
        Uri uri = DatabaseContract.Hospital.buildUri(mProvCode);
        return new CursorLoader(getActivity(), uri, null, null, null, null);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {

    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        if (mThread == null) mThread = new HospitalDataThread();
        // With a fix already known, the hospitals from the earlier load are reused. processing
        // runs directly on the UI thread to recompute distances and post the result, and the
        // worker is never started. Without a fix, the cursor is read into new Hospital objects.
        if(mLocation != null) {
            ((HospitalDataThread)mThread).processing();
        } else {
            mHospitals = new ArrayList<Hospital>();

            while (cursor.moveToNext()) {
                String hospitalId = CursorUtil.getString(cursor, "id");
                String title = CursorUtil.getString(cursor, "name");
                double latitude = CursorUtil.getDouble(cursor, "latitude");
                double longitude = CursorUtil.getDouble(cursor, "longitude");
                String address = CursorUtil.getString(cursor, "address");
                String telephone = CursorUtil.getString(cursor, "telephone");
                String province = CursorUtil.getString(cursor, "province_code");
                int hospitalType = CursorUtil.getInt(cursor, "type_code");

                Hospital data = new Hospital();
                data.setHospitalId(hospitalId);
                data.setTitle(title);
                data.setLatitude(latitude);
                data.setLongitude(longitude);
                data.setAddress(address);
                data.setTelephone(telephone);
                data.setProvince(province);
                data.setHospitalType(hospitalType);

                mHospitals.add(data);
            }
            // Only one location lookup and worker run at a time. While one runs, the user gets a
            // waiting toast, and the new list already stored in mHospitals is what that worker
            // processes when it finishes.
            if(!isRunning) {
                // MyLocation receives mHandler and locationResult; the callback stores any fix in
                // mLocation, which the worker reads once polling ends.
                myLocation = new MyLocation(mHandler);
                myLocation.setSettingEnable(true);
                myLocation.getLocation(getActivity(), locationResult);
                isRunning = true;
                mThread.start();
            } else {
                Toast.makeText(getActivity(),
                        getString(R.string.text_search_waiting), Toast.LENGTH_SHORT).show();
            }
        }
    }
    // Handle MyLocation Service
    private MyLocation.LocationResult locationResult=new MyLocation.LocationResult(){
        @Override
        public void gotLocation(Location location){
            mLocation = location;
        }
    };

    private class HospitalDataThread extends Thread {
        public HospitalDataThread() { }

        @Override
        public void run() {
            try {
                // Checks every 100 ms until MyLocation reports completion, so the load waits as
                // long as location detection takes.
                while (!myLocation.isProcessComplete()) {
                    // Ask the UI thread once to start location detection
                    if(myLocation.getDlgDetectType() == MyLocation.DLG_PROCESS_COMPLETE) {
                        myLocation.setDlgDetectType(MyLocation.DLG_PROCESS_NONE);
                        mHandler.sendEmptyMessage(HANDLER_DETECT_LOCATION);
                    }
                    sleep(100);
                }
                processing();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void processing() {
            // Without a fix the list keeps cursor order and rows hide the distance.
            hasGPS = (mLocation != null);
            // Calculate distance
            if (hasGPS) {
                for (Hospital data : mHospitals) {
                    double distance = LocationUtil.calculateDistance(
                            mLocation.getLatitude(), mLocation.getLongitude(),
                            data.getLatitude(), data.getLongitude());
                    data.setDistance(distance);
                }
                // Sort by distance
                Collections.sort(mHospitals, new Comparator<Hospital>() {
                    @Override
                    public int compare(Hospital e1, Hospital e2) {
                        double d1 = e1.getDistance();
                        double d2 = e2.getDistance();
                        return (d1 < d2) ? -1 : (d1 == d2) ? 0 : 1;
                    }
                });
            }

            // Posting instead of touching views keeps adapter creation on the UI thread, because
            // processing may run on the worker.
            mHandler.sendEmptyMessage(HANDLER_LOAD_SUCCESS);
        }
    }

    @Override
    public void onProvinceSelected(int provCode, String provName) {
        clearLocation();
        mProvCode = String.valueOf(provCode);
        mProvName = provName;
    }

    /**
     * The host activity must implement this, as checked in onAttach; params carries the location
     * and position keys built in onListItemClick.
     */
    public interface OnFragmentInteractionListener {
        public void onContentDetailLink(Uri uri, Map<String, Object> params);
        public void onProvinceList();
    }

    public void clearLocation() {
        // With no fix, the next onLoadFinished rebuilds the list from the cursor and requests a
        // new location.
        mLocation = null;
    }
}
