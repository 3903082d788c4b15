// Stand-in for the Unity engine's UnityPlayer: the engine is not rebuilt here, so a message meant
// for a game object is written to Android's log (tag "Unity") instead.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

    public static void UnitySendMessage(String gameObject, String methodName, String message)
    {
        // Any object name is accepted and logged, whereas Unity reports a missing object instead
        // of calling a method.
        Log.i("Unity", gameObject + "." + methodName + ": " + message);
    }
}
