/*
 * Group-chat variant of the image upload service. Its messages are GroupMessageData and are
 * created through a GroupMessageWS.
 */
package com.ixrovex.android.services;

import com.ixrovex.android.model.BaseMessageData;
import com.ixrovex.android.model.GroupMessageData;
import com.ixrovex.android.webservices.BaseChatMessageWS;
import com.ixrovex.android.webservices.GroupMessageWS;

public class GroupChatImageUploadService extends BaseChatImageUploadService {

    @Override
    protected BaseMessageData getImageMessageObject() {
        return new GroupMessageData();
    }

    @Override
    protected BaseChatMessageWS getMessageService() {
        // Created on first use and kept in messageWS, so later calls reuse the same instance.
        if (messageWS == null) {
            messageWS = new GroupMessageWS(this);
        }
        return messageWS;
    }

}
