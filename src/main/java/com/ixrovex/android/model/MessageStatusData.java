/*
 * Holds the display data of one member; only userId takes part in equality and hashing, so lists
 * and sets treat entries with the same user id as one whatever their names, colours or images.
 */
package com.ixrovex.android.model;

import java.util.Objects;

/**
 * A member shown as typing in a chat. Two entries are equal when their user ids are, so a member
 * is listed once.
 */
public class MessageStatusData {

    private String userId;
    private String firstName;
    private String avtarColor;
    private String imageUrl;
    private boolean fromBot;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getAvtarColor() {
        return avtarColor;
    }

    public void setAvtarColor(String avtarColor) {
        this.avtarColor = avtarColor;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public boolean isFromBot() {
        return fromBot;
    }

    public void setFromBot(boolean fromBot) {
        this.fromBot = fromBot;
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof also accepts subclasses, and two entries whose user ids are both null count
        // as equal.
        return obj instanceof MessageStatusData && Objects.equals(userId, ((MessageStatusData) obj).userId);
    }

    @Override
    public int hashCode() {
        // Agrees with equals, giving 0 for a null user id.
        return Objects.hashCode(userId);
    }
}
