// Stand-in for the outside Unity Ads SDK (the real SDK is not on Maven Central): no network, no real ad.
// Holds whether the stand-in services were initialized (UnityMonetization.initialize marks it).
package com.unity3d.services;

public class UnityServices {

    private static boolean initialized;

    public static boolean isInitialized() {
        return initialized;
    }

    public static void initialize() {
        initialized = true;
    }
}
