package com.calvotor.sgn.sgnfw.common.actplugin;

import android.content.Intent;

/**
 * Stand-in for the SGN plug-in framework: a plug-in that the host hands each new intent.
 */
public interface CallbackHandleIntent {

    void handleIntent(Intent intent);
}
