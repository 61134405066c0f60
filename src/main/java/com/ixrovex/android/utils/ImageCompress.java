/*
 * Decodes the picture in two passes. The first reads only its size to pick a power-of-two sample
 * size, and the second decodes the pixels. A single matrix then both shrinks the bitmap and
 * rotates it by the EXIF orientation, and the result is written as JPEG at quality 80 to a new
 * IMG_ temp file.
 */
package com.ixrovex.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Makes an upright JPEG copy of a picture, at most MAX_SIDE pixels on its long side, in the cache
 * directory. If the picture can't be decoded or written, the source path is returned.
 */
public class ImageCompress {

    private static final int MAX_SIDE = 1280;
    private final Context mContext;

    public ImageCompress(Context context) {
        mContext = context;
    }

    public String compressImage(String srcPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        int side = Math.max(options.outWidth, options.outHeight);
        options.inSampleSize = 1;
        // Doubles only while the halved result still reaches MAX_SIDE, so the decoded long side
        // stays at or above 1280 whenever the source's does. A 4000 px side gives inSampleSize 2
        // (2000 px); a 2000 px side gives 1.
        while (side / (options.inSampleSize * 2) >= MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        if (bitmap == null) {
            return srcPath;
        }
        try {
            int orientation = new ExifInterface(srcPath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Finishes the shrink exactly: 2000 px scales by 0.64 to 1280. A smaller picture keeps
            // scale 1 and is never enlarged.
            float scale = Math.min(1f, (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            // Mirrored and unknown orientations get rotation 0.
            matrix.postRotate(orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                    : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            File file = File.createTempFile("IMG_", ".jpg", mContext.getCacheDir());
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return srcPath;
        }
    }
}
