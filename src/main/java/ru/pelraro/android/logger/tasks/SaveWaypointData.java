/*
 * Bundles a context and one waypoint so both travel as a single SaveWaypointTask argument.
 */
package ru.pelraro.android.logger.tasks;

import android.content.Context;

import ru.pelraro.android.logger.database.WaypointEntity;

public class SaveWaypointData {
    public Context context;
    public WaypointEntity data;
}
