package app.core.shared.data;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Open helper for the bundled content database file (country_guide.db), given by its full path.
 * The schema and rows are not made here: they ship in the asset archive that SplashScreen extracts
 * over this file on every version change, and DataProvider reads it from there. SplashScreen opens
 * and closes the file through this helper once before that extraction.
 */
public class CountryGuideDatabase extends SQLiteOpenHelper {

    /**
     * Stays 1: a version change is met by replacing the file, so raising this would only run the
     * empty onUpgrade.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * @param application the app, for the database open calls
     * @param dbPath      absolute path of the database file; the platform creates its folder (one
     *                    level) when missing
     */
    public CountryGuideDatabase(Application application, String dbPath) {
        // The file is not opened here; the platform opens it on the first getReadableDatabase or
        // getWritableDatabase call.
        super(application, dbPath, null, DATABASE_VERSION);
    }

    /**
     * Keeps the file in rollback-journal mode. Write-ahead logging (the default for helpers from
     * Android 9) would leave "-wal" and "-shm" files beside the database after it is closed, and
     * those would be applied to the freshly extracted file that replaces it.
     */
    @Override
    public void onConfigure(SQLiteDatabase db) {
        db.disableWriteAheadLogging();
    }

    /** Nothing to create: the tables come with the extracted archive that replaces this file. */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    /** Nothing to migrate: every version change replaces the whole file with the bundled copy. */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
