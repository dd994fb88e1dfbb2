/*
 * Base of the fragments that show HTML content: it holds a WebView and launch shows a body through
 * WebContentUtil, with the host activity receiving the links tapped in the page.
 */
package com.jallavik.niems.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.jallavik.niems.utils.WebContentUtil;

public class WebContentActionFragment extends Fragment {

    private WebView mWebView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mWebView = new WebView(getActivity());
        return mWebView;
    }

    protected void launch(String title, String body) {
        WebContentUtil.launch(mWebView, title, body, (OnFragmentInteractionListener) getActivity());
    }
}
