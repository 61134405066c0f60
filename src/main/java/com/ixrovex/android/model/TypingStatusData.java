/*
 * Write-only: each field has a setter and no getter, so its values leave only when the object is
 * serialized.
 */
package com.ixrovex.android.model;

import java.util.ArrayList;

/**
 * Typing state sent on the socket as Gson JSON: {"status":"add"|"remove","memberIDs":[...],"groupID":7}.
 */
public class TypingStatusData {

    private String status;
    private ArrayList<Integer> memberIDs;
    /**
     * An int, so it goes out as a JSON number, not text.
     */
    private int groupID;

    public void setStatus(String status) {
        this.status = status;
    }

    public void setMemberIDs(ArrayList<Integer> memberIDs) {
        this.memberIDs = memberIDs;
    }

    public void setGroupID(int groupID) {
        this.groupID = groupID;
    }
}
