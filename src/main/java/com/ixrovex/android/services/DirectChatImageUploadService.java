/*
 * Direct-message variant of the image upload service. Its messages are DirectMessageData and are
 * created through a DirectMessageWS.
 */
package com.ixrovex.android.services;

import com.ixrovex.android.model.BaseMessageData;
import com.ixrovex.android.model.DirectMessageData;
import com.ixrovex.android.webservices.BaseChatMessageWS;
import com.ixrovex.android.webservices.DirectMessageWS;

public class DirectChatImageUploadService extends BaseChatImageUploadService {

    @Override
    protected BaseMessageData getImageMessageObject() {
        return new DirectMessageData();
    }

    @Override
    protected BaseChatMessageWS getMessageService() {
        // Created on first use and kept in messageWS, so later calls reuse the same instance.
        if (messageWS == null) {
            messageWS = new DirectMessageWS(this);
        }
        return messageWS;
    }

}
