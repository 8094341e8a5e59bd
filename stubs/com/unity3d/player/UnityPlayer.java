package com.unity3d.player;

import android.util.Log;

/**
 * Stand-in for Unity's player (the engine is not rebuilt): each message that the plug-ins send to
 * a game object is logged as one line with the tag "Unity".
 */
public class UnityPlayer {

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + " " + message);
    }
}
