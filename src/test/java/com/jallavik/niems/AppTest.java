package com.jallavik.niems;

import android.app.Activity;
import android.app.Fragment;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.webkit.WebView;

import com.jallavik.niems.providers.DatabaseContract;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app's own screens under Robolectric and waits for their loaders, threads and tasks. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @Before
    public void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION", "android.permission.CALL_PHONE");
        // Android creates the manifest's provider, which copies the database, when the process
        // starts; Robolectric does it on first use.
        RuntimeEnvironment.getApplication().getContentResolver().getType(DatabaseContract.AUTHORITY_URI);
    }

    /** Runs the main looper, letting background threads post, until done holds (at most 15 s). */
    protected static void settle(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    protected static LocationManager locationManager() {
        return RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
    }

    protected static Location fix(String provider, double latitude, double longitude) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(20);
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager()).simulateLocation(location);
        return location;
    }

    protected static Fragment shown(Activity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.container);
    }

    /** Whether the shown fragment's WebView has been given its page. */
    protected static boolean loaded(Activity activity) {
        Fragment fragment = shown(activity);
        return fragment != null && fragment.getView() != null
                && shadowOf((WebView) fragment.getView()).getLastLoadDataWithBaseURL() != null;
    }

    /** The HTML that the shown fragment's WebView was last given. */
    protected static String html(Activity activity) {
        return shadowOf((WebView) shown(activity).getView()).getLastLoadDataWithBaseURL().data;
    }
}
