package com.services;

/**
 * Stand-in for the in-house push module com.services.PushServices (not served by any registry).
 * It keeps whether this device is subscribed to push messages; unsubscribe ends the subscription.
 * Only the members the app calls.
 */
public class PushServices {
    private static volatile boolean subscribed = true;

    /**
     * Stops push delivery to this device. Returns whether a subscription was ended.
     */
    public static boolean unsubscribe() {
        boolean wasSubscribed = subscribed;
        subscribed = false;
        return wasSubscribed;
    }
}
