package com.calvotor.sgn.sgnfw.common.actplugin;

import android.os.Bundle;

/**
 * Stand-in for the SGN plug-in framework: a plug-in that the host calls from its onCreate.
 */
public interface CallbackOnCreate {

    void onCreate(Bundle savedInstanceState);
}
