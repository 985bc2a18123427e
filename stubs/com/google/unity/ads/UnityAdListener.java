/*
 * Stand-in for the Unity ads plugin's listener, which the game (Unity, not rebuilt here)
 * implements and hands to AutoTask.setUnityAdListener.
 */
package com.google.unity.ads;

public interface UnityAdListener {
    void onAdLoaded();
}
