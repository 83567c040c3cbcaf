// Stand-in for the Unity engine (not rebuilt here): the activity a Unity game runs in.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    /** Set by the Unity host to the activity it runs in. */
    public static Activity currentActivity;
}
