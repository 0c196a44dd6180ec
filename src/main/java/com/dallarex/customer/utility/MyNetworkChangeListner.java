package com.dallarex.customer.utility;

/**
 * Told by NetworkChangeReceiver whether the device is connected after each connectivity change.
 */
public interface MyNetworkChangeListner {
    void onNetworkStateChanges(boolean isConnected);
}
