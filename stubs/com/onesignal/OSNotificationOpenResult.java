// Stand-in for OneSignal's OSNotificationOpenResult (com.onesignal, not served by the registries here).
package com.onesignal;

/** A tapped notification and what the user tapped. */
public class OSNotificationOpenResult {
    public OSNotification notification;
    public OSNotificationAction action;
}
