/*
 * Builds and shows alert dialogs with one OK button. The stored context supplies strings, while
 * the activity passed in hosts the dialog.
 */
package com.dallarex.customer.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.dallarex.customer.R;

/**
 * Plain alert dialogs with a single OK button.
 */
public class Alerts {

    private Context context;

    public Alerts(Context context) {
        this.context = context;
    }

    public void showNetworkAlert(Activity activity) {
        problemLoadingAlert(activity, context.getString(R.string.network_alert_message));
    }

    public void problemLoadingAlert(Activity activity, String message) {
        // OK has a null listener, so tapping it only dismisses the dialog. The dialog needs an
        // activity window, hence the activity argument.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.alert)
                .setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }
}
