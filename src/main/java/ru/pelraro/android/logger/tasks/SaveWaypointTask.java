package ru.pelraro.android.logger.tasks;

import android.os.AsyncTask;

import ru.pelraro.android.logger.database.DBHelper;
import ru.pelraro.android.logger.database.WaypointEntity;

public class SaveWaypointTask extends AsyncTask<SaveWaypointData,Void, Void> {
    @Override
    protected Void doInBackground(SaveWaypointData... saveWaypointData) {

        // Only the first argument is used; any other entries passed to execute are ignored.
        WaypointEntity waypt = saveWaypointData[0].data;
        DBHelper.getInstance(saveWaypointData[0].context).addWaypoint(waypt);
        return null;
    }
}
