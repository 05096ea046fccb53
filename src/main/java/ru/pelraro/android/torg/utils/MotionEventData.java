package ru.pelraro.android.torg.utils;

/**
 * Holds a start time and x, y coordinates as public mutable fields.
 */
public class MotionEventData {
	public Long startTime;
	public float x;
	public float y;
}
