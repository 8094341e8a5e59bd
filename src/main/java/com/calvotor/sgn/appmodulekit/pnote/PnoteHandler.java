/*
 * Forwards Android intents from the host activity to PnoteUtil.handleIntent. The intent that
 * launched the activity is sent when the activity is created, and each later intent is sent as
 * handleIntent receives it. Both paths, and the sender ID lookup, use the activity taken from the
 * plugin hook at construction.
 */
package com.calvotor.sgn.appmodulekit.pnote;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import com.calvotor.pnote.PnoteUtil;
import com.calvotor.sgn.sgnfw.common.DebugLog;
import com.calvotor.sgn.sgnfw.common.actplugin.ActivityPlugin;
import com.calvotor.sgn.sgnfw.common.actplugin.ActivityPluginHook;
import com.calvotor.sgn.sgnfw.common.actplugin.CallbackHandleIntent;
import com.calvotor.sgn.sgnfw.common.actplugin.CallbackOnCreate;

public class PnoteHandler
        extends ActivityPlugin
        implements CallbackOnCreate
                , CallbackHandleIntent
{
    private static String TAG = "PnoteHandler";
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Read once in the constructor, so the hook must already hold its activity when this plugin is
     * created.
     */
    private Activity mActivity;

    public class RegisterContext {
        public int _PLAY_SERVICES_RESOLUTION_REQUEST;
        public RegisterContext(int val){
            _PLAY_SERVICES_RESOLUTION_REQUEST = val;
        }
    }

    public PnoteHandler(ActivityPluginHook activityPluginHook) {
        super(activityPluginHook);
        mActivity = activityPluginHook.getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        DebugLog.i(TAG,"PnoteHandler.onCreate");
        // Uses the activity's current intent, so the launch intent is handled even when
        // handleIntent is never called.
        PnoteUtil.handleIntent(mActivity, mActivity.getIntent());
    }

    @Override
    public void handleIntent(Intent intent){
        DebugLog.i(TAG,"PnoteHandler.handleIntent");
        PnoteUtil.handleIntent(mActivity, intent);
    }

    public String getSenderID() {
        Resources resources = mActivity.getResources();
        // The lookup is by resource name at runtime and returns 0 when no string with that name
        // exists; getString(0) then throws Resources.NotFoundException.
        int resourceid = resources.getIdentifier("gcm_defaultSenderId", "string", mActivity.getPackageName());
        return resources.getString(resourceid);

    }
}
