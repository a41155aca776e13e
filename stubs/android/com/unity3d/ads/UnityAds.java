package com.unity3d.ads;

import android.app.Activity;

/**
 * Stand-in for the Unity Ads SDK, which isn't served here: there is no ad network, so it is never
 * initialized, and every load or show reports failure through its listener.
 */
public class UnityAds {

    public enum UnityAdsLoadError { INITIALIZE_FAILED }

    public enum UnityAdsShowError { NOT_INITIALIZED }

    public enum UnityAdsShowCompletionState { COMPLETED }

    public static boolean isInitialized() {
        return false;
    }

    public static void load(String placementId, IUnityAdsLoadListener listener) {
        listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.INITIALIZE_FAILED, "Unity Ads is not initialized");
    }

    public static void show(Activity activity, String placementId, IUnityAdsShowListener listener) {
        listener.onUnityAdsShowFailure(placementId, UnityAdsShowError.NOT_INITIALIZED, "Unity Ads is not initialized");
    }
}
