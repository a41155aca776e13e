package com.unity3d.services.banners;

import android.app.Activity;

import com.unity3d.services.banners.view.BannerPosition;

/**
 * Stand-in for the Unity Ads banner API, which isn't served here: with no ad network a banner never
 * loads, and a load reports an error to the listener that is set.
 */
public class UnityBanners {

    private static IUnityBannerListener listener;

    public static void setBannerPosition(BannerPosition position) {
    }

    public static void setBannerListener(IUnityBannerListener bannerListener) {
        listener = bannerListener;
    }

    public static void loadBanner(Activity activity, String placementId) {
        if (listener != null) {
            listener.onUnityBannerError(placementId);
        }
    }

    public static void destroy() {
    }
}
