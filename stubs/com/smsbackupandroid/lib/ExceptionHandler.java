// Stand-in for the outside library com.smsbackupandroid.lib (not served by any package registry):
// the crash reporter; this one only logs the exception under its tag.
package com.smsbackupandroid.lib;

import android.util.Log;

public class ExceptionHandler {

    public ExceptionHandler(Throwable e, String tag) {
        Log.e("ExceptionHandler", tag, e);
    }
}
