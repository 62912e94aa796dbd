/* Stand-in of the Aliyun short-video SDK (not served by any registry): only what this plug-in calls. */
package com.aliyun.svideosdk.recorder;

import android.view.SurfaceView;

import com.aliyun.svideosdk.common.struct.common.VideoQuality;
import com.aliyun.svideosdk.common.struct.effect.EffectFilter;
import com.aliyun.svideosdk.common.struct.effect.EffectImage;
import com.aliyun.svideosdk.common.struct.recorder.CameraType;
import com.aliyun.svideosdk.common.struct.recorder.FlashType;
import com.aliyun.svideosdk.common.struct.recorder.MediaInfo;

public interface AliyunIRecorder {
    void setDisplayView(SurfaceView view);

    void setMediaInfo(MediaInfo mediaInfo);

    void setOutputPath(String path);

    void setVideoQuality(VideoQuality quality);

    void setVideoBitrate(int bitrate);

    void setGop(int gop);

    void setRecordCallBack(RecordCallback callback);

    void startPreview();

    void stopPreview();

    void setCamera(CameraType type);

    /** Returns the new camera id. */
    int switchCamera();

    /** Returns whether the light can be set on the current camera. */
    boolean setLight(FlashType type);

    void setZoom(float rate);

    void setExposureCompensationRatio(float ratio);

    void setFocusMode(int mode);

    void setFocus(float x, float y);

    void setRotation(int rotation);

    void setFaceDetectRotation(int rotation);

    void setRecordRotation(int rotation);

    void setMute(boolean mute);

    void setBeautyLevel(int level);

    void setBeautyStatus(boolean on);

    void applyFilter(EffectFilter filter);

    void applyAnimationFilter(EffectFilter filter);

    void addImage(EffectImage image);

    void removeImage(EffectImage image);

    void takePhoto(boolean needBitmap);

    void takePicture(boolean needBitmap);

    void startRecording();

    void stopRecording();

    void cancelRecording();

    void finishRecording();

    void finishRecordingForEdit();

    AliyunClipManager getClipManager();

    void destroy();
}
