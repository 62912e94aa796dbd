package com.velrotor.asvsnap.common;

import android.content.Context;
import android.content.res.AssetManager;

import com.aliyun.common.utils.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the bundled filter assets to the cache folder, where the recorder can read them by path.
 */
public class SnapCommon {

    /**
     * Both the asset folder copied and the folder it lands in under the cache.
     */
    private static final String ASSET_ROOT = "AliyunDemo";

    /**
     * Copies the AliyunDemo asset folder, recursively, to the cache folder's AliyunDemo.
     */
    public static void copyAll(Context context) {
        // A failed copy is only printed; files copied before it stay, and the rest are skipped.
        try {
            copy(context.getAssets(), ASSET_ROOT, StorageUtils.getCacheDirectory(context));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * An entry whose own listing is empty is a file.
     */
    private static void copy(AssetManager assets, String path, File root) throws IOException {
        // A null or empty listing is treated as a file; a folder is walked child by child, with
        // paths joined by "/".
        String[] children = assets.list(path);
        if (children != null && children.length > 0) {
            for (String child : children) {
                copy(assets, path + "/" + child, root);
            }
            return;
        }
        File file = new File(root, path);
        // The file keeps the asset path: AliyunDemo/x/y.json lands at root/AliyunDemo/x/y.json.
        file.getParentFile().mkdirs();
        try (InputStream in = assets.open(path); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }
}
