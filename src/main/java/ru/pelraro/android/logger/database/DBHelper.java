/*
 * Wraps the waypoint table with a lazily created shared instance, an insert, and oldest-first
 * batch reads and deletes. A caller can read up to limit rows by ascending _ID, send them, and
 * then delete that same batch. Only addWaypoint is synchronized.
 */
package ru.pelraro.android.logger.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DBHelper extends DBOpenHelper
{
	private static DBHelper dbHelper = null;

	public DBHelper(Context context)
	{
		super(context);
	}

	/**
	 * Later calls ignore their context and return the instance built from the first one.
	 */
	public static DBHelper getInstance(Context context)
	{
		if(dbHelper == null)
			dbHelper = new DBHelper(context);
		return dbHelper;
	}

	synchronized public void addWaypoint(WaypointEntity waypoint)
	{
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put(WaypointColumns.TYPE, waypoint.type);
		values.put(WaypointColumns.DATE, waypoint.date);
		// Parameters must be non-null; they are stored as JSON text.
		values.put(WaypointColumns.PARAMETERS, waypoint.parameters.toString());

		db.insert(WAYPOINT_TABLE, null, values);
	}

	public ArrayList<WaypointEntity> getRows(int limit)
	{
		SQLiteDatabase db = this.getReadableDatabase();

		String COLUMNS[] = { WaypointColumns._ID, WaypointColumns.TYPE, WaypointColumns.DATE, WaypointColumns.PARAMETERS};

		// Ordering by _ID with a limit returns the oldest rows first, the same rows that
		// deleteRows selects.
		Cursor cursor = db.query(WAYPOINT_TABLE, COLUMNS, // b. column names
				null, // c. selections
				null, // d. selections args
				null, // e. group by
				null, // f. having
				WaypointColumns._ID, // g. order by
				String.valueOf(limit)); // h. limit

		cursor.moveToFirst();

		ArrayList<WaypointEntity> waypoints = new ArrayList<WaypointEntity>();

		int count = 0;
		// Indexes 1 to 3 follow the COLUMNS order. A row whose parameters fail to parse is still
		// added, with null parameters.
		while (count < cursor.getCount() && !cursor.isAfterLast()) {
			WaypointEntity waypoint = new WaypointEntity();
			waypoint.type = cursor.getString(1);
			waypoint.date = cursor.getLong(2);
			try
			{
				waypoint.parameters = new JSONObject(cursor.getString(3));
			} catch(JSONException e) {
				e.printStackTrace();
			}
			waypoints.add(waypoint);
			cursor.moveToNext();
			count++;
		}
		cursor.close();
		return waypoints;
	}

	public void deleteRows(int limit)
	{
		SQLiteDatabase db = this.getReadableDatabase();

		String COLUMNS[] = { WaypointColumns._ID};

		Cursor cursor = db.query(WAYPOINT_TABLE, COLUMNS, // b. column names
				null, // c. selections
				null, // d. selections args
				null, // e. group by
				null, // f. having
				WaypointColumns._ID, // g. order by
				String.valueOf(limit)); // h. limit

		cursor.moveToFirst();

		// Compared with limit below to choose between clearing the table and deleting by id.
		int rowsCount = cursor.getCount();

		ArrayList<Integer> ids = new ArrayList<Integer>();
		int count = 0;
		while (count < cursor.getCount() && !cursor.isAfterLast()) {
			ids.add(cursor.getInt(0));
			cursor.moveToNext();
			count++;
		}
		cursor.close();
		db = this.getWritableDatabase();

		// Fewer rows than the limit means every row was selected
		if(rowsCount < limit)
		{
			db.delete (WAYPOINT_TABLE, null, null);
		} else {
			// With a limit of 50 and 50 rows found, each id is deleted one at a time; with 30
			// found, the whole table was cleared instead.
			for(Integer id : ids)
			{
				db.delete (WAYPOINT_TABLE, WaypointColumns._ID + " = " + id, null);			
			}
		}
	}

}
