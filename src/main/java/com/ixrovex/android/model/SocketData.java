package com.ixrovex.android.model;

/**
 * One socket event: its type, action and status, the group and user it concerns, and the raw
 * "object" payload as text. fromBot, id and channelID come from inside that payload.
 */
public class SocketData {

    private String type;
    private String action;
    private String status;
    private String groupID;
    private String userID;
    private String data;
    private boolean fromBot;
    private String id;
    private int channelID;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getGroupID() {
        return groupID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setFromBot(boolean fromBot) {
        this.fromBot = fromBot;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getChannelID() {
        return channelID;
    }

    public void setChannelID(int channelID) {
        this.channelID = channelID;
    }
}
