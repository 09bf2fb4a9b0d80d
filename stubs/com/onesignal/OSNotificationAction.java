// Stand-in for OneSignal's OSNotificationAction (com.onesignal, not served by the registries here).
package com.onesignal;

public class OSNotificationAction {
    public enum ActionType {
        Opened, ActionTaken
    }

    public ActionType type;
    /** Id of the pressed button when type is ActionTaken. */
    public String actionID;
}
