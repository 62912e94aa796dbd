/*
 * Asks an activity for storage, camera and microphone access and reports the outcome once to a
 * listener, as success or with the first permission refused. When every permission is already
 * held, the listener answers at once; otherwise it is parked under its request code until the host
 * passes the matching onRequestPermissionsResult or onActivityResult, which removes it and
 * answers. From Android 11, file access goes through the all-files settings page; below that, it
 * uses the storage permissions.
 */
package com.velrotor.asvsnap.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Asks for the file, camera and microphone permissions and tells a listener how it ended. What is
 * already granted answers at once.
 */
public class PermissionUtil {

    /**
     * Each kind of request has its own code, so each result reaches only the listener parked for
     * it.
     */
    private static final int REQUEST_FILE = 0x31;
    private static final int REQUEST_ALL_FILES = 0x32;
    private static final int REQUEST_PERMISSIONS = 0x33;

    /**
     * One shared instance, created on first use, so a listener parked by a request is still found
     * when the host passes the result in.
     */
    private static PermissionUtil sInstance;

    /**
     * Listeners waiting for an answer, by request code.
     */
    private final Map<Integer, OnPermissionListener> mPending = new HashMap<>();

    public interface OnPermissionListener {
        /**
         * @param deniedPermission the first permission refused, or null when all are granted
         */
        void onCompleted(boolean allGranted, String deniedPermission);
    }

    public static synchronized PermissionUtil getInstance() {
        if (sInstance == null) {
            sInstance = new PermissionUtil();
        }
        return sInstance;
    }

    /**
     * From Android 11 on, all-files access through its settings page; below, the storage permissions.
     */
    public void requestFilePermission(Activity activity, OnPermissionListener listener) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Access already on answers at once and starts no settings page.
            if (Environment.isExternalStorageManager()) {
                listener.onCompleted(true, null);
                return;
            }
            // A second request of the same kind before the answer replaces the parked listener;
            // the first one then never hears back.
            mPending.put(REQUEST_ALL_FILES, listener);
            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName()));
            activity.startActivityForResult(intent, REQUEST_ALL_FILES);
        } else {
            request(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_FILE, listener);
        }
    }

    /**
     * Camera and microphone, at run time.
     */
    public void requestPermissions(Activity activity, OnPermissionListener listener) {
        request(activity, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                REQUEST_PERMISSIONS, listener);
    }

    private void request(Activity activity, String[] permissions, int requestCode, OnPermissionListener listener) {
        List<String> missing = new ArrayList<>();
        // Below Android 6 nothing is checked, so missing stays empty and the listener hears
        // success at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
        }
        if (missing.isEmpty()) {
            listener.onCompleted(true, null);
            return;
        }
        mPending.put(requestCode, listener);
        // Only the missing permissions are asked for.
        activity.requestPermissions(missing.toArray(new String[0]), requestCode);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Removing the listener means a repeated result, or one with an unknown code, is ignored.
        OnPermissionListener listener = mPending.remove(requestCode);
        if (listener == null) {
            return;
        }
        for (int i = 0; i < permissions.length; i++) {
            // The first refusal is reported, and a grantResults array shorter than permissions
            // counts as a refusal. For CAMERA and RECORD_AUDIO with GRANTED and DENIED, the
            // listener gets false and RECORD_AUDIO.
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                listener.onCompleted(false, permissions[i]);
                return;
            }
        }
        listener.onCompleted(true, null);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other codes, and any result below Android 11, are ignored.
        if (requestCode != REQUEST_ALL_FILES || Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return;
        }
        OnPermissionListener listener = mPending.remove(requestCode);
        if (listener != null) {
            // The result code is not used; the grant is read back from the system, so a cancelled
            // settings page with access on still counts as granted.
            boolean granted = Environment.isExternalStorageManager();
            listener.onCompleted(granted, granted ? null : Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        }
    }
}
