/*
 * Screen for sending a report: the phone number, the most accurate known location, the profile
 * values saved in shared preferences and an optional photo from PhotoFragment's preview are packed
 * into a Report that WSClient sends. This class is WSClient's ReportListener, so the send result
 * returns through onComplete. setSendButtonEnabled turns the send button on only when the trimmed
 * phone field has 10 characters and a location is known. While sending, setButtonBusy disables
 * both buttons and shows a progress dialog; onComplete shows a success or failure dialog and then
 * restores the buttons.
 */
package com.jallavik.niems.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallavik.niems.Constants;
import com.jallavik.niems.R;
import com.jallavik.niems.helpers.CameraFileUriKeeper;
import com.jallavik.niems.models.Report;
import com.jallavik.niems.services.ReportListener;
import com.jallavik.niems.services.WSClient;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

public class ReportFragment extends Fragment implements ReportListener {

    /**
     * Kept as the Activity so the cancel button and the dialogs can call onBackPressed and use its
     * fragment manager.
     */
    private Activity mContext;
    private SharedPreferences mSettings;

    private EditText mInputPhone;
    private Button mBtnSend;
    private Button mBtnCancel;
    /**
     * Most accurate fix passed to setLocation so far; it stays null until the first call.
     */
    private Location mLocation;
    /**
     * Progress dialog from the latest setButtonBusy(true); setButtonBusy(false) dismisses it.
     */
    private ProgressDialog mDialog;

