/*
 * Callback handing over the new profile response after a profile update.
 */
package com.dallarex.customer.interfaces;

import com.dallarex.customer.model.UserProfileResponse;

public interface OnUserProfileUpdatedListener {
    void onProfileUpdated(UserProfileResponse userProfileResponse);
}
