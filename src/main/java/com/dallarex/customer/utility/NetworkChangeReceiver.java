package com.dallarex.customer.utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered for CONNECTIVITY_ACTION; passes each change on to its listener as connected or not.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    private MyNetworkChangeListner myNetworkChangeListner;

    public void setMyNetworkChangeListner(MyNetworkChangeListner myNetworkChangeListner) {
        this.myNetworkChangeListner = myNetworkChangeListner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (myNetworkChangeListner != null) {
            myNetworkChangeListner.onNetworkStateChanges(Utility.isNetworkAvailable(context));
        }
    }
}
