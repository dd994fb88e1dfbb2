package com.jallavik.niems.providers;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.jallavik.niems.Constants;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Ships a prebuilt SQLite file from assets instead of creating tables, which is why onCreate and
 * onUpgrade are empty.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

	/**
	 * The folder of the file SQLiteOpenHelper creates for DATABASE_NAME; the open and copy steps
	 * all rely on it.
	 */
	private final String DATABASE_PATH;

	// Database Version
	public static final int DATABASE_VERSION = 1;

	// Database Name
	public static final String DATABASE_NAME = "niems.db";

	private Context mContext;
	private SQLiteDatabase mDatabase;

	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.mContext = context;
		DATABASE_PATH = context.getDatabasePath(DATABASE_NAME).getParent() + "/";
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	/**
	 * Copies the asset database only when no readable file exists, so an existing file is never
	 * overwritten, even if the asset has changed.
	 */
	public void createDatabase() {
		boolean dbExist = checkDatabase();

		if (dbExist) {
			// Do nothing - database already exist
		} else {
			// By calling this method and empty database will be created into the default system path
			// of your application so we are going to be able to overwrite that database with our
			// database.
			this.getReadableDatabase();

			try {
				copyDatabase();
			} catch (IOException e) {
				// Turns a failed copy into an Error, which stops provider start-up rather than
				// running on an empty database.
				throw new Error(e.getMessage());
			}
		}
	}
	
	/**
	 * Check if the database already exist to avoid re-copying the file each time you open the
	 * application.
	 * 
	 * @return true if it exists, false if it doesn't
	 */
	public boolean checkDatabase() {
		// Any open failure counts as "not present", so a corrupt file also triggers a fresh copy.
		SQLiteDatabase checkDB = null;
		try {
			checkDB = SQLiteDatabase.openDatabase(DATABASE_PATH + DATABASE_NAME, null,
					SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteCantOpenDatabaseException e) {
			//database does't exist yet.
			Log.e(Constants.LOG_TAG, "SQLiteCantOpenDatabaseException at checkDatabase()");
		} catch (SQLiteException e) {
			// database does't exist yet.
			Log.e(Constants.LOG_TAG, "SQLiteException at checkDatabase()");
		}
		if (checkDB != null) {
			checkDB.close();
		}
		return checkDB != null ? true : false;
	}
	
	/**
	 * Copies your database from your local assets-folder to the just created empty database in the
	 * system folder, from where it can be accessed and handled. This is done by transfering
	 * bytestream.
	 */
	private void copyDatabase() throws IOException {
		// Open your local db as the input stream
		InputStream myInput = mContext.getAssets().open("databases/" + DATABASE_NAME);

		// Path to the just created empty db
		String outFileName = DATABASE_PATH + DATABASE_NAME;

		// Open the empty db as the output stream
		OutputStream myOutput = new FileOutputStream(outFileName);

		// transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[1024];
		int length;
		// read returns -1 at end of stream; a zero-length read also ends the loop.
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}

		// Close the streams
		myOutput.flush();
		myOutput.close();
		myInput.close();
	}
	
	/**
	 * Opens once and caches the handle; later calls return the same read-only connection.
	 */
	public SQLiteDatabase openDatabase() throws SQLException {
		// Open the database
		if (mDatabase == null) {
			mDatabase = SQLiteDatabase.openDatabase(DATABASE_PATH + DATABASE_NAME, null,
					SQLiteDatabase.OPEN_READONLY);
		}
		return mDatabase;
	}
}
