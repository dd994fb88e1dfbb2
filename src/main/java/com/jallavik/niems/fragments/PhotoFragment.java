/*
 * Lets the user attach one photo, either taken with a camera app or picked from the gallery, and
 * shows a downsampled preview turned to its stored orientation. The camera button opens a
 * two-choice dialog: selectImage calls chooseImage, which starts the matching activity for a
 * result, and onActivityResult passes the returned uri to previewCapturedImage. The chosen uri is
 * also kept in the CameraFileUriKeeper singleton, so a recreated view restores the preview in
 * onCreateView; the remove button clears it. The preview ImageView's tag holds the uri string of
 * the shown photo and is null when none is attached; ReportFragment reads that tag to find the
 * attachment.
 */
package com.jallavik.niems.fragments;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jallavik.niems.Constants;
import com.jallavik.niems.R;
import com.jallavik.niems.helpers.CameraFileUriKeeper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.io.IOUtils;

public class PhotoFragment extends Fragment {

    private static final String IMAGE_DIRECTORY_NAME = "Camera";
    /**
     * The two request codes tell onActivityResult which activity a result came from; each must
     * stay distinct.
     */
    private static final int CHOOSE_PHOTO_FROM_ALBUM_REQUEST_CODE = 110;
    private static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;
    /**
     * getOutputMediaFile builds a path only for this type; any other value yields no file.
     */
    private static final int MEDIA_TYPE_IMAGE = 1;

    /**
     * Same value as Activity.RESULT_OK, compared against resultCode in onActivityResult.
     */
    public static final int RESULT_OK = -1;

    private Context mContext;
    protected View rootView;
    /**
     * Uri given as EXTRA_OUTPUT for the latest capture. It lives only as long as this fragment
     * instance, so chooseImage also stores it in the keeper.
     */
    private Uri cameraFileUri;

    private ImageView imgPreview;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mContext = getActivity();
        rootView = inflater.inflate(R.layout.fragment_photo, container, false);

