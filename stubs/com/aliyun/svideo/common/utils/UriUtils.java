/* Stand-in of the Aliyun short-video SDK (not served by any registry): only what this plug-in calls. */
package com.aliyun.svideo.common.utils;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

public class UriUtils {
    public static Uri saveVideoToMediaStore(Context context, String path) {
        return save(context, path, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/mp4");
    }

    public static Uri saveImgToMediaStore(Context context, String path) {
        return save(context, path, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/jpeg");
    }

    /** Inserts the file into MediaStore and copies its bytes there; null when that fails. */
    private static Uri save(Context context, String path, Uri collection, String mimeType) {
        File file = new File(path);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        Uri uri = context.getContentResolver().insert(collection, values);
        try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
            Files.copy(file.toPath(), out);
            return uri;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
