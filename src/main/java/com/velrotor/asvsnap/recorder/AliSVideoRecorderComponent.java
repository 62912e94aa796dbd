/*
 * Hosts the recorder view as a uni-app component and exposes its recorder, clip manager, camera
 * and effect controls as script methods, most of which pass their arguments straight to the
 * recorder returned by the host view. The component is also the recorder's RecordCallback: once
 * setRecordCallBack registers it, each recorder event is packed into a value and posted on the UI
 * thread to the script callback stored by that call. Finished videos and captured pictures are
 * published to the device's media store before the script receives their path. The last image
 * given to addImage is kept so that removeImage can remove it.
 */
package com.velrotor.asvsnap.recorder;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.svideo.base.Constants;
import com.aliyun.svideo.common.utils.ThreadUtils;
import com.aliyun.svideo.common.utils.UriUtils;
import com.aliyun.svideosdk.common.struct.effect.EffectFilter;
import com.aliyun.svideosdk.common.struct.effect.EffectImage;
import com.aliyun.svideosdk.common.struct.encoder.VideoCodecs;
import com.aliyun.svideosdk.common.struct.project.Source;
import com.aliyun.svideosdk.common.struct.recorder.FlashType;
import com.aliyun.svideosdk.common.struct.recorder.MediaInfo;
import com.aliyun.svideosdk.recorder.RecordCallback;
import com.taobao.weex.bridge.JSCallback;
import com.velrotor.asvsnap.common.ASVConverter;
import com.velrotor.asvsnap.util.BitmapUtil;
import com.velrotor.asvsnap.util.CallbackUtil;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;

import java.util.List;

public class AliSVideoRecorderComponent extends UniComponent<AliSVideoRecorderView> implements RecordCallback {

    /**
     * Script callback that receives every recorder event; it stays null until setRecordCallBack is
     * called.
     */
    private JSCallback mRecordCallback = null;

    /**
     * Image last passed to the recorder by addImage; removeImage hands this same instance back to
     * the recorder.
     */
    private EffectImage mEffectImage = null;

