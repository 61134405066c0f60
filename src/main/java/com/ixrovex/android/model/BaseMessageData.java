package com.ixrovex.android.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.garrolin.utils.db.IDatabaseObject;
import com.google.gson.annotations.SerializedName;

import static com.ixrovex.android.db.BaseChatMessageDbHelper.*;

/**
 * A chat message, filled by Gson or by hand from server JSON, or from a row of a chat table. The
 * subclasses add the group or channel id and its dialog_id column. Messages of the same class are
 * equal when their ids are.
 */
public abstract class BaseMessageData implements IDatabaseObject {

    private String id;
    private String comment;
    private String createdAt;
    private String updatedAt;
    private boolean fromBot;
    @SerializedName("UserId")
    private String userId;
    @SerializedName("fileURL")
    private String fileUrl;
    private String type;

    // Local only: status is 0 while pending and 1 once the server has the message.
    private transient int status;
    private transient String tempImagePath;
    private transient int adapterPos;

    public abstract int getMediumId();

    public abstract void setMediumId(int mediumId);

    /**
     * Key of the pending-table row, built only from what both the local copy and the server's echo
     * hold: medium id, comment and file URL.
     */
    public String getIdForPendingMessageTable() {
        String file = fileUrl == null || fileUrl.equals("null") ? "" : fileUrl;
        return "p" + getMediumId() + "_" + (comment + "|" + file).hashCode();
    }

    @Override
    public void initWithCursor(Cursor cursor) {
        id = cursor.getString(COLUMN_POS_MESSAGE_ID);
        userId = cursor.getString(COLUMN_POS_SENDER_ID);
        comment = cursor.getString(COLUMN_POS_CONTENT);
        createdAt = cursor.getString(COLUMN_POS_CREATED_AT);
        updatedAt = cursor.getString(COLUMN_POS_UPDATED_AT);
        fileUrl = cursor.getString(COLUMN_POS_FILE_ID);
        status = cursor.getInt(COLUMN_POS_MESSAGE_STATUS);
        fromBot = cursor.getInt(COLUMN_POS_IS_BOT_MESSAGE) == 1;
    }

    @Override
    public ContentValues objectToCursor() {
        ContentValues values = new ContentValues();
        values.put(FIELD_MESSAGE_ID, id);
        values.put(FIELD_SENDER_ID, userId);
        values.put(FIELD_CONTENT, comment);
        values.put(FIELD_CREATE_TIME, createdAt);
        values.put(FIELD_UPDATE_TIME, updatedAt);
        values.put(FIELD_FILE_ID, fileUrl);
        values.put(FIELD_MESSAGE_STATUS, status);
        values.put(FIELD_IS_BOT_MESSAGE, fromBot ? 1 : 0);
        return values;
    }

    @Override
    public boolean equals(Object obj) {
        return obj == this || id != null && obj != null && obj.getClass() == getClass() && id.equals(((BaseMessageData) obj).id);
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : super.hashCode();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public boolean isFromBot() {
        return fromBot;
    }

    public void setFromBot(boolean fromBot) {
        this.fromBot = fromBot;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTempImagePath() {
        return tempImagePath;
    }

    public void setTempImagePath(String tempImagePath) {
        this.tempImagePath = tempImagePath;
    }

    public int getAdapterPos() {
        return adapterPos;
    }

    public void setAdapterPos(int adapterPos) {
        this.adapterPos = adapterPos;
    }
}
