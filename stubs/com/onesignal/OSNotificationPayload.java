// Stand-in for OneSignal's OSNotificationPayload (com.onesignal, not served by the registries here).
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {
    /** The custom key/value data sent with the notification, or null. */
    public JSONObject additionalData;
}
