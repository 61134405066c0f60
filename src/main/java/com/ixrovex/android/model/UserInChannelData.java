package com.ixrovex.android.model;

/**
 * Gson target of "UserInChannel"; none of its values are read.
 */
public class UserInChannelData {
}
