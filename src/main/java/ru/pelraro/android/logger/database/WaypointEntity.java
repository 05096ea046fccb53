/*
 * Plain serializable record of one waypoint: type, millisecond timestamp and JSON parameters.
 */
package ru.pelraro.android.logger.database;

import java.io.Serializable;

import org.json.JSONObject;

public class WaypointEntity implements Serializable
{
	public String type;

	public Long date;

	public JSONObject parameters;

}
