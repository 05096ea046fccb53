/*
 * Stores one waypoint in the database through the DBHelper singleton on the AsyncTask background
 * thread; only the first argument is written and any further ones are ignored.
 */
package ru.pelraro.android.logger.tasks;

import android.os.AsyncTask;

import ru.pelraro.android.logger.database.DBHelper;

public class SaveWaypointTask extends AsyncTask<SaveWaypointData,Void, Void> {
    @Override
    protected Void doInBackground(SaveWaypointData... saveWaypointData) {

        DBHelper.getInstance(saveWaypointData[0].context).addWaypoint(saveWaypointData[0].data);
        return null;
    }
}
