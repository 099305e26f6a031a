// Stand-in for the outside Unity Ads SDK (the real SDK is not on Maven Central): no network, no real ad.
// A placement is ready as soon as the stand-in services are initialized.
package com.unity3d.ads;

import com.unity3d.services.UnityServices;

public class UnityAds {

    public enum FinishState {ERROR, SKIPPED, COMPLETED}

    /**
     * Unlike the SDK, this ignores placementId.
     */
    public static boolean isReady(String placementId) {
        return UnityServices.isInitialized();
    }
}
