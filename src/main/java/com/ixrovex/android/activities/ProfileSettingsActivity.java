/*
 * Lets the signed-in user edit their first name, last name, phone number, three notification
 * switches and profile picture, then sends the changes to the server. initComponents reads the
 * cached values from AppPreferences, and prepareViews fills the form from them. The Save button
 * collects the trimmed text and calls saveProfileSettings, which starts an upload service when a
 * cropped picture exists and calls UserWS; the new values are stored and the screen closes only on
 * a non-null response. Choosing a picture runs as a chain: a choice dialog, a storage permission
 * check, the camera or gallery, then a crop activity that writes to cropFile, which is then shown
 * and later uploaded. A broadcast receiver, registered in onResume and unregistered in onPause,
 * reloads the avatar when an avatar update is announced.
 */
package com.ixrovex.android.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.textfield.TextInputEditText;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixrovex.android.R;
import com.ixrovex.android.customviews.name_intial_drawable.TextDrawable;
import com.ixrovex.android.model.InviteMember;
import com.ixrovex.android.services.UploadProfilePicIntentService;
import com.ixrovex.android.utils.AppFonts;
import com.ixrovex.android.utils.AppPreferences;
import com.ixrovex.android.utils.AppProgressDialog;
import com.ixrovex.android.utils.AppUtilityMethods;
import com.ixrovex.android.utils.MyFileProvider;
import com.ixrovex.android.webservices.UserWS;

import java.io.File;
import java.util.ArrayList;

public class ProfileSettingsActivity extends BaseActivity {

    /**
     * These three codes tell onActivityResult which started activity is returning; the permission
     * callbacks use the separate codes 102 (gallery) and 103 (camera).
     */
    private static final int REQUEST_CODE_CAMERA = 111;
    private static final int REQUEST_CODE_GALLERY = 112;
    private static final int REQUEST_CODE_CROP = 113;
    private ImageLoader imageLoader;
    private UserWS userWS;
    /**
     * Temporary file the camera app writes to; openCamera sets it, and the camera branch of
     * onActivityResult reads it.
     */
    private File photoFile;
    /**
     * Destination of the crop activity; when it is non-null and exists, a new picture was chosen,
     * which drives both displayImageFromLocalStorage and the upload in saveProfileSettings.
     */
    private File cropFile;
    private BroadcastReceiver receiver;
    private AppProgressDialog appProgressDialog;

    @BindView(R.id.rlt_profile_email)
    RelativeLayout rlt_profile_email;

    @BindView(R.id.rlt_profile_sound)
    RelativeLayout rlt_profile_sound;

    @BindView(R.id.rlt_account_notification)
    RelativeLayout rlt_account_notification;

    @BindView(R.id.edt_profile_firstname)
    TextInputEditText edt_profile_firstname;

    @BindView(R.id.edt_profile_lastname)
    TextInputEditText edt_profile_lastname;

    @BindView(R.id.edt_profile_email)
    TextView edt_profile_email;

    @BindView(R.id.edt_profile_phone)
    TextInputEditText edt_profile_phone;

    @BindView(R.id.sc_profile_sound)
    SwitchCompat sc_profile_sound;

    @BindView(R.id.sc_profile_email)
    SwitchCompat sc_profile_email;

    @BindView(R.id.sc_account_notification)
    SwitchCompat sc_account_notification;

    @BindView(R.id.txt_profile_sound_title)
    TextView txt_profile_sound_title;

    @BindView(R.id.txt_profile_sound_desc)
    TextView txt_profile_sound_desc;

    @BindView(R.id.txt_profile_email_title)
    TextView txt_profile_email_title;

    @BindView(R.id.txt_profile_email_desc)
    TextView txt_profile_email_desc;

    @BindView(R.id.txt_acc_notification_title)
    TextView txt_acc_notification_title;

    @BindView(R.id.txt_acc_notification_desc)
    TextView txt_acc_notification_desc;

    @BindView(R.id.img_profile_pic)
    ImageView img_profile_pic;

    @BindView(R.id.text_contact)
    TextView txt_contact;

    @BindView(R.id.text_name)
    TextView txt_name;

    @BindView(R.id.text_email)
    TextView txt_email;

