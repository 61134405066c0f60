/*
 * Turns typed text into InviteMember tokens for the base token view. defaultObject first looks
 * through the candidates given to setInviteMembers for a match on full name, first name or email,
 * ignoring case. Only when none matches does it build a new member from text that passes the email
 * pattern; otherwise it returns null. isSameObject decides whether two tokens are the same person,
 * and getViewForObject draws each chip with an initials avatar.
 */
package com.ixrovex.android.customviews.chip;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.ixrovex.android.R;
import com.ixrovex.android.customviews.name_intial_drawable.TextDrawable;
import com.ixrovex.android.model.InviteMember;
import com.ixrovex.android.utils.AppUtilityMethods;

import java.util.ArrayList;

/**
 * Chips of people to invite: a typed name or email picks the matching candidate, any other valid
 * email becomes a new invitee.
 */
public class ContactsCompletionView extends TokenCompleteTextView<InviteMember> {

    /**
     * Starts empty, so before setInviteMembers only email text can make a token; the setter keeps
     * the caller's list rather than copying it.
     */
    private ArrayList<InviteMember> inviteMembers = new ArrayList<>();

    public ContactsCompletionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInviteMembers(ArrayList<InviteMember> inviteMembers) {
        this.inviteMembers = inviteMembers;
    }

    protected InviteMember findInviteMember(String text) {
        // The first match in list order wins, so two members sharing a first name resolve to the
        // earlier one.
        for (InviteMember member : inviteMembers) {
            if (text.equalsIgnoreCase(member.getName()) || text.equalsIgnoreCase(member.getFirstName())
                    || text.equalsIgnoreCase(member.getEmail())) return member;
        }
        return null;
    }

    @Override
    protected InviteMember defaultObject(String completionText) {
        InviteMember member = findInviteMember(completionText);
        if (member == null && Patterns.EMAIL_ADDRESS.matcher(completionText).matches()) {
            member = new InviteMember();
            // The new member carries only the email; no name, id or colour is set here.
            member.setEmail(completionText);
        }
        return member;
    }

    /**
     * Parcelled copies (preselected members) lose the id that equals() compares, so the user id or
     * email decides.
     */
    @Override
    protected boolean isSameObject(InviteMember token, InviteMember member) {
        // Checks run in order: equals, then a non-empty user id on the token, then a non-empty
        // email ignoring case; an empty id or email on the token never counts as a match.
        return token.equals(member)
                || !TextUtils.isEmpty(token.getUserId()) && token.getUserId().equals(member.getUserId())
                || !TextUtils.isEmpty(token.getEmail()) && token.getEmail().equalsIgnoreCase(member.getEmail());
    }

    /**
     * Avatar initials and name on a rounded background that darkens when the chip is selected.
     */
    @Override
    protected View getViewForObject(InviteMember member) {
        // Falls back to the email when the name is empty.
        String name = TextUtils.isEmpty(member.getName()) ? member.getEmail() : member.getName();
        // The avatar is 1.6 times the text size, e.g. 40 px for 25 px text; the padding below uses
        // a quarter and a half of it.
        int size = Math.round(getTextSize() * 1.6f);
        TextDrawable avatar = AppUtilityMethods.getTextDrawableWithInitials(AppUtilityMethods.getInitials(name.toUpperCase()),
                AppUtilityMethods.parseColor(member.getAvtarColor()), Color.WHITE, R.dimen.invite_member_pic_circle_text_size, getContext());
        // setCompoundDrawables draws with the bounds as given, so they must be set first.
        avatar.setBounds(0, 0, size, size);

        TextView chip = new TextView(getContext());
        chip.setText(name);
        chip.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize());
        chip.setTypeface(getTypeface());
        chip.setSingleLine();
        chip.setEllipsize(TextUtils.TruncateAt.END);
        chip.setCompoundDrawables(avatar, null, null, null);
        chip.setCompoundDrawablePadding(size / 4);
        chip.setPadding(0, 0, size / 2, 0);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(size / 2f);
        // The selected state is listed first because the first matching state wins; the empty set
        // matches every other state and gives the lighter colour.
        background.setColor(new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{0xFFB0BEC5, 0xFFE0E0E0}));
        chip.setBackground(background);
        return chip;
    }
}
