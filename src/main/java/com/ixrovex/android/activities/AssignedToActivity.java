/*
 * Lets the user pick members of the current group by tapping rows of an alphabetised list or by
 * typing chips into a token field, and returns the picked members when the header's right button
 * is tapped. Members come from GroupSingleton and are sorted and split into first-letter sections
 * on a background AsyncTask. They are then handed to both the list adapter and the token field.
 * Taps on the list add or remove chips, and chip edits update the adapter's selection flags. A
 * letter sidebar, built once loading ends, jumps the list to the first member under the touched
 * letter.
 */
package com.ixrovex.android.activities;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixrovex.android.R;
import com.ixrovex.android.adapter.AssignedToAdapter;
import com.ixrovex.android.customviews.chip.AssignedToContactsCompletionView;
import com.ixrovex.android.customviews.chip.TokenCompleteTextView;
import com.ixrovex.android.model.Group;
import com.ixrovex.android.model.InviteMember;
import com.ixrovex.android.singletons.GroupSingleton;
import com.ixrovex.android.utils.AppFonts;
import com.ixrovex.android.utils.AppPreferences;
import com.ixrovex.android.utils.AppProgressDialog;
import com.ixrovex.android.utils.AppUtilityMethods;
import com.ixrovex.android.utils.SocketBroadcastReceiver;
import com.ixrovex.android.webservices.GroupWS;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class AssignedToActivity extends BaseActivity {

    @BindView(R.id.lst_invite_member)
    ListView lst_invite_member;

    @BindView(R.id.edt_invite_member)
    AssignedToContactsCompletionView edt_invite_member;

    private AssignedToAdapter inviteMemberAdapter;

    private Typeface regularTypeface;

    private TextView txt_header_right;

    private ImageView img_header_navigation;
    /**
     * Holds the same member objects as GroupSingleton's map, not copies, and AsyncLoadGroupMembers
     * sorts this very list in place.
     */
    private ArrayList<InviteMember> mUsers;
    /**
     * Assigned on the background thread and read in onPostExecute; it stays null if loading had no
     * list to work on.
     */
    private ArrayList<InviteMember> inviteMembers;
    private AppProgressDialog appProgressDialog;
    private GroupWS groupWS;
    private Group selectedGroup;
    /**
     * Members picked on an earlier visit; after loading they are re-added as chips and their rows
     * are flagged selected.
     */
    private ArrayList<InviteMember> selectedInviteMembers;
    private Toolbar header;
    private String title;

    private SocketBroadcastReceiver socketBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assigned_to);

        initComponents();
        setHeader();
        setSkin();
        prepareViews();
        setListeners();

        // Registered here and unregistered in onDestroy, so the receiver listens for as long as
        // the activity exists.
        LocalBroadcastManager.getInstance(this).registerReceiver
                (
                        socketBroadcastReceiver,
                        new IntentFilter("broadcast_socket_data")
                );
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(socketBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    protected void initComponents() {
        //Call Butterknife first
        ButterKnife.bind(this);

        header = findViewById(R.id.header);

        token = AppPreferences.getString("prefs_token", "", this);

        // onTouchEvent feeds this detector, and its listener turns drags into sidebar jumps.
        mGestureDetector = new GestureDetector(this, new SideIndexGestureListener());

        appProgressDialog = new AppProgressDialog(this, findViewById(R.id.dialog_loading));
        groupWS = new GroupWS(this);

        // The result is returned under the same "key_selected_users" key that is read here, so a
        // caller can pass the last result straight back in.
        selectedGroup = getIntent().getParcelableExtra("key_selected_group");
        selectedInviteMembers = getIntent().getParcelableArrayListExtra("key_selected_users");
        title = getIntent().getStringExtra("key_title");

        regularTypeface = AppFonts.get("fonts/Lato-Regular.ttf", this);
        inviteMemberAdapter = new AssignedToAdapter(regularTypeface);

        socketBroadcastReceiver = new SocketBroadcastReceiver();
    }

    @Override
    protected void setHeader() {
        View headerView = AppUtilityMethods.getTitleHeaderWithRightButton(
                this,
                title,
                getString(R.string.Ok),
                true);

        img_header_navigation = headerView.findViewById(R.id.img_header_navigation);
        txt_header_right = headerView.findViewById(R.id.txt_header_right);

        header.addView(headerView);
    }

    @Override
    protected void setSkin() {
        edt_invite_member.setTypeface(regularTypeface);
    }

    @Override
    protected void prepareViews() {
        edt_invite_member.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.SelectDeselect);
        edt_invite_member.allowCollapse(false);
        edt_invite_member.setTokenLimit(12);
        edt_invite_member.setSplitChar(" ,".toCharArray());

        setAlphabetList();
    }

    @Override
    protected void setListeners() {
        txt_header_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any half-typed entry goes through performCompletion before the chip objects are
                // read, so it can still reach the result.
                if (edt_invite_member.getText().toString().trim().length()>0){
                    edt_invite_member.performCompletion();
                }
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("key_selected_users", (ArrayList<InviteMember>) edt_invite_member.getObjects());
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        img_header_navigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before finishing so it does not stay open over the
                // previous screen.
                AppUtilityMethods.hideKeyboard(AssignedToActivity.this);
                finish();
            }
        });

        lst_invite_member.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Set before the chip is added or removed so that onTextChanged skips filtering
                // and onTokenAdded only trims typed text; onTokenAdded and onTokenRemoved set it
                // back to false.
                isAddedOrRemovedFromList = true;
                ArrayList<InviteMember> inviteMembers = inviteMemberAdapter.getRows();
                // The old flag decides the action: a selected row already has a chip, so tapping
                // it removes the chip, and otherwise one is added.
                boolean isSelected = inviteMembers.get(position).isSelected();
                if (isSelected){
                    edt_invite_member.removeObject(inviteMembers.get(position));
                }
                else {
                    edt_invite_member.addObject(inviteMembers.get(position));
                }

                inviteMembers.get(position).setSelected(!isSelected);

                // The flipped flag is written into the adapter's data before the rows are re-set
                // and redrawn, so the row's look matches the chips.
                inviteMemberAdapter.applyChangesToRealData(inviteMembers.get(position));
                inviteMemberAdapter.setRows(inviteMembers);
                inviteMemberAdapter.notifyDataSetChanged();
            }
        });

        edt_invite_member.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters only for text the user types; removeDelimeter strips separators from the
                // field's text before it becomes the filter query.
                if(!isAddedOrRemovedFromList) {
                    Log.e("string", s.toString());
                    inviteMemberAdapter.getFilter().filter(removeDelimeter(s.toString()));
                    isAddedOrRemovedFromList = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        edt_invite_member.setTokenListener(new TokenCompleteTextView.TokenListener<InviteMember>() {
            @Override
            public void onTokenAdded(InviteMember token) {
                // A chip the user typed: the member is marked selected in both adapter data sets,
                // and an empty filter brings back the full list.
                if(!isAddedOrRemovedFromList) {
                    token.setSelected(true);
                    inviteMemberAdapter.applyChangesToRealData(token);
                    inviteMemberAdapter.applyChangesToBothData(token);
                    inviteMemberAdapter.getFilter().filter("");
                }
                else
                {
                    // A chip added from a list tap: the trailing completion text is deleted.
                    // Example: text length 10 with completion "jo" deletes characters 8 to 10.
                    try {
                        String mStr = edt_invite_member.currentCompletionText().toString();
                        int mStrLen = mStr.length();
                        if (mStrLen > 0) {
                            Editable mStrEdit = edt_invite_member.getEditableText();
                            mStrEdit.delete(edt_invite_member.getText().length() - mStrLen,
                                    edt_invite_member.getText().length());
                        }
                        isAddedOrRemovedFromList = false;
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onTokenRemoved(InviteMember token) {
                // Runs however the chip was removed, clearing the member's selection in both data
                // sets and redrawing the list.
                token.setSelected(false);
                inviteMemberAdapter.applyChangesToRealData(token);
                inviteMemberAdapter.applyChangesToBothData(token);
                inviteMemberAdapter.notifyDataSetChanged();
                isAddedOrRemovedFromList = false;
            }
        });
    }

    /**
     * Drops commas and the "§" character so that only the typed query is filtered on; for example
     * "a, b§c" becomes "abc".
     */
    private String removeDelimeter(String str) {
        return str.replace(", ", "").replace(",", "").replace("§", "").replace("§ ", "");
    }

    private void setAlphabetList()
    {
        mUsers = new ArrayList<>();
        if(GroupSingleton.getInstance().getUsersInGroup()!=null)
            mUsers.addAll(GroupSingleton.getInstance().getUsersInGroup().values());

        // These are the singleton's own objects, so flags left from earlier use are cleared here;
        // earlier picks come back from selectedInviteMembers after loading.
        for (InviteMember member : mUsers){
            member.setSelected(false);
        }

        // Sorting and indexing run off the UI thread; the progress dialog is shown in onPreExecute
        // and dismissed in onPostExecute.
        new AsyncLoadGroupMembers(mUsers).execute();
    }

    // Function to add an index item
    private void checkLetterInData(String indexName)
    {
        // Appends the stored section for this label, or a placeholder {label, -1, -1} when no
        // member starts with it, so the sidebar always lists every label.
        if (objectMappings.containsKey(indexName))
        {
            // get the Index Item with the indcated name
            alphabet.add(objectMappings.get(indexName));
        }
        else
        {
            // create a new Index Item
            Object[] indexItem = { indexName, -1, -1 };
            alphabet.add(indexItem);
        }
    }

    private class AsyncLoadGroupMembers extends AsyncTask<Void, Void, Void>
    {
        private List<InviteMember> mUsers;

        public AsyncLoadGroupMembers(List<InviteMember> mUsers) {
            this.mUsers = mUsers;
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Without a list there is nothing to index, so inviteMembers stays null and
            // onPostExecute skips its work.
            if(mUsers == null)
                return null;

            // Sorts by name, ignoring case, so members sharing a first letter are next to each
            // other.
            Collections.sort(mUsers, new Comparator<InviteMember>() {
                @Override
                public int compare(final InviteMember object1, final InviteMember object2) {
                    return object1.getName().compareToIgnoreCase(object2.getName());
                }
            });

            inviteMembers = new ArrayList<>();
            int position = 0;
            int sectionStart = 0;
            int sectionEnd = 0;
            String previousItem = null;
            // A name whose first character is a digit goes into the "#" section; each name is
            // assumed to be non-empty.
            Pattern pattern = Pattern.compile("[0-9]");
            for(InviteMember user : mUsers)
            {
                boolean matches = pattern.matcher(user.getName().substring(0, 1)).matches();
                String firstLetter = matches ? "#" : user.getName().substring(0, 1);

                // a new section starts when the first letter changes
                if (previousItem == null || !firstLetter.equalsIgnoreCase(previousItem))
                {
                    // A section closes when the first letter changes. For "Al", "Ann", "Bo",
                    // reaching "Bo" stores A as {"A", 0, 1} and starts B at position 2.
                    if (previousItem != null)
                    {
                        // store the section into objectMappings
                        Object[] indexItem = { previousItem.toUpperCase(Locale.UK), sectionStart, (position - 1) };
                        objectMappings.put(previousItem, indexItem);

                        // set the start of the next section
                        sectionStart = position;
                    }
                }
                if (!firstLetter.equalsIgnoreCase(previousItem))
                {
                    // Records the first list position of each uppercase letter; displayListItem
                    // uses it to jump the list.
                    sections.put(firstLetter.toUpperCase(), sectionStart);
                }
                previousItem = firstLetter;
                position = position + 1;
                inviteMembers.add(user);
            }
            // The last section is closed here, because no later change of letter follows it.
            if (previousItem != null) {
                // store the section into objectMappings
                Object[] indexItem = { previousItem.toUpperCase(Locale.UK), sectionStart, inviteMembers.size()-1 };
                objectMappings.put(previousItem, indexItem);
            }
            // Labels go in as "#" and then the character codes 65 to 90, A to Z, giving 27 sidebar
            // entries.
            checkLetterInData("#");

            //put alpha
            for (int c = 65; c < 91; c++){

                String letter = Character.toString((char)c);
                checkLetterInData(letter);
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            appProgressDialog.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            appProgressDialog.dismiss();
            if (inviteMembers!=null){

                if (selectedInviteMembers!=null){
                    // Each earlier pick becomes a chip, and the first row with the same userId
                    // (compared ignoring case) is flagged selected.
                    for (int i = 0; i < selectedInviteMembers.size(); i++){
                        edt_invite_member.addObject(selectedInviteMembers.get(i));

                        for (int k = 0; k<inviteMembers.size(); k++){

                            if (selectedInviteMembers.get(i).getUserId().equalsIgnoreCase(inviteMembers.get(k).getUserId())){
                                inviteMembers.get(k).setSelected(true);
                                break;
                            }
                        }
                    }
                }

                // The token field and both of the adapter's row sets receive the same sorted list.
                edt_invite_member.setInviteMembers(inviteMembers);
                inviteMemberAdapter.setRows(inviteMembers);
                inviteMemberAdapter.setFilteredRows(inviteMembers);
                lst_invite_member.setAdapter(inviteMemberAdapter);
                // The sidebar is built only now, because alphabet is filled by doInBackground.
                updateList();
            }
        }
    }

    //for sidebar scrolling
    HashMap<String,Object[]> objectMappings = new HashMap<>();
    /**
     * Ordered sidebar entries, each {label, first position, last position}, with -1 positions for
     * letters that have no members.
     */
    private List<Object[]> alphabet = new ArrayList<>();
    private HashMap<String, Integer> sections = new HashMap<>();
    private GestureDetector mGestureDetector;
    /**
     * Static, so every instance shares the last touch point; onScroll moves it by the drag
     * distance.
     */
    private static float sideIndexX;
    private static float sideIndexY;
    /**
     * The alphabet size at the last sidebar build, used in displayListItem to divide the sidebar
     * height into equal slots.
     */
    private int indexListSize;
    private int sideIndexHeight;
    private boolean isAddedOrRemovedFromList = false;
    private String token = "";

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Returns true only when the gesture detector consumes the event.
        if (mGestureDetector.onTouchEvent(event))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    class SideIndexGestureListener extends GestureDetector.SimpleOnGestureListener
    {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
        {
            // onScroll reports the previous point minus the current one, so a 15 px drag down
            // gives distanceY -15 and sideIndexY grows by 15, following the finger.
            AssignedToActivity.sideIndexX = AssignedToActivity.sideIndexX - distanceX;
            AssignedToActivity.sideIndexY = AssignedToActivity.sideIndexY - distanceY;

            if (AssignedToActivity.sideIndexX >= 0 && AssignedToActivity.sideIndexY >= 0)
            {
                displayListItem();
            }

            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

    public void updateList()
    {
        LinearLayout sideIndex = findViewById(R.id.sideIndex);
        // Labels are rebuilt from scratch on each call, so old labels never pile up.
        sideIndex.removeAllViews();
        indexListSize = alphabet.size();
        if (indexListSize < 1)
        {
            return;
        }

        // Allows one label per 20 px. At 400 px the limit is 20, so 27 halves to 13, delta becomes
        // 27/13 = 2 (integer division), and 14 labels are shown.
        int indexMaxSize = (int) Math.floor(sideIndex.getHeight() / 20);
        int tmpIndexListSize = indexListSize;
        while (tmpIndexListSize > indexMaxSize)
        {
            tmpIndexListSize = tmpIndexListSize / 2;
        }
        double delta;
        if (tmpIndexListSize > 0)
        {
            delta = indexListSize / tmpIndexListSize;
        }
        else
        {
            delta = 1;
        }

        TextView tmpTV;
        // Steps by delta and shows every delta-th entry when the full list would not fit.
        for(double i = 1; i <= indexListSize; i = i + delta)
        {
            Object[] tmpIndexItem = alphabet.get((int) i - 1);
            String tmpLetter = tmpIndexItem[0].toString();

            tmpTV = new TextView(this);
            tmpTV.setText(tmpLetter);
            tmpTV.setGravity(Gravity.CENTER);
            tmpTV.setTextSize((float) 11);
            tmpTV.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
            // Each label gets weight 1, so the labels share the sidebar's height evenly.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            tmpTV.setLayoutParams(params);
            sideIndex.addView(tmpTV);
        }

        sideIndexHeight = sideIndex.getHeight();

        sideIndex.setOnTouchListener(new View.OnTouchListener()
        {
            public boolean onTouch(View v, MotionEvent event)
            {
                // Records where the touch landed. Returning false leaves the event unconsumed, so
                // it can reach the activity's onTouchEvent and the gesture detector.
                sideIndexX = event.getX();
                sideIndexY = event.getY();
                displayListItem();
                return false;
            }
        });
    }

    public void displayListItem()
    {
        LinearLayout sideIndex = findViewById(R.id.sideIndex);
        sideIndexHeight = sideIndex.getHeight();

        // The touch maps to an entry by equal slots. With a height of 540 and 27 entries each slot
        // is 20 px, so y 65 selects index 3, "C".
        double sideIndexIntervall = (double) sideIndexHeight / indexListSize;
        final int selectedIndex = (int) (sideIndexY / sideIndexIntervall);

        if (selectedIndex < alphabet.size())
        {
            final Object[] indexItem = alphabet.get(selectedIndex);
            if(sections.containsKey(indexItem[0])){
                int clickPosition = sections.get(indexItem[0]);
                // A stored position past the end of the current rows yields "", which forces the
                // scan below.
                final String firstLetter = clickPosition < inviteMemberAdapter.getRows().size()
                        ? Character.toString(inviteMemberAdapter.getRows().get(clickPosition).getName().charAt(0))
                        : "";
                if (firstLetter.equalsIgnoreCase(indexItem[0].toString()))
                {
                    lst_invite_member.setSelection(clickPosition);
                }
                else {
                    // If the row at the stored position doesn't start with the letter, the first
                    // row that does is searched for instead.
                    ArrayList<InviteMember> inviteMembers = inviteMemberAdapter.getRows();
                    int newPosition = -1;
                    for (int i = 0; i < inviteMembers.size(); i++){

                        String title = Character.toString(inviteMembers.get(i).getName().charAt(0));

                            if (title.equalsIgnoreCase(indexItem[0].toString())) {
                                newPosition = i;
                                break;
                            }
                    }

                    // When no row starts with the letter, the list stays where it is.
                    if (newPosition!=-1){
                        lst_invite_member.setSelection(newPosition);
                    }
                }
            }
        }
    }
}
