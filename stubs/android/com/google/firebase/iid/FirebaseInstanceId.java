// Stand-in for Firebase Instance ID (com.google.firebase.iid.FirebaseInstanceId): there is no
// push service here. getToken() answers a token made once and kept for the whole process (in the
// system property "stub.fcm.token", so every Robolectric sandbox of one run sees the same token);
// the app itself keeps it in its session (SessionManager.setRegistrationId).
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final String TOKEN_PROPERTY = "stub.fcm.token";
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        synchronized (System.class) {
            String token = System.getProperty(TOKEN_PROPERTY);
            if (token == null) {
                token = "stub-" + UUID.randomUUID();
                System.setProperty(TOKEN_PROPERTY, token);
            }
            return token;
        }
    }
}
