// Stand-in for the outside Unity Ads SDK (the real SDK is not on Maven Central): no network, no real ad.
// Where a banner should sit.
package com.unity3d.services.banners.view;

public enum BannerPosition {
    BOTTOM_CENTER
}
