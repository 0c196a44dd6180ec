/*
 * Turns a notification's intent extras into a dialog that cannot be cancelled and, once the user
 * confirms, into navigation. The status code in appointment_status_code chooses both the title and
 * the destination. Code "23" titles the dialog with the customer id and, on confirm, logs out,
 * clears the session and database, and restarts at SplashActivity. Codes "300" and "10" open
 * MenuActivity at position 2 with history tab 2. Every other code opens BookingStatusActivity with
 * the booking id, the code and the message.
 */
package com.dallarex.customer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.dallarex.customer.activity.BookingStatusActivity;
import com.dallarex.customer.utility.NotificationUtils;
import com.dallarex.customer.utility.SessionManager;

public class NotificationHandlerActivity extends AppCompatActivity {
    String TAG = "NotificationHandler";
    /**
     * Filled in onCreate and read later by the dialog button listeners.
     */
    String message, action, dialogtitle, bid, latlong;
    String[] splitLatLong;
    Intent intent;
    SessionManager manager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        manager = new SessionManager(this);
        if (getIntent().getExtras() != null) {
            message = getIntent().getStringExtra("message");
            action = getIntent().getStringExtra("appointment_status_code");

            // Code "23" carries no booking id, so the title uses the customer id from the session
            // instead.
            if (action.equals("23")) {
                bid = "";
                dialogtitle = getResources().getString(R.string.custid) + ": " + manager.getCustomerId();
            } else {
                bid = getIntent().getStringExtra("appointment_id");
                dialogtitle = getResources().getString(R.string.bookinid) + ": " + bid;
            }

            if (action.equals("5")) {
                latlong = getIntent().getStringExtra("prolat");
                // Split on the comma, with index 0 forwarded as latitude and index 1 as longitude;
                // for example, "12.5,77.6" yields "12.5" and "77.6".
                splitLatLong = latlong.split(",");

            }

            // For codes "7" and "10", notifications currently shown are cleared through
            // NotificationUtils.
            if (action.equals("7") || action.equals("10"))
                NotificationUtils.clearNotifications(this);

            Log.i(TAG, "Handlermess " + message + " bid " + bid + " action " + action);
        }
        if (action.equals("23")) {


            new AlertDialog.Builder(this).setTitle(dialogtitle).setMessage("" + message).setCancelable(false).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    Intent i = new Intent(NotificationHandlerActivity.this, SplashActivity.class);
                    // Login is marked false before the session and the database are cleared. The
                    // new-task and clear-top flags then start SplashActivity.
                    manager.setIsLogin(false);
                    manager.clearSession();
                    manager.clearDataBase();
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                    finish();
                    dialog.dismiss();
                }
            }).setIcon(R.drawable.ic_launcher_dallarex).show();
        } else if (action.equals("300")) {
            new AlertDialog.Builder(this).setTitle(dialogtitle).setMessage("" + message).setCancelable(false).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    Intent i = new Intent(NotificationHandlerActivity.this, MenuActivity.class);
                    // Clear-task together with new-task starts MenuActivity as the root of a fresh
                    // task, opening position 2 and history tab 2.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.putExtra("load_fragment_position", 2);
                    i.putExtra("load_history_tab", 2);
                    startActivity(i);
                    finish();
                    dialog.dismiss();
                }
            }).setIcon(R.drawable.ic_launcher_dallarex).show();
        } else {
            new AlertDialog.Builder(this).setTitle(dialogtitle).setMessage("" + message).setCancelable(false).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {

                    if (action.equals("10")) {
                        intent = new Intent(NotificationHandlerActivity.this, MenuActivity.class);
                        intent.putExtra("load_fragment_position", 2);
                        intent.putExtra("load_history_tab", 2);
                    } else {
                        intent = new Intent(NotificationHandlerActivity.this, BookingStatusActivity.class);
                        intent.putExtra("appointment_id", bid);
                        intent.putExtra("appointment_status_code", action);
                        // Only code "5" fills splitLatLong, so only that code sends coordinates.
                        if (action.equals("5")) {
                            intent.putExtra("appointment_latitude", splitLatLong[0]);
                            intent.putExtra("appointment_longitude", splitLatLong[1]);
                        }
                        intent.putExtra("status", message);
                    }
                    // Both branches use the same flags, then this activity finishes.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                    dialog.dismiss();
                }
            }).setIcon(R.drawable.ic_launcher_dallarex).show();
        }
    }

}
