/*
 * Drives ReportActivity under Robolectric from the saved profile to the sent report. A local HTTP
 * service, started once for the class, writes the reports it accepts to a temp file, and the
 * niems.ws.url property points the app at it. Before each test a fresh JPEG is placed behind
 * MediaStoreProvider, registered under the media store authority. Helpers click the photo button
 * and a dialog choice, return a picked gallery URI as the activity result, and send a GPS fix only
 * once the activity has asked for one. The tests then check the send button, the preview's tag and
 * the report file, also after recreation.
 */
package com.jallavik.niems;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;

import com.jallavik.niems.activities.ReportActivity;
import com.jallavik.niems.activities.UserProfileActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Real image decoding, so a file that holds no image gives no bitmap. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReportActivityTest extends AppTest {
    /**
     * Started once for the class; port 0 lets the system pick a free port, which is read back when
     * the URL is built.
     */
    private static HttpServer service;
    /**
     * Created once and never cleared between tests, so it may hold reports from earlier tests; the
     * refusal test only checks that its own number is absent.
     */
    private static File reports;

    @BeforeClass
    public static void startService() throws Exception {
        reports = File.createTempFile("reports", ".txt");
        // Port 0 means any free port, so parallel runs cannot clash on a fixed one.
        service = ws.EmsCallService.start(0, reports);
        // Set in @BeforeClass so the URL is in place before any activity is built; it ends in a
        // slash.
        System.setProperty("niems.ws.url", "http://localhost:" + service.getAddress().getPort() + "/");
    }

    @AfterClass
    public static void stopService() {
        // A delay of 0 stops the server without waiting for exchanges still in progress.
        service.stop(0);
    }

    @Before
    public void fillTheGallery() throws Exception {
        // The field is static because Robolectric, not the test, constructs the provider, so this
        // is how it learns which file to serve.
        MediaStoreProvider.photo = File.createTempFile("photo", ".jpg");
        Files.write(MediaStoreProvider.photo.toPath(), jpeg());
        // Registering under MediaStore.AUTHORITY routes the activity's media queries, file opens
        // and calls to MediaStoreProvider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    private static byte[] jpeg() {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A blank 64x48 image at quality 90; with native graphics this is a real JPEG that
        // decodes, unlike the empty file in the camera test.
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        return jpeg.toByteArray();
    }

    /** Presses the photo button, then the dialog's button, and gives the intent that was started. */
    private static Intent choose(ReportActivity activity, int button) {
        activity.findViewById(R.id.btn_camera).performClick();
        // The dialog shown by the photo button; the given button id picks which of its choices is
        // clicked.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(button).performClick();
        // Takes the intent queued by this click off the list, so each call sees only the activity
        // started by its own choice.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    private static Uri pickPhoto(ReportActivity activity) {
        Intent pick = choose(activity, R.id.btn_dialog_choose_photo);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        // Appends id 7, giving a URI such as the images URI ending in /7; openFile ignores the
        // URI, so any id serves the same photo.
        Uri photo = ContentUris.withAppendedId(pick.getData(), 7);
        // The result comes back as RESULT_OK with the chosen URI as its data, as a gallery app
        // would return it.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        return photo;
    }

    private static Button send(ReportActivity activity) {
        return activity.findViewById(R.id.button_send);
    }

    private static void locate(ReportActivity activity) throws InterruptedException {
        // Waits until the activity has requested GPS updates, so the fix is not sent before
        // anything is listening for it.
        settle(() -> shadowOf(locationManager()).getLocationRequests(LocationManager.GPS_PROVIDER).size() > 0);
        fix(LocationManager.GPS_PROVIDER, 13.7563, 100.5018);
        settle(() -> true);
    }

    @Test
    public void theProfileSavedAndAPhotoAreSentWithTheReport() throws Exception {
        // setup() runs the activity through create, start and resume.
        ActivityController<ReportActivity> controller = Robolectric.buildActivity(ReportActivity.class).setup();
        ReportActivity activity = controller.get();
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserProfileActivity.class.getName(), intent.getComponent().getClassName());

        // Built with the intent the menu started, so the profile screen gets the same extras.
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class, intent).setup().get();
        ((EditText) profile.findViewById(R.id.input_user_name)).setText("Somchai Jaidee");
        ((EditText) profile.findViewById(R.id.input_phone_number)).setText("0812345678");
        ((EditText) profile.findViewById(R.id.input_pid)).setText("1101700203451");
        ((EditText) profile.findViewById(R.id.input_self_triage)).setText("Chest pain");
        profile.findViewById(R.id.button_save).performClick();
        // Saving finishes the profile screen, returning to the report.
        assertTrue(profile.isFinishing());

        // Pausing and resuming makes the report screen show the saved profile, as the phone field
        // shows next.
        controller.pause().resume();
        assertEquals("0812345678", ((EditText) activity.findViewById(R.id.input_phone_number)).getText().toString());
        // A full phone number alone is not enough; send stays off until a location fix arrives.
        assertFalse(send(activity).isEnabled());
        Uri photo = pickPhoto(activity);
        // The preview's tag holds the attached photo's URI string and is null when no photo is
        // attached.
        assertEquals(photo.toString(), activity.findViewById(R.id.imgPreview).getTag());

        // Turning the device keeps the photo and leaves one location service running.
        ReportActivity turned = controller.recreate().get();
        assertEquals(photo.toString(), turned.findViewById(R.id.imgPreview).getTag());
        // Exactly one GPS request after recreation: the new activity registers its own and the old
        // one's does not remain alongside it.
        assertEquals(1, shadowOf(locationManager()).getLocationRequests(LocationManager.GPS_PROVIDER).size());
        locate(turned);
        // With a fix and the saved phone number, send becomes enabled.
        assertTrue(send(turned).isEnabled());

        send(turned).performClick();
        settle(() -> turned.getFragmentManager().findFragmentByTag("Success") != null);
        String sent = new String(Files.readAllBytes(reports.toPath()));
        // The service records fields in the order phone, lat, lng, name, pid, triage; the profile
        // values and the fix must all appear.
        assertTrue(sent, sent.contains("phone=0812345678 lat=13.7563 lng=100.5018 name=Somchai Jaidee pid=1101700203451 triage=Chest pain"));
        // (?s) lets . cross line breaks; [1-9]\d* demands a non-zero length, so "image=jpeg/5120
        // chars" matches and "image=jpeg/0 chars" does not.
        assertTrue(sent, sent.matches("(?s).* image=jpeg/[1-9]\\d* chars.*"));
    }

    @Test
    public void sendNeedsAFixAndTenCharactersAndARefusedReportShowsTheFailure() throws Exception {
        ReportActivity activity = Robolectric.buildActivity(ReportActivity.class).setup().get();
        EditText phone = activity.findViewById(R.id.input_phone_number);
        // "081-234-56" is ten characters counting the dashes: 0,8,1,-,2,3,4,-,5,6.
        phone.setText("081-234-56");
        phone.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Pressing Done on the keyboard leaves the phone field unfocusable.
        assertFalse(phone.isFocusable());
        assertFalse(send(activity).isEnabled());
        pickPhoto(activity);
        activity.findViewById(R.id.button_remove_photo).performClick();
        // Removing the photo clears the tag, so this report goes without an image.
        assertNull(activity.findViewById(R.id.imgPreview).getTag());
        locate(activity);
        // A fix and ten characters enable send with no photo attached.
        assertTrue(send(activity).isEnabled());
        // Nine characters disable send again; restoring the tenth re-enables it.
        phone.setText("081-234-5");
        assertFalse(send(activity).isEnabled());
        phone.setText("081-234-56");
        assertTrue(send(activity).isEnabled());

        send(activity).performClick();
        // This report is refused, so the activity shows the fragment tagged "Failure" instead of
        // "Success".
        settle(() -> activity.getFragmentManager().findFragmentByTag("Failure") != null);
        assertNotNull(activity.getFragmentManager().findFragmentByTag("Failure"));
        // Nothing was recorded for the refused report: the file does not contain its phone number.
        assertFalse(new String(Files.readAllBytes(reports.toPath())).contains("081-234-56"));
        // Send stays enabled after a failure, so the report can be sent again.
        assertTrue(send(activity).isEnabled());
    }

    @Test
    public void aCameraPhotoIsShownAndOneThatCantBeReadIsNotAttached() throws Exception {
        ActivityController<ReportActivity> controller = Robolectric.buildActivity(ReportActivity.class).setup();
        // The camera is closed without a photo, leaving an empty file, and the device is turned.
        Intent camera = choose(controller.get(), R.id.btn_dialog_take_a_photo);
        // Cancelled with no data; the output file the activity created stays empty.
        shadowOf(controller.get()).receiveResult(camera, Activity.RESULT_CANCELED, null);
        ReportActivity activity = controller.recreate().get();
        // After recreation the empty file is not attached: the tag is null and the photo button is
        // still shown.
        assertNull(activity.findViewById(R.id.imgPreview).getTag());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_camera).getVisibility());

        // This time the camera writes the photo to the file it was given and returns no data.
        camera = choose(activity, R.id.btn_dialog_take_a_photo);
        // The activity names the output file in EXTRA_OUTPUT; its path is used directly as a file
        // on disk.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(output.getPath()).toPath(), jpeg());
        // RESULT_OK with an empty intent, so the activity must take the photo from the output
        // file, not from the result data.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent());
        assertEquals(output.toString(), activity.findViewById(R.id.imgPreview).getTag());
        activity.onBackPressed();
    }

    /** The phone's media store: one gallery photo, a JPEG turned 90 degrees, and a scanner that files the camera's output. */
    public static class MediaStoreProvider extends ContentProvider {
        static File photo;

        /**
         * Ignores method and extras and treats the argument as a file path, returning its file URI
         * under EXTRA_STREAM.
         */
        @Override public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }

        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // MatrixCursor.addRow throws unless the row has as many values as the projection has
            // columns, so callers must ask for exactly one column.
            MatrixCursor cursor = new MatrixCursor(projection);
            // An ORIENTATION query gets 90; any other single-column query, such as for the MIME
            // type, gets "image/jpeg".
            cursor.addRow(new Object[] {MediaStore.Images.Media.ORIENTATION.equals(projection[0]) ? 90 : "image/jpeg"});
            return cursor;
        }

        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The URI is ignored: every request opens the same photo read-only.
            return ParcelFileDescriptor.open(photo, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
