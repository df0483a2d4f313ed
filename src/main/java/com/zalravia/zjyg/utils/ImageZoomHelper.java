package com.zalravia.zjyg.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Shrinks photos for upload: decodes them scaled down and encodes them as Base64 JPEG text.
 */
public class ImageZoomHelper {

    /** The decoded picture is at most about this size. */
    private static final int MAX_WIDTH = 480;
    private static final int MAX_HEIGHT = 800;

    /**
     * Decodes the file with an inSampleSize that brings it near 480x800. Example: a 1920x3200
     * photo gives ratios 4 and 4, so it is decoded at 480x800.
     */
    public static Bitmap getSmallBitmapByPath(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int ratio = Math.max(Math.round(options.outWidth / (float) MAX_WIDTH),
                Math.round(options.outHeight / (float) MAX_HEIGHT));
        options.inSampleSize = Math.max(ratio, 1);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /** The bitmap as a JPEG of the given quality (0-100), in Base64. */
    public static String bitmapToString(Bitmap bitmap, int quality) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
    }

    /** getSmallBitmapByPath and bitmapToString together. */
    public static String compressImage(String path, int quality) {
        return bitmapToString(getSmallBitmapByPath(path), quality);
    }
}
