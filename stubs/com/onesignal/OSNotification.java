// Stand-in for OneSignal's OSNotification (com.onesignal, not served by the registries here).
package com.onesignal;

public class OSNotification {
    public OSNotificationPayload payload;
}
