/* Replacement of the Aliyun VOD upload service (not served by any registry): works locally, the "service" being a folder under the app's files dir. */
package com.alibaba.sdk.android.vod.upload;

import android.content.Context;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo;
import com.alibaba.sdk.android.vod.upload.model.VodInfo;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Uploads the queued files one by one on a worker thread into files/vod/&lt;Bucket&gt;/&lt;FileName&gt;. Auth and
 * address are Base64 JSON as the service hands them out, set for each file in onUploadStarted. An
 * expired auth holds the upload until resumeWithAuth gives one in the future.
 */
public class VODUploadClientImpl implements VODUploadClient {
    private final Context mContext;
    private final ExecutorService mWorker = Executors.newSingleThreadExecutor();
    private final Queue<UploadFileInfo> mQueue = new ArrayDeque<>();
    private volatile VODUploadCallback mCallback;
    private String mUploadAuth, mUploadAddress;

    public VODUploadClientImpl(Context context) {
        mContext = context;
    }

    @Override
    public void init(VODUploadCallback callback) {
        mCallback = callback;
    }

    @Override
    public synchronized void addFile(String filePath, VodInfo vodInfo) {
        UploadFileInfo info = new UploadFileInfo();
        info.setFilePath(filePath);
        info.setVodInfo(vodInfo);
        mQueue.add(info);
    }

    @Override
    public void start() {
        mWorker.execute(() -> {
            UploadFileInfo info;
            while ((info = next()) != null) {
                upload(info, mCallback);
            }
        });
    }

    private synchronized UploadFileInfo next() {
        return mQueue.poll();
    }

    @Override
    public synchronized void setUploadAuthAndAddress(UploadFileInfo info, String uploadAuth, String uploadAddress) {
        mUploadAuth = uploadAuth;
        mUploadAddress = uploadAddress;
    }

    @Override
    public synchronized void resumeWithAuth(String uploadAuth) {
        mUploadAuth = uploadAuth;
        notifyAll();
    }

    /**
     * This stub never calls onUploadRetry or onUploadRetryResume, which the Aliyun client uses to
     * report retries after a failed transfer.
     */
    private void upload(UploadFileInfo info, VODUploadCallback callback) {
        synchronized (this) {
            mUploadAuth = mUploadAddress = null;
        }
        info.setStatus(UploadFileInfo.UploadStatus.UPLOADING);
        callback.onUploadStarted(info);
        JSONObject auth, address;
        synchronized (this) {
            auth = decode(mUploadAuth);
            address = decode(mUploadAddress);
        }
        File source = new File(String.valueOf(info.getFilePath()));
        if (!source.isFile()) {
            fail(info, callback, "FileNotExist", "no file at " + info.getFilePath());
            return;
        }
        if (auth == null || address == null || !has(auth, "AccessKeyId", "AccessKeySecret", "SecurityToken", "Expiration")
                || !has(address, "Bucket", "FileName")) {
            fail(info, callback, "InvalidArgument", "upload auth or address is absent or can't be decoded");
            return;
        }
        try {
            if (UploadStore.expired(auth.getString("Expiration"))) {
                callback.onUploadTokenExpired();
                synchronized (this) {
                    while (UploadStore.expired((auth = decode(mUploadAuth)).getString("Expiration"))) {
                        wait();
                    }
                }
            }
        } catch (RuntimeException e) {
            fail(info, callback, "InvalidArgument", "the upload auth has no valid Expiration");
            return;
        } catch (InterruptedException e) {
            return;
        }
        info.setBucket(address.getString("Bucket"));
        info.setObject(address.getString("FileName"));
        File target = new File(new File(UploadStore.root(mContext), info.getBucket()), info.getObject());
        long total = source.length();
        long[] uploaded = {0};
        try {
            UploadStore.copy(source, target, bytes -> {
                uploaded[0] += bytes;
                callback.onUploadProgress(info, uploaded[0], total);
                return true;
            });
        } catch (IOException e) {
            fail(info, callback, "UploadFailed", e.getMessage());
            return;
        }
        info.setStatus(UploadFileInfo.UploadStatus.SUCCESS);
        callback.onUploadSucceed(info);
    }

    private static void fail(UploadFileInfo info, VODUploadCallback callback, String code, String message) {
        info.setStatus(UploadFileInfo.UploadStatus.FAILURE);
        callback.onUploadFailed(info, code, message);
    }

    private static JSONObject decode(String base64) {
        try {
            return JSON.parseObject(new String(Base64.decode(base64, Base64.DEFAULT), StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static boolean has(JSONObject json, String... keys) {
        for (String key : keys) {
            if (json.getString(key) == null || json.getString(key).isEmpty()) {
                return false;
            }
        }
        return true;
    }
}
