/*
 * Base of the item fragments that load the one row of the Uri in their arguments through a
 * CursorLoader and launch its name and detail as HTML.
 */
package com.jallavik.niems.fragments.main;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.jallavik.niems.Constants;
import com.jallavik.niems.fragments.WebContentActionFragment;
import com.jallavik.niems.utils.CursorUtil;

public class ItemContentFragment extends WebContentActionFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Generic so that each subclass's newInstance gets back its own type; the Uri goes into the
     * arguments so it survives the fragment being recreated.
     */
    protected static <T extends ItemContentFragment> T withUri(T fragment, Uri contentUri) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(Constants.CONTENT_URI, contentUri);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // restartLoader drops any existing loader 0, so the Uri in the arguments is queried again
        // each time the activity is created.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Needs arguments set by withUri; a fragment built any other way has no Uri here.
        Uri uri = getArguments().getParcelable(Constants.CONTENT_URI);
        return new CursorLoader(getActivity(), uri, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // Only the first row is used; an empty cursor launches nothing, and the WebView stays
        // blank.
        if (cursor.moveToFirst()) {
            onItemLoaded(CursorUtil.getString(cursor, "name"), CursorUtil.getString(cursor, "detail"));
        }
    }

    /**
     * Hook for subclasses that do more with the loaded item, such as setting the action bar title.
     */
    protected void onItemLoaded(String name, String detail) {
        launch(name, detail);
    }

    /**
     * Nothing to release, because onLoadFinished reads the row at once and keeps no cursor.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {

    }
}
