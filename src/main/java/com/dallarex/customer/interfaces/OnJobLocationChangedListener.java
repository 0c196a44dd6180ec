/*
 * Callback with no arguments, fired to signal that the job location changed.
 */
package com.dallarex.customer.interfaces;

public interface OnJobLocationChangedListener {
    void onJobLocationChanged();
}
