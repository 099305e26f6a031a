// Stand-in for the outside Unity Ads SDK (the real SDK is not on Maven Central): no network, no real ad.
// loadBanner hands the listener a plain placeholder view ("Ad" on light grey, 50dp high).
package com.unity3d.services.banners;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.unity3d.services.banners.view.BannerPosition;

public class UnityBanners {

    private static IUnityBannerListener listener;

    public static void setBannerListener(IUnityBannerListener bannerListener) {
        listener = bannerListener;
    }

    // The placeholder is placed by the container the app adds it to.
    public static void setBannerPosition(BannerPosition bannerPosition) {
    }

    public static void loadBanner(final Activity activity, final String placementId) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView view = new TextView(activity);
                view.setText("Ad");
                view.setGravity(Gravity.CENTER);
                view.setBackgroundColor(Color.LTGRAY);
                int height = (int) (50 * activity.getResources().getDisplayMetrics().density);
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
                // Unlike the SDK, which reports failed loads to onUnityBannerError, this stub
                // never calls the error callback.
                if (listener != null) {
                    listener.onUnityBannerLoaded(placementId, view);
                }
            }
        });
    }
}
