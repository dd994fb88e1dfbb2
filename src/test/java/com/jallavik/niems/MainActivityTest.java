/*
 * Drives MainActivity under Robolectric through its navigation drawer. The tests check which
 * section each drawer row shows, the intents that taps on list items start, and the hospital list
 * with a simulated GPS fix, with GPS turned off, and filtered by province. They also check the
 * hospital detail page with its map and route intents. Helpers wait instead of sleeping: start()
 * until the first section fills the container, pick() until a drawer row's section is resumed, and
 * hospitals() until the hospital list has an adapter. reloaded() stops and restarts the activity
 * around a content change. The expected names, counts and coordinates come from the test database.
 */
package com.jallavik.niems;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ListFragment;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jallavik.niems.activities.ContentActivity;
import com.jallavik.niems.activities.MainActivity;
import com.jallavik.niems.activities.SeverityActivity;
import com.jallavik.niems.fragments.EmergencyFragment;
import com.jallavik.niems.fragments.HomeFragment;
import com.jallavik.niems.fragments.HospitalFragment;
import com.jallavik.niems.fragments.LearnFragment;
import com.jallavik.niems.fragments.SeverityFragment;
import com.jallavik.niems.fragments.main.HospitalItemFragment;
import com.jallavik.niems.fragments.main.ProvinceFragment;
import com.jallavik.niems.models.Hospital;
import com.jallavik.niems.providers.DatabaseContract;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {
    /**
     * setup() runs create through resume; the first section comes from the drawer's own pick of
     * row 0, so the wait ends once any fragment is in the container.
     */
    private ActivityController<MainActivity> start() throws InterruptedException {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle(() -> shown(controller.get()) != null);
        return controller;
    }

    /**
     * performItemClick with a null view still reaches the drawer's item listener and so
     * selectItem(row). The wait is for the new fragment to be resumed, not only added.
     */
    private static Fragment pick(MainActivity activity, int row) throws InterruptedException {
        ListView drawer = (ListView) activity.getFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        drawer.performItemClick(null, row, row);
        settle(() -> shown(activity) != null && shown(activity).isResumed());
        return shown(activity);
    }

    /**
     * Hospital rows give their title; any other adapter's items fall back to toString(), which the
     * province test expects to read as header letters and province names.
     */
    private static List<String> titles(ListAdapter adapter) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) titles.add(adapter.getItem(i) instanceof Hospital
                ? ((Hospital) adapter.getItem(i)).getTitle() : adapter.getItem(i).toString());
        return titles;
    }

    /** Waits for the hospital list that HospitalFragment shows once its location lookup ends. */
    private static ListView hospitals(MainActivity activity) throws InterruptedException {
        settle(() -> shown(activity) instanceof HospitalFragment && ((ListFragment) shown(activity)).getListAdapter() != null);
        return ((ListFragment) shown(activity)).getListView();
    }

    /** Leaves the app and comes back after the hospitals changed, so the loader delivers them anew. */
    private static ListView reloaded(ActivityController<MainActivity> controller) throws InterruptedException {
        // The old adapter is kept so the settle below can tell when a new one has replaced it.
        ListAdapter before = hospitals(controller.get()).getAdapter();
        controller.pause().stop();
        // The change is notified while the activity is stopped, so the new delivery can only come
        // on restart; the settle then waits for a different adapter.
        controller.get().getApplication().getContentResolver().notifyChange(DatabaseContract.Hospital.buildUri("%"), null);
        controller.restart().start().resume();
        settle(() -> ((ListFragment) shown(controller.get())).getListAdapter() != before);
        return hospitals(controller.get());
    }

    /**
     * getView with no view to recycle builds the row afresh, so the text shows the adapter's
     * current data.
     */
    private static String distanceText(ListView list, int row) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.item_hospital_distance)).getText().toString();
    }

    @Test
    public void opensOnHomeAndEachDrawerRowShowsItsSection() throws Exception {
        MainActivity activity = start().get();
        String[] titles = activity.getResources().getStringArray(R.array.drawer_titles);
        ListView drawer = (ListView) activity.getFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        // Five rows, one for each entry in the drawer's SECTIONS.
        assertEquals(5, drawer.getAdapter().getCount());
        assertTrue(shown(activity) instanceof HomeFragment);
        assertEquals(titles[0], activity.getActionBar().getTitle());

        // Home comes last because the loop picks row % 5: rows 1 to 4 give Emergency through
        // Severity, and row 5 gives drawer row 0, which is expected to be sections[4], Home.
        Class<?>[] sections = {EmergencyFragment.class, LearnFragment.class, HospitalFragment.class, SeverityFragment.class, HomeFragment.class};
        for (int row = 1; row <= 5; row++) {
            assertEquals(sections[row - 1], pick(activity, row % 5).getClass());
            assertEquals(titles[row % 5], activity.getActionBar().getTitle());
        }
        // The loop ends on Home, so its report button is on screen.
        shown(activity).getView().findViewById(R.id.button_report).performClick();
        // The short class name can be relative, like ".activities.ReportActivity", so the regex
        // strips everything up to the last dot.
        assertEquals("ReportActivity", shadowOf(activity).getNextStartedActivity().getComponent().getShortClassName().replaceAll(".*\\.", ""));
    }

    @Test
    public void emergencyAndSeverityRowsOpenTheirItems() throws Exception {
        MainActivity activity = start().get();
        ListFragment emergencies = (ListFragment) pick(activity, 1);
        // The test database holds three emergencies; position 1 is E2, whose id is appended to the
        // emergency list Uri.
        settle(() -> emergencies.getListAdapter().getCount() == 3);
        emergencies.getListView().performItemClick(null, 1, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContentActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("content://com.jallavik.niems/emergencies/E2", intent.getParcelableExtra(Constants.CONTENT_URI).toString());

        // Row 4 is the severity section; its first row has id 1 and the name "Chest pain", which
        // travels as CONTENT_TITLE.
        ListFragment severities = (ListFragment) pick(activity, 4);
        settle(() -> severities.getListAdapter().getCount() == 2);
        severities.getListView().performItemClick(null, 0, 0);
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SeverityActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("content://com.jallavik.niems/severities/1", intent.getParcelableExtra(Constants.CONTENT_URI).toString());
        assertEquals("Chest pain", intent.getStringExtra(Constants.CONTENT_TITLE));
    }

    @Test
    public void withAFixHospitalsAreSortedByDistanceAndTheDetailShowsItAll() throws Exception {
        ActivityController<MainActivity> controller = start();
        MainActivity activity = controller.get();
        pick(activity, 3);
        // Waits until the hospital section has asked for GPS updates, so the simulated fix reaches
        // a listener.
        settle(() -> shadowOf(locationManager()).getLocationRequests(LocationManager.GPS_PROVIDER).size() > 0);
        // A fix near Chiang Mai puts the two Chiang Mai hospitals first when the list is sorted by
        // distance.
        Location here = fix(LocationManager.GPS_PROVIDER, 18.80, 99.00);
        ListView list = hospitals(activity);
        assertEquals(Arrays.asList("Bangkok Hospital Chiang Mai", "Maharaj Nakorn Chiang Mai Hospital"), titles(list.getAdapter()).subList(0, 2));
        assertEquals("Vachira Phuket Hospital", titles(list.getAdapter()).get(7));
        // The distance reads as two decimals and then "km", for example "3.42 km".
        assertTrue(distanceText(list, 0).matches("\\d+\\.\\d\\d km"));
        // After stopping and restarting, the list is still sorted by distance, so the fix outlives
        // the reload.
        assertEquals("Bangkok Hospital Chiang Mai", titles(reloaded(controller).getAdapter()).get(0));

        list.performItemClick(null, 0, 0);
        settle(() -> shown(activity) instanceof HospitalItemFragment && shown(activity).isResumed());
        View view = shown(activity).getView();
        // The distance on the detail page fills in only after its own lookup, so the test waits
        // for the word kilometres.
        settle(() -> text(view, R.id.item_hospital_distance_var).endsWith("kilometres"));
        assertEquals("Bangkok Hospital Chiang Mai", activity.getActionBar().getTitle());
        assertEquals("Bangkok Hospital Chiang Mai", text(view, R.id.item_hospital_title));
        assertEquals("Chiang Mai", text(view, R.id.item_hospital_province));
        assertEquals("Private hospital", text(view, R.id.item_hospital_type_var));
        assertEquals("88 Moo 6, Nong Pa Khrang, Chiang Mai", text(view, R.id.item_hospital_address_var));
        // "-" stands in for this hospital's missing telephone number.
        assertEquals("-", text(view, R.id.item_hospital_tel_var));

        view.findViewById(R.id.btn_map).performClick();
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The map intent uses the hospital's own coordinates at zoom 15.
        assertEquals("http://maps.google.com/maps?q=18.8142,99.0131&z=15", map.getDataString());
        view.findViewById(R.id.btn_route).performClick();
        // The route runs from the simulated fix (saddr) to the hospital (daddr).
        assertEquals("http://maps.google.com/maps?saddr=" + here.getLatitude() + "," + here.getLongitude() + "&daddr=18.8142,99.0131",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void withoutAFixHospitalsKeepDatabaseOrderAndTheRouteIsDisabled() throws Exception {
        // GPS is off before start, so the location lookup asks with a dialog instead of waiting
        // for a fix.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ActivityController<MainActivity> controller = start();
        MainActivity activity = controller.get();
        pick(activity, 3);
        settle(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) dialog.findViewById(android.R.id.checkbox)).setChecked(true);
        dialog.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        ListView list = hospitals(activity);
        // Without a fix the list keeps the database order, with Siriraj first.
        assertEquals("Siriraj Hospital", titles(list.getAdapter()).get(0));
        assertEquals("Vachira Phuket Hospital", titles(list.getAdapter()).get(7));
        // The distance view is hidden as INVISIBLE on each row.
        assertEquals(View.INVISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.item_hospital_distance).getVisibility());

        list.performItemClick(null, 0, 0);
        // The detail page shows "Location unknown" in place of a distance.
        settle(() -> shown(activity) instanceof HospitalItemFragment && text(shown(activity).getView(), R.id.item_hospital_distance_var).equals("Location unknown"));
        View view = shown(activity).getView();
        assertEquals("024197000", text(view, R.id.item_hospital_tel_var));
        // With no fix there is no start point, so the route button is disabled.
        assertFalse(((Button) view.findViewById(R.id.btn_route)).isEnabled());

        // "Don't show this again" was ticked: the next lookup shows no dialog and ends with no fix.
        pick(activity, 0);
        pick(activity, 3);
        assertEquals("Siriraj Hospital", titles(hospitals(activity).getAdapter()).get(0));
        // The same dialog object is still the latest one, so no new dialog was shown.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Siriraj Hospital", titles(reloaded(controller).getAdapter()).get(0));
    }

    @Test
    public void aProvincePickShowsOnlyItsHospitals() throws Exception {
        MainActivity activity = start().get();
        pick(activity, 3);
        // The menu item shown on the hospital section opens ProvinceFragment.
        shadowOf(activity).clickMenuItem(R.id.menu_choose_by_province);
        settle(() -> shown(activity) instanceof ProvinceFragment && ((ListFragment) shown(activity)).getListView().getAdapter() != null);
        ListView provinces = ((ListFragment) shown(activity)).getListView();
        // Single-letter headers sit between the province names in alphabetical order; position 3
        // is "Chiang Mai" (B, Bangkok, C, Chiang Mai).
        assertEquals(Arrays.asList("B", "Bangkok", "C", "Chiang Mai", "Chon Buri", "N", "Nonthaburi", "P", "Phuket"), titles(provinces.getAdapter()));
        assertEquals("Provinces", activity.getActionBar().getTitle());

        provinces.performItemClick(null, 3, 3);
        settle(() -> shadowOf(locationManager()).getLocationRequests(LocationManager.GPS_PROVIDER).size() > 0);
        // The fix is placed in Bangkok, and the two Chiang Mai hospitals are expected in the
        // opposite order to the Chiang Mai fix in the earlier test.
        fix(LocationManager.GPS_PROVIDER, 13.75, 100.50);
        ListView list = hospitals(activity);
        assertEquals(Arrays.asList("Maharaj Nakorn Chiang Mai Hospital", "Bangkok Hospital Chiang Mai"), titles(list.getAdapter()));
        // The action bar takes the picked province's name as its title.
        assertEquals("Chiang Mai", activity.getActionBar().getTitle());
    }

    /**
     * Reads the text of the TextView with the given id inside view.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
