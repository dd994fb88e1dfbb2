/*
 * Callbacks a host can implement to open a content detail URI or show the province list.
 */
package com.jallavik.niems.fragments;

import android.net.Uri;

public interface OnFragmentInteractionListener {
    public void onContentDetailLink(Uri uri);
    public void onProvinceList();
}
