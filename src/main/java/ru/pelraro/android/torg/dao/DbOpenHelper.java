/*
 * Opens the prebuilt cities database through ORMLite, first copying it from the app assets into
 * the app's database directory when no file is there yet. The constructor runs the copy before any
 * connection is used, and a failed copy deletes the file so the next construction retries. Tables
 * are neither created nor migrated here; the schema is whatever the copied file holds.
 */
package ru.pelraro.android.torg.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DbOpenHelper extends OrmLiteSqliteOpenHelper {
    protected static final String TAG = "Torg" + DbOpenHelper.class.getSimpleName();

    private static final String DATABASE_NAME_FROM_ASSETS = "cities.db";
    private static final String DATABASE_NAME = "cities.db";

    public static final int DATABASE_VERSION = 300700;

    /**
     * The file copy runs in the constructor, so it is in place before the database is first
     * opened.
     */
    public DbOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
        databasePath = getDatabasePath(context);
        createDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int i, int i2) {

    }

    public static boolean databaseExists(Context context) {
        File dbFile = new File(getDatabasePath(context));
        return dbFile.exists();
    }

    public static boolean deleteDatabase(Context context) {
        File dbFile = new File(getDatabasePath(context));
        return dbFile.delete();
    }

    /**
     * The file that the helper opens, for example "/data/data/a.b/databases/cities.db" for package
     * "a.b".
     */
    public static String getDatabasePath(Context context) {
        return String.format("%s/%s", getDatabaseDirectory(context), DATABASE_NAME_FROM_ASSETS);
    }

    /**
     * Asks the context where a database with this name would live and keeps only its directory, so
     * the path follows the app's package.
     */
    public static String getDatabaseDirectory(Context context) {
        return context.getDatabasePath(DATABASE_NAME).getParent();
    }

    private Context context;
    private String databasePath = "";

    private void createDatabase() {
        boolean dbExist = databaseExists(context);
        if (!dbExist) {
            try {
                copyDatabase();
            } catch (IOException e) {
                e.printStackTrace();
                // A partly copied file is dropped, so the next start copies it again.
                deleteDatabase(context);
            }
        }
    }

    private void copyDatabase() throws IOException {
        InputStream myInput = context.getAssets().open(DATABASE_NAME_FROM_ASSETS);

        try {
            File dir = new File(getDatabaseDirectory(context));
            if (!dir.exists()) {
                dir.mkdirs();
            }

            File dbFile = new File(getDatabasePath(context));
            if(!dbFile.exists()) {
                dbFile.createNewFile();
            }

            // Reads to the end only to learn the asset size for the log; reset then rewinds the
            // stream so the copy below starts at the first byte.
            long length = myInput.skip(Long.MAX_VALUE);
            Log.d(TAG, String.format("DB size: %d", length));
            myInput.reset();

            OutputStream myOutput = new FileOutputStream(dbFile);
            try {
                byte[] buffer = new byte[1024];
                int legth;
                // Copies in 1024-byte chunks until read returns no more bytes; only the first
                // legth bytes of each chunk are written.
                while ((legth = myInput.read(buffer)) > 0) {
                    myOutput.write(buffer, 0, legth);
                }
                myOutput.flush();
            } finally {
                // Closing in finally releases both streams even when a read or write fails; the
                // IOException still reaches createDatabase.
                myOutput.close();
                Log.d(TAG, "outputStream close");
            }
        } finally {
            myInput.close();
            Log.d(TAG, "inputStream close");
        }
    }
}
