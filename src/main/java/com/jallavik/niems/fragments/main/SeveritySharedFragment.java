/*
 * Shows shared content rows for an emergency level through the inherited launch method, with an
 * empty title. The level comes from the arguments: step 1 reads the row with id 1, and step 3
 * reads the rows with ids 2, 3 and 4. Their content is joined in the order the query returns it
 * and wrapped in two divs.
 */
package com.jallavik.niems.fragments.main;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.jallavik.niems.Constants;
import com.jallavik.niems.fragments.WebContentActionFragment;
import com.jallavik.niems.providers.DatabaseHandler;
import com.jallavik.niems.utils.CursorUtil;

public class SeveritySharedFragment extends WebContentActionFragment {

    public static SeveritySharedFragment newInstance(int step) {
        SeveritySharedFragment f = new SeveritySharedFragment();

        Bundle bundle = new Bundle();
        bundle.putInt(Constants.EMERGENCY_LEVEL, step);
        f.setArguments(bundle);

        return f;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        int step = getArguments().getInt(Constants.EMERGENCY_LEVEL);
        launch("", getEmergencyContent(step));
    }

    private String getEmergencyContent(int step) {
        String conditions = "";
        String sql        = "";

        DatabaseHandler databaseHandler = new DatabaseHandler(getActivity());
        SQLiteDatabase db = databaseHandler.openDatabase();

        if(step == 1) {
            sql = String.format(
                    "SELECT * FROM shared WHERE id = 1"
            );
        } else if (step == 3) {
            sql = String.format(
                    "SELECT * FROM shared WHERE id IN (2,3,4)"
            );
        }

        Cursor sharedCursor = db.rawQuery(sql, null);

        // Contents are joined with no separator, so any spacing between rows has to come from the
        // stored content itself.
        while(sharedCursor.moveToNext()) {
            conditions += CursorUtil.getString(sharedCursor, "content");
        }
        sharedCursor.close();
        db.close();

        return String.format(
            "<div class=\"severity-content\">" +
                "<div class=\"wrap-content\">%s</div>" +
            "</div>",
            conditions
        );
    }
}