        imgPreview = (ImageView) rootView.findViewById(R.id.imgPreview);
        Button removePhotoButton = (Button) rootView.findViewById(R.id.button_remove_photo);
        removePhotoButton.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onClick(View view) {
                // Clearing the keeper stops onCreateView from restoring this photo, and clearing
                // the tag means ReportFragment finds no attachment.
                CameraFileUriKeeper.getInstance().setUri(null);
                imgPreview.setTag(null);
                imgPreview.setImageBitmap(null);
                imgPreview.setBackground(null);
                resetViewState();
            }
        });

        Button btnCapturePicture = (Button) rootView.findViewById(R.id.btn_camera);
        btnCapturePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectImage();
            }
        });

        // Restores the preview when the view is rebuilt while a photo is still kept, for example
        // after the user navigates back to this screen.
        Uri catchedUri = CameraFileUriKeeper.getInstance().getUri();
        if (catchedUri != null) {
            previewCapturedImage(catchedUri);
        }

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // A result other than RESULT_OK, such as a cancel, leaves the preview and the kept uri as
        // they were.
        switch (requestCode) {
            case CAMERA_CAPTURE_IMAGE_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    // Camera apps that honoured EXTRA_OUTPUT may return no data intent, or one
                    // without data, so the uri saved before launch is the fallback.
                    if (resultData != null) {
                        Uri photoUri = resultData.getData();
                        if (photoUri == null) photoUri = CameraFileUriKeeper.getInstance().getUri();
                        if (photoUri != null) {
                            previewCapturedImage(photoUri);
                        }
                    } else if (cameraFileUri != null) {
                        previewCapturedImage(cameraFileUri);
                    } else {
                        Uri photoUri = CameraFileUriKeeper.getInstance().getUri();
                        previewCapturedImage(photoUri);
                    }
                }
                break;
            case CHOOSE_PHOTO_FROM_ALBUM_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    Uri photoUri = resultData.getData();
                    if (photoUri != null) {
                        // The camera path stored its uri before launch; a gallery uri is known
                        // only now, so it is kept here for later view rebuilds.
                        CameraFileUriKeeper.getInstance().setUri(photoUri);
                        previewCapturedImage(photoUri);
                    }
                }
                break;
        }
    }

    // Show a dialog to take a new photo or choose one from the album
    private void selectImage() {
        final FrameLayout frameView = new FrameLayout(mContext);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        final AlertDialog dialog = builder.create();
        // With a non-null root, inflate attaches the layout to it and returns that root, so
        // promptsView is the FrameLayout and the button lookups below search inside it.
        final View promptsView = dialog.getLayoutInflater().inflate(R.layout.dialog_select_photo, frameView);
        dialog.setView(promptsView);
        dialog.show();

        promptsView.findViewById(R.id.btn_dialog_take_a_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseImage(CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
                dialog.dismiss();
            }
        });

        promptsView.findViewById(R.id.btn_dialog_choose_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseImage(CHOOSE_PHOTO_FROM_ALBUM_REQUEST_CODE);
                dialog.dismiss();
            }
        });
    }

    /**
     * Starts either the gallery picker or the camera for a result; the request code doubles as the
     * choice, and other codes do nothing.
     */
    private void chooseImage(int code) {
        switch (code) {
            case CHOOSE_PHOTO_FROM_ALBUM_REQUEST_CODE:
                Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(pickPhoto, CHOOSE_PHOTO_FROM_ALBUM_REQUEST_CODE);
                break;
            case CAMERA_CAPTURE_IMAGE_REQUEST_CODE:
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // create a file to save the image
                cameraFileUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
                // The target uri is kept before launch so onActivityResult can still find it if
                // the camera returns no data.
                CameraFileUriKeeper.getInstance().setUri(cameraFileUri);
                // set the image file name
                intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraFileUri);
                // start the image capture Intent
                startActivityForResult(intent, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
                break;
        }
    }

    /**
     * Empty state: show the camera button and label and hide the remove button.
     * setViewThumbnailState is its exact inverse.
     */
    protected void resetViewState() {
        rootView.findViewById(R.id.button_remove_photo).setVisibility(View.GONE);
        rootView.findViewById(R.id.btn_camera).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.text_camera).setVisibility(View.VISIBLE);
    }

    protected void setViewThumbnailState() {
        rootView.findViewById(R.id.button_remove_photo).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.btn_camera).setVisibility(View.GONE);
        rootView.findViewById(R.id.text_camera).setVisibility(View.GONE);
    }

    /*
     * Returning image uri
     */
    public Uri getOutputMediaFileUri(int type) {
        // getOutputMediaFile returns null when the folder cannot be created or type is not
        // MEDIA_TYPE_IMAGE; the uri is then null too.
        File file = getOutputMediaFile(type);
        return file == null ? null : Uri.fromFile(file);
    }

    /**
     * returning image
     */
    private static File getOutputMediaFile(int type) {

        // External sdcard location
        File mediaStorageDir = new File(
                Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                IMAGE_DIRECTORY_NAME);

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            // mkdirs returns false when the folders cannot be made, and the caller then gets a
            // null file.
            if (!mediaStorageDir.mkdirs()) {
                Log.e(Constants.LOG_TAG, "Cannot create " + IMAGE_DIRECTORY_NAME + " directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        File mediaFile = null;
        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "IMG_" + timeStamp + ".jpg");
        }

        return mediaFile;
    }

    /*
     * Display image from a uri to ImageView
     */
    private void previewCapturedImage(Uri uri) {

        String url = uri.toString();
        try {

            // The thumbnail state and tag are set before decoding; the catch below reverts both
            // when the photo cannot be read.
            setViewThumbnailState();

            imgPreview.setVisibility(View.VISIBLE);
            imgPreview.setTag(url);

            // Decode a downsampled bitmap from the uri
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 8 keeps every eighth pixel in each direction, so a 4000x3000 photo
            // decodes to 500x375, one sixty-fourth of the pixels.
            options.inSampleSize = 8;

            InputStream is = mContext.getContentResolver().openInputStream(Uri.parse(url));
            Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
            IOUtils.closeQuietly(is);
            // An undecodable stream is turned into the same exception as an unopenable one, so
            // both take the single reset path in the catch.
            if (bitmap == null) throw new FileNotFoundException("Cannot decode " + url);

            int rotateParam = 0;

            // First try to get picture orientation
            // via meta data (fast).
            String[] orientationColumn = {MediaStore.Images.Media.ORIENTATION};
            // The MediaStore orientation column is read in degrees. When no cursor comes back, the
            // orientation is read from the EXIF tags of the file at the uri's path.
            Cursor cursor = mContext.getContentResolver().query(uri, orientationColumn, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                rotateParam = cursor.getInt(cursor.getColumnIndex(orientationColumn[0]));
                cursor.close();
            } else {
                // Second try to get picture orientation via exif data (slow).
                String path = uri.getPath();
                try {
                    ExifInterface exif = new ExifInterface(path);
                    int orientation = exif.getAttributeInt(
                            ExifInterface.TAG_ORIENTATION,
                            ExifInterface.ORIENTATION_NORMAL);

                    // Normal, undefined and mirrored orientations match no case and leave the
                    // rotation at 0.
                    switch (orientation) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            rotateParam = 90;
                            break;

                        case ExifInterface.ORIENTATION_ROTATE_180:
                            rotateParam = 180;
                            break;

                        case ExifInterface.ORIENTATION_ROTATE_270:
                            rotateParam = 270;
                            break;
                    }
                } catch (IOException e) {
                    // An unreadable EXIF block is only logged, and the image is shown unrotated.
                    Log.e(Constants.LOG_TAG, e.toString());
                }
            }
            Matrix matrix = new Matrix();

            if (rotateParam > 0) {
                matrix.postRotate(rotateParam);
            }

            // With filtering on, the matrix is applied while copying, so a 500x375 bitmap rotated
            // by 90 comes out 375x500; with no rotation the matrix is identity.
            Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap , 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            imgPreview.setImageBitmap(rotatedBitmap);
            imgPreview.setBackgroundResource(R.drawable.image_preview_border);
            imgPreview.setPadding(11, 11, 11, 11);

        } catch (FileNotFoundException e) {
            // The path is reached only when opening or decoding fails.
            Log.e(Constants.LOG_TAG, e.toString());
            // A photo that can't be read is not shown or attached.
            imgPreview.setTag(null);
            resetViewState();
        }
    }
}