    @BindView(R.id.text_phone)
    TextView txt_phone;


    private Toolbar header;
    private ImageView img_header_navigation;
    private TextView txt_header_right;
    /**
     * Cached profile values loaded in initComponents; the Save click overwrites firstName,
     * lastName and phoneNumber so the server callback can persist exactly what was sent.
     */
    private String token = "", firstName = "", lastName = "", avtarUrl = "", email = "", phoneNumber = "", avtarColor = "";
    private Typeface regularTypeface;
    private Typeface boldTypeface;
    /**
     * Absolute path of the latest camera photo; displayImageFromLocalStorage deletes that file
     * once the cropped copy is shown.
     */
    private String path = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initComponents binds views and creates the typefaces, image loader and
        // receiver that later steps use, and setHeader assigns the header views that setListeners
        // attaches clicks to.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_settings);
        initComponents();
        setHeader();
        setSkin();
        prepareViews();
        setListeners();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled here; cancelled or failed results go to the
        // superclass, so nothing is cropped or displayed.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_CAMERA:
                    // The camera wrote into photoFile; it is turned into a content URI so the crop
                    // app can read it, and a fresh temp file becomes the crop output.
                    if (photoFile != null && photoFile.exists()) {
                        Uri contentUri = MyFileProvider.getResolvedContentUri(photoFile, this);
                        Log.d("", "onActivityResult() called with: requestCode = [" + contentUri + "], resultCode = [" + resultCode + "], data = [" + data + "]");
                        path = photoFile.getAbsolutePath();
                        cropFile = AppUtilityMethods.returnTempFileForSavingImage(this);
                        startCropImage(path, contentUri);
                    }


                    break;
                case REQUEST_CODE_GALLERY:

                    try {

                        // The picked URI is resolved to a file path through getRealPathFromURI and
                        // wrapped as a content URI; any failure along the way, such as a missing
                        // result intent or a null path, is caught and shown as a toast.
                        Uri contentUri = MyFileProvider.getResolvedContentUri(new File(getRealPathFromURI(data.getData())), this);
                        cropFile = AppUtilityMethods.returnTempFileForSavingImage(this);
                        startCropImage(path, contentUri);

                    } catch (Exception exception) {
                        Toast.makeText(this, R.string.unable_to_process_image, Toast.LENGTH_SHORT).show();
                    }

                    break;
                case REQUEST_CODE_CROP:
                    // The crop app has written cropFile, so it can now be shown in place of the
                    // current avatar.
                    displayImageFromLocalStorage();
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Looks up the picked image's path in the first row's MediaStore DATA column, falling back to
     * the URI's own path when the resolver returns no cursor. The cursor is closed in finally even
     * if reading fails; an empty result or missing column throws, and the gallery branch catches
     * it.
     */
    private String getRealPathFromURI(Uri contentUri) {

        Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
        if (cursor == null) {
            return contentUri.getPath();
        } else {
            try {
                cursor.moveToFirst();
                int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                return cursor.getString(idx);
            } finally {
                cursor.close();
            }
        }


    }