    public static ReportFragment newInstance() {
        return new ReportFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mContext = getActivity();
        mSettings = mContext.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
        final View rootView = inflater.inflate(R.layout.fragment_report, container, false);

        Typeface tf = Typeface.createFromAsset(mContext.getAssets(), "fonts/ThaiSansNeue-SemiBold.otf");
        TextView txtPhoneNumber = (TextView) rootView.findViewById(R.id.text_phone_number);
        txtPhoneNumber.setTypeface(tf);

        mInputPhone = (EditText) rootView.findViewById(R.id.input_phone_number);
        // Touching the field makes it focusable again, since the editor action and
        // updatePhoneNumber switch focus off; returning false lets normal touch handling place the
        // cursor.
        mInputPhone.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, final MotionEvent motionEvent) {
                mInputPhone.setFocusableInTouchMode(true);
                mInputPhone.setCursorVisible(true);
                return false;
            }
        });

        mInputPhone.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // keyEvent is null for IME action buttons, which end the input as enter does.
                if(keyEvent == null || keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER){
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mInputPhone.getWindowToken(), 0);
                    mInputPhone.setCursorVisible(false);
                    // Dropping focusability removes focus, so the keyboard stays away until the
                    // next touch.
                    mInputPhone.setFocusable(false);
                }
                // Returning false lets the default editor action handling still run.
                return false;
            }
        });

        mInputPhone.addTextChangedListener( new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This counts raw characters while setSendButtonEnabled trims. For example,
                // "123456789 " has length 10 here, but trims to 9, so the phone field is focused
                // again instead of enabling send.
                if (s.length() == 10) {
                    setSendButtonEnabled(true);
                } else {
                    setSendButtonEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        TextView txtCamera = (TextView) rootView.findViewById(R.id.text_camera);
        txtCamera.setTypeface(tf);

        // The photo fragment is a sibling in the same activity, so its preview is reached through
        // the activity rather than through this fragment's view.
        final PhotoFragment photoFragment = (PhotoFragment) getFragmentManager().findFragmentById(R.id.photo_fragment);

        // Cancel button that goes back
        mBtnCancel = (Button) rootView.findViewById(R.id.button_cancel);
        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mContext.onBackPressed();
            }
        });

        // Send button that sends the report
        mBtnSend = (Button) rootView.findViewById(R.id.button_send);
        mBtnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Busy state is set first, so a second tap cannot start another send; each return
                // path below either clears it or goes through onComplete.
                setButtonBusy(true);
                String encodedImageString = "";
                Uri fileUri = null;
                try {
                    ImageView imgPreview = (ImageView) photoFragment.getActivity().findViewById(R.id.imgPreview);
                    // The tag is the uri string set by PhotoFragment when a preview is shown, and
                    // null when no photo is attached.
                    if (imgPreview.getTag() != null) {
                        fileUri = Uri.parse(imgPreview.getTag().toString());

                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // A sample size of 4 is finer than the preview's 8: a 4000x3000 photo
                        // decodes to 1000x750 for sending.
                        options.inSampleSize = 4;

                        InputStream is = mContext.getContentResolver().openInputStream(fileUri);
                        Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
                        IOUtils.closeQuietly(is);

                        // The JPEG at quality 80 is Base64-encoded with DEFAULT flags, which break
                        // the output into lines.
                        encodedImageString = Base64.encodeToString(compressBitmap(bitmap, Bitmap.CompressFormat.JPEG, 80), Base64.DEFAULT);
                    }
                } catch (NullPointerException nullPointerEx) {
                    Log.e(Constants.LOG_TAG, nullPointerEx.toString());
                    onComplete(false);
                    return;
                } catch (FileNotFoundException fileNotFoundEx) {
                    Log.e(Constants.LOG_TAG, fileNotFoundEx.toString());
                    setButtonBusy(false);
                    return;
                }

                Report report = new Report();
                // Get SimpleDateFormat object with specific format.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // Getting current date
                Date curDate = new Date();
                // Generating the formatted string from the date object
                String date = dateFormat.format(curDate);
                report.setSendDateTime(date);
                report.setCallerName(mSettings.getString(Constants.PREF_USER_NAME, ""));
                report.setPhoneNumber(mInputPhone.getText().toString());
                report.setProvince("10");
                report.setPid(mSettings.getString(Constants.PREF_PID, ""));
                report.setLat(String.valueOf(mLocation.getLatitude()));
                report.setLng(String.valueOf(mLocation.getLongitude()));
                report.setSelfTriage(mSettings.getString(Constants.PREF_SELF_TRIAGE, ""));
                report.setOtherDetail(mSettings.getString(Constants.PREF_OTHER_DETAIL, ""));
                // Image fields are set only when a photo was encoded; the format comes from the
                // MediaStore MIME type of the same uri.
                if (!encodedImageString.equals("")) {
                    report.setImgBase64(encodedImageString);
                    String[] projection = { MediaStore.Images.Media.MIME_TYPE};
                    String mimeType = null;
                    Cursor cursor = mContext.getContentResolver().query(fileUri, projection, null, null, null);
                    if (cursor != null && cursor.moveToNext()) {
                        mimeType = cursor.getString(0);
                    }
                    if (cursor != null) cursor.close();
                    if (mimeType != null) {
                        // getName keeps the text after the last slash, so "image/jpeg" becomes
                        // "jpeg".
                        String extensionImage = FilenameUtils.getName(mimeType);
                        report.setImgFormat(extensionImage);
                    }
                }
                // The send runs asynchronously; the buttons stay busy until WSClient calls
                // onComplete.
                new WSClient(ReportFragment.this).execute(report);
            }
        });

        return rootView;
    }


    @Override
    public void onComplete(Boolean status) {
        // The Boolean is unboxed here. Both dialogs cannot be cancelled by back or an outside
        // touch, so the user must pick a button.
        if (status) {
            DialogFragment dialog = new SuccessReportDialog();
            dialog.setCancelable(false);
            dialog.show(mContext.getFragmentManager(), "Success");
            // Clearing the kept uri stops PhotoFragment from restoring the sent photo when its
            // view is next created.
            CameraFileUriKeeper.getInstance().setUri(null);
        } else {
            DialogFragment dialog = new FailureReportDialog();
            dialog.setCancelable(false);
            dialog.show(mContext.getFragmentManager(), "Failure");
        }
        // This dismisses the dialog created by setButtonBusy(true), so onComplete relies on a busy
        // call having come first.
        setButtonBusy(false);
    }

    public void setLocation(Location location) {
        // A lower getAccuracy is a smaller error radius: a 12 m fix replaces a 30 m one, while a
        // 50 m fix is ignored.
        if (mLocation == null || location.getAccuracy() < mLocation.getAccuracy()) {
            mLocation = location;
        }
    }

    /**
     * A true request enables send only when a location is known and the trimmed number has 10
     * characters. If the length is wrong, the enabled state is left unchanged and the phone field
     * is focused with the keyboard shown. A false request always disables.
     */
    public void setSendButtonEnabled(boolean status) {
        if (status) {
            if (mLocation != null) {
                String phoneNumber = mInputPhone.getText().toString().trim();
                if (phoneNumber.length() == 10) {
                    mBtnSend.setEnabled(true);
                } else {
                    // Replaces any earlier focus listener on each call, so the keyboard appears
                    // whenever the field gains focus.
                    mInputPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if( hasFocus ) {
                                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.showSoftInput(mInputPhone, 0);
                            }
                        }
                    });
                    mInputPhone.requestFocus();
                }
            } else {
                mBtnSend.setEnabled(false);
            }
        } else {
            mBtnSend.setEnabled(false);
        }
    }

    /**
     * Busy disables both buttons and shows a non-cancellable progress dialog. Not busy re-enables
     * both and dismisses that dialog, whatever the phone or location state.
     */
    public void setButtonBusy(boolean isBusy) {
        if (isBusy) {
            mBtnSend.setClickable(false);
            mBtnSend.setEnabled(false);
            mBtnCancel.setEnabled(false);
            mDialog = new ProgressDialog(mContext);
            mDialog.setCancelable(false);
            mDialog.setMessage(getString(R.string.text_sending_dialog));
            mDialog.show();
        } else {
            mBtnSend.setClickable(true);
            mBtnSend.setEnabled(true);
            mBtnCancel.setEnabled(true);
            mDialog.dismiss();
        }
    }

    public void updatePhoneNumber() {
        // The view may not exist yet when the host calls this; then nothing happens.
        if (mInputPhone != null) {
            String phoneNumber = mSettings.getString(Constants.PREF_PHONE_NUMBER, "").trim();
            // setText fires onTextChanged, so this also runs the send button check.
            mInputPhone.setText(phoneNumber);
            // A complete 10-character number locks the field until it is touched; otherwise the
            // cursor goes to the end so typing continues from there.
            if (phoneNumber.length() == 10) {
                mInputPhone.clearFocus();
                mInputPhone.setFocusable(false);
            } else {
                mInputPhone.setSelection(phoneNumber.length());
            }
        }
    }

    /**
     * Shows the send failure; its only button closes the dialog and leaves the report screen open.
     */
    public static class FailureReportDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.title_sending_failed)
                    .setMessage(R.string.text_sending_failed)
                    .setPositiveButton(R.string.button_dismiss, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            // Create the AlertDialog object and return it
            return builder.create();
        }
    }

    /**
     * Shown after a successful send; both buttons leave the report screen through the activity's
     * back action, one placing a phone call first.
     */
    public static class SuccessReportDialog extends DialogFragment {

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.title_sending_succeeded)
                    .setMessage(R.string.text_sending_succeeded)
                    .setPositiveButton(R.string.button_call, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // ACTION_CALL dials directly without a dialer confirmation step, which
                            // requires the CALL_PHONE permission.
                            Intent callIntent = new Intent(Intent.ACTION_CALL);
                            callIntent.setData(Uri.parse("tel:1669"));
                            startActivity(callIntent);
                            getActivity().onBackPressed();
                        }
                    })
                    .setNegativeButton(R.string.button_dont_call, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            getActivity().onBackPressed();
                        }
                    });
            // Create the AlertDialog object and return it
            return builder.create();
        }
    }

    /**
     * Compresses the whole image into an in-memory byte array, e.g. JPEG at quality 80 for the
     * report.
     */
    private static byte[] compressBitmap(Bitmap src, Bitmap.CompressFormat format, int quality) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        src.compress(format, quality, os);

        return os.toByteArray();
    }

}
