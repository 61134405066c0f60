/*
 * Returns IDs 1, 2, 3 onward; AtomicInteger gives concurrent callers distinct values.
 */
package com.ixrovex.android.utils;

import java.util.concurrent.atomic.AtomicInteger;

public class AppNotificationID {
    private final static AtomicInteger counter = new AtomicInteger(0);
    public static int getID() {
        return counter.incrementAndGet();
    }
}
