package com.ixrovex.android.comparators;

import com.ixrovex.android.model.BaseItemInfo;
import com.ixrovex.android.model.ChannelData;

import java.util.Comparator;

/**
 * Orders the direct-message list as its separator expects: channels before friends without one;
 * among channels unread first, then active ones, then the latest updated; friends by name.
 */
public class ChannelListComparator implements Comparator<BaseItemInfo> {

    @Override
    public int compare(BaseItemInfo i1, BaseItemInfo i2) {
        boolean channel1 = i1 instanceof ChannelData;
        if (channel1 != i2 instanceof ChannelData) return channel1 ? -1 : 1;
        if (!channel1) return i1.getUserName().compareToIgnoreCase(i2.getUserName());
        if (i1.isUnreadMessage() != i2.isUnreadMessage()) return i1.isUnreadMessage() ? -1 : 1;
        boolean active1 = ((ChannelData) i1).getActive();
        if (active1 != ((ChannelData) i2).getActive()) return active1 ? -1 : 1;
        return Long.compare(i2.getLatestUpdateDate(), i1.getLatestUpdateDate());
    }
}
