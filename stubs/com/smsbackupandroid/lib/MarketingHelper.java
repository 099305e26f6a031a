// Stand-in for the outside library com.smsbackupandroid.lib (not served by any package registry):
// a marketing helper that only logs. It is never in a trial period (nothing can set one) and never
// asks for a rating itself: the app's own rate prompt is RateUs.
package com.smsbackupandroid.lib;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class MarketingHelper {

    public static void reportRetantion(Activity activity, String source) {
        Log.d("MarketingHelper", "retention: " + activity + " " + source);
    }

    public static boolean isTrialPeriod(Context context) {
        return false;
    }

    public void updateRateCondition() {
        Log.d("MarketingHelper", "rate condition updated");
    }

    public boolean showRate(int total) {
        return false;
    }
}
