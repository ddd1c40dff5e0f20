// Stand-in for the Unity engine's UnityPlayer (Unity can't be had here): it hands each message
// that the plug-in sends the game on to the Android log, tag "Unity", as
// "<gameObject>.<method>: <message>".
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

    /**
     * Only logs the message; Unity delivers it to the named object's method.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + ": " + message);
    }
}
