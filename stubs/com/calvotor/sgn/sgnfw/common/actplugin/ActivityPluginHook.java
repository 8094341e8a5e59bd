package com.calvotor.sgn.sgnfw.common.actplugin;

import android.app.Activity;

/**
 * Stand-in for the SGN plug-in framework: the activity that hosts the plug-ins.
 */
public interface ActivityPluginHook {

    Activity getActivity();
}
