// Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging.FirebaseMessaging): there
// is no push service here, so a topic subscription reaches nobody.
package com.google.firebase.messaging;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void subscribeToTopic(String topic) {
    }
}
