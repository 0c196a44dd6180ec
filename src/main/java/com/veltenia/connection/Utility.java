/*
 * Builds the dialogs of the connection code: a loading dialog returned unshown for the caller to
 * show and dismiss, and a titled alert with one OK button that is shown at once.
 */
package com.veltenia.connection;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Dialogs the connection library shows: the shared progress dialog and the error alert.
 */
public class Utility {

    public static ProgressDialog getProcessDialog(Activity activity) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(activity.getString(R.string.Loading));
        // Back cannot close it, so whoever shows it must dismiss it.
        dialog.setCancelable(false);
        return dialog;
    }

    public static void showErrorDialog(Context context, String message) {
        // Short form: the alert can be cancelled and has no close callback.
        showErrorDialog(context, message, true, null);
    }

    public static void showErrorDialog(Context context, String message, boolean cancelable,
                                       final DialogInterface.OnClickListener onCloseListener) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.alert)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is dismissed before the callback runs. The callback fires
                        // only for OK, not when a cancelable alert is closed by back or an outside
                        // touch.
                        dialog.dismiss();
                        if (onCloseListener != null)
                            onCloseListener.onClick(dialog, which);
                    }
                })
                .show();
    }
}
