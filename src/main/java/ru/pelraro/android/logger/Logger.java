/*
 * Offers static entry points for recording timestamped waypoints and uploading them. A one-off
 * waypoint is stamped with the current time and handed, with the context, to SaveWaypointTask,
 * which runs as an AsyncTask. A long waypoint comes from startLongWaypoint and is held by the
 * caller until endLongWaypoint. That call closes it and inserts it through the shared DBHelper on
 * the calling thread. Uploading first sets the static WaypointSender.app field, then runs
 * WaypointSender in the background.
 */
package ru.pelraro.android.logger;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONObject;

import ru.pelraro.android.logger.database.DBHelper;
import ru.pelraro.android.logger.database.WaypointEntity;
import ru.pelraro.android.logger.network.WaypointSender;
import ru.pelraro.android.logger.tasks.SaveWaypointData;
import ru.pelraro.android.logger.tasks.SaveWaypointTask;

public class Logger
{
	private static class SenderLogData extends AsyncTask<Context, Void, Void>
	{
		@Override
		protected Void doInBackground(Context ... context)
		{
			new WaypointSender().sendWaypoints(context[0]);
			return null;
		}
	}

	/**
	 * The source goes into a static field shared by all senders, so it must be set before the
	 * background task starts.
	 */
	public static void sendLogDataToServer(final Context context, final String dataSource)
	{
		WaypointSender.app = dataSource;
		new SenderLogData().execute(context);
	}

	public static LongWaypoint startLongWaypoint(String type, JSONObject parameters)
	{
		LongWaypoint longWaypoint = new LongWaypoint();
		longWaypoint.setType(type);
		longWaypoint.setParameters(parameters);
		return longWaypoint;
	}

	public static LongWaypoint startLongWaypoint(String type)
	{
		JSONObject params = new JSONObject();
		return Logger.startLongWaypoint(type, params);
	}

	public static void saveWaypoint(Context context, String type)
	{
		JSONObject params = new JSONObject();
		Logger.saveWaypoint(context, type, params);
	}

	/**
	 * Expects a waypoint from startLongWaypoint; endTime and duration are added to its parameters
	 * before the row is written.
	 */
	public static void endLongWaypoint(Context context, LongWaypoint longWaypoint)
	{
		longWaypoint.endWaypoint();
		DBHelper dbHelper = DBHelper.getInstance(context);
		dbHelper.addWaypoint(longWaypoint);
	}

	public static void saveWaypoint(Context context, String type, JSONObject parameters)
	{
		WaypointEntity waypointData = new WaypointEntity();
		waypointData.type = type;

		waypointData.date = System.currentTimeMillis();
		waypointData.parameters = parameters;

		SaveWaypointData saveWaypointData = new SaveWaypointData();
		saveWaypointData.context = context;
		saveWaypointData.data = waypointData;

		new SaveWaypointTask().execute(saveWaypointData);
	}

}
