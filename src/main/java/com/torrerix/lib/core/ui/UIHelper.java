package com.torrerix.lib.core.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.torrerix.lib.core.R;

/**
 * Helpers for dialogs shown to the user.
 */
public class UIHelper {

    /**
     * Shows an alert with an OK button that just closes it. May be called from any thread: the
     * dialog is shown on the activity's UI thread.
     */
    public static void alertOk(final Context context, final Activity activity, final String title,
                               final String message, final IconType iconType) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(title);
                builder.setMessage(message);
                builder.setCancelable(false);
                if (iconType == IconType.WARNING) {
                    builder.setIcon(R.drawable.ic_warning_24px);
                } else {
                    builder.setIcon(R.drawable.ic_error_outline_24px);
                }
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                builder.create().show();
            }
        });
    }
}
