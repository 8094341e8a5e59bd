package com.veltanex.overlay;

import android.view.View;

/**
 * Double clickable listener for {@link View}s.
 * Override onSingleClick and onDoubleClick methods if you want to take actions on
 * single click or double click.
 */
public class DoubleClickListener implements View.OnClickListener {
    /**
     * Time delay in milli seconds to determine a double click.
     */
    private static final long DOUBLE_CLICK_TIME_DELTA = 300;  //milliseconds

    /**
     * lastclicktime.
     */
    private long lastClickTime = 0;

    /**
     * Determines the double clicks for views.
     *
     * @param v the view
     */
    @Override
    public void onClick(View v) {
        long clickTime = System.currentTimeMillis();
        // A click less than 300 ms after the previous one is a double click. The first click of a
        // pair always runs onSingleClick.
        if (clickTime - lastClickTime < DOUBLE_CLICK_TIME_DELTA) {
            onDoubleClick(v);
        } else {
            onSingleClick(v);
        }
        // Updated on every click, so three clicks 200 ms apart give one single click and two
        // double clicks.
        lastClickTime = clickTime;
    }

    /**
     * On single click.
     *
     * @param v the view
     */
    public void onSingleClick(View v) {
        /*
        * Override this method for single click actions on views.
        * */
    }

    /**
     * On double click.
     *
     * @param v the view
     */
    public void onDoubleClick(View v) {
        /*
         * Override this method for double click actions.
        * */
    }
}
