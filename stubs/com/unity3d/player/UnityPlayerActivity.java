// Stand-in for the Unity engine's player activity: the engine is not rebuilt here, so this is a
// plain Activity that lets MainActivity start.
package com.unity3d.player;

import android.app.Activity;

/**
 * Empty, unlike Unity's UnityPlayerActivity, which creates and shows a UnityPlayer in onCreate.
 */
public class UnityPlayerActivity extends Activity {
}
