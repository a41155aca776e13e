package com.unity3d.services.banners.view;

/** Stand-in for the Unity Ads banner positions (see UnityBanners). */
public enum BannerPosition {
    BOTTOM_CENTER
}
