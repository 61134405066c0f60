/*
 * Gives image-picking fragments a storage-permission check in front of two launches: a gallery
 * pick, and a camera capture into a temporary file shared through a FileProvider. Each verify
 * method either returns true or requests the permission with its own request code, 102 for the
 * gallery and 103 for the camera. onRequestPermissionsResult maps that code back to the matching
 * open method, or shows a rationale or error dialog on denial. The chosen image comes back through
 * onActivityResult with REQUEST_CODE_GALLERY or REQUEST_CODE_CAMERA.
 */
package com.ixrovex.android.fragments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.ixrovex.android.R;
import com.ixrovex.android.utils.AppUtilityMethods;

import java.io.File;

/**
 * Abstract class for fragments that pick or capture images.
 */

public abstract class BaseImageResourceFragment extends BaseFragment {
    /**
     * Set by openCamera to the file the camera app writes the photo into.
     */
    protected File photoFile;
    /**
     * Activity request codes, kept distinct from the permission request codes 102 and 103.
     */
    protected static final int REQUEST_CODE_CAMERA = 111, REQUEST_CODE_GALLERY = 112;

    /**
     * Method to verify storage permission
     *
     * @return true/false
     */
    protected boolean verifyPermissionForGallery() {
        // Returns true without prompting when the permission is already granted. Otherwise it
        // starts the system prompt and returns false, so callers open the gallery only on true and
        // the follow-up happens in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    102);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Method to verify storage permission for the camera
     *
     * @return true/false
     */
    protected boolean verifyPermissionForCamera() {
        // Checks the same storage permission as the gallery path but with code 103, so the result
        // handler knows to open the camera.
        if ((ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                PackageManager.PERMISSION_GRANTED)
        ) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    103);
            return false;
        } else {
            return true;
        }
    }

    /**
     * A callback method to handle permission request's result
     *
     * @param requestCode  code of the request
     * @param permissions  array of the requested permissions
     * @param grantResults array of the results of requested permission
     */

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 102:
                // An empty grantResults array counts as a denial. On a grant the check runs again,
                // now returns true, and the gallery opens.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (verifyPermissionForGallery()) {
                        openGallery();
                    }
                } else {
                    // If the system would still show a rationale, a dialog offers a retry or shows
                    // an error. If the user chose never to be asked again, the error dialog
                    // appears directly.
                    if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        AppUtilityMethods.showPermissionRationalDialog(getActivity(),
                                getString(R.string.read_permission_required_file_gallery),
                                new AppUtilityMethods.OnPermissionRationalDialogListener() {
                                    @Override
                                    public void onRetryClicked() {
                                        if (verifyPermissionForGallery()) {
                                            openGallery();
                                        }
                                    }

                                    @Override
                                    public void onSureClicked() {
                                        AppUtilityMethods.showPermissionErrorDialog(getActivity(),
                                                getString(R.string.read_permission_denied_file_gallery));
                                    }
                                });
                    } else {
                        AppUtilityMethods.showPermissionErrorDialog(getActivity(), getString(R.string
                                .read_permission_denied_never_ask_file_gallery));
                    }
                }
                break;

            case 103:
                // Mirrors the gallery case for the camera request, using the camera-specific
                // messages.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (verifyPermissionForCamera()) {
                        openCamera();
                    }
                } else {
                    if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        AppUtilityMethods.showPermissionRationalDialog(getActivity(),
                                getString(R.string.write_permission_required_file_camera),
                                new AppUtilityMethods.OnPermissionRationalDialogListener() {
                                    @Override
                                    public void onRetryClicked() {
                                        if (verifyPermissionForCamera()) {
                                            openCamera();
                                        }
                                    }

                                    @Override
                                    public void onSureClicked() {
                                        AppUtilityMethods.showPermissionErrorDialog(getActivity(),
                                                getString(R.string.write_permission_denied_file_camera));
                                    }
                                });
                    } else {
                        AppUtilityMethods.showPermissionErrorDialog(getActivity(), getString(R.string
                                .write_permission_denied_never_ask_file_camera));
                    }
                }
                break;
        }
    }


    protected void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_CODE_GALLERY);
    }

    protected void openCamera() {
        Intent cameraIntent = new Intent(MediaStore
                .ACTION_IMAGE_CAPTURE);
        // The target file is created first. The camera app gets a content URI from the
        // FileProvider whose authority is the package name plus ".provider", which must match a
        // provider declared for the app.
        photoFile = AppUtilityMethods.returnTempFileForSavingImage(getContext());
        Uri photoUri = FileProvider.getUriForFile(getContext(),
                getContext().getApplicationContext().getPackageName() + ".provider", photoFile);
        // EXTRA_OUTPUT makes the camera write the full image to photoFile instead of returning a
        // small thumbnail in the result.
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(cameraIntent, REQUEST_CODE_CAMERA);
    }
}
