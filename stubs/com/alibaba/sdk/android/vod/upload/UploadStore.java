/* Replacement of the Aliyun VOD upload service (not served by any registry): works locally, the "service" being a folder under the app's files dir. */
package com.alibaba.sdk.android.vod.upload;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Instant;

/** The store folder, and the chunked copy that stands for the transfer. */
class UploadStore {
    static final int CHUNK = 16 * 1024;

    interface Progress {
        /** Called after each chunk; false stops the copy. */
        boolean onChunk(long bytes);
    }

    static File root(Context context) {
        return new File(context.getFilesDir(), "vod");
    }

    /** Whether an ISO-8601 time (such as 2026-12-12T06:00:00Z) has passed; throws when it can't be read. */
    static boolean expired(String time) {
        return !Instant.parse(time).isAfter(Instant.now());
    }

    /** Copies in chunks; false when the progress listener stopped it. */
    static boolean copy(File from, File to, Progress progress) throws IOException {
        to.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[CHUNK];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
                if (!progress.onChunk(n)) {
                    return false;
                }
            }
        }
        return true;
    }
}
