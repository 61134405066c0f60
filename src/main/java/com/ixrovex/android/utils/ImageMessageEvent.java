package com.ixrovex.android.utils;

/**
 * EventBus event: a chat image at a local path will be found at the given public URL once uploaded.
 */
public class ImageMessageEvent {

    private final String message;
    private final String tmpImgUrl;

    public ImageMessageEvent(String message, String tmpImgUrl) {
        this.message = message;
        this.tmpImgUrl = tmpImgUrl;
    }

    public String getMessage() {
        return message;
    }

    public String getTmpImgUrl() {
        return tmpImgUrl;
    }
}
