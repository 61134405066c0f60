/*
 * Holds three push-notification switches (to-dos and meetings, files and links, and messages) as
 * plain mutable flags, with no parcelling or checks.
 */
package com.ixrovex.android.model;

public class PushNotificationSettings {

    /**
     * Every flag starts false, so a new instance reports all three categories as disabled.
     */
    private boolean isTodoAndMeetingEnabled = false;
    private boolean isFilesAndLinksEnabled = false;
    private boolean isMessagesEnabled = false;

    public boolean isTodoAndMeetingEnabled() {
        return isTodoAndMeetingEnabled;
    }

    public void setTodoAndMeetingEnabled(boolean todoAndMeetingEnabled) {
        isTodoAndMeetingEnabled = todoAndMeetingEnabled;
    }

    public boolean isFilesAndLinksEnabled() {
        return isFilesAndLinksEnabled;
    }

    public void setFilesAndLinksEnabled(boolean filesAndLinksEnabled) {
        isFilesAndLinksEnabled = filesAndLinksEnabled;
    }

    public boolean isMessagesEnabled() {
        return isMessagesEnabled;
    }

    public void setMessagesEnabled(boolean messagesEnabled) {
        isMessagesEnabled = messagesEnabled;
    }
}
