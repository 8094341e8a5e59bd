package com.calvotor.sgn.sgnfw.common;

import android.util.Log;

/**
 * Stand-in for the SGN plug-in framework's logger: writes to android.util.Log.
 */
public class DebugLog {

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }
}
