package app.core.base.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The installed version of each downloadable language pack, keyed by the lower-case pack name
 * ("french"). PackDownloadTask sends the stored version to the pack server and records the one it
 * gets back; AppHelper resets a pack to "0.0" before a forced download.
 *
 * Usage: open(Context), then the reads and writes, then close(Context).
 */
public class PackDatabase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "pack_versions.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE = "pack_version";

    private SQLiteDatabase database;

    public PackDatabase(Context context) {
        // The application context keeps the helper from holding an Activity. The given context is
        // used only when there is no application context.
        super(context.getApplicationContext() != null ? context.getApplicationContext() : context,
                DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
                + " (pack TEXT NOT NULL PRIMARY KEY, version TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade only creates the table if it is missing. Existing rows and columns are left
        // as they are.
        onCreate(db);
    }

    public void open(Context context) {
        if (database == null || !database.isOpen()) {
            database = getWritableDatabase();
        }
    }

    /**
     * Closing also drops the handle, and a later read or write reopens the database through db().
     */
    public void close(Context context) {
        close();
        database = null;
    }

    /** The stored version of the pack, or null when the pack has none. */
    public String getVersion(String pack) {
        Cursor cursor = db().query(TABLE, new String[]{"version"}, "pack = ?",
                new String[]{pack}, null, null, null);
        try {
            // Returns null both when no row exists and when the row's version is NULL. Use hasPack
            // to tell the two apart.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    public boolean hasPack(String pack) {
        Cursor cursor = db().query(TABLE, new String[]{"pack"}, "pack = ?",
                new String[]{pack}, null, null, null);
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /** Changes the version of a pack that is stored already; an unknown pack is left out. */
    public void updateVersion(String pack, String version) {
        ContentValues values = new ContentValues();
        values.put("version", version);
        db().update(TABLE, values, "pack = ?", new String[]{pack});
    }

    public void insertVersion(String pack, String version) {
        ContentValues values = new ContentValues();
        values.put("pack", pack);
        values.put("version", version);
        // Because pack is the primary key, CONFLICT_REPLACE overwrites an existing row for the
        // pack, and a repeat call just replaces its version.
        db().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private SQLiteDatabase db() {
        if (database == null || !database.isOpen()) {
            database = getWritableDatabase();
        }
        return database;
    }
}
