/*
 * Covers both halves of the runtime-permission flow. askPermission checks the permissions and
 * requests them, and onRequestPermissionsResult, fed from the activity's result callback, runs the
 * granted or the denied action.
 */
package coloring.book.engine.util;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionUtils {

    /** Runs onGranted when every permission is already granted, else asks for the missing ones. */
    public static void askPermission(Activity activity, String[] permissions, int requestCode, Runnable onGranted) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                // The full array is passed to the request. onGranted does not run here; the
                // outcome arrives later through onRequestPermissionsResult.
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
                return;
            }
        }
        if (onGranted != null) {
            onGranted.run();
        }
    }

    public static void onRequestPermissionsResult(boolean isRequestCode, int[] grantResults, Runnable onGranted, Runnable onDenied) {
        if (!isRequestCode) {
            return;
        }
        // A null or empty result array counts as denied. Otherwise every entry must be
        // PERMISSION_GRANTED, and a single refusal picks onDenied.
        boolean granted = grantResults != null && grantResults.length > 0;
        if (granted) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
        }
        // Either runnable may be null, in which case that outcome does nothing.
        Runnable action = granted ? onGranted : onDenied;
        if (action != null) {
            action.run();
        }
    }
}
