package com.velrotor.asvsnap.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

/**
 * Turns the Base64 images sent from page scripts into bitmaps.
 */
public class ConvertUtil {

    /**
     * Accepts plain Base64 or a "data:image/...;base64," URL; null when it can't be decoded.
     */
    public static Bitmap convertToBitmap(String base64) {
        if (base64 == null) {
            return null;
        }
        // Everything up to and including the first "base64," is cut: "data:image/png;base64,AAAA"
        // leaves "AAAA".
        int comma = base64.indexOf("base64,");
        if (comma >= 0) {
            base64 = base64.substring(comma + "base64,".length());
        }
        try {
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            // Bytes that are not an image give null from decodeByteArray; bad Base64 throws and is
            // caught below.
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
