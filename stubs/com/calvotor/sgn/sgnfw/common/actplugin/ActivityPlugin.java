package com.calvotor.sgn.sgnfw.common.actplugin;

/**
 * Stand-in for the SGN plug-in framework: the base of an activity plug-in, which keeps the hook
 * of the activity that built it.
 */
public class ActivityPlugin {

    protected final ActivityPluginHook activityPluginHook;

    public ActivityPlugin(ActivityPluginHook activityPluginHook) {
        this.activityPluginHook = activityPluginHook;
    }
}
