// Stand-in for the outside Unity Ads SDK (the real SDK is not on Maven Central): no network, no real ad.
// Listener type of UnityMonetization.initialize; the stand-in never calls it.
package com.unity3d.services.monetization;

public interface IUnityMonetizationListener {
}
