/*
 * Turns a list of Hospital objects into rows showing name, address and a type icon, and also the
 * distance when a location fix existed. Rows are recycled through a ViewHolder kept in each view's
 * tag, so findViewById runs only when a row is first inflated. The list reference is kept as
 * given, so row order and contents follow the caller's list.
 */
package com.jallavik.niems.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallavik.niems.R;
import com.jallavik.niems.models.Hospital;

import java.text.DecimalFormat;
import java.util.List;

public class HospitalAdapter extends BaseAdapter {
	private Context mContext;
	private List<Hospital> mHospitals;
    private LayoutInflater mInflater;
    /**
     * Fixed at construction with no setter, so when it is false every row hides its distance, and
     * only a new adapter can show distances.
     */
    private boolean mHasGPS;

	public HospitalAdapter(Context context, List<Hospital> hospitals, boolean hasGPS) {
		this.mContext = context;
		this.mHospitals = hospitals;
        this.mHasGPS = hasGPS;

        // If the inflater cannot be obtained, mInflater stays null and getView returns null for
        // any row that needs inflating.
        try {
            mInflater = LayoutInflater.from(context);
        } catch (Exception e) {
        }
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		ViewHolder holder;
		View v = convertView;

		// A null convertView means a fresh row: it is inflated and its child views cached in a new
		// holder; otherwise the holder saved in the tag is reused.
		if (v == null) {
            if (mInflater == null) {
                return null;
            }
            v = mInflater.inflate(R.layout.hospital_list_item, parent, false);

			holder = new ViewHolder();
			holder.hospitalImg = (ImageView) v.findViewById(R.id.item_hospital_img);
			holder.hospitalTitle = (TextView) v.findViewById(R.id.item_hospital_title);
			holder.hospitalDistance = (TextView) v.findViewById(R.id.item_hospital_distance);
			holder.hospitalAddress = (TextView) v.findViewById(R.id.item_hospital_address);
			 
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		Hospital data = mHospitals.get(position);

		holder.hospitalTitle.setText(data.getTitle());

		holder.hospitalAddress.setText(data.getAddress());
		
		int hospitalType = data.getHospitalType();
		// Type code 7 selects the ic_hospital_private icon; every other code selects
		// ic_hospital_public.
		if(hospitalType == 7)
			holder.hospitalImg.setImageResource(R.drawable.ic_hospital_private);
		else
			holder.hospitalImg.setImageResource(R.drawable.ic_hospital_public);

        holder.position = position;

        // Distance uses pattern 0.00, so 3.456 shows as 3.46 followed by the unit string;
        // INVISIBLE rather than GONE keeps the space the field takes in the row.
        if (mHasGPS) {
            double distance = data.getDistance();
            DecimalFormat twoDecimals = new DecimalFormat("0.00");
            holder.hospitalDistance.setText(twoDecimals.format(distance) + " " + mContext.getString(R.string.text_distance_uom));
            holder.hospitalDistance.setVisibility(View.VISIBLE);
        } else {
            holder.hospitalDistance.setVisibility(View.INVISIBLE);
        }

		return v;
	}
    
	@Override
	public int getCount() {
		return mHospitals.size();
	}

	@Override
	public Object getItem(int pos) {
		return mHospitals.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	/**
	 * Caches one row's child views so rebinding skips repeated lookups; position records the index
	 * last bound.
	 */
	private class ViewHolder {
		TextView hospitalTitle;
		TextView hospitalDistance;
		TextView hospitalAddress;
		ImageView hospitalImg;
		int position;
	}

}
