/*
 * Supplies the rows of a navigation drawer list from an array of titles and highlights one row as
 * selected. Each row is reused or inflated from drawer_list_item. Its title and text colour are
 * set, and its icon is picked by fixed position, using the active variant for the selected row.
 */
package com.jallavik.niems.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallavik.niems.R;

public class DrawerListAdapter extends BaseAdapter {
	private Context mContext;
	private String[] mData;
    /**
     * Defaults to 0, so the first row is drawn as selected until setSelectedPosition is called.
     */
    private int mSelectedPosition;

	public DrawerListAdapter(Context context, String[] data) {
		mContext = context;
		mData = data;
	}

	@Override
	public int getCount() {
		return mData.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed index, not the title, so callers get an Integer back from getItem.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is a recycled row, so inflating only when it is null avoids building a row
		// per scroll step; every field below must therefore be set on each call.
		View row = convertView;
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.drawer_list_item, parent, false);
		}

		TextView title = (TextView) row.findViewById(R.id.row_title);
		title.setText(mData[position]);
        // Colour is set in both branches because a recycled row may still carry the other row's
        // colour.
        if (position == mSelectedPosition) {
            title.setTextColor(mContext.getResources().getColor(R.color.drawer_item_active));
        } else {
            title.setTextColor(mContext.getResources().getColor(R.color.drawer_item));
        }

		ImageView thumb_image = (ImageView) row.findViewById(R.id.row_icon);
        // Icons are tied to position, not title: positions 0 to 4 each have a normal and an active
        // drawable, while a later position keeps whatever image the recycled row showed, or the
        // layout's default on a fresh row.
        switch (position) {

            case 0:
                if (position == mSelectedPosition) {
                    thumb_image.setImageResource(R.drawable.ic_home_active);
                }
                else{
                    thumb_image.setImageResource(R.drawable.ic_home);
                }
                break;
            case 1:
                if (position == mSelectedPosition) {
                    thumb_image.setImageResource(R.drawable.ic_emergency_white_active);
                }
                else{
                    thumb_image.setImageResource(R.drawable.ic_emergency_white);
                }
                break;
            case 2:
                if (position == mSelectedPosition) {
                    thumb_image.setImageResource(R.drawable.ic_firstaid_white_active);
                }
                else{
                    thumb_image.setImageResource(R.drawable.ic_firstaid_white);
                }
                break;
            case 3:
                if (position == mSelectedPosition) {
                    thumb_image.setImageResource(R.drawable.ic_hospital_white_active);
                }
                else{
                    thumb_image.setImageResource(R.drawable.ic_hospital_white);
                }
                break;
            case 4:
                if (position == mSelectedPosition) {
                    thumb_image.setImageResource(R.drawable.ic_er_index_active);
                }
                else{
                    thumb_image.setImageResource(R.drawable.ic_er_index);
                }
                break;
            default:
                break;
        }
        TypedValue indicator = new TypedValue();
        mContext.getTheme().resolveAttribute(android.R.attr.activatedBackgroundIndicator, indicator, true);
        thumb_image.setBackgroundResource(indicator.resourceId);

		return row;
	}

    /**
     * Only stores the index and redraws nothing, so the list must call getView again, for example
     * after notifyDataSetChanged, before the new colours and icons appear.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.mSelectedPosition = selectedPosition;
    }
}
