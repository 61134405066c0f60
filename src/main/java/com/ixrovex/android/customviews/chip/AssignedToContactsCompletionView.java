package com.ixrovex.android.customviews.chip;

import android.content.Context;
import android.util.AttributeSet;

import com.ixrovex.android.model.InviteMember;

/**
 * Chips of group members: typed text makes a chip only when it names one of them.
 */
public class AssignedToContactsCompletionView extends ContactsCompletionView {

    public AssignedToContactsCompletionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected InviteMember defaultObject(String completionText) {
        return findInviteMember(completionText);
    }
}
