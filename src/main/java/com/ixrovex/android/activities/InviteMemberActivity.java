/*
 * Runs a screen for picking members of a new group from one alphabetical list that merges the
 * user's friends from the server with e-mail contacts from the device, then creates the group.
 * Startup fetches the friend list, checks the contacts permission, and runs AsyncReadContacts.
 * That task merges, sorts and sections the rows, hands them to the adapter and the chip field, and
 * builds a side letter index. List taps and the chip field share the isAddedOrRemovedFromList flag
 * to keep row selection and chips in sync. The header's right button sends the chips to
 * GroupWS.createGroup and closes the screen when a group comes back.
 */
package com.ixrovex.android.activities;

import android.Manifest;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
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

import androidx.annotation.NonNull;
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

public class InviteMemberActivity extends BaseActivity
{
  @BindView(R.id.lst_invite_member) ListView lst_invite_member;
  @BindView(R.id.edt_invite_member) ContactsCompletionView edt_invite_member;
  /**
   * Maps a section key (the first character of a name, or "#" for a digit) to {upper-case letter,
   * first row index, last row index} in inviteMembers; the background task fills it.
   */
  HashMap<String, Object[]> objectMappings = new HashMap<>();
  private ImageView img_header_navigation;
  private TextView txt_header_right;
  private InviteMemberAdapter inviteMemberAdapter;
  private Typeface regularTypeface;
  private Toolbar header;
  private ArrayList<InviteMember> inviteMembers;
  /**
   * Side-index entries in display order: "#" first, then A to Z, each as {letter, start, end}, or
   * {letter, -1, -1} when no row starts with that letter.
   */
  private List<Object[]> alphabet = new ArrayList<>();
  /**
   * Upper-case section key to the index of its first row in the full sorted list; displayListItem
   * uses it to jump.
   */
  private HashMap<String, Integer> sections = new HashMap<>();
  /**
   * Last touch point inside the side index; the touch listener sets it and the scroll callback
   * then moves it by each scroll distance.
   */
  private static float sideIndexX, sideIndexY;
  private int sideIndexHeight, indexListSize;
  private GestureDetector mGestureDetector;
  /**
   * Set to true when a list tap adds or removes a chip, so the text watcher and token listener can
   * tell that change apart from typing.
   */
  private boolean isAddedOrRemovedFromList = false;
  private String token = "";
  private GroupWS groupWS;
  private AppProgressDialog appProgressDialog;
  /**
   * Stays null until the server friend list arrives; setAlphabetList uses that null to decide
   * whether to fetch it.
   */
  private ArrayList<InviteMember> friends;
  private ArrayList<String> friendEmailList;
  private String groupName = "";
  private String groupLabel = "";
  private String groupIcon = "";

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_invite_member);
    // Order matters: initComponents assigns header, which setHeader needs, and setListeners needs
    // the header views that setHeader creates.
    initComponents();
    setHeader();
    setSkin();
    prepareViews();
    setListeners();
  }


  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
  {
    switch (requestCode)
    {
      case AppConstants.REQUEST_PERMISSION_READ_CONTACTS:
      {
        // Permission granted: read device contacts and merge them with the server friends.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
          // permission was granted!
          new AsyncReadContacts(true, friends).execute();
        } else
        {
          //user denied the permission
          //if user selected never ask again it will not ask for permission again
          if (ActivityCompat.shouldShowRequestPermissionRationale(InviteMemberActivity.this, Manifest.permission.READ_CONTACTS))
          {
            //User denied this time so it will show the rationale
            AppUtilityMethods.showPermissionRationalDialog(InviteMemberActivity.this, getString(R.string.read_permission_required), new AppUtilityMethods.OnPermissionRationalDialogListener()
            {
              @Override
              public void onRetryClicked()
              {
                // Friends are already loaded, so this goes straight to the permission check, which
                // asks for the permission again.
                setAlphabetList();
              }

              @Override
              public void onSureClicked()
              {
                // Continue with server friends only, so the list still fills without device
                // contacts.
                new AsyncReadContacts(false, friends).execute();
                AppUtilityMethods.showPermissionErrorDialog(InviteMemberActivity.this, getString(R.string.read_permission_denied));
              }
            });
          } else
          {
            new AsyncReadContacts(false, friends).execute();
            AppUtilityMethods.showPermissionErrorDialog(InviteMemberActivity.this, getString(R.string.read_permission_denied_never_ask));
          }
        }
        return;
      }
    }
  }

  @Override
  protected void initComponents()
  {
    ButterKnife.bind(this);
    header = findViewById(R.id.header);
    token = AppPreferences.getString("prefs_token", "", this);
    mGestureDetector = new GestureDetector(this, new SideIndexGestureListener());
    appProgressDialog = new AppProgressDialog(this, findViewById(R.id.dialog_loading));
    groupWS = new GroupWS(this);
    regularTypeface = AppFonts.get("fonts/Lato-Regular.ttf", this);
    inviteMemberAdapter = new InviteMemberAdapter(regularTypeface);
    // Needs token and appProgressDialog, so it must stay after the lines that assign them.
    setAlphabetList();
    groupName = getIntent().getStringExtra("key_group_name");
    groupLabel = getIntent().getStringExtra("key_group_label");
    groupIcon = getIntent().getStringExtra("key_group_icon");

  }

  @Override
  protected void setSkin()
  {
  }

  @Override
  protected void setHeader()
  {
    View view = AppUtilityMethods.getTitleHeaderWithRightButton(this, getString(R.string.invite_members), getString(R.string.create), true);
    txt_header_right = view.findViewById(R.id.txt_header_right);
    img_header_navigation = view.findViewById(R.id.img_header_navigation);
    header.addView(view);
  }

  @Override
  protected void prepareViews()
  {
    edt_invite_member.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.SelectDeselect);
    edt_invite_member.allowCollapse(false);
    // At most 12 chips; typing a space or comma turns the typed text into a chip.
    edt_invite_member.setTokenLimit(12);
    edt_invite_member.setSplitChar(" ,".toCharArray());
  }

  @Override
  protected void setListeners()
  {
    txt_header_right.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        appProgressDialog.show();
        // Turns any half-typed entry into a chip before getObjects is read, so that entry is sent
        // too.
        if (edt_invite_member.getText().toString().trim().length() > 0) {
          edt_invite_member.performCompletion();
        }
        String token = AppPreferences.getString("prefs_token", "", InviteMemberActivity.this);
        groupWS.createGroup(token, groupName, groupLabel, groupIcon, edt_invite_member.getObjects(), new GroupWS.OnCreateGroupResponseListener()
        {
          @Override
          public void onCreateGroupsResponse(Group group)
          {
            appProgressDialog.dismiss();
            // When the group comes back null, the dialog closes and the screen stays open with no
            // result set.
            if (group != null)
            {
              Intent intent = new Intent();
              setResult(RESULT_OK, intent);
              finish();
            }
          }
        });

      }
    });
    img_header_navigation.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        AppUtilityMethods.hideKeyboard(InviteMemberActivity.this);
        finish();
      }
    });

    lst_invite_member.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id)
      {

        // Raised before the chip is added or removed, so the listeners that fire for that change
        // handle it as coming from the list.
        isAddedOrRemovedFromList = true;
        ArrayList<InviteMember> selectedRows = inviteMemberAdapter.getRows();
        // position indexes getRows, the rows on screen now, which may be a filtered subset.
        boolean isSelected = selectedRows.get(position).isSelected();
        if (isSelected)
        {
          edt_invite_member.removeObject(selectedRows.get(position));
        } else
        {
          edt_invite_member.addObject(selectedRows.get(position));
        }


        // Flip the row, copy the flag into the adapter's full data, then redraw so the check mark
        // matches the chip.
        selectedRows.get(position).setSelected(!isSelected);
        inviteMemberAdapter.applyChangesToRealData(selectedRows.get(position));
        inviteMemberAdapter.setRows(selectedRows);

        inviteMemberAdapter.notifyDataSetChanged();

      }
    });

    edt_invite_member.addTextChangedListener(new TextWatcher()
    {
      @Override
      public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
      {

      }

      @Override
      public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
      {
        // Only typed text filters the list; removeDelimeter strips separators first, so "ann,"
        // filters on "ann".
        if (!isAddedOrRemovedFromList)
        {
          Log.e("string", charSequence.toString());
          inviteMemberAdapter.getFilter().filter(removeDelimeter(charSequence.toString()));
          isAddedOrRemovedFromList = false;
        }

      }

      @Override
      public void afterTextChanged(Editable editable)
      {

      }
    });

    edt_invite_member.setTokenListener(new TokenCompleteTextView.TokenListener<InviteMember>()
    {
      @Override
      public void onTokenAdded(InviteMember token)
      {

        if (!isAddedOrRemovedFromList)
        {
          // Chip came from typing: mark it selected in both data sets and clear the filter so
          // every row shows again.
          token.setSelected(true);
          inviteMemberAdapter.applyChangesToRealData(token);
          inviteMemberAdapter.applyChangesToBothData(token);
          inviteMemberAdapter.getFilter().filter("");

        } else
        {
          try
          {
            // Chip came from a list tap: any leftover typed text at the end of the field is
            // deleted. For example, a trailing "jo" of length 2 removes the last 2 characters.
            String textWithoutToken = edt_invite_member.currentCompletionText().toString();
            Log.e("textWithoutToken", textWithoutToken);
            Log.e("current", edt_invite_member.currentCompletionText().toString());
            Log.e("end", edt_invite_member.getCorrectedTokenEnd() + "");
            if (textWithoutToken.length() > 0)
            {
              edt_invite_member.getEditableText().delete(edt_invite_member.getText().length() - textWithoutToken.length(), edt_invite_member.getText().length());
            }

            isAddedOrRemovedFromList = false;
          } catch (Exception e)
          {
            e.printStackTrace();
          }

        }
      }

      @Override
      public void onTokenRemoved(InviteMember token)
      {
        // Runs for both ways of removing a chip, so the row is unselected and the flag is cleared
        // either way.
        token.setSelected(false);
        inviteMemberAdapter.applyChangesToRealData(token);
        inviteMemberAdapter.applyChangesToBothData(token);
        inviteMemberAdapter.notifyDataSetChanged();
        isAddedOrRemovedFromList = false;
      }
    });

  }

  /**
   * Removes comma and "§" separators from the chip field's text to get the filter query; ", " goes
   * before "," so "ann, bo" becomes "annbo".
   */
  private String removeDelimeter(String charSequence)
  {
    charSequence = charSequence.replace(", ", "");
    charSequence = charSequence.replace(",", "");
    charSequence = charSequence.replace("§", "");
    charSequence = charSequence.replace("§ ", "");
    return charSequence;

  }

  private void setAlphabetList()
  {

    UserWS userWS = new UserWS(this);

    // First run: fetch friends behind the progress dialog, which AsyncReadContacts later
    // dismisses. A later run reuses the stored friends.
    if (friends == null)
    {
      appProgressDialog.show();
      userWS.getFriendsList(token, new UserWS.onFriendsListWSListener()
      {
        @Override
        public void onFriendListResponse(ArrayList<InviteMember> friendsList, ArrayList<String> friendEmailList)
        {
          friends = friendsList;
          InviteMemberActivity.this.friendEmailList = friendEmailList;
          // When the permission is missing, this asks for it and returns false;
          // onRequestPermissionsResult then starts the task.
          if (checkPermissionForReadContacts())
          {
            new AsyncReadContacts(true, friends).execute();
          }
        }
      });
    } else
    {
      if (checkPermissionForReadContacts())
      {
        new AsyncReadContacts(true, friends).execute();
      }
    }


  }


  /**
   * Appends one side-index entry for the letter; callers go "#" then A to Z, which sets the order
   * of alphabet.
   */
  private void checkLetterInData(String letter)
  {
    if (objectMappings.containsKey(letter))
    {
      alphabet.add(objectMappings.get(letter));
      Log.e("letter", letter);
    } else
    {
      alphabet.add(new Object[]{letter, -1, -1});
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev)
  {
    // Hands touches to the gesture detector, whose scroll callback drives the side index.
    if (mGestureDetector.onTouchEvent(ev))
    {
      return true;
    } else
    {
      return false;
    }
  }

  /**
   * Rebuilds the side letter column from alphabet, thinning the labels so that each gets about 20
   * px.
   */
  public void updateList()
  {

    LinearLayout sideIndex = findViewById(R.id.sideIndex);
    sideIndex.removeAllViews();
    indexListSize = alphabet.size();
    if (indexListSize < 1)
    {
      return;
    }

    // Example: height 400 fits 20 labels; 27 entries halve to 13, delta = 27/13 = 2, so entries 1,
    // 3, ..., 27 show (14 labels). Height 0 gives delta 1, so all 27 show.
    int indexMaxSize = (int) Math.floor(sideIndex.getHeight() / 20);
    int tmpIndexListSize = indexListSize;
    while (tmpIndexListSize > indexMaxSize)
    {
      tmpIndexListSize /= 2;
    }
    double delta;
    if (tmpIndexListSize > 0)
    {
      delta = indexListSize / tmpIndexListSize;
    } else
    {
      delta = 1;
    }

    TextView tmpTV;
    for (double i = 1; i <= indexListSize; i = i + delta)
    {
      Object[] tmpIndexItem = alphabet.get((int) i - 1);
      String tmpLetter = tmpIndexItem[0].toString();
      tmpTV = new TextView(this);
      tmpTV.setText(tmpLetter);
      tmpTV.setGravity(Gravity.CENTER);
      tmpTV.setTextSize(11);
      tmpTV.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));

      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
              LinearLayout.LayoutParams.MATCH_PARENT,
              LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
      tmpTV.setLayoutParams(params);
      sideIndex.addView(tmpTV);
    }

    sideIndexHeight = sideIndex.getHeight();

    sideIndex.setOnTouchListener(new View.OnTouchListener()
    {
      public boolean onTouch(View v, MotionEvent event)
      {
        sideIndexX = event.getX();
        sideIndexY = event.getY();
        displayListItem();
        // Returns false so the touch is not consumed here.
        return false;
      }
    });
  }

  /**
   * Maps sideIndexY onto an entry of alphabet and scrolls the list to it. Example: height 540 over
   * 27 entries is 20 px each; y = 65 gives index 3, which is "C".
   */
  public void displayListItem()
  {

    LinearLayout sideIndex = findViewById(R.id.sideIndex);
    sideIndexHeight = sideIndex.getHeight();
    // compute number of pixels for every side index item
    double pixelPerIndexItem = (double) sideIndexHeight / indexListSize;

    // compute the item index for given event position belongs to
    int itemPosition = (int) (sideIndexY / pixelPerIndexItem);

    // get the item (we can do it since we know item index)
    if (itemPosition < alphabet.size())
    {
      Object[] indexItem = alphabet.get(itemPosition);
      // Letters with no rows have no key in sections, so touching them does nothing.
      if (sections.containsKey(indexItem[0]))
      {
        int listPosition = sections.get(indexItem[0]);
        // The stored index points into the full sorted list; while a filter is on, that row may
        // differ, so the first letter is checked and, if it does not match, the shown rows are
        // searched for the first name with that letter.
        if (listPosition < inviteMemberAdapter.getRows().size() && Character.toString(inviteMemberAdapter.getRows().get(listPosition).getName().charAt(0)).equalsIgnoreCase(indexItem[0].toString()))
        {
          lst_invite_member.setSelection(listPosition);
        } else
        {
          ArrayList<InviteMember> filterData = inviteMemberAdapter.getRows();
          int position = -1;
          for (int i = 0; i < filterData.size(); i++)
          {
            if (Character.toString(filterData.get(i).getName().charAt(0)).equalsIgnoreCase(indexItem[0].toString()))
            {
              position = i;
              break;
            }
          }
          if (position != -1)
          {
            lst_invite_member.setSelection(position);
          }

        }
      }
    }
  }

  class SideIndexGestureListener extends GestureDetector.SimpleOnGestureListener
  {
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
      // we know already coordinates of first touch
      // we know as well a scroll distance
      sideIndexX = sideIndexX - distanceX;
      // Scroll distance is the old position minus the new one, so subtracting it moves the point
      // with the finger.
      sideIndexY = sideIndexY - distanceY;

      // when the user scrolls within our side index area - we can show
      // for every position in it a proper item in the list
      if (sideIndexX >= 0 && sideIndexY >= 0)
      {
        displayListItem();
      }

      return super.onScroll(e1, e2, distanceX, distanceY);
    }
  }


  private boolean checkPermissionForReadContacts()
  {
    int resultRead = ContextCompat.checkSelfPermission(InviteMemberActivity.this, Manifest.permission.READ_CONTACTS);
    if (resultRead != PackageManager.PERMISSION_GRANTED)
    {

      ActivityCompat.requestPermissions(InviteMemberActivity.this, new String[]{android.Manifest.permission.READ_CONTACTS}, AppConstants.REQUEST_PERMISSION_READ_CONTACTS);

      return false;
    } else
    {
      return true;
    }
  }

  /**
   * Reads device e-mail rows as InviteMembers. It skips empty addresses, friends' addresses and
   * repeated addresses, and links each row to its contact URI and a fixed avatar colour.
   */
  private List<InviteMember> readContacts()
  {
    List<InviteMember> contacts = new ArrayList<>();
    ArrayList<String> emails = new ArrayList<>();
    // Names that contain no "@" sort first, then by display name, then by address, ignoring case.
    String sortOrder = "CASE WHEN "
            + ContactsContract.CommonDataKinds.Email.DISPLAY_NAME
            + " NOT LIKE '%@%' THEN 1 ELSE 2 END, "
            + ContactsContract.Contacts.DISPLAY_NAME + ", "
            + ContactsContract.CommonDataKinds.Email.DATA + " COLLATE NOCASE";

    ContentResolver cr = getContentResolver();
    String[] projection = new String[]{
            ContactsContract.CommonDataKinds.Email._ID,
            ContactsContract.CommonDataKinds.Email.DISPLAY_NAME ,
            ContactsContract.CommonDataKinds.Email.PHOTO_ID,
            ContactsContract.CommonDataKinds.Email.DATA,
            ContactsContract.CommonDataKinds.Email.CONTACT_ID
    };

    String selection = ContactsContract.CommonDataKinds.Email.DATA + " NOT LIKE ''";
    Cursor cur = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
            projection, selection, null, sortOrder);
    if (cur != null)
    {
      if (cur.getCount() > 0)
      {
        while (cur.moveToNext())
        {
          InviteMember newContact = new InviteMember();
          String displayName = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DISPLAY_NAME));
          String email = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
          // skip e-mails that already belong to friends
          if (friendEmailList != null && friendEmailList.contains(email))
          {
            continue;
          }

          newContact.setName(displayName);
          newContact.setFirstName(displayName);
          newContact.setEmail(email);

          String id =
                  cur.getString(
                          cur.getColumnIndex(ContactsContract.CommonDataKinds.Email.CONTACT_ID));
          Uri photoUri =
                  ContentUris.withAppendedId(
                          ContactsContract.Contacts.CONTENT_URI,  Long.valueOf(id));
          if (photoUri != null)
          {
            newContact.setPhotoUrl(photoUri.toString());
            newContact.setAvtarColor("#3985E4");
            Log.e("person", photoUri.toString());
          }

          // Keeps only the first row for each address; given the sort order, that is the one whose
          // display name has no "@", if there is one.
          if (email != null && !emails.contains(email))
          {
            emails.add(email);
            contacts.add(newContact);
          }


        }
      }
      cur.close();
    }

    return contacts;
  }

  /**
   * Returns the contact's thumbnail bytes from its photo directory, or null when there is no
   * provider, cursor or row.
   */
  public byte[] getPhotoOfContact(long id){
    Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
    Uri photoUri = Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
    ContentProviderClient contentProviderClient = getContentResolver().acquireContentProviderClient(photoUri);
    Cursor cursor = null;
    if (contentProviderClient != null)
    {
       cursor = getContentResolver().query(photoUri,
              new String[]{ContactsContract.Contacts.Photo.PHOTO},null, null, null );
      // The client is released right after the query; the query itself goes through the resolver.
      contentProviderClient.release();
    }

    if(cursor == null){
      return null;
    }
    try {
      if(cursor.moveToFirst()){
        return cursor.getBlob(0);
      }
    } finally{
      cursor.close();
    }
    return null;
  }

  /**
   * Builds the merged, sectioned row list off the main thread and shows it on the main thread in
   * onPostExecute.
   */
  private class AsyncReadContacts extends AsyncTask<Void, Void, Void>
  {
    private boolean isReadFromPhoneAllowed;
    private List<InviteMember> contacts;
    private List<InviteMember> serverContacts;

    public AsyncReadContacts(boolean isReadFromPhoneAllowed, List<InviteMember> serverContacts)
    {
      this.isReadFromPhoneAllowed = isReadFromPhoneAllowed;
      this.serverContacts = serverContacts;
      this.contacts = new ArrayList<>();
    }

    @Override
    protected Void doInBackground(Void... voids)
    {
      if (isReadFromPhoneAllowed)
      {
        // Replaces the empty list with the device contacts; server friends are appended to it
        // next.
        contacts = readContacts();
      }
      if (serverContacts != null)
      {
        contacts.addAll(serverContacts);
      }
      if (contacts == null)
      {
        return null;
      }

      // Sorts case-insensitively by name so that rows with the same first letter sit next to each
      // other, which the sectioning loop relies on.
      Collections.sort(contacts, new Comparator<InviteMember>()
      {
        @Override
        public int compare(InviteMember first, InviteMember second)
        {
          return first.getName().compareToIgnoreCase(second.getName());
        }
      });

      inviteMembers = new ArrayList<>();
      String currentSection = null;
      int startIndex = 0;
      int endIndex = 0;
      // Names starting with a digit go under "#".
      Pattern p = Pattern.compile("[0-9]");
      for (InviteMember b : contacts)
      {
        String key = b.getName().substring(0, 1);
        if (p.matcher(key).matches())
        {
          key = "#";
        }
        // At a section change, the previous section ends at the last added row. Example: Amy, Ann,
        // Bob: at Bob, A gets {A, 0, 1} and start becomes 2.
        if ((currentSection != null) && (!key.equalsIgnoreCase(currentSection)))
        {
          endIndex = inviteMembers.size() - 1;


          Object[] newObject = new Object[]{currentSection.toUpperCase(Locale.UK), startIndex, endIndex};
          objectMappings.put(currentSection, newObject);
          startIndex = endIndex + 1;
          endIndex = 0;
        }
        // Records the first row of each new section under its upper-case key.
        if (!key.equalsIgnoreCase(currentSection))
        {
          sections.put(key.toUpperCase(), startIndex);
        }
        currentSection = key;
        inviteMembers.add(b);

      }
      // Closes the last section, which no later key change closes.
      if (currentSection != null)
      {
        endIndex = inviteMembers.size() - 1;
        Object[] newObject = new Object[]{currentSection.toUpperCase(Locale.UK), startIndex, endIndex};
        objectMappings.put(currentSection, newObject);
      }

      // Builds alphabet as "#" followed by A to Z (char codes 65 to 90).
      checkLetterInData("#");
      for (int i = 65; i < 91; i++)
      {
        String letter = Character.toString((char) i);
        checkLetterInData(letter);
      }


      return null;
    }

    @Override
    protected void onPreExecute()
    {
      appProgressDialog.show();
    }

    @Override
    protected void onPostExecute(Void aVoid)
    {
      super.onPostExecute(aVoid);
      appProgressDialog.dismiss();
      if (inviteMembers != null)
      {
        // The chip field, the adapter's rows and its filtered rows all get the same list, and then
        // the side index is built.
        edt_invite_member.setInviteMembers(inviteMembers);
        inviteMemberAdapter.setRows(inviteMembers);
        inviteMemberAdapter.setFilteredRows(inviteMembers);
        lst_invite_member.setAdapter(inviteMemberAdapter);
        updateList();
      }

    }
  }

}
