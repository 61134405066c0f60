/*
 * Lets a user pick a profile picture by showing the three most recently taken images from the
 * media store as suggestions or opening the system picker, then sending the chosen image to an
 * external crop activity at a 1:1 aspect. The crop output goes into the temporary file held in
 * cropFile, which must be assigned before startCropImage runs because that method builds its
 * output Uri from it. When the crop returns OK, the file's path is handed to
 * UploadProfilePicIntentService and the user moves on to HomeActivity; skip and the
 * denied-permission dialog lead there as well. Every image action is gated on
 * READ_EXTERNAL_STORAGE, which initComponents requests and onRequestPermissionsResult answers.
 */
package com.ixrovex.android.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixrovex.android.R;
import com.ixrovex.android.services.UploadProfilePicIntentService;
import com.ixrovex.android.utils.AppConstants;
import com.ixrovex.android.utils.AppPreferences;
import com.ixrovex.android.utils.AppUtilityMethods;
import com.ixrovex.android.utils.MyFileProvider;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

public class SelectProfileImageActivity extends BaseActivity {
    @BindView(R.id.first_image)
    CircleImageView firstImageSuggestion;
    @BindView(R.id.second_image)
    CircleImageView secondImageSuggestion;
    @BindView(R.id.third_image)
    CircleImageView thirdImageSuggestion;
    @BindView(R.id.select_image)
    TextView selectImage;
    @BindView(R.id.skip)
    TextView skip;
    /**
     * Request codes that onActivityResult uses to tell a gallery pick from a finished crop.
     */
    private static final int REQUEST_CODE_GALLERY  = 112;
    private static final int REQUEST_CODE_CROP  = 113;
    private Toolbar header;
    /**
     * Filled by getRecentImagesFromGallery from the first three rows of the media query; a slot
     * stays null when the store has fewer rows or the row has no path, and its tap then does
     * nothing.
     */
    private String firstImagePath,secondImagePath,thirdImagePath;
    /**
     * Target of the crop output; replaced on each suggestion tap or gallery pick, and checked for
     * existence in setProfileImage.
     */
    private File cropFile;
    private File photoFile;
    /**
     * Path of the image picked in the gallery; only a non-null value lets the crop start.
     */
    private String path = new String();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_profile_image);
        // Views must be bound here first, because the hooks that follow and the permission branch
        // inside initComponents touch the bound fields.
        initComponents();
        setHeader();
        setSkin();
        prepareViews();
        setListeners();
    }

    @Override
    protected void initComponents() {
        ButterKnife.bind(this);
        // With the permission already held the suggestions load at once; otherwise they load later
        // from onRequestPermissionsResult once the user grants it.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            getRecentImagesFromGallery();
        } else {
            RequestReadWriteExternalStorage();
        }
    }

    @Override
    protected void setHeader() {

    }

    @Override
    protected void setSkin() {

    }

    @Override
    protected void prepareViews() {

    }

    @Override
    protected void setListeners() {
        // Skipping moves straight to HomeActivity without uploading anything.
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGroupActivity();
            }
        });
        selectImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The permission is checked again on each tap because the user may have denied it
                // at start or revoked it since.
                if (ContextCompat.checkSelfPermission(SelectProfileImageActivity.this,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                    openGallery();
                } else {
                    showActionCannotBePerformedToast();
                }
            }
        });
        firstImageSuggestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ContextCompat.checkSelfPermission(SelectProfileImageActivity.this,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                    // cropFile is assigned before startCropImage, which turns it into the crop's
                    // output Uri.
                    cropFile = AppUtilityMethods.returnTempFileForSavingImage(SelectProfileImageActivity.this);
                    if (firstImagePath != null) {
                        File imageFile = new File(firstImagePath);
                        // The crop intent receives a content Uri resolved through MyFileProvider
                        // rather than the raw file path.
                        Uri imageUri = MyFileProvider.getResolvedContentUri(imageFile, SelectProfileImageActivity.this);
                        startCropImage(firstImagePath, imageUri);
                    }
                } else {
                    showActionCannotBePerformedToast();
                }
            }
        });
        secondImageSuggestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ContextCompat.checkSelfPermission(SelectProfileImageActivity.this,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                    cropFile = AppUtilityMethods.returnTempFileForSavingImage(SelectProfileImageActivity.this);
                    if (secondImagePath != null) {
                        File imageFile = new File(secondImagePath);
                        Uri imageUri = MyFileProvider.getResolvedContentUri(imageFile, SelectProfileImageActivity.this);
                        startCropImage(secondImagePath, imageUri);
                    }
                } else {
                    showActionCannotBePerformedToast();
                }
            }
        });
        thirdImageSuggestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ContextCompat.checkSelfPermission(SelectProfileImageActivity.this,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                    cropFile = AppUtilityMethods.returnTempFileForSavingImage(SelectProfileImageActivity.this);
                    if (thirdImagePath != null) {
                        File imageFile = new File(thirdImagePath);
                        // Here a failure to resolve the Uri or start the crop is caught and shown
                        // as a toast instead of propagating.
                        try {
                            Uri imageUri = MyFileProvider.getResolvedContentUri(imageFile, SelectProfileImageActivity.this);
                            startCropImage(thirdImagePath, imageUri);

                        }catch (Exception e){
                            Toast.makeText(getApplicationContext(), R.string.unable_to_process_image, Toast.LENGTH_SHORT).show();

                        }


                    }
                } else {
                    showActionCannotBePerformedToast();
                }
            }
        });

    }

    /**
     * Request the read external storage permission if it is not granted yet.
     */
    private void RequestReadWriteExternalStorage() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // The answer arrives asynchronously in onRequestPermissionsResult under the same
            // request code.
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, AppConstants.REQUEST_PERMISSION_READ_EXTERNAL_STORAGE);
        }
    }

    /**
     * Query the resolver to get the paths of the recent images from the gallery.
     * The extracted path then gets decoded into a Bitmap.
     * Placed the bitmap on the ImageView.
     * Check the condition for each of the cardImage then apply the action.
     */
    private void getRecentImagesFromGallery() {
        // Only column 1 of this projection, DATA, is read below, and it is used as a file path.
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.Images.Media.MIME_TYPE};
        // Sorting by DATE_TAKEN descending puts the newest images first, so the first three rows
        // are the three suggestions.
        Cursor cursor = getContentResolver().
                query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        projection, null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
        // The nested moveToNext calls fill the slots in order; with two images, for example, the
        // first two are set and thirdImagePath stays null.
        if (cursor != null && cursor.moveToFirst()) {
            String imageLocation = cursor.getString(1);
            if (imageLocation != null) {
                // The path is stored even if the file is missing, but the bitmap is decoded and
                // shown only when the file exists.
                firstImagePath = imageLocation;
                File imageFile = new File(imageLocation);
                if (imageFile.exists()) {
                    Bitmap bm = BitmapFactory.decodeFile(imageLocation);
                    firstImageSuggestion.setImageBitmap(bm);
                }
            }

            if (cursor.moveToNext()) {
                imageLocation = cursor.getString(1);
                if (imageLocation != null) {
                    secondImagePath = imageLocation;
                    File imageFile = new File(imageLocation);
                    if (imageFile.exists()) {

                        Bitmap bm = BitmapFactory.decodeFile(imageLocation);
                        secondImageSuggestion.setImageBitmap(bm);

                    }
                }

                if (cursor.moveToNext()) {
                    imageLocation = cursor.getString(1);
                    if (imageLocation != null) {
                        thirdImagePath = imageLocation;
                        File imageFile = new File(imageLocation);
                        if (imageFile.exists()) {
                            Bitmap bm = BitmapFactory.decodeFile(imageLocation);
                            thirdImageSuggestion.setImageBitmap(bm);
                        }
                    }
                }
            }
        }
        // The cursor is closed whether or not any row was read.
        if (cursor != null) {
            cursor.close();
        }

    }


    private void showActionCannotBePerformedToast() {
        Toast.makeText(this, getString(R.string.action_cannot_be_performed), Toast.LENGTH_LONG).show();
    }

    /**
     * The dialog cannot be cancelled, so the user must press OK, which leaves for HomeActivity.
     */
    private void showPermissionDeniedAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(android.R.drawable.ic_dialog_alert)
                .setCancelable(false)
                .setMessage(getString(R.string.read_permission_denied_file_gallery))
                .setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openGroupActivity();
                    }
                });

        builder.show();
    }

    /**
     * Fires a WRITE_EXTERNAL_STORAGE request and returns false without waiting for the user's
     * answer.
     */
    protected boolean verifyPermissionForCamera() {
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, AppConstants.REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE);
        return false;
    }

    /**
     * Returns true only when the read permission is already held; otherwise it starts a request
     * and returns false, so callers load images only on true.
     */
    protected boolean verifyPermissionForGallery() {
        int permissionread = ContextCompat.checkSelfPermission(SelectProfileImageActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (permissionread != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, AppConstants.REQUEST_PERMISSION_READ_EXTERNAL_STORAGE);
            return false;
        } else
            return true;
    }

    private void openGallery() {
        // The picker's choice returns to onActivityResult under REQUEST_CODE_GALLERY.
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(intent,REQUEST_CODE_GALLERY);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results go to super and leave this screen's state unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_GALLERY:
                    try {
                        // A null data intent or an unreadable Uri throws here or below, and the
                        // catch turns that into a toast.
                        path = AppUtilityMethods.getPath(this, data.getData());
                        // The crop input Uri is built from the DATA column path, while path only
                        // decides whether the crop starts.
                        File file = new File(getRealPathFromURI(data.getData()));
                        Uri imageUri = MyFileProvider.getResolvedContentUri(file, this);
                        cropFile = AppUtilityMethods.returnTempFileForSavingImage(SelectProfileImageActivity.this);

                        if (path != null) {
                            startCropImage(path, imageUri);
                        }
                    } catch (Exception e) {
                        Toast.makeText(this, R.string.unable_to_process_image, Toast.LENGTH_SHORT).show();
                    }
                    break;

                case REQUEST_CODE_CROP:
                    // The crop wrote into cropFile, so the upload can start from that file.
                    setProfileImage();
                    break;

            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * Reads the DATA column of the first row for the given content Uri; if the resolver returns no
     * cursor, the Uri's own path is used instead.
     */
    private String getRealPathFromURI(Uri contentUri) {
        Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
        if (cursor == null) {
            return contentUri.getPath();
        } else {
            cursor.moveToFirst();
            int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            String realPath = cursor.getString(index);
            cursor.close();
            return realPath;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case AppConstants.REQUEST_PERMISSION_READ_EXTERNAL_STORAGE: {
                // An empty grantResults array means the request was interrupted, so it is handled
                // as a denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Re-checking here returns true because the permission was just granted, and
                    // the suggestions load.
                    if (verifyPermissionForGallery()) {
                        getRecentImagesFromGallery();
                    }
                } else {
                    // True after a plain denial, so the rationale dialog lets the user retry or
                    // give up; false after a permanent denial, so only the error dialog is shown.
                    if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        AppUtilityMethods.showPermissionRationalDialog(this, getString(R.string.read_permission_required_file_gallery), new AppUtilityMethods.OnPermissionRationalDialogListener() {
                            @Override
                            public void onRetryClicked() {
                                if (verifyPermissionForGallery()) {
                                    getRecentImagesFromGallery();
                                }
                            }

                            @Override
                            public void onSureClicked() {
                                showPermissionDeniedAlertDialog();
                            }
                        });
                    } else {

                        AppUtilityMethods.showPermissionErrorDialog(this, getString(R.string.read_permission_denied_never_ask_file_gallery));
                    }
                }
            }
            break;

        }
    }

    private void setProfileImage() {
        // Runs only when the crop actually produced the file; otherwise the user stays on this
        // screen.
        if (cropFile!=null&&cropFile.exists()) {
            Intent i = new Intent(SelectProfileImageActivity.this, UploadProfilePicIntentService.class);
            cropFile.getAbsolutePath();
            // The cropped image's absolute path reaches the upload service under the key_url
            // extra.
            i.putExtra("key_url", cropFile.getAbsolutePath());
            startService(i);
            openGroupActivity();
        }
    }

    private void openGroupActivity() {
        new AppPreferences();
        // Stores isFirstTime as false in AppPreferences before leaving.
        AppPreferences.setBoolean("isFirstTime", false, this);
        Intent intent = new Intent(this, HomeActivity.class);
        // These flags start HomeActivity in a cleared task, and finishAffinity closes this
        // activity and those below it, so back does not return to this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        finish();
        finishAffinity();
        startActivity(intent);

    }

    private void startCropImage(String path, Uri imageUri) {
        // The output is a file Uri pointing at cropFile, which setProfileImage later checks.
        Uri croppedOutputUri = Uri.fromFile(cropFile);
        // This crop action is only handled on devices with an app that supports it, which is why
        // the intent is resolved before being started.
        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        // indicate image type and Uri
        cropIntent.setDataAndType(imageUri, "image/*");
        // set crop properties
        cropIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        cropIntent.putExtra("crop", "true");
        // indicate aspect of desired crop
        cropIntent.putExtra("aspectX", 1);
        cropIntent.putExtra("aspectY", 1);
        // the cropped image is written to the output uri instead of being returned
        cropIntent.putExtra("return-data", false);

        cropIntent.putExtra("output", croppedOutputUri);
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, croppedOutputUri);


        // Without a matching activity, starting the intent would fail, so a toast is shown
        // instead.
        if (cropIntent.resolveActivity(getPackageManager()) == null) {
            Toast.makeText(this, getString(R.string.file_open_error), Toast.LENGTH_SHORT).show();
        } else {
            startActivityForResult(cropIntent, REQUEST_CODE_CROP);
        }
    }



}