    @Override
    protected void onPause() {
        super.onPause();
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // so the exception is swallowed to keep onPause from crashing.
        try {
            if (receiver != null) {
                unregisterReceiver(receiver);
            }
        } catch (Exception e) {

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume and paired with the unregister in onPause; the action string
        // must match the one the avatar update broadcast uses.
        registerReceiver(receiver, new IntentFilter("com.ixrovex.android.action_user_avatar_update"));
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Code 102 comes from verifyPermissionForGallery and 103 from verifyPermissionForCamera.
        // On a grant, the verify call now returns true and the picker opens. On a denial where a
        // rationale may be shown, the dialog offers Retry, which requests again, or a final error
        // message. Otherwise the user has chosen not to be asked again, and only an error dialog
        // is shown.
        switch (requestCode) {
            case 102: {

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if (verifyPermissionForGallery()) {
                        openGallery();
                    }
                } else {
                    // The rationale is checked for WRITE_EXTERNAL_STORAGE because both verify
                    // methods request that permission.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        AppUtilityMethods.showPermissionRationalDialog(this, getString(R.string.read_permission_required_file_gallery), new AppUtilityMethods.OnPermissionRationalDialogListener() {
                            @Override
                            public void onRetryClicked() {

                                if (verifyPermissionForGallery()) {
                                    openGallery();
                                }
                            }

                            @Override
                            public void onSureClicked() {
                                AppUtilityMethods.showPermissionErrorDialog(ProfileSettingsActivity.this, getString(R.string.read_permission_denied_file_gallery));
                            }
                        });
                    } else {
                        AppUtilityMethods.showPermissionErrorDialog(ProfileSettingsActivity.this, getString(R.string.read_permission_denied_never_ask_file_gallery));
                    }
                }
                break;
            }
            case 103: {

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if (verifyPermissionForCamera()) {
                        openCamera();
                    }
                } else {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        AppUtilityMethods.showPermissionRationalDialog(this, getString(R.string.write_permission_required_file_camera), new AppUtilityMethods.OnPermissionRationalDialogListener() {
                            @Override
                            public void onRetryClicked() {

                                if (verifyPermissionForCamera()) {
                                    openCamera();
                                }
                            }

                            @Override
                            public void onSureClicked() {
                                AppUtilityMethods.showPermissionErrorDialog(ProfileSettingsActivity.this, getString(R.string.write_permission_denied_file_camera));
                            }
                        });
                    } else {
                        AppUtilityMethods.showPermissionErrorDialog(ProfileSettingsActivity.this, getString(R.string.write_permission_denied_never_ask_file_camera));
                    }

                }
                break;
            }
        }
    }

    @Override
    protected void initComponents() {
        // Must run first so every @BindView field is set before any view is used; each preference
        // below is read with an empty-string default.
        ButterKnife.bind(this);
        header = findViewById(R.id.header);
        appProgressDialog = new AppProgressDialog(this, findViewById(R.id.dialog_loading));
        token = AppPreferences.getString("prefs_token", "", this);
        firstName = AppPreferences.getString("prefs_logged_in_user_first_name", "", this);
        lastName = AppPreferences.getString("prefs_logged_in_user_last_name", "", this);
        email = AppPreferences.getString("prefs_email", "", this);
        phoneNumber = AppPreferences.getString("pref_logged_in_user_phone_number", "", this);
        avtarUrl = AppPreferences.getString("prefs_logged_in_user_avtar_url", "", this);
        avtarColor = AppPreferences.getString("prefs_logged_in_user_avtar_color", "", this);
        userWS = new UserWS(this);

        regularTypeface = AppFonts.get("fonts/Lato-Regular.ttf", this);
        boldTypeface = AppFonts.get("fonts/Lato-Bold.ttf", this);
        imageLoader = ImageLoader.getInstance();

        // The refresh is posted through runOnUiThread because it updates views; the "data" extra
        // is passed on, but onImageUpdate reads the URL from preferences.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, final Intent intent) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onImageUpdate(intent.getStringExtra("data"));
                    }
                });
            }
        };
    }

    @Override
    protected void setHeader() {
        // Builds the title bar with a Save label on the right and keeps references to its back
        // arrow and Save text, which setListeners wires up.
        View header_view = AppUtilityMethods.getTitleHeaderWithRightButtonDynamicText(this, getString(R.string.profile_settings), getString(R.string.save), true);
        img_header_navigation = header_view.findViewById(R.id.img_header_navigation);
        txt_header_right = header_view.findViewById(R.id.txt_header_right);
        header.addView(header_view);
    }

    @Override
    protected void setSkin() {
        edt_profile_firstname.setTypeface(regularTypeface);
        edt_profile_lastname.setTypeface(regularTypeface);
        edt_profile_email.setTypeface(regularTypeface);
        edt_profile_phone.setTypeface(regularTypeface);
        txt_profile_sound_title.setTypeface(boldTypeface);
        txt_profile_sound_desc.setTypeface(regularTypeface);
        txt_profile_email_title.setTypeface(boldTypeface);
        txt_profile_email_desc.setTypeface(regularTypeface);
        txt_acc_notification_title.setTypeface(boldTypeface);
        txt_acc_notification_desc.setTypeface(regularTypeface);
        txt_contact.setTypeface(boldTypeface);
        txt_name.setTypeface(boldTypeface);
        txt_email.setTypeface(regularTypeface);
        txt_phone.setTypeface(regularTypeface);
    }

    @Override
    protected void prepareViews() {
        setDataAvailableFromStorage();
    }

    @Override
    protected void setListeners() {
        // Each whole row toggles its switch, so a tap anywhere on it flips the setting; toggles
        // are stored only after a successful save.
        rlt_profile_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sc_profile_email.setChecked(!sc_profile_email.isChecked());
            }
        });

        rlt_profile_sound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sc_profile_sound.setChecked(!sc_profile_sound.isChecked());
            }
        });

        rlt_account_notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sc_account_notification.setChecked(!sc_account_notification.isChecked());
            }
        });
        txt_header_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Names and phone number are trimmed before checking; for example, a first name of
                // "  " becomes "" and the save is silently skipped. The phone number may be empty.
                firstName = edt_profile_firstname.getText().toString().trim();
                lastName = edt_profile_lastname.getText().toString().trim();
                phoneNumber = edt_profile_phone.getText().toString().trim();
                if (firstName.length() > 0 && lastName.length() > 0) {
                    saveProfileSettings();
                }

            }
        });

        img_header_navigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        img_profile_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDialogForProfilePic();
            }
        });
    }

    /**
     * Re-reads the avatar URL from preferences and redraws the whole form, so the text fields and
     * switches are also reset from the cached fields and stored preferences.
     */
    private void onImageUpdate(String imageUrl) {
        avtarUrl = AppPreferences.getString("prefs_logged_in_user_avtar_url", "", this);
        prepareViews();
    }

    private void displayImageFromLocalStorage() {


        if (cropFile != null && cropFile.exists()) {


            // An initials drawable in the stored avatar colour is built for the image loader's
            // display options while the local crop file loads.
            final TextDrawable drawable = AppUtilityMethods.getTextDrawableWithInitials(AppUtilityMethods.getInitials(firstName.toUpperCase()),
                    AppUtilityMethods.parseColor(avtarColor), Color.WHITE, R.dimen.profile_settings_pic_circle_text_size, this);


            imageLoader.displayImage("file:///" + cropFile.getAbsolutePath(), img_profile_pic, AppUtilityMethods.getImageLoaderDisplayOptions(drawable));


            // The original camera photo has been replaced by the cropped copy; any exception from
            // deleting it is only logged.
            try {
                (new File(path)).delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Requests a square (1:1) crop whose result is written to cropFile instead of being returned
     * in the result intent. The read grant lets the crop app open the content URI, and if no
     * installed app handles the crop action, a toast is shown and no crop starts.
     */
    private void startCropImage(String path, Uri contentUri) {
        Uri outputUri = Uri.fromFile(cropFile);
        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        cropIntent.setDataAndType(contentUri, "image/*");
        cropIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        cropIntent.putExtra("crop", "true");
        cropIntent.putExtra("aspectX", 1);
        cropIntent.putExtra("aspectY", 1);
        cropIntent.putExtra("return-data", false);

        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);

        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        if (cropIntent.resolveActivity(getPackageManager()) == null) {
            Toast.makeText(this, getString(R.string.file_open_error), Toast.LENGTH_SHORT).show();
        } else {
            startActivityForResult(cropIntent, REQUEST_CODE_CROP);
        }
    }


    private void setDataAvailableFromStorage() {

        // The initials drawable built from the first name and avatar colour is passed in the
        // display options used while the remote avatar loads.
        final TextDrawable drawable = AppUtilityMethods.getTextDrawableWithInitials(AppUtilityMethods.getInitials(firstName.toUpperCase()),
                AppUtilityMethods.parseColor(avtarColor), Color.WHITE, R.dimen.profile_settings_pic_circle_text_size, this);


        Log.d("", "setDataAvailableFromStorage() called" + AppUtilityMethods.getImageLoaderDisplayOptions(drawable));
        imageLoader.displayImage(AppUtilityMethods.getFullAvtarUrl(avtarUrl, this), img_profile_pic, AppUtilityMethods.getImageLoaderDisplayOptions(drawable));

        edt_profile_firstname.setText(firstName);
        edt_profile_lastname.setText(lastName);
        edt_profile_email.setText(email);
        // The phone number is set only when one is stored, so an empty value leaves the field
        // untouched.
        if (!phoneNumber.equalsIgnoreCase("")) {
            edt_profile_phone.setText(phoneNumber);
        }
        // The switches default to on when no value has been stored yet.
        sc_profile_sound.setChecked(AppPreferences.getBoolean("prefs_logged_in_user_sound_notification", true, this));
        sc_profile_email.setChecked(AppPreferences.getBoolean("prefs_logged_in_user_email_notification", true, this));
        sc_account_notification.setChecked(AppPreferences.getBoolean("prefs_logged_in_user_account_notification", true, this));
    }

    private void saveProfileSettings() {
        // The progress dialog stays up until the UserWS callback dismisses it. The picture upload
        // runs in a separate service that this method does not wait for, so it is started whether
        // or not the profile update later succeeds.
        appProgressDialog.show();
        if (cropFile != null && cropFile.exists()) {

            Intent intent = new Intent(ProfileSettingsActivity.this, UploadProfilePicIntentService.class);
            intent.putExtra("key_url", cropFile.getAbsolutePath());
            startService(intent);
        }
        userWS.updateUsersInformation(token, firstName, lastName, phoneNumber, sc_profile_sound.isChecked(), sc_profile_email.isChecked(), sc_account_notification.isChecked(), new UserWS.onFriendsListWSListener() {
            @Override
            public void onFriendListResponse(ArrayList<InviteMember> populateArrays, ArrayList<String> existingInvites) {
                appProgressDialog.dismiss();
                // A non-null list counts as success: the sent values and switch states are
                // persisted, RESULT_OK is returned and the screen closes. On null, the user stays
                // on the form and can save again.
                if (populateArrays != null) {
                    AppPreferences.set("prefs_logged_in_user_first_name", firstName, ProfileSettingsActivity.this);
                    AppPreferences.set("prefs_logged_in_user_last_name", lastName, ProfileSettingsActivity.this);
                    AppPreferences.set("pref_logged_in_user_phone_number", phoneNumber, ProfileSettingsActivity.this);
                    AppPreferences.set("prefs_logged_in_user_sound_notification", sc_profile_sound.isChecked(), ProfileSettingsActivity.this);
                    AppPreferences.set("prefs_logged_in_user_email_notification", sc_profile_email.isChecked(), ProfileSettingsActivity.this);
                    AppPreferences.set("prefs_logged_in_user_account_notification", sc_account_notification.isChecked(), ProfileSettingsActivity.this);
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });


    }


    private void openDialogForProfilePic() {
        // The chosen row is identified by comparing its label with the string resources, so the
        // labels and these comparisons must use the same resources.
        final CharSequence[] items = {getString(R.string.take_photo),
                getString(R.string.choose_gallery), getString(R.string.cancel)};
        AlertDialog.Builder builder = new AlertDialog.Builder(ProfileSettingsActivity.this);
        builder.setTitle(getResources().getString(R.string.profile_pic_upload));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals(getString(R.string.take_photo))) {
                    if (verifyPermissionForCamera()) {
                        openCamera();
                    }
                } else if (items[item].equals(getString(R.string.choose_gallery))) {
                    if (verifyPermissionForGallery()) {
                        openGallery();
                    }
                } else if (items[item].equals(getString(R.string.cancel))) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }


    private boolean verifyPermissionForGallery() {
        // Returns true when storage write permission is already granted. Otherwise it requests it
        // with code 102 and returns false, and the gallery opens later from
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102);
            return false;
        }

        return true;
    }

    private boolean verifyPermissionForCamera() {
        // Same check as the gallery path but with request code 103, so onRequestPermissionsResult
        // opens the camera after a grant.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 103);
            return false;
        }

        return true;
    }


    private void openGallery() {
        // Picks from the external image collection; the returned content URI arrives in the
        // gallery branch of onActivityResult.
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        galleryIntent.setType("image/*");
        startActivityForResult(galleryIntent, REQUEST_CODE_GALLERY);
    }


    private void openCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        photoFile = AppUtilityMethods.returnTempFileForSavingImage(this);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, MyFileProvider.getResolvedContentUri(photoFile, this));
        } else {
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        }
        startActivityForResult(cameraIntent, REQUEST_CODE_CAMERA);
    }
}
