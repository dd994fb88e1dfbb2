/*
 * Checks rules of the app that need no screen: how the content provider maps each URI to a MIME
 * type and to rows, how ProvinceAdapter inserts a label header before each new group of provinces,
 * how RegexUtil replaces inside matches and reports match offsets, and that LocationUtil returns
 * distances in kilometres. Row counts and values depend on the data the app's database holds under
 * test.
 */
package com.jallavik.niems;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.widget.ListAdapter;

import com.jallavik.niems.adapters.ProvinceAdapter;
import com.jallavik.niems.models.Province;
import com.jallavik.niems.providers.DatabaseContract;
import com.jallavik.niems.utils.CursorUtil;
import com.jallavik.niems.utils.LocationUtil;
import com.jallavik.niems.utils.RegexUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class RulesTest extends AppTest {
    private static ContentResolver resolver() {
        // The application's resolver, so queries reach the app's own registered provider.
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    @Test
    public void providerMatchesEachUriToItsTypeAndRows() {
        assertEquals(DatabaseContract.Emergency.CONTENT_TYPE, resolver().getType(DatabaseContract.Emergency.URI));
        // Each table answers a collection URI with its CONTENT_TYPE and an item URI with
        // CONTENT_ITEM_TYPE.
        assertEquals(DatabaseContract.Emergency.CONTENT_ITEM_TYPE, resolver().getType(DatabaseContract.Emergency.buildItemUri("E1")));
        assertEquals(DatabaseContract.Learn.CONTENT_TYPE, resolver().getType(DatabaseContract.Learn.URI));
        assertEquals(DatabaseContract.Learn.CONTENT_ITEM_TYPE, resolver().getType(DatabaseContract.Learn.buildItemUri("1")));
        // The hospital collection URI takes an argument, so its type is checked through buildUri
        // rather than a fixed URI.
        assertEquals(DatabaseContract.Hospital.CONTENT_TYPE, resolver().getType(DatabaseContract.Hospital.buildUri("10")));
        assertEquals(DatabaseContract.Hospital.CONTENT_ITEM_TYPE, resolver().getType(DatabaseContract.Hospital.buildItemUri("3")));
        assertEquals(DatabaseContract.Severity.CONTENT_TYPE, resolver().getType(DatabaseContract.Severity.URI));
        assertEquals(DatabaseContract.Severity.CONTENT_ITEM_TYPE, resolver().getType(DatabaseContract.Severity.buildItemUri("1")));
        // Province and unknown paths both get an empty string as type, not null.
        assertEquals("", resolver().getType(DatabaseContract.Province.URI));
        assertEquals("", resolver().getType(Uri.parse("content://com.jallavik.niems/other")));

        // The argument filters the hospitals: "%" gives all 8 rows, "50" only 2.
        assertEquals(8, count(DatabaseContract.Hospital.buildUri("%")));
        assertEquals(2, count(DatabaseContract.Hospital.buildUri("50")));
        assertEquals(5, count(DatabaseContract.Province.URI));
        // Emergency item ids are path strings such as "/api/emergencies/2", not numbers.
        try (Cursor cursor = resolver().query(DatabaseContract.Emergency.buildItemUri("/api/emergencies/2"), null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("Choking", CursorUtil.getString(cursor, "name"));
        }
        try (Cursor cursor = resolver().query(DatabaseContract.Hospital.buildItemUri("5"), null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("Chiang Mai", CursorUtil.getString(cursor, "province_name"));
            // A hospital row carries its province's name, and a telephone column with no value
            // reads back as null.
            assertNull(CursorUtil.getString(cursor, "telephone"));
        }
    }

    private static int count(Uri uri) {
        // try-with-resources closes the cursor once its count is read.
        try (Cursor cursor = resolver().query(uri, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void provinceAdapterOpensASectionAtEachNewLabel() {
        List<Province> provinces = new ArrayList<>();
        for (String name : new String[] {"Ang Thong", "Ayutthaya", "Bangkok"}) {
            Province province = new Province();
            province.setName(name);
            // Labels are first letters, giving A, A, B.
            province.setLabel(name.substring(0, 1));
            provinces.add(province);
        }
        ProvinceAdapter adapter = new ProvinceAdapter(RuntimeEnvironment.getApplication(), provinces);
        // Read through the plain ListAdapter interface, as a list view would.
        ListAdapter rows = adapter;
        // A header opens at the start and wherever the label changes: A, Ang Thong, Ayutthaya
        // (same label, no header), B, Bangkok gives 5 rows.
        assertEquals(5, rows.getCount());
        String[] texts = {"A", "Ang Thong", "Ayutthaya", "B", "Bangkok"};
        for (int i = 0; i < 5; i++) {
            assertEquals(texts[i], rows.getItem(i).toString());
            // Headers are pinned and map to no province; rows map back to theirs.
            boolean header = i == 0 || i == 3;
            assertEquals(header, adapter.isItemViewTypePinned(rows.getItemViewType(i)));
            assertEquals(header ? null : texts[i], header ? adapter.getProvince(i) : adapter.getProvince(i).getName());
        }
    }

    @Test
    public void regexReplacesOnlyInsideMatchesAndFindsOffsets() {
        // Only "_" inside the anchor match becomes " ": "c_d_e" turns into "c d e" while "a_b" and
        // "f_g" outside it keep their underscores.
        assertEquals("a_b <a href=\"x\">c d e</a> f_g",
                RegexUtil.replace("a_b <a href=\"x\">c_d_e</a> f_g", "<a[^*]*?a>", "_", " "));
        // With null as the target, the whole match is replaced, so "[1]" and "[22]" both become
        // "[n]".
        assertEquals("[n] and [n]", RegexUtil.replace("[1] and [22]", "\\[\\d+\\]", null, "[n]"));
        // Offsets are "start,end" with end exclusive: in "xabab" "ab" sits at 1..3, then 3..5.
        assertEquals("1,3", RegexUtil.find("xabab", "ab").get(0));
        assertEquals("3,5", RegexUtil.find("xabab", "ab").get(1));
    }

    @Test
    public void distanceIsInKilometres() {
        double bangkokToChiangMai = LocationUtil.calculateDistance(13.7563, 100.5018, 18.7883, 98.9853);
        // The 575 to 590 range accepts kilometres and rejects miles (about 360) or metres.
        assertTrue(String.valueOf(bangkokToChiangMai), bangkokToChiangMai > 575 && bangkokToChiangMai < 590);
        // The same point gives 0 within 1e-9.
        assertEquals(0, LocationUtil.calculateDistance(13.75, 100.5, 13.75, 100.5), 1e-9);
    }
}
