/* Replacement of the Aliyun VOD upload service (not served by any registry): works locally, the "service" being a folder under the app's files dir. */
package com.alibaba.sdk.android.vod.upload;

import android.content.Context;

import com.alibaba.sdk.android.vod.upload.session.VodSessionCreateInfo;

import java.io.File;
import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Uploads a short video's image, then the video, on a worker thread into files/vod/svideo/&lt;videoId&gt;/. An
 * expired STS time holds the upload until refreshSTSToken gives one in the future.
 */
public class VODSVideoUploadClientImpl implements VODSVideoUploadClient {
    private final Context mContext;
    private ExecutorService mWorker;
    private boolean mPaused, mCancelled, mReleased;
    private String mAccessKeyId, mAccessKeySecret, mSecurityToken, mExpriedTime;
    private String mAppVersion, mRegion;
    private boolean mRecordUploadProgress = true;

    public VODSVideoUploadClientImpl(Context context) {
        mContext = context;
    }

    @Override
    public synchronized void init() {
        if (!mReleased && mWorker == null) {
            mWorker = Executors.newSingleThreadExecutor();
        }
    }

    @Override
    public synchronized void uploadWithVideoAndImg(VodSessionCreateInfo info, VODSVideoUploadCallback callback) {
        if (mReleased || mWorker == null) {
            return;
        }
        mCancelled = false;
        if (info != null) {
            refreshSTSToken(info.getAccessKeyId(), info.getAccessKeySecret(), info.getSecurityToken(), info.getExpriedTime());
        }
        mWorker.execute(() -> upload(info, callback));
    }

    private void upload(VodSessionCreateInfo info, VODSVideoUploadCallback callback) {
        if (info == null || empty(mAccessKeyId, mAccessKeySecret, mSecurityToken, mExpriedTime)) {
            callback.onUploadFailed("InvalidArgument", "missing STS credentials");
            return;
        }
        File image = new File(String.valueOf(info.getImagePath()));
        File video = new File(String.valueOf(info.getVideoPath()));
        if (!image.isFile() || !video.isFile()) {
            callback.onUploadFailed("FileNotExist", "no file at " + (image.isFile() ? video : image));
            return;
        }
        try {
            if (expired()) {
                callback.onSTSTokenExpried();
                synchronized (this) {
                    while (expired() && !stopped()) {
                        wait();
                    }
                }
            }
        } catch (RuntimeException e) {
            callback.onUploadFailed("InvalidArgument", "bad expriedTime: " + mExpriedTime);
            return;
        } catch (InterruptedException e) {
            return;
        }
        if (stopped()) {
            return;
        }
        // In this stub the video id is a random UUID without dashes made locally, while the Aliyun
        // client receives its video id from the VOD service.
        String videoId = UUID.randomUUID().toString().replace("-", "");
        File dir = new File(UploadStore.root(mContext), "svideo/" + videoId);
        File storedImage = new File(dir, image.getName());
        long total = image.length() + video.length();
        long[] uploaded = {0};
        UploadStore.Progress progress = bytes -> {
            if (!proceed()) {
                return false;
            }
            uploaded[0] += bytes;
            callback.onUploadProgress(uploaded[0], total);
            return true;
        };
        try {
            if (!UploadStore.copy(image, storedImage, progress) || !UploadStore.copy(video, new File(dir, video.getName()), progress)) {
                File[] stored = dir.listFiles();
                for (File file : stored == null ? new File[0] : stored) {
                    file.delete();
                }
                dir.delete();
                return;
            }
        } catch (IOException e) {
            callback.onUploadFailed("UploadFailed", e.getMessage());
            return;
        }
        callback.onUploadSucceed(videoId, storedImage.getAbsolutePath());
    }

    private synchronized boolean expired() {
        return UploadStore.expired(mExpriedTime);
    }

    private synchronized boolean stopped() {
        return mCancelled || mReleased;
    }

    /** Holds while paused; false once cancelled or released. */
    private synchronized boolean proceed() {
        while (mPaused && !stopped()) {
            try {
                wait();
            } catch (InterruptedException e) {
                return false;
            }
        }
        return !stopped();
    }

    private static boolean empty(String... values) {
        for (String value : values) {
            if (value == null || value.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public synchronized void refreshSTSToken(String accessKeyId, String accessKeySecret, String securityToken, String expriedTime) {
        mAccessKeyId = accessKeyId;
        mAccessKeySecret = accessKeySecret;
        mSecurityToken = securityToken;
        mExpriedTime = expriedTime;
        notifyAll();
    }

    @Override
    public synchronized void pause() {
        mPaused = true;
    }

    @Override
    public synchronized void resume() {
        mPaused = false;
        notifyAll();
    }

    @Override
    public synchronized void cancel() {
        mCancelled = true;
        notifyAll();
    }

    /**
     * This stub stores these three settings but never reads them, so they change nothing; in the
     * Aliyun client the region selects the VOD region that uploads go to.
     */
    @Override public synchronized void setAppVersion(String appVersion) { mAppVersion = appVersion; }
    @Override public synchronized void setRegion(String region) { mRegion = region; }
    @Override public synchronized void setRecordUploadProgressEnabled(boolean enabled) { mRecordUploadProgress = enabled; }

    @Override
    public synchronized void release() {
        mReleased = true;
        notifyAll();
        if (mWorker != null) {
            mWorker.shutdown();
        }
    }
}
