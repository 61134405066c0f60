/*
 * Lets the user pick people to invite to the group passed in the intent. A friends list fetched
 * from the server, without users already in the group, is merged on a background task with device
 * email contacts, sorted by name, and shown both as list rows and as chips in a token field.
 * Tapping a row adds or removes its chip, typing filters the list, and chip events push each
 * member's selected state back into the adapter. The shared flag isAddedOrRemovedFromList tells
 * the text and token callbacks whether a change came from a list tap. The header's right button
 * sends the chips to the group web service, and a "#"/A–Z side index scrolls the list to a touched
 * letter.
 */
package com.ixrovex.android.activities;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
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
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixrovex.android.R;
import com.ixrovex.android.adapter.InviteMemberAdapter;
import com.ixrovex.android.customviews.chip.ContactsCompletionView;
import com.ixrovex.android.customviews.chip.TokenCompleteTextView;
import com.ixrovex.android.model.Group;
import com.ixrovex.android.model.InviteMember;
import com.ixrovex.android.singletons.GroupSingleton;
import com.ixrovex.android.utils.AppConstants;
import com.ixrovex.android.utils.AppFonts;
import com.ixrovex.android.utils.AppPreferences;
import com.ixrovex.android.utils.AppProgressDialog;
import com.ixrovex.android.utils.AppUtilityMethods;
import com.ixrovex.android.webservices.GroupWS;
import com.ixrovex.android.webservices.UserWS;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class InviteMemberToCurrentGroupActivity extends BaseActivity{

    private Toolbar header;
    /**
     * Read from the intent in initComponents; its name titles the header and its id is the target
     * of the invite request.
     */
    private Group selected_group;
    private AppProgressDialog appProgressDialog;
    private GroupWS groupWS;
    private Typeface regularTypeface;
    private ImageView img_header_navigation;
    private TextView txt_header_right;
    private ArrayList<InviteMember> inviteMembers;
    private InviteMemberAdapter inviteMemberAdapter;

    @BindView(R.id.edt_invite_member)
    ContactsCompletionView edt_invite_member;

    @BindView(R.id.lst_invite_member)
    ListView lst_invite_member;

    private ArrayList<InviteMember> friends;
    /**
     * Set true by a list tap just before a chip is added or removed, so the resulting text change
     * skips filtering and the token-added callback strips leftover typed text instead of
     * re-marking the row.
     */
    private boolean isAddedOrRemovedFromList = false;
    /**
     * Emails returned with the friends list; readContacts drops device contacts with any of these
     * addresses so a friend does not appear twice.
     */
    private ArrayList<String> friendEmailList;
    /**
     * Filled once in initComponents and used by the friends request; the invite click reads its
     * own copy.
     */
    private String token = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_invite_member);

        // Order matters: setHeader needs the header and selected_group set up here, and
        // setListeners needs the header views that setHeader creates.
        initComponents();
        setHeader();
        setSkin();
        prepareViews();
        setListeners();
    }

    @Override
    protected void initComponents() {
        ButterKnife.bind(this);
        header = (Toolbar) findViewById(R.id.header);
        // Must be read before setAlphabetList below, which sends it with the friends request.
        token = AppPreferences.getString("prefs_token", "", this);

        // Fed from onTouchEvent; its scroll callback moves the stored side-index touch position.
        mGestureDetector = new GestureDetector(this, new SideIndexGestureListener());

        appProgressDialog = new AppProgressDialog(this, findViewById(R.id.dialog_loading));
        groupWS = new GroupWS(this);

        regularTypeface = AppFonts.get("fonts/Lato-Regular.ttf", this);

        inviteMemberAdapter = new InviteMemberAdapter(regularTypeface);

        // Starts the asynchronous load of friends and contacts; its callbacks do not read
        // selected_group, which is assigned on the next line.
        setAlphabetList();
        selected_group = getIntent().getParcelableExtra("key_selected_group");
    }

    @Override
    protected void setHeader() {
        // Builds a title view with the group name and an "invite" text button on the right, then
        // keeps references to that button and the back icon for setListeners.
        View titleHeader = AppUtilityMethods.getTitleHeaderWithRightButtonDynamicText(this,selected_group.getName(),
                getString(R.string.invite), true);
        txt_header_right = (TextView) titleHeader.findViewById(R.id.txt_header_right);
        img_header_navigation = (ImageView) titleHeader.findViewById(R.id.img_header_navigation);

        header.addView(titleHeader);
    }

    @Override
    protected void setSkin() {

    }

    @Override
    protected void prepareViews() {
        // At most 12 chips; a space or comma in the typed text closes the current entry into a
        // chip.
        edt_invite_member.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.SelectDeselect);
        edt_invite_member.allowCollapse(false);
        edt_invite_member.setTokenLimit(12);
        edt_invite_member.setSplitChar(" ,".toCharArray());
    }

    @Override
    protected void setListeners() {
        txt_header_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leftover typed text is turned into a chip first so the list read below includes
                // it.
                if (edt_invite_member.getText().toString().trim().length() > 0) {
                    edt_invite_member.performCompletion();
                }

                String token = AppPreferences.getString("prefs_token", "", InviteMemberToCurrentGroupActivity.this);

                List<InviteMember> copyInviteMember = edt_invite_member.getObjects();

                if (copyInviteMember != null && copyInviteMember.size() > 0) {
                    appProgressDialog.show();
                    // On a non-null group the screen closes; on null only the progress dialog is
                    // dismissed and the chips stay for another try.
                    groupWS.inviteMembersToGroup(token, selected_group.getId(), edt_invite_member.getObjects(), new GroupWS.OnCreateGroupResponseListener() {
                        @Override
                        public void onCreateGroupsResponse(Group group) {
                            appProgressDialog.dismiss();
                            if (group != null) {
                                finish();
                            }
                        }
                    });
                } else {
                    // Shown when no chips exist, including when the typed text could not become a
                    // chip.
                    Toast.makeText(InviteMemberToCurrentGroupActivity.this, getString(R.string.no_valid_email), Toast.LENGTH_SHORT).show();
                }
            }
        });

        img_header_navigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtilityMethods.hideKeyboard(InviteMemberToCurrentGroupActivity.this);
                finish();
            }
        });

        lst_invite_member.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Must be set before addObject/removeObject, because those calls fire the token
                // listener and text watcher, which read this flag.
                isAddedOrRemovedFromList = true;

                ArrayList<InviteMember> inviteMemberArrayList = inviteMemberAdapter.getRows();
                // The row's current state picks the direction: a selected row loses its chip, an
                // unselected one gains a chip, then the flag is flipped and mirrored into the
                // adapter's data.
                boolean selectedFlag = inviteMemberArrayList.get(position).isSelected();

                if (selectedFlag) {
                    edt_invite_member.removeObject(inviteMemberArrayList.get(position));
                } else {
                    edt_invite_member.addObject(inviteMemberArrayList.get(position));
                }

                inviteMemberArrayList.get(position).setSelected(!selectedFlag);
                inviteMemberAdapter.applyChangesToRealData(inviteMemberArrayList.get(position));

                inviteMemberAdapter.setRows(inviteMemberArrayList);
                inviteMemberAdapter.notifyDataSetChanged();
            }
        });

        edt_invite_member.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only typed changes filter the list; removeDelimeter strips separators so the
                // filter sees the bare search text.
                if (!isAddedOrRemovedFromList) {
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
            public void onTokenAdded(InviteMember inviteMember) {
                // A chip the user typed: mark the member selected in the adapter's data and clear
                // the filter so the full list shows again.
                if (!isAddedOrRemovedFromList) {
                    inviteMember.setSelected(true);
                    inviteMemberAdapter.applyChangesToRealData(inviteMember);
                    inviteMemberAdapter.applyChangesToBothData(inviteMember);
                    inviteMemberAdapter.getFilter().filter("");
                } else {
                    // A chip added from a list tap: any half-typed search text at the end of the
                    // field is deleted, e.g. field length 30 with "jo" pending removes range 28 to
                    // 30, then the flag is reset. Errors are printed and ignored.
                    try {
                        String textWithoutToken = edt_invite_member.currentCompletionText().toString();
                        Log.e("textWithoutToken", textWithoutToken);
                        Log.e("current", edt_invite_member.currentCompletionText().toString());
                        Log.e("end", edt_invite_member.getCorrectedTokenEnd() + "");
                        if (textWithoutToken.length() > 0) {
                            edt_invite_member.getEditableText().delete(edt_invite_member.getText().length() - textWithoutToken.length(), edt_invite_member.getText().length());
                        }
                        isAddedOrRemovedFromList = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onTokenRemoved(InviteMember inviteMember) {
                // Runs for chips removed by typing or by a list tap, so it always clears the row's
                // selection and resets the flag.
                inviteMember.setSelected(false);
                inviteMemberAdapter.applyChangesToRealData(inviteMember);
                inviteMemberAdapter.applyChangesToBothData(inviteMember);
                inviteMemberAdapter.notifyDataSetChanged();
                isAddedOrRemovedFromList = false;
            }
        });
    }

    /**
     * Remove all unwanted character from searched string.
     * @param value string to be converted
     */
    private String removeDelimeter(String value) {
        // The two-character forms are replaced before the single characters so the trailing space
        // goes too, e.g. "ann, bo" becomes "annbo".
        value = value.replace(", ", "");
        value = value.replace(",", "");
        value = value.replace("§ ", "");
        value = value.replace("§", "");

        return value;
    }

    /**
     * get friend list from server, then read the phone contacts if permitted
     */
    private void setAlphabetList() {
        UserWS userWS = new UserWS(this);

        // First call fetches friends, excluding the users GroupSingleton holds for the group, then
        // reads contacts if permission is already granted; otherwise the permission result starts
        // the read. Later calls, such as the rationale retry, skip the fetch. The progress dialog
        // shown here is dismissed by AsyncReadContacts.
        if (friends == null) {
            appProgressDialog.show();

            GroupSingleton groupSingleton = GroupSingleton.getInstance();
            userWS.getFriendsListWithoutCurrentGroupUsers(token, groupSingleton.getUsersInGroup(), new UserWS.onFriendsListWSListener() {
                @Override
                public void onFriendListResponse(ArrayList<InviteMember> friendsList, ArrayList<String> emails) {
                    friends = friendsList;
                    friendEmailList = emails;

                    if (checkPermissionForReadContacts()) {
                        new AsyncReadContacts(true, friends).execute();
                    }
                }
            });
        } else {
            if (checkPermissionForReadContacts()) {
                new AsyncReadContacts(true, friends).execute();
            }
        }
    }

    /**
     * Add the letter's mapping to the alphabet list. If the letter has no data then assign default values
     * @param letter alphabet to be checked from data structure
     */
    private void checkLetterInData(String letter) {
        // Appends one entry to alphabet per call: the stored {letter, first index, last index} if
        // the letter has a group, else {letter, -1, -1}.
        if (objectMappings.containsKey(letter)) {
            alphabet.add(objectMappings.get(letter));
            Log.e("letter", letter);
        } else {
            Object[] letterMapping = new Object[]{letter, -1, -1};
            alphabet.add(letterMapping);
        }
    }

    /**
     * ---------------------------------------------------------------------------------------------
     * Sorting of contacts at right alphabet list part.
     */
    HashMap<String, Object[]> objectMappings = new HashMap<>();

    /**
     * Ordered side-index entries, "#" then A to Z, appended by checkLetterInData.
     */
    private List<Object[]> alphabet = new ArrayList<>();
    /**
     * Upper-case first letter mapped to the index of that letter's first member in the sorted
     * list; used by displayListItem to scroll.
     */
    private HashMap<String, Integer> sections = new HashMap<>();

    private GestureDetector mGestureDetector;
    private int sideIndexHeight;
    /**
     * Last touch position inside the side index; set on touch and shifted by scroll distances in
     * SideIndexGestureListener.
     */
    private static float sideIndexY;
    private static float sideIndexX;
    /**
     * Size of alphabet recorded by updateList and used in displayListItem to convert a touch
     * height into an entry index.
     */
    private int indexListSize;

    /**
     * Pass touch events to the side index gesture detector
     * @return true or false
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returns the detector's own result, so only events it consumes count as handled.
        if (mGestureDetector.onTouchEvent(ev)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Update List with alphabet on right side of list view
     * We are showing all alphabet from A to Z, # even there once contacts are available or not
     */
    public void updateList() {
        // Rebuilds the side index from alphabet; nothing is drawn while alphabet is empty.
        LinearLayout sideIndex = (LinearLayout) findViewById(R.id.sideIndex);
        sideIndex.removeAllViews();
        indexListSize = alphabet.size();
        if (indexListSize < 1) {
            return;
        }

        // Fits labels of about 20 px by halving the count until it fits, then stepping through
        // alphabet. With 27 entries and height 400: max 20, 27 halves to 13, delta is 27/13 = 2
        // (integer division), so labels 1, 3, ..., 27 give 14 labels. At height 600 all 27 show;
        // at height 0 the count halves to 0 and delta falls back to 1.
        int indexMaxSize = (int) Math.floor(sideIndex.getHeight() / 20);
        int tmpIndexListSize = indexListSize;
        while (tmpIndexListSize > indexMaxSize) {
            tmpIndexListSize = tmpIndexListSize / 2;
        }
        double delta;
        if (tmpIndexListSize > 0) {
            delta = indexListSize / tmpIndexListSize;
        } else {
            delta = 1;
        }

        TextView tmpTV;
        // The loop counter is 1-based, hence the minus one when indexing alphabet.
        for (double i = 1; i <= indexListSize; i = i + delta) {
            Object[] tmpIndexItem = alphabet.get((int) i - 1);
            String tmpLetter = tmpIndexItem[0].toString();
            tmpTV = new TextView(this);
            tmpTV.setText(tmpLetter);
            tmpTV.setGravity(Gravity.CENTER);
            tmpTV.setTextSize(11f);
            tmpTV.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    1.0f
            );
            tmpTV.setLayoutParams(params);
            sideIndex.addView(tmpTV);
        }
        // Height is stored for displayListItem, which reads it again on each lookup.
        sideIndexHeight = sideIndex.getHeight();
        sideIndex.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                // now you know coordinates of touch
                sideIndexX = event.getX();
                sideIndexY = event.getY();

                // and can display a proper item in contact list
                displayListItem();

                // Returning false leaves the event unconsumed, so it can reach the activity's
                // onTouchEvent and the gesture detector, whose scroll callback continues from
                // these coordinates.
                return false;
            }
        });
    }

    public void displayListItem() {
        LinearLayout sideIndex = (LinearLayout) findViewById(R.id.sideIndex);
        // Each touch height maps onto all alphabet entries even when updateList skipped some
        // labels. With height 540 and 27 entries each entry gets 20 px, so y = 65 gives index 3,
        // which is "C" after "#", "A" and "B".
        sideIndexHeight = sideIndex.getHeight();
        // compute number of pixels for every side index item
        double pixelPerIndexItem = (double) sideIndexHeight / indexListSize;
        // compute the item index for given event position belongs to
        int itemPosition = (int) (sideIndexY / pixelPerIndexItem);
        // get the item (we can do it since we know item index)
        if (itemPosition < alphabet.size()) {
            Object[] indexItem = alphabet.get(itemPosition);
            // Letters without contacts have no sections entry, so touching them does nothing.
            if (sections.containsKey(indexItem[0])) {
                int position = sections.get(indexItem[0]);
                // The stored start index can disagree with the adapter's current rows; then a
                // linear scan finds the first row with that initial, and if none matches the list
                // is left where it is.
                if (position >= inviteMemberAdapter.getRows().size()
                        || !Character.toString(inviteMemberAdapter.getRows()
                        .get(position).getName().charAt(0)).equalsIgnoreCase(indexItem[0].toString())) {
                    ArrayList<InviteMember> listContact = inviteMemberAdapter.getRows();
                    int charecterPosition = -1;
                    for (int i = 0; i < listContact.size(); i++) {
                        String charecter = Character.toString(listContact.get(i).getName().charAt(0));
                        if (charecter.equalsIgnoreCase(indexItem[0].toString())) {
                            charecterPosition = i;
                            break;
                        }
                    }
                    if (charecterPosition != -1) {
                        lst_invite_member.setSelection(charecterPosition);
                    }
                    return;
                }
                lst_invite_member.setSelection(position);
            }
        }
    }

    /**
     * check contact permission before read from phone
     * @return true or false
     */
    private boolean checkPermissionForReadContacts() {
        // When not granted the permission is requested and false is returned;
        // onRequestPermissionsResult then decides whether phone contacts are read.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_CONTACTS},
                    AppConstants.REQUEST_PERMISSION_READ_CONTACTS);

            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Granted: read phone contacts plus friends. Denied with rationale: a dialog offers
            // retry, which runs setAlphabetList again and re-requests, or continue, which loads
            // friends only. Denied permanently: friends only with an error dialog.
            case AppConstants.REQUEST_PERMISSION_READ_CONTACTS: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted, read the phone contacts too
                    new AsyncReadContacts(true, friends).execute();

                } else {
                    // permission denied, show only the server contacts
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)) {
                        AppUtilityMethods.showPermissionRationalDialog(this, getString(R.string.read_permission_required), new AppUtilityMethods.OnPermissionRationalDialogListener() {
                            @Override
                            public void onRetryClicked() {
                                setAlphabetList();
                            }

                            public void onSureClicked() {
                                new AsyncReadContacts(false, friends).execute();
                                AppUtilityMethods.showPermissionErrorDialog(InviteMemberToCurrentGroupActivity.this, getString(R.string.read_permission_denied));
                            }
                        });
                    } else {
                        new AsyncReadContacts(false, friends).execute();
                        AppUtilityMethods.showPermissionErrorDialog(this, getString(R.string.read_permission_denied_never_ask));
                    }
                }
                return;
            }

        }
    }

    private class AsyncReadContacts extends AsyncTask<Void, Void, Void> {

        /**
         * Result list: phone contacts when allowed, then server contacts appended, then sorted
         * together.
         */
        private List<InviteMember> contacts;
        private boolean isReadFromPhoneAllowed;
        /**
         * Null when the friends request has not filled friends; then only phone contacts are used.
         */
        private List<InviteMember> serverContacts;

        public AsyncReadContacts(boolean isReadFromPhoneAllowed, List<InviteMember> serverContacts) {
            this.isReadFromPhoneAllowed = isReadFromPhoneAllowed;
            this.serverContacts = serverContacts;
            this.contacts = new ArrayList<>();
        }

        @Override
        protected void onPreExecute() {
            // Dismissed in onPostExecute, which also covers the dialog shown by setAlphabetList.
            appProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (isReadFromPhoneAllowed) {
                contacts = readContacts();
            }

            if (serverContacts != null) {
                contacts.addAll(serverContacts);
            }

            if (contacts == null)
                return null;

            // Case-insensitive by name; every name must be non-null, and the grouping below relies
            // on this order.
            Collections.sort(contacts, new Comparator<InviteMember>() {
                @Override
                public int compare(InviteMember inv, InviteMember inv1) {
                    return  inv.getName().compareToIgnoreCase(inv1.getName());
                }
            });

            // Rebuilt on every run in the background and read on the UI thread in onPostExecute.
            inviteMembers = new ArrayList<InviteMember>();

            String staticLastLetter = null;
            String currentLetter;
            int lastLetterStartIndex = 0;

            Pattern PATTERN = Pattern.compile("[0-9]");

            // Each change of first character closes the previous group in objectMappings and
            // records the new group's start in sections; digits count as "#". For "Amy", "Ann",
            // "Bob": at "Bob" A gets {A, 0, 1} and B starts at 2, and after the loop B gets {B, 2,
            // 2}.
            for (InviteMember inviteMember : contacts) {
                currentLetter = inviteMember.getName().substring(0, 1);
                if (PATTERN.matcher(currentLetter).matches()) {
                    currentLetter = "#";
                }
                if (staticLastLetter != null && !currentLetter.equalsIgnoreCase(staticLastLetter)) {
                    int endIndex = inviteMembers.size() - 1;
                    Object[] groupObject = new Object[]{staticLastLetter.toUpperCase(Locale.UK), lastLetterStartIndex, endIndex};
                    objectMappings.put(staticLastLetter, groupObject);
                    lastLetterStartIndex = endIndex + 1;
                }
                // equalsIgnoreCase(null) is false, so the first member always opens a section.
                if (!currentLetter.equalsIgnoreCase(staticLastLetter)) {
                    sections.put(currentLetter.toUpperCase(), lastLetterStartIndex);
                }
                staticLastLetter = currentLetter;
                inviteMembers.add(inviteMember);

            }
            // and don't miss the last group
            if (staticLastLetter != null) {
                Object[] groupObject = new Object[]{staticLastLetter.toUpperCase(Locale.UK), lastLetterStartIndex, inviteMembers.size() - 1};
                objectMappings.put(staticLastLetter, groupObject);
            }
            // Appends 27 entries to alphabet, "#" first, then A to Z.
            checkLetterInData("#");

            // Fill alphabet from A to Z. Letters without contacts get default values.
            int asciiCharA = 65;
            for (int i = asciiCharA; i < asciiCharA + 26; i++) {
                char alphabetChar = (char) i;
                String alphabetString = Character.toString((alphabetChar));
                checkLetterInData(alphabetString);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            appProgressDialog.dismiss();
            // The same list feeds the chip field's suggestions and both adapter lists; the side
            // index is built after the adapter is attached.
            if (inviteMembers != null) {
                edt_invite_member.setInviteMembers(inviteMembers);
                inviteMemberAdapter.setRows(inviteMembers);
                inviteMemberAdapter.setFilteredRows(inviteMembers);
                lst_invite_member.setAdapter(inviteMemberAdapter);

                updateList();
            }

        }
    }


    /**
     * Read the contacts from device
     */
    private List<InviteMember> readContacts() {
        // Reads email rows with a non-empty address, names without "@" first, then by name and
        // address ignoring case. Addresses already among friends and repeats within the device are
        // skipped, so the first row per address wins.
        List<InviteMember> contacts = new ArrayList<>();
        ArrayList<String> userEmail = new ArrayList<>();
        ContentResolver cr = getContentResolver();

        String[] projection = new String[]{ContactsContract.CommonDataKinds.Email._ID,
                ContactsContract.CommonDataKinds.Email.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Email.PHOTO_ID,
                ContactsContract.CommonDataKinds.Email.DATA,
                ContactsContract.CommonDataKinds.Email.CONTACT_ID,
        };

        String selectionClause = ContactsContract.CommonDataKinds.Email.DATA + " NOT LIKE ''";

        String orderBy = "CASE WHEN "
                + ContactsContract.CommonDataKinds.Email.DISPLAY_NAME
                + " NOT LIKE '%@%' THEN 1 ELSE 2 END, "
                + ContactsContract.CommonDataKinds.Email.DISPLAY_NAME
                + ", "
                + ContactsContract.CommonDataKinds.Email.DATA
                + " COLLATE NOCASE";

        Cursor cur = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, projection, selectionClause, null, orderBy);

        if (cur != null && cur.getCount() > 0) {
            while (cur.moveToNext()) {
                Uri person = null;

                InviteMember contact = new InviteMember();

                String name = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DISPLAY_NAME));
                String emailId = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));

                // With friendEmailList still null no device contact is filtered out.
                if (friendEmailList == null || !friendEmailList.contains(emailId)) {
                    contact.setName(name);
                    contact.setFirstName(name);
                    contact.setEmail(emailId);

                    String photoId = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Email.CONTACT_ID));


                    // Despite its name, photoId holds the contact id; the photo URL stored is that
                    // contact's URI.
                    person = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.valueOf(photoId));

                    if (person != null) {
                        contact.setPhotoUrl(person.toString());
                        contact.setAvtarColor("#3985E4");
                        Log.e("person", person.toString());
                    }

                    // Rows with a null address are dropped; userEmail keeps only the first contact
                    // for each address.
                    if (emailId != null && !userEmail.contains(emailId)){
                        userEmail.add(emailId);
                        contacts.add(contact);
                    }
                }
            }
        }


        // A null or empty cursor yields an empty list.
        if (cur != null) {
            cur.close();
        }
        return contacts;
    }

    /**
     * Tracks a finger dragging over the side index: scroll distances are previous minus current
     * positions, so subtracting them follows the finger from the last touch point.
     */
    class SideIndexGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // we know already coordinates of first touch
            // we know as well a scroll distance
            sideIndexX = sideIndexX - distanceX;
            sideIndexY = sideIndexY - distanceY;
            // lets move side index
            // and check if item under finger has changed
            // we will do it only if finger move above side index
            if (sideIndexX >= 0 && sideIndexY >= 0) {
                displayListItem();
            }

            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

}
