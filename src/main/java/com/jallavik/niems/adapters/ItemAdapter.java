/*
 * Binds the rows of a database cursor to list_item views that show each row's name column. newView
 * inflates a row and caches its icon and title in a ViewHolder tag. bindView refills them for the
 * cursor's current row, and the list type set through setListType decides whether the first-aid
 * icon is applied.
 */
package com.jallavik.niems.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallavik.niems.R;
import com.jallavik.niems.utils.CursorUtil;

public class ItemAdapter extends CursorAdapter {
    private LayoutInflater mInflater;
    private String mListType;

    public ItemAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        final View v = mInflater.inflate(R.layout.list_item, viewGroup, false);
        ViewHolder holder = new ViewHolder();
        holder.icon = (ImageView) v.findViewById(R.id.ic_bullet);
        holder.title = (TextView) v.findViewById(R.id.item_title);
        v.setTag(holder);
        return v;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final String title = CursorUtil.getString(cursor, "name");

        ViewHolder holder = (ViewHolder) view.getTag();
        // Only LEARN and SEVERITY set an icon here; for other types a recycled row keeps its
        // earlier icon and a fresh row keeps the layout default.
        if (mListType != null && (mListType.equals("LEARN") || mListType.equals("SEVERITY"))) {
            holder.icon.setImageResource(R.drawable.ic_firstaid_blue);
        }
        holder.title.setText(title);
    }

    /**
     * Does not rebind rows already shown, so set it before the list is drawn or refresh the list
     * afterwards.
     */
    public void setListType(String listType) {
        mListType = listType;
    }

    public static class ViewHolder {

        public ImageView icon;
        public TextView title;
    }
}
