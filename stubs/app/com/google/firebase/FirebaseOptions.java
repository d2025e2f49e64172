// Stands in for com.google.firebase.FirebaseOptions (Firebase).
package com.google.firebase;

/**
 * Holds only the sender id, unlike Firebase's options.
 */
public final class FirebaseOptions {
    private final String gcmSenderId;

    FirebaseOptions(String gcmSenderId) {
        this.gcmSenderId = gcmSenderId;
    }

    public String getGcmSenderId() {
        return gcmSenderId;
    }
}
