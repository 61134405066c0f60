/*
 * Builds a fixed in-memory table of 40 group icons, keyed by a short string. Each entry pairs that
 * key with a drawable resource and a sequence number from 1 to 40. The constructor stores the
 * context and fills the table right away, so the map is ready before any caller can reach the
 * getter. The getter hands out the map itself, so all callers share it and see any change one of
 * them makes.
 */
package com.ixrovex.android.data;

import android.content.Context;

import com.ixrovex.android.R;
import com.ixrovex.android.model.GroupIcon;

import java.util.HashMap;

public class GroupIcons {

    /**
     * Filled only by addData. Each key string is also stored as the first argument of its
     * GroupIcon.
     */
    private HashMap<String, GroupIcon> groupIcons;
    private Context mContext;

    /**
     * Returns the live map, not a copy. Adding or removing entries here changes what every other
     * holder of this object sees.
     */
    public HashMap<String, GroupIcon> getGroupIcons() {
        return groupIcons;
    }

    /**
     * The context is stored before addData runs. The map exists from the end of construction
     * onward, so getGroupIcons never returns null once an instance exists.
     */
    public GroupIcons(Context mContext) {

        this.mContext = mContext;
        addData();
    }

    /**
     * All 40 keys are distinct, so no put overwrites an earlier one. The third argument runs 1 to
     * 40 in insertion order. A HashMap does not keep that order when iterated, so any ordering
     * must come from the number, not from iteration.
     */
    private void addData() {

        // Assigns a new map, so calling addData again would replace the table rather than add to
        // it.
        groupIcons = new HashMap<>();
        groupIcons.put("rocket", new GroupIcon("rocket", R.drawable.icon_groupicon_rocket, 1));
        // The key does not always match the drawable's file name (here "pile" uses the squares
        // drawable). Look icons up by key, never by drawable name.
        groupIcons.put("pile", new GroupIcon("pile", R.drawable.icon_groupicon_squares, 2));
        groupIcons.put("certificate", new GroupIcon("certificate", R.drawable.icon_groupicon_book, 3));
        groupIcons.put("eye", new GroupIcon("eye", R.drawable.icon_groupicon_eye, 4));
        groupIcons.put("wink", new GroupIcon("wink", R.drawable.icon_group_icon_emoji, 5));
        groupIcons.put("guava", new GroupIcon("guava", R.drawable.icon_groupicon_pear, 6));
        groupIcons.put("tree", new GroupIcon("tree", R.drawable.icon_groupicon_trees, 7));
        groupIcons.put("moon", new GroupIcon("moon", R.drawable.icon_groupicon_moon, 8));
        groupIcons.put("ghost", new GroupIcon("ghost", R.drawable.icon_groupicon_ghost, 9));
        groupIcons.put("monitor", new GroupIcon("monitor", R.drawable.icon_groupicon_monitor, 10));
        groupIcons.put("mouse", new GroupIcon("mouse", R.drawable.icon_groupicon_mouse, 11));
        groupIcons.put("drawer", new GroupIcon("drawer", R.drawable.icon_groupicon_folders, 12));
        groupIcons.put("flag", new GroupIcon("flag", R.drawable.icon_groupicon_flag, 13));
        groupIcons.put("trophy", new GroupIcon("trophy", R.drawable.icon_groupicon_cup, 14));
        groupIcons.put("leaf", new GroupIcon("leaf", R.drawable.icon_groupicon_leaf, 15));
        groupIcons.put("tie", new GroupIcon("tie", R.drawable.icon_groupicon_tie, 16));
        groupIcons.put("valet", new GroupIcon("valet", R.drawable.icon_groupicon_bank_notes, 17));
        groupIcons.put("headphone", new GroupIcon("headphone", R.drawable.icon_groupicon_headphones, 18));
        groupIcons.put("game", new GroupIcon("game", R.drawable.icon_groupicon_joystick, 19));
        groupIcons.put("group", new GroupIcon("group", R.drawable.icon_groupicon_people, 20));
        groupIcons.put("locker", new GroupIcon("locker", R.drawable.icon_groupicon_safe, 21));
        groupIcons.put("ball", new GroupIcon("ball", R.drawable.icon_groupicon_football, 22));
        groupIcons.put("plane", new GroupIcon("plane", R.drawable.icon_groupicon_plane, 23));
        groupIcons.put("timer", new GroupIcon("timer", R.drawable.icon_groupicon_dna, 24));
        groupIcons.put("star", new GroupIcon("star", R.drawable.icon_groupicon_star, 25));
        groupIcons.put("music", new GroupIcon("music", R.drawable.icon_groupicon_music, 26));
        groupIcons.put("pen", new GroupIcon("pen", R.drawable.icon_groupicon_pen, 27));
        groupIcons.put("slabs", new GroupIcon("slabs", R.drawable.icon_groupicon_map, 28));
        groupIcons.put("piggy", new GroupIcon("piggy", R.drawable.icon_groupicon_piggy, 29));
        groupIcons.put("badminton", new GroupIcon("badminton", R.drawable.icon_groupicon_tennis, 30));
        groupIcons.put("home", new GroupIcon("home", R.drawable.icon_groupicon_house, 31));
        groupIcons.put("shield", new GroupIcon("shield", R.drawable.icon_groupicon_shield, 32));
        groupIcons.put("dropper", new GroupIcon("dropper", R.drawable.icon_groupicon_eyedropper, 33));
        groupIcons.put("document", new GroupIcon("document", R.drawable.icon_groupicon_newspaper, 34));
        groupIcons.put("clip", new GroupIcon("clip", R.drawable.icon_groupicon_clip, 35));
        groupIcons.put("compass", new GroupIcon("compass", R.drawable.icon_groupicon_compass, 36));
        groupIcons.put("apple", new GroupIcon("apple", R.drawable.icon_groupicon_apple, 37));
        groupIcons.put("car", new GroupIcon("car", R.drawable.icon_groupicon_car, 38));
        groupIcons.put("factory", new GroupIcon("factory", R.drawable.icon_groupicon_factory, 39));
        groupIcons.put("swords", new GroupIcon("swords", R.drawable.icon_groupicon_swords, 40));
    }
}
