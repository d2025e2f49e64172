// Stands in for com.google.firebase.FirebaseApp (Firebase): the default app with its options.
package com.google.firebase;

public class FirebaseApp {
    private static final FirebaseApp INSTANCE = new FirebaseApp();

    private final FirebaseOptions options = new FirebaseOptions(System.getProperty("telvinor.fcm.sender", "0"));

    public static FirebaseApp getInstance() {
        return INSTANCE;
    }

    public FirebaseOptions getOptions() {
        return options;
    }
}
