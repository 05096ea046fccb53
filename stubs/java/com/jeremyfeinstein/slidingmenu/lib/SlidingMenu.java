// Stand-in for the SlidingMenu UI library, which no registry serves: a small working replacement
// that puts the activity's content under a menu view which a tap of the menu button or a
// horizontal swipe shows and hides. Swipes that start on an ignored view are left to that view.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SlidingMenu extends FrameLayout {

    public static final int SLIDING_CONTENT = 1;

    /** 0: the menu on the left, 1: on the right. */
    private int mode;
    private int behindOffset;
    private View secondaryMenu;
    private final List<View> ignoredViews = new ArrayList<View>();
    private float downX;
    private boolean tracking;

    public SlidingMenu(Context context) {
        super(context);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Ignored, so swipes start anywhere but ignored views; in the library this picks full-screen,
     * margin or no swiping.
     */
    public void setTouchModeAbove(int touchMode) {
    }

    public void setBehindOffset(int offset) {
        this.behindOffset = offset;
    }

    /**
     * Ignored; the library fades the content by this degree as the menu opens.
     */
    public void setFadeDegree(float degree) {
    }

    public void setSecondaryMenu(View menu) {
        secondaryMenu = menu;
    }

    public View getSecondaryMenu() {
        return secondaryMenu;
    }

    /**
     * Moves the activity's content into this layout, with the hidden menu above it.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        List<View> children = new ArrayList<View>();
        for (int i = 0; i < content.getChildCount(); i++) {
            children.add(content.getChildAt(i));
        }
        content.removeAllViews();
        for (View child : children) {
            addView(child);
        }
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                mode == 1 ? Gravity.RIGHT : Gravity.LEFT);
        params.leftMargin = mode == 1 ? behindOffset : 0;
        params.rightMargin = mode == 1 ? 0 : behindOffset;
        secondaryMenu.setVisibility(GONE);
        addView(secondaryMenu, params);
        content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public boolean isMenuShowing() {
        return secondaryMenu != null && secondaryMenu.getVisibility() == VISIBLE;
    }

    public void toggle() {
        if (secondaryMenu != null) {
            secondaryMenu.setVisibility(isMenuShowing() ? GONE : VISIBLE);
        }
    }

    public void addIgnoredView(View view) {
        if (!ignoredViews.contains(view)) {
            ignoredViews.add(view);
        }
    }

    public void removeIgnoredView(View view) {
        ignoredViews.remove(view);
    }

    private boolean onIgnoredView(MotionEvent event) {
        Rect rect = new Rect();
        for (View view : ignoredViews) {
            if (view.isShown() && view.getGlobalVisibleRect(rect) && rect.contains((int) event.getRawX(), (int) event.getRawY())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                tracking = !onIgnoredView(event);
                break;
            case MotionEvent.ACTION_MOVE:
                float moved = event.getX() - downX;
                if (tracking && Math.abs(moved) > ViewConfiguration.get(getContext()).getScaledTouchSlop() * 4) {
                    tracking = false;
                    // A swipe towards the menu's edge closes it, away from the edge opens it.
                    boolean open = mode == 1 ? moved < 0 : moved > 0;
                    if (open != isMenuShowing()) {
                        toggle();
                        return true;
                    }
                }
                break;
            default:
                break;
        }
        return false;
    }
}
