/*
 * Base of the list sections: loads the rows of a content Uri through a CursorLoader into an
 * ItemAdapter of the given list type. A tap starts the given activity with the row's item Uri in
 * CONTENT_URI and its name in CONTENT_TITLE.
 */
package com.jallavik.niems.fragments;

import android.app.ListFragment;
import android.app.Activity;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jallavik.niems.Constants;
import com.jallavik.niems.R;
import com.jallavik.niems.adapters.ItemAdapter;
import com.jallavik.niems.utils.CursorUtil;

/**
 * Subclasses fix three things here: the content Uri, the list type handed to ItemAdapter, and the
 * activity a tap opens. The same Uri lists all rows, and with a row id appended it names one item.
 */
public abstract class ItemListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private final Uri mUri;
    private final String mListType;
    private final Class<? extends Activity> mItemActivity;
    /**
     * Null until onActivityCreated; the click handler and the loader callbacks run only after that
     * and use it.
     */
    private ItemAdapter mAdapter;

    protected ItemListFragment(Uri uri, String listType, Class<? extends Activity> itemActivity) {
        mUri = uri;
        mListType = listType;
        mItemActivity = itemActivity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_list_content, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter starts without a cursor, and its rows appear only once onLoadFinished swaps
        // one in.
        mAdapter = new ItemAdapter(getActivity(), null, false);
        mAdapter.setListType(mListType);
        setListAdapter(mAdapter);
        // Loader id 0 is kept by the LoaderManager, so a recreated fragment gets the last cursor
        // again rather than a new query.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The adapter hands back its cursor already moved to this row, so the reads below use this
        // row's columns.
        Cursor cursor = (Cursor) mAdapter.getItem(position);
        Intent intent = new Intent(getActivity(), mItemActivity);
        intent.putExtra(Constants.CONTENT_URI, mUri.buildUpon().appendPath(CursorUtil.getString(cursor, "id")).build());
        intent.putExtra(Constants.CONTENT_TITLE, CursorUtil.getString(cursor, "name"));
        startActivity(intent);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // With no projection, selection or sort order, the query asks for every column of every
        // row.
        return new CursorLoader(getActivity(), mUri, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // swapCursor leaves the old cursor open, because the loader owns and closes the cursors it
        // delivers.
        mAdapter.swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The adapter lets go of the cursor before the loader closes it.
        mAdapter.swapCursor(null);
    }
}
