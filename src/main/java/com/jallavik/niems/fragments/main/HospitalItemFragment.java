/*
 * Shows one hospital's details from a content URI in the arguments and offers call, map and route
 * actions. A CursorLoader delivers the row to onLoadFinished, which fills the views. It then takes
 * the device location from the arguments or, when the position argument is -1, starts a MyLocation
 * lookup that a background thread polls. Both paths end by posting a message to the Handler built
 * in onAttach, which computes and shows the distance on the main thread or disables routing. The
 * fields lat, lon, tel and mLocation are shared by the loader callback, the Handler and the click
 * handler.
 */
package com.jallavik.niems.fragments.main;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jallavik.niems.R;
import com.jallavik.niems.activities.MainActivity;
import com.jallavik.niems.providers.MyLocation;
import com.jallavik.niems.utils.CursorUtil;
import com.jallavik.niems.utils.LocationUtil;
import com.jallavik.niems.utils.TelephoneUtil;

import java.text.DecimalFormat;

public class HospitalItemFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {

    /**
     * Filled from the cursor in onLoadFinished. Until then the map and route actions see the
     * default 0.0 coordinates, and tel stays null.
     */
    private String title ,address, provinceName, tel, distanceVar;
    private double lat, lon;
    private int type;
    private Uri uri;

    private ImageView itemImgImageView;
    private TextView itemTitleTextView, itemProvinceTextView, itemTypeTextView, itemAddressTextView, itemTelTextView, itemDistanceTextView;

    private Button phoneBtn;
    private Button mapBtn;
    private Button routeBtn;
    private Button emergencyBtn;

    /**
     * Written either from the arguments or by the locationResult callback, and read by the Handler
     * and the route button; it stays null if no fix is obtained.
     */
    private Location mLocation;
    private MyLocation myLocation;
    private Thread mThread;
    private Handler mHandler;
    /**
     * The only message the Handler acts on; it is sent once the location step is over, whether or
     * not a location was found.
     */
    private static final int HANDLER_LOCATION_LOAD_SUCCESS = 0;

    private static final String URI = "uri";
    public static final String LOCATION = "location";
    public static final String POSITION = "position";

    @Override
    public void onResume() {
        super.onResume();
        // The cast assumes the host is MainActivity. The lock here pairs with unlockActionBar in
        // onPause, so the action bar is locked only while this fragment is resumed.
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.lockActionBar();
    }

    @Override
    public void onPause() {
        super.onPause();
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.unlockActionBar();
    }

    /**
     * Packs the row URI, a caller-supplied location and a list position into the arguments so they
     * survive re-creation. A position of -1 makes onLoadFinished ignore the passed location and
     * look one up itself.
     */
    public static HospitalItemFragment newInstance(Uri uri, Location location, int position) {
        HospitalItemFragment hospitalItemFragment = new HospitalItemFragment();

        Bundle args = new Bundle();
        args.putParcelable(URI, uri);
        args.putParcelable(LOCATION, location);
        args.putInt(POSITION, position);
        hospitalItemFragment.setArguments(args);

        return hospitalItemFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Created here on the main thread, so the Handler is bound to the main looper and
        // handleMessage can touch views even when the message comes from the polling thread. It
        // must exist before onLoadFinished posts to it.
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case HANDLER_LOCATION_LOAD_SUCCESS:
                        if( mLocation != null ) {
                            double distance = LocationUtil.calculateDistance(mLocation.getLatitude(), mLocation.getLongitude(), lat, lon);
                            // The pattern keeps exactly two decimals, so a distance of 3.456
                            // becomes "3.46" and 12 becomes "12.00" before the unit text is
                            // appended.
                            DecimalFormat twoDecimals = new DecimalFormat("0.00");
                            distanceVar = twoDecimals.format(distance) ;
                            distanceVar = distanceVar + " " + getString(R.string.text_distance_full_uom);
                            itemDistanceTextView.setText( distanceVar );
                        } else {
                            // No location was obtained, so a notice replaces the distance and the
                            // route button is greyed out; onClick still checks mLocation on its
                            // own.
                            itemDistanceTextView.setText( getString(R.string.text_location_empty) );
                            routeBtn.setEnabled(false);
                            routeBtn.setTextColor(getResources().getColor(R.color.disable));
                        }
                    break;
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_hospital_item, container, false);

