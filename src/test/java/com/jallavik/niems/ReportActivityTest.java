package com.jallavik.niems;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.location.LocationManager;
import android.widget.Button;
import android.widget.EditText;

import com.jallavik.niems.activities.ReportActivity;
import com.jallavik.niems.activities.UserProfileActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReportActivityTest extends AppTest {
    private static HttpServer service;
    private static File reports;

    @BeforeClass
    public static void startService() throws Exception {
        reports = File.createTempFile("reports", ".txt");
        service = ws.EmsCallService.start(0, reports);
        System.setProperty("niems.ws.url", "http://localhost:" + service.getAddress().getPort() + "/");
    }

    @AfterClass
    public static void stopService() {
        service.stop(0);
    }

    private static Button send(ReportActivity activity) {
        return activity.findViewById(R.id.button_send);
    }

    private static void locate(ReportActivity activity) throws InterruptedException {
        settle(() -> shadowOf(locationManager()).getLocationRequests(LocationManager.GPS_PROVIDER).size() > 0);
        fix(LocationManager.GPS_PROVIDER, 13.7563, 100.5018);
        settle(() -> true);
    }

    @Test
    public void theProfileSavedAndAPhotoAreSentWithTheReport() throws Exception {
        ActivityController<ReportActivity> controller = Robolectric.buildActivity(ReportActivity.class).setup();
        ReportActivity activity = controller.get();
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), intent.getComponent().getClassName());

        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class, intent).setup().get();
        ((EditText) profile.findViewById(R.id.input_user_name)).setText("Somchai Jaidee");
        ((EditText) profile.findViewById(R.id.input_phone_number)).setText("0812345678");
        ((EditText) profile.findViewById(R.id.input_pid)).setText("1101700203451");
        ((EditText) profile.findViewById(R.id.input_self_triage)).setText("Chest pain");
        profile.findViewById(R.id.button_save).performClick();
        assertTrue(profile.isFinishing());

        controller.pause().resume();
        assertEquals("0812345678", ((EditText) activity.findViewById(R.id.input_phone_number)).getText().toString());
        assertFalse(send(activity).isEnabled());
        locate(activity);
        assertTrue(send(activity).isEnabled());

        activity.findViewById(R.id.btn_camera).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_dialog_choose_photo).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        Uri photo = Uri.parse("content://gallery.example/photos/7");
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(jpeg.toByteArray()));
        MediaRow media = new MediaRow();
        shadowOf(activity.getContentResolver()).setCursor(photo, media);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        assertEquals(photo.toString(), activity.findViewById(R.id.imgPreview).getTag());
        media.position = -1;

        send(activity).performClick();
        settle(() -> activity.getFragmentManager().findFragmentByTag("Success") != null);
        String sent = new String(Files.readAllBytes(reports.toPath()));
        assertTrue(sent, sent.contains("phone=0812345678 lat=13.7563 lng=100.5018 name=Somchai Jaidee pid=1101700203451 triage=Chest pain"));
        assertTrue(sent, sent.matches("(?s).* image=jpeg/[1-9]\\d* chars.*"));
    }

    @Test
    public void sendNeedsAFixAndTenCharactersAndARefusedReportShowsTheFailure() throws Exception {
        ReportActivity activity = Robolectric.buildActivity(ReportActivity.class).setup().get();
        EditText phone = activity.findViewById(R.id.input_phone_number);
        phone.setText("081-234-56");
        assertFalse(send(activity).isEnabled());
        locate(activity);
        assertTrue(send(activity).isEnabled());
        phone.setText("081-234-5");
        assertFalse(send(activity).isEnabled());
        phone.setText("081-234-56");
        assertTrue(send(activity).isEnabled());

        send(activity).performClick();
        settle(() -> activity.getFragmentManager().findFragmentByTag("Failure") != null);
        assertNotNull(activity.getFragmentManager().findFragmentByTag("Failure"));
        assertFalse(new String(Files.readAllBytes(reports.toPath())).contains("081-234-56"));
        assertTrue(send(activity).isEnabled());
    }

    /** The media provider's row for a photo, JPEG turned 90 degrees; one cursor serves both queries. */
    private static class MediaRow extends BaseCursor {
        int position = -1;

        @Override public boolean moveToFirst() { position = 0; return true; }
        @Override public boolean moveToNext() { return ++position == 0; }
        @Override public int getColumnIndex(String column) { return "orientation".equals(column) ? 1 : 0; }
        @Override public int getInt(int column) { return 90; }
        @Override public String getString(int column) { return "image/jpeg"; }
    }
}
