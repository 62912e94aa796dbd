/*
 * Stand-in of the Aliyun short-video SDK's camera recorder (a device, not rebuilt). It keeps every
 * setting and fires the callbacks from its own state. A recorded part is a small file describing
 * what the camera would have recorded (a JSON line of the settings in force), and finishing joins
 * the parts' files into the output path.
 */
package com.aliyun.svideosdk.recorder.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.SurfaceView;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.svideosdk.common.struct.common.VideoQuality;
import com.aliyun.svideosdk.common.struct.effect.EffectFilter;
import com.aliyun.svideosdk.common.struct.effect.EffectImage;
import com.aliyun.svideosdk.common.struct.recorder.CameraType;
import com.aliyun.svideosdk.common.struct.recorder.FlashType;
import com.aliyun.svideosdk.common.struct.recorder.MediaInfo;
import com.aliyun.svideosdk.recorder.AliyunClipManager;
import com.aliyun.svideosdk.recorder.AliyunIRecorder;
import com.aliyun.svideosdk.recorder.RecordCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class AliyunRecorder implements AliyunIRecorder {
    public static final int ERROR_NO_PART = -1;
    public static final int ERROR_NO_OUTPUT_PATH = -2;
    public static final int ERROR_TOO_SHORT = -3;
    public static final int ERROR_WRITE = -4;

    private final Context mContext;
    private final AliyunClipManager mClipManager = new AliyunClipManager();
    private final List<EffectImage> mImages = new ArrayList<>();
    private SurfaceView mDisplayView;
    private RecordCallback mCallback;
    private MediaInfo mMediaInfo = new MediaInfo();
    private String mOutputPath;
    private VideoQuality mVideoQuality = VideoQuality.HD;
    private int mVideoBitrate;
    private int mGop = 250;
    private CameraType mCamera = CameraType.BACK;
    private FlashType mFlash = FlashType.OFF;
    private float mZoom;
    private float mExposureRatio;
    private int mFocusMode;
    private float mFocusX, mFocusY;
    private int mRotation, mFaceDetectRotation, mRecordRotation;
    private boolean mMute;
    private int mBeautyLevel;
    private boolean mBeautyStatus;
    private EffectFilter mFilter, mAnimationFilter;
    /**
     * Set by startPreview and stopPreview, but recording never checks it, so parts can be made
     * without a preview.
     */
    private boolean mPreviewing;
    /** Start of the part being recorded, or -1. */
    private long mPartStart = -1;

    public AliyunRecorder(Context context) {
        mContext = context;
    }

    private void fire(Consumer<RecordCallback> event) {
        if (mCallback != null) {
            event.accept(mCallback);
        }
    }

    @Override public void setDisplayView(SurfaceView view) { mDisplayView = view; }
    @Override public void setMediaInfo(MediaInfo mediaInfo) { mMediaInfo = mediaInfo; }
    @Override public void setOutputPath(String path) { mOutputPath = path; }
    @Override public void setVideoQuality(VideoQuality quality) { mVideoQuality = quality; }
    @Override public void setVideoBitrate(int bitrate) { mVideoBitrate = bitrate; }
    @Override public void setGop(int gop) { mGop = gop; }
    @Override public void setRecordCallBack(RecordCallback callback) { mCallback = callback; }
    @Override public void setCamera(CameraType type) { mCamera = type; }
    @Override public void setZoom(float rate) { mZoom = rate; }
    @Override public void setExposureCompensationRatio(float ratio) { mExposureRatio = ratio; }
    @Override public void setFocusMode(int mode) { mFocusMode = mode; }
    @Override public void setFocus(float x, float y) { mFocusX = x; mFocusY = y; }
    @Override public void setRotation(int rotation) { mRotation = rotation; }
    @Override public void setFaceDetectRotation(int rotation) { mFaceDetectRotation = rotation; }
    @Override public void setRecordRotation(int rotation) { mRecordRotation = rotation; }
    @Override public void setMute(boolean mute) { mMute = mute; }
    @Override public void setBeautyLevel(int level) { mBeautyLevel = level; }
    @Override public void setBeautyStatus(boolean on) { mBeautyStatus = on; }
    @Override public void applyFilter(EffectFilter filter) { mFilter = filter; }
    @Override public void applyAnimationFilter(EffectFilter filter) { mAnimationFilter = filter; }
    @Override public void addImage(EffectImage image) { mImages.add(image); }
    @Override public void removeImage(EffectImage image) { mImages.remove(image); }
    @Override public AliyunClipManager getClipManager() { return mClipManager; }

    @Override
    public void startPreview() {
        // No camera opens in this stub: both readiness callbacks fire at once, on the calling
        // thread.
        mPreviewing = true;
        fire(RecordCallback::onInitReady);
        fire(RecordCallback::onDrawReady);
    }

    @Override
    public void stopPreview() {
        mPreviewing = false;
    }

    @Override
    public int switchCamera() {
        mCamera = mCamera == CameraType.BACK ? CameraType.FRONT : CameraType.BACK;
        return mCamera.getType();
    }

    @Override
    public boolean setLight(FlashType type) {
        if (mCamera == CameraType.FRONT) {
            return false;
        }
        mFlash = type;
        return true;
    }

    @Override
    public void takePicture(boolean needBitmap) {
        Bitmap bitmap = frame();
        fire(cb -> cb.onPictureBack(bitmap));
    }

    @Override
    public void takePhoto(boolean needBitmap) {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        frame().compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        fire(cb -> cb.onPictureDataBack(jpeg.toByteArray()));
    }

    /**
     * A blank frame sized from MediaInfo, at least 1x1, is returned instead of a camera image;
     * both callers ignore needBitmap.
     */
    private Bitmap frame() {
        return Bitmap.createBitmap(Math.max(1, mMediaInfo.getVideoWidth()), Math.max(1, mMediaInfo.getVideoHeight()),
                Bitmap.Config.ARGB_8888);
    }

    @Override
    public void startRecording() {
        if (mPartStart < 0) {
            mPartStart = SystemClock.elapsedRealtime();
        }
    }

    @Override
    public void cancelRecording() {
        mPartStart = -1;
    }

    @Override
    public void stopRecording() {
        if (mPartStart < 0) {
            return;
        }
        // Part length is wall-clock time: a part started at 1000 ms and stopped at 4500 ms lasts
        // 3500 ms.
        int duration = (int) (SystemClock.elapsedRealtime() - mPartStart);
        mPartStart = -1;
        File dir = new File(mContext.getCacheDir(), "record_parts");
        File part = new File(dir, System.nanoTime() + ".part");
        dir.mkdirs();
        try {
            Files.write(part.toPath(), (describe(duration) + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            fire(cb -> cb.onError(ERROR_WRITE));
            return;
        }
        mClipManager.addPart(part.getAbsolutePath(), duration);
        int total = mClipManager.getDuration();
        fire(cb -> cb.onProgress(total));
        fire(cb -> cb.onComplete(duration > 0, duration));
        // The limit is reported only after a part is stopped, never during recording. With a max
        // of 30000, parts of 20000 and 12000 total 32000 and fire it.
        if (total >= mClipManager.getMaxDuration()) {
            fire(RecordCallback::onMaxDuration);
        }
    }

    /** What the camera would have recorded in a part. */
    private String describe(int duration) {
        JSONObject part = new JSONObject(true);
        part.put("duration", duration);
        part.put("width", mMediaInfo.getVideoWidth());
        part.put("height", mMediaInfo.getVideoHeight());
        part.put("codec", mMediaInfo.getVideoCodec());
        part.put("quality", mVideoQuality);
        part.put("gop", mGop);
        part.put("bitrate", mVideoBitrate);
        part.put("rotation", mRotation);
        part.put("camera", mCamera);
        part.put("flash", mFlash);
        part.put("zoom", mZoom);
        part.put("mute", mMute);
        part.put("beauty", mBeautyStatus ? mBeautyLevel : 0);
        part.put("filter", path(mFilter));
        part.put("animationFilter", path(mAnimationFilter));
        part.put("images", mImages.size());
        return part.toJSONString();
    }

    private static String path(EffectFilter filter) {
        return filter == null || filter.getSource() == null ? null : filter.getSource().getPath();
    }

    @Override
    public void finishRecording() {
        stopRecording();
        if (mClipManager.getPartCount() == 0) {
            fire(cb -> cb.onError(ERROR_NO_PART));
        } else if (mOutputPath == null) {
            fire(cb -> cb.onError(ERROR_NO_OUTPUT_PATH));
        } else if (mClipManager.getDuration() < mClipManager.getMinDuration()) {
            fire(cb -> cb.onError(ERROR_TOO_SHORT));
        } else {
            String output = mOutputPath;
            File file = new File(output);
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                // The output is the parts' JSON lines joined in order, not a playable video.
                for (String part : mClipManager.getVideoPathList()) {
                    out.write(Files.readAllBytes(new File(part).toPath()));
                }
            } catch (IOException e) {
                fire(cb -> cb.onError(ERROR_WRITE));
                return;
            }
            fire(cb -> cb.onFinish(output));
        }
    }

    @Override
    public void finishRecordingForEdit() {
        finishRecording();
    }

    @Override
    public void destroy() {
        // Recorded parts and their files stay in the clip manager.
        mPartStart = -1;
        mPreviewing = false;
        mCallback = null;
        mDisplayView = null;
    }
}
