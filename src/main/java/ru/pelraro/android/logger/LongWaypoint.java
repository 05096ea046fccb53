/*
 * Extends the waypoint record with a measured span. The start time is taken at construction and
 * doubles as the row date. endWaypoint records the end time and appends endTime and duration to
 * the parameters, which must be set beforehand.
 */
package ru.pelraro.android.logger;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.android.logger.database.WaypointEntity;

public class LongWaypoint extends WaypointEntity
{
	private Long endTime = null;
	private Long startTime = System.currentTimeMillis();

	public LongWaypoint()
	{
		this.date = startTime;
	}

	public void endWaypoint()
	{
		this.endTime = System.currentTimeMillis();
		try
		{
			getParameters().accumulate("endTime", this.endTime);
			getParameters().accumulate("duration", this.getDuration());
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
	}

	public Long getStartTime()
	{
		return this.startTime;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public JSONObject getParameters()
	{
		return parameters;
	}

	public void setParameters(JSONObject parameters)
	{
		this.parameters = parameters;
	}

	public Long getEndTime()
	{
		return endTime;
	}

	public Long getDuration()
	{
		// Null until endWaypoint runs; a start of 1000 and an end of 1250 give 250.
		return endTime == null ? null : endTime - startTime;
	}
}
