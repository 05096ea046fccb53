package ru.pelraro.android.logger.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

/**
 *
 * Database helper class. Contains an inner {@link WaypointColumns} interface that provides the needed constants for waypoint selection
 * or data insert/update/delete
 * 
 */
public class DBOpenHelper extends SQLiteOpenHelper
{

	/**
	 * Column names are single letters, so stored text must be read through WaypointColumns
	 * constants.
	 */
	private static final String DATABASE_NAME = "waypoints.db";
	/**
	 * Raising this runs onUpgrade, which drops every stored waypoint.
	 */
	private static final int DATABASE_VERSION = 2;

	public static final String WAYPOINT_TABLE = "waypoints";
	
	/**
	 * Interface inner used for waypoint selection or insert
	 * 
	 */
	public interface WaypointColumns extends BaseColumns {
		
		/**
		 * {@link WaypointColumns} {@code String} constant for 'type' attribute
		 */
		public static final String TYPE = "t";

		/**
		 * {@link WaypointColumns} {@code String} constant for 'date' attribute
		 */
		public static final String DATE = "d";

		/**
		 * {@link WaypointColumns} {@code String} constant for 'parameters' attribute
		 */
		public static final String PARAMETERS = "p";

	}
	
	public DBOpenHelper(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database)
	{
		// All columns are NOT NULL, so inserting a null type or date fails.
		database.execSQL("CREATE TABLE IF NOT EXISTS "
				+ WAYPOINT_TABLE
				+ "( "
				+ WaypointColumns._ID + " INTEGER PRIMARY KEY "
				+ " AUTOINCREMENT "
				+ " NOT NULL ,"
				+ WaypointColumns.TYPE + " TEXT NOT NULL , "
				+ WaypointColumns.DATE + " INTEGER NOT NULL , "
				+ WaypointColumns.PARAMETERS + " TEXT NOT NULL"
				+ ")");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change discards all unsent waypoints before the table is recreated.
		db.execSQL("DROP TABLE IF EXISTS " + WAYPOINT_TABLE +
				";");
		onCreate(db);
	}
}
