/*
 * Shows a yes/no AlertDialog that runs a delete action only when Yes is tapped.
 */
package coloring.book.engine.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class Consent {

    /** Asks before deleting a picture; Yes runs onRemove, No only closes the dialog. */
    public static void showRemoveDialog(Activity activity, final Runnable onRemove) {
        new AlertDialog.Builder(activity)
                .setMessage("Delete this picture?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs from the click on the UI thread; the AlertDialog closes itself
                        // after either button.
                        onRemove.run();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog would close on its own anyway, so No has no effect beyond
                        // closing it.
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
