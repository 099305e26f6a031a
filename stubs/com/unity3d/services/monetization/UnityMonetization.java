// Stand-in for the outside Unity Ads SDK (the real SDK is not on Maven Central): no network, no real ad.
// initialize marks the services initialized; every placement then offers a show-ad content.
package com.unity3d.services.monetization;

import android.app.Activity;

import com.unity3d.services.UnityServices;
import com.unity3d.services.monetization.placementcontent.ads.ShowAdPlacementContent;
import com.unity3d.services.monetization.placementcontent.core.PlacementContent;

public class UnityMonetization {

    public static void initialize(Activity activity, String gameId, IUnityMonetizationListener listener, boolean testMode) {
        // Unlike the SDK, this ignores gameId and testMode.
        UnityServices.initialize();
    }

    public static boolean isReady(String placementId) {
        return UnityServices.isInitialized();
    }

    public static PlacementContent getPlacementContent(String placementId) {
        return new ShowAdPlacementContent(placementId);
    }
}
