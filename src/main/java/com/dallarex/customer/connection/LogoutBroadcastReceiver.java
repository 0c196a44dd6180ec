/*
 * Any received broadcast, whatever its action or extras, wipes the stored session before
 * SplashActivity is launched.
 */
package com.dallarex.customer.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dallarex.customer.SplashActivity;
import com.dallarex.customer.utility.SessionManager;

/**
 * Clears the session and restarts the app at {@link SplashActivity} when a logout broadcast is received.
 */
public class LogoutBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        logout(context);
    }

    public void logout(final Context context){
        new SessionManager(context).logout();

        Intent mainIntent = new Intent(context, SplashActivity.class);
        // NEW_TASK is required when context is not an activity, and CLEAR_TASK drops every
        // existing activity so back cannot return to earlier screens.
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(mainIntent);
    }
}
