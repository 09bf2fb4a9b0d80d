// Stand-in for the OneSignal push SDK (com.onesignal:OneSignal 3.x, not served by the registries here).
// Plain push service stand-in: no server is contacted; it keeps the handler set at start-up, and
// notificationOpened() hands an open result to it as a tapped notification would.
package com.onesignal;

import android.content.Context;

public final class OneSignal {
    private static NotificationOpenedHandler openedHandler;

    private OneSignal() {
    }

    public enum OSInFocusDisplayOption {
        None, InAppAlert, Notification
    }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public static Builder startInit(Context context) {
        return new Builder();
    }

    /** Delivers a tapped notification to the handler kept by init(); false when there is none. */
    public static boolean notificationOpened(OSNotificationOpenResult result) {
        NotificationOpenedHandler handler = openedHandler;
        if (handler == null) return false;
        handler.notificationOpened(result);
        return true;
    }

    public static class Builder {
        private NotificationOpenedHandler handler;

        /**
         * The option is dropped here; the library uses it to decide how a notification shows while
         * the app is in focus.
         */
        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            return this;
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            this.handler = handler;
            return this;
        }

        public void init() {
            openedHandler = handler;
        }
    }
}
