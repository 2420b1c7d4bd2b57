package com.google.firebase.crashlytics;

/**
 * Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics), whose served
 * package cannot run here without its Firebase runtime. Crash reporting is a remote service:
 * this keeps only the collection switch the app sets, and reports nothing.
 */
public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();
    private boolean collectionEnabled;

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        // Only kept here; real Crashlytics then sends reports.
        collectionEnabled = enabled;
    }
}
