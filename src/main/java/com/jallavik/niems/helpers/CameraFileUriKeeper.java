package com.jallavik.niems.helpers;

import android.net.Uri;

/**
 * Keeps the Uri of the photo being taken or shown, so it outlives the fragments of a report.
 */
public class CameraFileUriKeeper {
    private static final CameraFileUriKeeper sInstance = new CameraFileUriKeeper();
    private Uri mUri;

    public static CameraFileUriKeeper getInstance() {
        return sInstance;
    }

    public Uri getUri() {
        return mUri;
    }

    public void setUri(Uri uri) {
        mUri = uri;
    }
}
