/*
 * Read-only view of a conversation entry: partner, latest message, update time, avatar, channel
 * and unread flag.
 */
package com.ixrovex.android.model;

public interface BaseItemInfo {

	String getUserName();

	Object getLatestMessage();

	long getLatestUpdateDate();

	String getUserAvatarUrl();

	String getUserAvatarColor();

	int getChannelId();

	boolean isUnreadMessage();

	int getUserUniqueId();
}