        itemImgImageView = (ImageView) view.findViewById(R.id.item_hospital_img);
        itemTitleTextView = (TextView) view.findViewById(R.id.item_hospital_title);
        itemProvinceTextView = (TextView) view.findViewById(R.id.item_hospital_province);
        itemTypeTextView = (TextView) view.findViewById(R.id.item_hospital_type_var);
        itemAddressTextView = (TextView) view.findViewById(R.id.item_hospital_address_var);
        itemTelTextView = (TextView) view.findViewById(R.id.item_hospital_tel_var);
        itemDistanceTextView = (TextView) view.findViewById(R.id.item_hospital_distance_var);
        phoneBtn = (Button) view.findViewById(R.id.btn_phone);
        mapBtn = (Button) view.findViewById(R.id.btn_map);
        routeBtn = (Button) view.findViewById(R.id.btn_route);
        emergencyBtn = (Button) view.findViewById(R.id.btn_emergency);

        phoneBtn.setOnClickListener(this);
        mapBtn.setOnClickListener(this);
        routeBtn.setOnClickListener(this);
        emergencyBtn.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    startActivity(intent);
                }
            }
        );

        // Without a ready SIM the call button is disabled and restyled, so the ACTION_CALL path in
        // onClick can't be reached from it.
        if (TelephoneUtil.checkSim(getActivity()) != TelephonyManager.SIM_STATE_READY) {
            phoneBtn.setEnabled(false);
            phoneBtn.setBackgroundResource(R.drawable.rounded_darkblue_disable);
            phoneBtn.setTextColor(Color.parseColor("#55636f"));
        }
        // A placeholder until the Handler replaces it with a distance or the no-location notice.
        itemDistanceTextView.setText( getString(R.string.text_location_loading) );

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Uses loader id 0. The first time the loader is initialised; if one already exists, it is
        // restarted so the row is queried again and onLoadFinished runs with fresh data.
        Loader<Cursor> loader = getLoaderManager().getLoader(0);
        if (loader == null) {
            getLoaderManager().initLoader(0, null, this);
        } else {
            getLoaderManager().restartLoader(0, null, this);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The URI is kept in the field as well as used for the query.
        uri = getArguments().getParcelable(URI);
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

        // Only the first row is read. An empty cursor leaves every view as inflated and never
        // starts the location step, so the distance keeps the loading text.
        if (cursor.moveToFirst()) {
            title       = CursorUtil.getString(cursor, "name");
            address     = CursorUtil.getString(cursor, "address");
            lat         = CursorUtil.getDouble(cursor, "latitude");
            lon         = CursorUtil.getDouble(cursor, "longitude");
            tel         = CursorUtil.getString(cursor, "telephone");
            provinceName    = CursorUtil.getString(cursor, "province_name");
            type        = CursorUtil.getInt(cursor, "type_code");

            // The icon and the label are chosen together: type code 7 takes index 0 of the
            // hospital_types array, and every other code takes index 1.
            int hospitalIcon;
            String hospitalType;
            if (type == 7) { // type 7 ==> Private hospital
                hospitalIcon = R.drawable.ic_hospital_private;
                hospitalType = getResources().getStringArray(R.array.hospital_types)[0];
            } else {
                hospitalIcon = R.drawable.ic_hospital_public;
                hospitalType = getResources().getStringArray(R.array.hospital_types)[1];
            }

            getActivity().getActionBar().setTitle(title);
            itemImgImageView.setImageResource(hospitalIcon);
            itemTitleTextView.setText(title);
            itemProvinceTextView.setText(provinceName);
            itemTypeTextView.setText(hospitalType);
            itemAddressTextView.setText(address);

            // Hyphens are stripped so the number can be dialled, for example "1-234-5678" becomes
            // "12345678". A missing number becomes "-", which onClick treats as no number.
            if (tel != null) {
                tel = tel.replace("-", "");
            } else {
                tel = "-";
            }
            itemTelTextView.setText(tel);

            //calculate distance by location
            Location location = getArguments().getParcelable(LOCATION);
            // Position -1 means the caller had no location to share, so one is fetched now. Any
            // other position takes the location from the arguments; if that is null, the Handler
            // ends in its no-location branch.
            if(getArguments().getInt(POSITION) == -1){
                loadLocation();
            } else {
                mLocation = location;
                mHandler.sendEmptyMessage(HANDLER_LOCATION_LOAD_SUCCESS);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {

    }

    /**
     * Only stores the fix. The polling thread in loadLocation is what tells the Handler the lookup
     * is over.
     */
    private MyLocation.LocationResult locationResult = new MyLocation.LocationResult(){
        @Override
        public void gotLocation(Location location) {
            mLocation = location;
        }
    };

    @Override
    public void onDestroy() {
        // Stops the location lookup and interrupts the polling thread. An interrupt that lands in
        // sleep throws InterruptedException, which run catches, so the thread stops without
        // posting its message; a message already posted is dropped.
        if (myLocation != null) myLocation.clear();
        if (mThread != null && mThread.isAlive()) mThread.interrupt();
        mThread = null;
        mHandler.removeMessages(HANDLER_LOCATION_LOAD_SUCCESS);

        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_map:
                // Builds a Google Maps query for the hospital's coordinates at zoom 15 and sends
                // it as ACTION_VIEW, so any app that handles the URL can show it.
                String format = "http://maps.google.com/maps?q=%s,%s&z=15";
                String path = String.format( format, String.valueOf(lat), String.valueOf(lon) );
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(path));
                startActivity(mapIntent);
                break;

            case R.id.btn_route:
                // A route needs both ends: the device location is the start and the hospital is
                // the destination. With no location, only a toast is shown.
                if( mLocation != null ){
                    String pathRoute = "http://maps.google.com/maps?saddr=" + String.valueOf(mLocation.getLatitude()) + "," + String.valueOf(mLocation.getLongitude()) + "&daddr=" + String.valueOf(lat) + "," + String.valueOf(lon);
                    Intent mapRoute = new Intent(Intent.ACTION_VIEW, Uri.parse(pathRoute));
                    startActivity(mapRoute);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.alert_not_route), Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.btn_phone:
                // Both null and the "-" placeholder set in onLoadFinished count as no number.
                // ACTION_CALL places the call directly instead of opening the dialler, which
                // Android permits only with the call-phone permission.
                if (tel != null) {
                    if (tel.equals("-") || tel.equals("")) {
                        Toast.makeText(getActivity(), getString(R.string.alert_not_cell), Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));
                        startActivity(intent);
                    }
                } else {
                    Toast.makeText(getActivity(), getString(R.string.alert_not_cell), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    private void loadLocation(){
        myLocation = new MyLocation();
        myLocation.setSettingEnable(true);
        myLocation.getLocation(getActivity(), locationResult);

        // Polls isProcessComplete every 100 ms, then posts the success message. The Handler reads
        // mLocation, so a finished lookup with no fix still ends in the no-location display. The
        // loop has no timeout and ends only when MyLocation reports completion or when onDestroy
        // interrupts it.
        mThread = new Thread(){
            @Override
            public void run() {
                try {
                    while(true){
                        if(myLocation.isProcessComplete()) break;
                        sleep(100);
                    }
                    mHandler.sendEmptyMessage(HANDLER_LOCATION_LOAD_SUCCESS);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        mThread.start();
    }

}
