/*
 * Collects the content URIs and MIME type strings that callers and DatabaseProvider share for the
 * bundled tables. Each table class builds its base URI from AUTHORITY_URI plus one path name, and
 * buildItemUri appends one more segment that the provider's matcher reads as an item id. Hospital
 * differs: buildUri adds a province code and a literal "*", so the URI has two segments after the
 * table name, which the provider sends to its province-filtered list query.
 */
package com.jallavik.niems.providers;

import android.net.Uri;
import android.provider.BaseColumns;

public class DatabaseContract {

    /**
     * Each PATH_ value must match the first segment of the provider's matcher patterns, which
     * spell these names out again as literals.
     */
    public static final String PATH_EMERGENCY = "emergencies";
    public static final String PATH_LEARN = "learns";
    public static final String PATH_PROVINCE = "provinces";
    public static final String PATH_HOSPITAL = "hospitals";
    public static final String PATH_SEVERITY = "severities";
    
    /**
     * The authority the manifest gives DatabaseProvider, which registers its patterns under it.
     */
    public static final String AUTHORITY = "com.jallavik.niems";

    public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

    /**
     * Column names as stored in the tables; BaseColumns adds _ID ("_id"), which the list queries
     * supply by aliasing id AS _id.
     */
    public static class Columns implements BaseColumns {

        public static final String TITLE = "name";

        public static final String BODY = "detail";

        public static final String CONTENT_ID = "id";

    }

    public static class Emergency {
        private Emergency() {
        }

        /**
         * Returned by DatabaseProvider.getType for the list URI; CONTENT_ITEM_TYPE is returned for
         * a URI with one more segment.
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.niems.emergencies";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.niems.emergencies";

        public static final Uri URI = AUTHORITY_URI.buildUpon().appendPath(PATH_EMERGENCY).build();

        public static Uri buildItemUri(String contentId) {
            return URI.buildUpon().appendPath(contentId).build();
        }

    }

    public static class Learn {
        private Learn() {
        }

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.niems.learns";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.niems.learns";

        public static final Uri URI = AUTHORITY_URI.buildUpon().appendPath(PATH_LEARN).build();

        public static Uri buildItemUri(String contentId) {
            return URI.buildUpon().appendPath(contentId).build();
        }

    }

    public static class Severity {
        private Severity() {
        }

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.niems.severities";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.niems.severities";

        public static final Uri URI = AUTHORITY_URI.buildUpon().appendPath(PATH_SEVERITY).build();

        public static Uri buildItemUri(String contentId) {
            return URI.buildUpon().appendPath(contentId).build();
        }

    }

    /**
     * Only a URI is defined here; getType has no case for provinces.
     */
    public static class Province {

        public static final Uri URI = AUTHORITY_URI.buildUpon().appendPath(PATH_PROVINCE).build();
    }

    public static class Hospital {

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.niems.hospitals";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.niems.hospitals";

        public static final Uri URI = AUTHORITY_URI.buildUpon().appendPath(PATH_HOSPITAL).build();

        public static Uri buildUri(String provCode) {
            return URI.buildUpon().appendPath(provCode).appendPath("*").build();
        }

        public static Uri buildItemUri(String contentId) {
            return URI.buildUpon().appendPath(contentId).build();
        }

    }

}
