/*
 * Collects touch samples from motion events, including their batched history, and later judges
 * whether the samples trace several loops that end near where they began within a short time.
 * Callers feed events through addMotionEvent and then call isCircle once. Every return path of
 * isCircle clears the samples, so each check starts a fresh gesture.
 */
package ru.pelraro.android.torg.utils;

import android.graphics.Point;
import android.view.Display;
import android.view.MotionEvent;

import java.util.ArrayList;

public class CircleGestureDetector {
  /**
   * The largest gap allowed between the first and last sample, in milliseconds; NUMBER_CIRCLES
   * sets the accepted range of direction changes.
   */
  private static int  MAX_DURATION = 2000;
  private static int  NUMBER_CIRCLES = 3;

  private ArrayList<MotionEventData> points = new ArrayList<MotionEventData>();

  public void addMotionEvent(MotionEvent event)    {
    MotionEventData mEventData;
    // Historical samples are added before the current one, so the list stays in time order.
    for (int i = 0; i < event.getHistorySize(); i++)     {
      mEventData = new MotionEventData();
      mEventData.x = event.getHistoricalX(i);
      mEventData.y = event.getHistoricalY(i);
      mEventData.startTime = event.getHistoricalEventTime(i);
      points.add(mEventData);
    }
    mEventData = new MotionEventData();
    mEventData.x = event.getX();
    mEventData.y = event.getY();
    mEventData.startTime = event.getEventTime();
    points.add(mEventData);
  }

  public boolean isCircle(Display display)   {
    if (points.size() < 2) {
      points.clear();
      return false;
    }
    Long startTime = points.get(0).startTime;
    if (points.get(points.size() - 1).startTime - startTime > MAX_DURATION)    {
      points.clear();
      return false;
    }
    int inflections = 0;
    boolean forX = true;
    boolean forY = true;
    // Each step is compared with the step before it. A sign flip in x counts only after a y flip
    // has been counted, and the reverse holds too, so only alternating turns add up, about four
    // for each loop.
    for (int i = 2; i < points.size(); i++)     {
      float deltx = deltaX(points.get(i).x, points.get(i - 1).x);
      float delty = deltaY(points.get(i).y, points.get(i - 1).y);
      float px = deltaX(points.get(i - 1).x, points.get(i - 2).x);
      float py = deltaY(points.get(i - 1).y, points.get(i - 2).y);

      if (sign(deltx) != sign(px) && forY) {
        inflections++; forY = false; forX = true;
      } else if (sign(delty) != sign(py) && forX) {
        inflections++; forX = false; forY = true;
      }
    }

    // The end point must lie within a third of the display width from the start; on a
    // 720-pixel-wide display that is 240 pixels.
    double tolerance = ((double)display.getWidth()) / 3.0;

    if (distance(new Point((int) points.get(points.size() - 1).x,
          (int) points.get(points.size() - 1).y),
          new Point((int) points.get(0).x, (int) points.get(0).y)) > tolerance)    {
      points.clear();
      return false;
    } else if (inflections <= NUMBER_CIRCLES * 4 + 1 &&
        inflections >= NUMBER_CIRCLES * 3) {
      // With NUMBER_CIRCLES at 3, a count of 9 to 13 turns is accepted.
      points.clear();
      return true;
    }
    points.clear();
    return false;
  }

  private float deltaX(float x1, float x2) {
    return x2 - x1;
  }

  private float deltaY(float y1, float y2) {
    return y2 - y1;
  }

  /**
   * Zero counts as positive, so a step with no movement reads as moving in the positive direction.
   */
  private float sign(float value) {
    return value < 0 ? -1 : 1;
  }

  private float distance(Point p1, Point p2) {
    float px = p2.x - p1.x;
    float py = p2.y - p1.y;
    return (float)Math.sqrt(px * px + py * py);
  }

}
