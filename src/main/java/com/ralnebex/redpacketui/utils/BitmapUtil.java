/*
 * Two independent helpers with no state. One decodes picture files, downsampled by powers of two
 * until both sides fit within MAX_SIDE. The other writes bitmaps as quality-80 JPEG files into the
 * image directory that FileUtil names.
 */
package com.ralnebex.redpacketui.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.ralnebex.redpacketsdk.utils.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {
    /**
     * Pictures are scaled down until neither side exceeds this many pixels.
     */
    private static final int MAX_SIDE = 1280;

    /**
     * Loads a picture file, downsampled so that it fits MAX_SIDE. Returns null when the file
     * cannot be decoded.
     */
    public static Bitmap loadImage(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // For a 4000x3000 picture, a factor of 2 still gives 2000 wide and 4 gives 1000x750, so
        // the loop stops at 4.
        while (options.outWidth / sampleSize > MAX_SIDE || options.outHeight / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        // The second decode must allocate pixels, so the flag is turned off again before it.
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Saves the bitmap as a JPEG in the SDK's image directory. Returns the file path, or "" when
     * there is no bitmap or it cannot be written.
     */
    public static String saveBitmapToSDcard(Context context, Bitmap bitmap) {
        File parent = FileUtil.getInstance().getImagePath();
        // With no bitmap or no directory, the method returns "" before any file is created.
        if (bitmap == null || parent == null) {
            return "";
        }
        if (!parent.exists()) {
            parent.mkdirs();
        }
        // The file name comes from FileUtil for each save.
        File file = new File(parent, FileUtil.getInstance().createImageName());
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out)) {
                return "";
            }
            out.flush();
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