    public AliSVideoRecorderComponent(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    public AliSVideoRecorderView initComponentHostView(Context context) {
        // Builds the view that every script method reaches through getHostView, sized to fill its
        // parent in both directions.
        AliSVideoRecorderView recorderView = new AliSVideoRecorderView(context);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        recorderView.setLayoutParams(lp);
        return recorderView;
    }

    // JSON 方法实现 ================================================================================

    @UniJSMethod
    public void initRecordConfig(JSONObject option) {
        // The whole option object is passed to the view unchanged.
        getHostView().initRecordConfig(option);
    }

    @UniJSMethod
    public void setMediaInfo(JSONObject option) {
        // Null options are ignored. fastjson copies the JSON fields that match MediaInfo's
        // properties, and videoCodec arrives as an int that is mapped with
        // VideoCodecs.getInstanceByValue before the info reaches the recorder.
        if (option != null) {
            MediaInfo mediaInfo = JSON.toJavaObject(option, MediaInfo.class);
            // 由于原来的视频编码类型使用枚举类型
            if (option.containsKey("videoCodec")) {
                mediaInfo.setVideoCodec(VideoCodecs.getInstanceByValue(option.getIntValue("videoCodec")));
            }
            getHostView().getRecorder().setMediaInfo(mediaInfo);
        }
    }

    @UniJSMethod
    public void setOutputPath(String outputPath) {
        getHostView().getRecorder().setOutputPath(outputPath);
    }

    @UniJSMethod
    public void setVideoQuality(int quality) {
        getHostView().getRecorder().setVideoQuality(ASVConverter.convertToVideoQuality(quality));
    }

    @UniJSMethod
    public void setVideoBitrate(int bitrate) {
        getHostView().getRecorder().setVideoBitrate(bitrate);
    }

    @UniJSMethod
    public void setGop(int size) {
        getHostView().getRecorder().setGop(size);
    }

    @UniJSMethod
    public void setRecordCallBack(JSCallback callback) {
        // Stores the script callback first and then registers this component with the recorder, so
        // the callback is already set when the recorder's events arrive.
        mRecordCallback = callback;
        getHostView().getRecorder().setRecordCallBack(this);
    }

    @UniJSMethod
    public void startPreview() {
        getHostView().getRecorder().startPreview();
    }

    @UniJSMethod
    public void stopPreview() {
        getHostView().getRecorder().stopPreview();
    }

    @UniJSMethod
    public void switchCamera(UniJSCallback callback) {
        // The camera id returned by the host view is passed back to the script when a callback is
        // given.
        Integer cameraID = getHostView().switchCamera();
        if (callback != null) {
            callback.invoke(cameraID);
        }
    }

    @UniJSMethod
    public void setLight(String flashType, UniJSCallback callback) {
        // Unknown or null flash names become OFF, and the recorder's boolean answer is returned to
        // the script.
        FlashType type = ASVConverter.convertFlashType(flashType);
        Boolean result = getHostView().getRecorder().setLight(type);
        if (callback != null) {
            callback.invoke(result);
        }
    }

    @UniJSMethod
    public void setZoom(float zoom) {
        getHostView().getRecorder().setZoom(zoom);
    }

    @UniJSMethod
    public void setExposureCompensationRatio(float ratio) {
        getHostView().getRecorder().setExposureCompensationRatio(ratio);
    }

    @UniJSMethod
    public void setFocusMode(int mode) {
        getHostView().getRecorder().setFocusMode(mode);
    }

    @UniJSMethod
    public void setFocus(float x, float y) {
        getHostView().getRecorder().setFocus(x, y);
    }

    @UniJSMethod
    public void setRotation(int degree) {
        getHostView().getRecorder().setRotation(degree);
    }

    @UniJSMethod
    public void setFaceDetectRotation(int degree) {
        getHostView().getRecorder().setFaceDetectRotation(degree);
    }

    @UniJSMethod
    public void setRecordRotation(int degree) {
        getHostView().getRecorder().setRecordRotation(degree);
    }

    @UniJSMethod
    public void setMute(boolean mute) {
        getHostView().getRecorder().setMute(mute);
    }

    @UniJSMethod
    public void setMaxDuration(int duration) {
        // The duration limits and the part queries below all act on the recorder's clip manager.
        getHostView().getRecorder().getClipManager().setMaxDuration(duration);
    }

    @UniJSMethod
    public void setMinDuration(int duration) {
        getHostView().getRecorder().getClipManager().setMinDuration(duration);
    }

    @UniJSMethod
    public void getDuration(UniJSCallback callback) {
        Integer duration = getHostView().getRecorder().getClipManager().getDuration();
        if (callback != null) {
            callback.invoke(duration);
        }
    }

    @UniJSMethod
    public void getPartCount(UniJSCallback callback) {
        Integer count = getHostView().getRecorder().getClipManager().getPartCount();
        if (callback != null) {
            callback.invoke(count);
        }
    }

    @UniJSMethod
    public void deleteLastPart() {
        getHostView().getRecorder().getClipManager().deletePart();
    }

    @UniJSMethod
    public void deletePart(int index) {
        getHostView().getRecorder().getClipManager().deletePart(index);
    }

    @UniJSMethod
    public void deleteAllPart() {
        getHostView().getRecorder().getClipManager().deleteAllPart();
    }

    @UniJSMethod
    public void getVideoPathList(UniJSCallback callback) {
        List<String> list = getHostView().getRecorder().getClipManager().getVideoPathList();
        if (callback != null) {
            callback.invoke(list);
        }
    }

    @UniJSMethod
    public void setBeautyLevel(int beautyLevel) {
        getHostView().getRecorder().setBeautyLevel(beautyLevel);
    }

    @UniJSMethod
    public void setBeautyStatus(boolean status) {
        getHostView().getRecorder().setBeautyStatus(status);
    }

    @UniJSMethod
    public void applyFilter(String path) {
        // An empty or null path is passed to EffectFilter as null rather than as an empty string.
        EffectFilter effect = new EffectFilter(TextUtils.isEmpty(path) ? null : path);
        getHostView().getRecorder().applyFilter(effect);
    }

    @UniJSMethod
    public void removeFilter() {
        // The cast to Source picks EffectFilter's Source constructor, because a bare null would
        // match more than one overload. A filter with no source is then applied in place of a real
        // one.
        EffectFilter effect = new EffectFilter((Source) null);
        getHostView().getRecorder().applyFilter(effect);
    }

    @UniJSMethod
    public void applyAnimationFilter(String path) {
        EffectFilter effect = new EffectFilter(TextUtils.isEmpty(path) ? null : path);
        getHostView().getRecorder().applyAnimationFilter(effect);
    }

    @UniJSMethod
    public void removeAnimationFilter() {
        EffectFilter effect = new EffectFilter((Source) null);
        getHostView().getRecorder().applyAnimationFilter(effect);
    }

    @UniJSMethod
    public void addImage(JSONObject option) {
        // The converter returns null when the option lacks a bitmap, and in that case nothing is
        // added to the recorder.
        mEffectImage = ASVConverter.convertToEffectImage(option);
        if (mEffectImage != null) {
            getHostView().getRecorder().addImage(mEffectImage);
        }
    }

    @UniJSMethod
    public void removeImage() {
        // Removes only the image kept by the last addImage; if none was stored, nothing happens.
        if (mEffectImage != null) {
            getHostView().getRecorder().removeImage(mEffectImage);
        }
    }

    @UniJSMethod
    public void takePhoto(boolean isProject) {
        getHostView().getRecorder().takePhoto(isProject);
    }

    @UniJSMethod
    public void takePicture(boolean isProject) {
        getHostView().getRecorder().takePicture(isProject);
    }

    @UniJSMethod
    public void startRecording() {
        // Recording starts through the host view rather than through the recorder directly.
        getHostView().startRecording();
    }

    @UniJSMethod
    public void cancelRecording() {
        getHostView().getRecorder().cancelRecording();
    }

    @UniJSMethod
    public void stopRecording() {
        getHostView().getRecorder().stopRecording();
    }

    @UniJSMethod
    public void finishRecording() {
        getHostView().getRecorder().finishRecording();
    }

    @UniJSMethod
    public void finishRecordingForEdit() {
        getHostView().getRecorder().finishRecordingForEdit();
    }

    // 录制回调 ====================================================================================

    @Override
    public void onComplete(boolean validClip, long clipDuration) {
        // Reports whether the clip that just ended counts as valid, together with its duration as
        // given by the recorder.
        JSONObject object = new JSONObject();
        object.put("validClip", validClip);
        object.put("clipDuration", clipDuration);
        onKeepAliveCallback("onComplete", object);
    }

    @Override
    public void onFinish(final String outputPath) {
        // On Android 10 (API 29) and later, the video is copied into the MediaStore on a
        // background thread; earlier versions have the media scanner index the file in place. Then
        // all recorded parts are deleted from the clip manager, and the script receives the output
        // path without waiting for the background copy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ThreadUtils.runOnSubThread(new Runnable() {
                @Override
                public void run() {
                    UriUtils.saveVideoToMediaStore(getContext(), outputPath);
                }
            });
        } else {
            scanFile(outputPath);
        }
        deleteAllPart();
        onKeepAliveCallback("onFinish", outputPath);
    }

    @Override
    public void onProgress(long progress) {
        onKeepAliveCallback("onProgress", progress);
    }

    @Override
    public void onMaxDuration() {
        onKeepAliveCallback("onMaxDuration", null);
    }

    @Override
    public void onError(int errorCode) {
        onKeepAliveCallback("onError", errorCode);
    }

    @Override
    public void onInitReady() {
        onKeepAliveCallback("onInitReady", null);
    }

    @Override
    public void onDrawReady() {
        onKeepAliveCallback("onDrawReady", null);
    }

    @Override
    public void onPictureBack(Bitmap bitmap) {
        // The file name is the current time in milliseconds plus .jpg, inside the SDK's storage
        // directory. The bitmap is written on the calling thread before any later step reads that
        // path.
        final String imagePath = Constants.SDCardConstants.getDir(getContext()) + System.currentTimeMillis() + ".jpg";
        BitmapUtil.saveBitmap(bitmap, imagePath);

        // Greater than P (API 28) is the same cutoff as API 29 in onFinish. Newer versions copy
        // the image into the MediaStore on a new thread, and older ones have it scanned as
        // image/jpeg.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    UriUtils.saveImgToMediaStore(getContext(), imagePath);
                }
            }).start();
        } else {
            MediaScannerConnection.scanFile(getContext(), new String[]{imagePath}, new String[]{"image/jpeg"}, null);
        }

        onKeepAliveCallback("onPictureBack", imagePath);
    }

    @Override
    public void onPictureDataBack(byte[] bytes) {
        // Base64.DEFAULT inserts a line break after every 76 output characters, so the script
        // receives a multi-line string.
        String base64Str = Base64.encodeToString(bytes, Base64.DEFAULT);
        onKeepAliveCallback("onPictureDataBack", base64Str);
    }

    /**
     * Every recorder event passes through here: the type and data are posted to the UI thread and
     * handed to CallbackUtil along with the stored callback. If the context is not an Activity,
     * the event is dropped without notice.
     */
    private void onKeepAliveCallback(final String type, final Object data) {
        if (getContext() instanceof Activity) {
            Activity activity = (Activity) getContext();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CallbackUtil.onKeepAliveCallback(type, data, mRecordCallback);
                }
            });
        }
    }

    /**
     * Has the media scanner index the finished video as video/mp4; onFinish calls it only below
     * API 29.
     */
    private void scanFile(String path) {
        MediaScannerConnection.scanFile(getContext(), new String[]{path},
            new String[]{"video/mp4"}, null);
    }
}
