/*
 * Builds a flat list of header and province rows for a list view with pinned section headers. The
 * constructor walks the provinces once, adding a SECTION Item whenever the label changes and an
 * ITEM Item that carries the province's index. getView styles the two kinds differently, and
 * getProvince maps a row back to its Province. Only adjacent labels are compared, so the provinces
 * must already be ordered by label, or one label yields several headers.
 */
package com.jallavik.niems.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.halfbit.pinnedsection.PinnedSectionListView;
import com.jallavik.niems.R;
import com.jallavik.niems.models.Province;

import java.util.List;

public class ProvinceAdapter extends ArrayAdapter<Item> implements PinnedSectionListView.PinnedSectionListAdapter {
    private Context mContext;
    private List<Province> mProvinces;


    public ProvinceAdapter(Context context, List<Province> provinces) {
        super(context, R.layout.province_list_item, R.id.item_title);
        this.mContext = context;
        this.mProvinces = provinces;

        int listPosition = 0;
        int sectionPosition = 0;

        // Requires at least one province, since get(0) throws on an empty list; the first province
        // always opens a section, so row 0 is a header and row 1 its first province.
        Item section = new Item(Item.SECTION, mProvinces.get(0).getLabel());
        // listPosition counts every row and sectionPosition only headers, so each header records
        // both its overall row and its ordinal among headers.
        section.listPosition = listPosition++;
        section.sectionPosition = sectionPosition++;
        this.add(section);

        Item item = new Item(Item.ITEM, mProvinces.get(0).getName());
        item.listPosition = listPosition;
        item.idx = 0;
        listPosition++;
        this.add(item);

        // Example: for provinces whose labels begin A, A, B, the rows begin header A (list 0,
        // section 0), province 0 (list 1), province 1 (list 2), header B (list 3, section 1),
        // province 2 (list 4).
        for (int i = 1; i < mProvinces.size(); i++) {
            String label1 = mProvinces.get(i-1).getLabel();
            String label2 = mProvinces.get(i).getLabel();
            // A new section header starts whenever the label changes
            if (!label1.equals(label2)) {
                section = new Item(Item.SECTION, label2);
                section.listPosition = listPosition++;
                section.sectionPosition = sectionPosition++;
                this.add(section);
            }
            item = new Item(Item.ITEM, mProvinces.get(i).getName());
            item.listPosition = listPosition;
            item.idx = i;
            listPosition++;
            this.add(item);
        }

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call and convertView is ignored, so every row is built
        // from scratch; this is also why header styling below never needs resetting for normal
        // rows.
        View view = LayoutInflater.from(mContext).inflate(R.layout.province_list_item, null);
        TextView t = (TextView) view.findViewById(R.id.item_title);
        Item current = getItem(position);
        ImageView arrow = (ImageView) view.findViewById(R.id.ic_arrow);
        ImageView red_dot = (ImageView) view.findViewById(R.id.ic_red_bullet);
        t.setText(current.toString());

        if (current.type == Item.SECTION) {
            arrow.setVisibility(View.GONE);
            red_dot.setVisibility(View.GONE);
            // 10 dp is converted to pixels for the screen density, for example 20 px at density
            // 2.0, and used as the header text's left padding.
            int dp = 10;
            Resources r = mContext.getResources();
            float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
            t.setPadding((int) px, 0, 0, 0);
            t.setBackgroundColor(parent.getResources().getColor(R.color.table_section_background));
        } else {
            arrow.setVisibility(View.VISIBLE);
            red_dot.setVisibility(View.VISIBLE);
        }
        return view;
    }

    protected void prepareSections(int sectionsNumber) {

    }

    protected void onSectionAdded(Item section, int sectionPosition) {

    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).type;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return viewType == Item.SECTION;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    /**
     * Returns null for header rows, whose idx stays -1, and otherwise the province at the row's
     * stored index.
     */
    public Province getProvince(int position) {
        Province p = null;
        Item current = getItem(position);
        if (current.idx != -1) {
            p = mProvinces.get(current.idx);
        }
        return p;
    }

}
