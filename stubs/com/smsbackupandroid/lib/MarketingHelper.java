// Stand-in for the outside library com.smsbackupandroid.lib (not served by any package registry):
// a marketing helper that only logs retention reports, is never in a trial period (nothing can set
// one) and keeps the rate-prompt counter in Settings the way RateUs does.
package com.smsbackupandroid.lib;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class MarketingHelper {

    private final Context context;

    public MarketingHelper(Context context) {
        this.context = context;
    }

    public static void reportRetantion(Activity activity, String source) {
        Log.d("MarketingHelper", "retention: " + activity + " " + source);
    }

    public static boolean isTrialPeriod(Context context) {
        return false;
    }

    public void updateRateCondition() {
        Settings.setInt(context, "rate_condition", Settings.getInt(context, "rate_condition", 0) + 1);
    }

    public boolean showRate(int total) {
        return !Settings.getBoolean(context, "rated", false)
                && Settings.getInt(context, "rate_condition", 0) >= total;
    }
}
