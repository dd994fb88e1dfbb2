/*
 * Serves the bundled database through a read-only content provider: onCreate makes sure the file
 * exists, copying it from the app assets on first run, and opens it before any query. query maps
 * each URI through a UriMatcher built once from the contract's paths, picks a fixed SQL string for
 * that match, binds path segments as arguments, and returns a cursor registered for change
 * notifications on the requested URI. getType gives the contract's MIME strings for the same match
 * codes, while insert, update and delete write nothing.
 */
package com.jallavik.niems.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class DatabaseProvider extends ContentProvider {
    
    /**
     * Match codes: the hundreds digit groups a table, and +1 marks a single item; PROVINCES (310)
     * sits in the hospital group and has only a list form.
     */
    private static final int EMERGENCIES = 100;
    private static final int EMERGENCY_ID = 101;
    private static final int LEARNS = 200;
    private static final int LEARN_ID = 201;
    private static final int HOSPITALS = 300;
    private static final int HOSPITAL_ID = 301;
    private static final int PROVINCES = 310;
    private static final int SEVERITIES = 400;
    private static final int SEVERITY_ID = 401;
    
    private static final UriMatcher sUriMatcher = buildUriMatcher();
    
    /**
     * Custom database handler instance with open and check database.
     */
    private DatabaseHandler mDatabase;

    @Override
    public boolean onCreate() {

        Context context = getContext();
        mDatabase = new DatabaseHandler(context);
        // createDatabase copies niems.db from assets only when a read-only open of the existing
        // file fails, so a file already in place is kept.
        mDatabase.createDatabase();

        try {
            mDatabase.openDatabase();
        } catch (SQLException sqle) {
            // Rethrowing lets a failure to open the copied file stop the provider's creation
            // instead of returning true.
            throw sqle;
        }

        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        
        SQLiteDatabase db = mDatabase.getReadableDatabase();
        
        String rawQuery = "";
        
        // path segments are bound as arguments, never formatted into the SQL
        String[] queryArgs = null;
        
        int match = sUriMatcher.match(uri);

        switch (match) {
            case EMERGENCIES:
                // List queries alias id to _id, the column name cursor adapters and
                // BaseColumns._ID expect; only rows with is_root '1' are listed, sorted by name.
                rawQuery = "SELECT *, id AS _id FROM emergencies WHERE is_root = '1' ORDER BY name";
                break;

            case EMERGENCY_ID:
                
                // Segment 1 is the item part: for .../emergencies/42 it is "42". Uri decodes
                // segments, so a segment sent as %2Fapi... arrives starting with "/api" and is
                // looked up by uid instead of id.
                final String param = uri.getPathSegments().get(1);
                queryArgs = new String[] { param };
                
                if( param.indexOf("/api") == 0) {
                    rawQuery = "SELECT * FROM emergencies WHERE uid = ?";
                } else {
                    rawQuery = "SELECT * FROM emergencies WHERE id = ?";
                }
                
                break;

            case LEARNS:
                rawQuery = "SELECT *, id AS _id FROM learns WHERE is_root = '1' ORDER BY name";
                break;

            case LEARN_ID:
                
                final String learnId = uri.getPathSegments().get(1);
                
                rawQuery = "SELECT * FROM learns WHERE id = ?";
                queryArgs = new String[] { learnId };
                
                break;

            case PROVINCES:
                rawQuery = "SELECT * FROM provinces ORDER BY label, name";
                break;
                
            case HOSPITALS:

                final String provinceCode  = uri.getPathSegments().get(1);

                rawQuery = "SELECT * FROM hospitals WHERE province_code LIKE ?";
                queryArgs = new String[] { provinceCode };

                break;
            
            case HOSPITAL_ID:
                
                final String id  = uri.getPathSegments().get(1);
                
                // Adds the matching province's name as province_name to the single hospital row.
                rawQuery = "SELECT h.*, p.name AS province_name FROM hospitals h LEFT JOIN provinces p WHERE h.id = ? AND h.province_code = p.province_code";
                queryArgs = new String[] { id };
                
                break;
                
            case SEVERITIES:
                
               
                rawQuery = String.format("SELECT *, id AS _id FROM severities");
                
                break;
            case SEVERITY_ID:
                
                final String severityId = uri.getPathSegments().get(1);
                
                rawQuery = "SELECT * FROM severities WHERE id = ?";
                queryArgs = new String[] { severityId };
                
                break;

            default:
                break;
        }
        
       // queryArgs stays null for the list cases, which have no placeholders.
       Cursor cursor = db.rawQuery(rawQuery, queryArgs);
        
        // Observers of this exact URI are told through the cursor when the resolver reports a
        // change to it.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        
        return cursor;
    }

    @Override
    public String getType(Uri uri) {

        final int match = sUriMatcher.match(uri);
        // Unmatched URIs and the provinces URI fall through to the empty string.
        String type = "";
        switch (match) {
            case EMERGENCIES:
                type = DatabaseContract.Emergency.CONTENT_TYPE;
                break;
            case EMERGENCY_ID:
                type = DatabaseContract.Emergency.CONTENT_ITEM_TYPE;
                break;

            case LEARNS:
                type = DatabaseContract.Learn.CONTENT_TYPE;
                break;
            case LEARN_ID:
                type = DatabaseContract.Learn.CONTENT_ITEM_TYPE;
                break;

            case HOSPITALS:
                type = DatabaseContract.Hospital.CONTENT_TYPE;
                break;
            case HOSPITAL_ID:
                type = DatabaseContract.Hospital.CONTENT_ITEM_TYPE;
                break;
                
            case SEVERITIES:
                type = DatabaseContract.Severity.CONTENT_TYPE;
                break;
            case SEVERITY_ID:
                type = DatabaseContract.Severity.CONTENT_ITEM_TYPE;
                break;
        }
        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        
        // Writes are not supported: insert returns null, and delete and update report zero rows.
        return null;
    }

    @Override
    public int delete(Uri uri, String s, String[] strings) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String s, String[] strings) {
        return 0;
    }

    private static UriMatcher buildUriMatcher() {
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        matcher.addURI(DatabaseContract.AUTHORITY, "emergencies", EMERGENCIES);
        matcher.addURI(DatabaseContract.AUTHORITY, "emergencies/*", EMERGENCY_ID);
        matcher.addURI(DatabaseContract.AUTHORITY, "learns", LEARNS);
        matcher.addURI(DatabaseContract.AUTHORITY, "learns/*", LEARN_ID);
        matcher.addURI(DatabaseContract.AUTHORITY, "provinces", PROVINCES);
        matcher.addURI(DatabaseContract.AUTHORITY, "hospitals/*/*", HOSPITALS);
        matcher.addURI(DatabaseContract.AUTHORITY, "hospitals/*", HOSPITAL_ID);
        matcher.addURI(DatabaseContract.AUTHORITY, "severities", SEVERITIES);
        matcher.addURI(DatabaseContract.AUTHORITY, "severities/*", SEVERITY_ID);
        return matcher;
    }

}
