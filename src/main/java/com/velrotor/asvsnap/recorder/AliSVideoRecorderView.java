/*
 * Hosts a camera preview for an Aliyun short-video recorder, sets its encoding, duration limits
 * and beauty options, and turns two-finger pinches into recorder zoom. The constructor builds the
 * SurfaceView, the recorder and a running orientation detector with a 540 x 960 portrait 16:9
 * setup. initRecordConfig can later replace resolution, codec, quality, GOP, durations and preview
 * shape from a JSON object. startRecording reads the detector and the tracked camera side to set
 * the clip rotation just before recording begins. Detaching from the window stops the detector and
 * destroys the recorder, after which the recorder-backed methods must not be called.
 */
package com.velrotor.asvsnap.recorder;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.svideo.base.Constants;
import com.aliyun.svideosdk.common.struct.common.VideoQuality;
import com.aliyun.svideosdk.common.struct.encoder.VideoCodecs;
import com.aliyun.svideosdk.common.struct.recorder.CameraType;
import com.aliyun.svideosdk.common.struct.recorder.MediaInfo;
import com.aliyun.svideosdk.recorder.AliyunIRecorder;
import com.aliyun.svideosdk.recorder.impl.AliyunRecorderCreator;
import com.velrotor.asvsnap.common.ASVConverter;
import com.velrotor.asvsnap.common.OrientationDetector;
import com.velrotor.asvsnap.util.JsonUtil;

public class AliSVideoRecorderView  extends FrameLayout implements View.OnTouchListener,
        ScaleGestureDetector.OnScaleGestureListener {

    public AliSVideoRecorderView(Context context) {
        this(context, null);
    }

    public AliSVideoRecorderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AliSVideoRecorderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Enabled from construction and disabled only in onDetachedFromWindow, so orientation is
        // tracked for as long as the view lives attached.
        mOrientationDetector = new OrientationDetector(context);
        mOrientationDetector.enable();

        scaleGestureDetector = new ScaleGestureDetector(context, this);

        mSurfaceView = new SurfaceView(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        mSurfaceView.setLayoutParams(layoutParams);
        addView(mSurfaceView);

        // Touches are taken on the surface rather than on this layout, and onTouch checks for that
        // same view.
        mSurfaceView.setOnTouchListener(this);

        mRecorder = AliyunRecorderCreator.getRecorderInstance(context);
        mRecorder.setDisplayView(mSurfaceView);

        // Resolution mode 2 with ratio mode 2 gives 540 x 960, the portrait default used until
        // initRecordConfig replaces it.
        int[] resolution = getResolution(2, 2);

        // 视频的设置
        MediaInfo mediaInfo = new MediaInfo();
        mediaInfo.setVideoWidth(resolution[0]);
        mediaInfo.setVideoHeight(resolution[1]);
        mediaInfo.setVideoCodec(VideoCodecs.H264_HARDWARE);
        mediaInfo.setCrf(25);
        mRecorder.setMediaInfo(mediaInfo);

        // 设置摄像头的前后
        mRecorder.setCamera(mCameraType);

        mRecorder.setExposureCompensationRatio(0.5f);

        mRecorder.setBeautyStatus(true);
        mRecorder.setBeautyLevel(80);
        mRecorder.setGop(250); //关键帧间隔250帧
        mRecorder.setVideoQuality(VideoQuality.HD);
        mRecorder.getClipManager().setMaxDuration(30 * 1000);
        mRecorder.getClipManager().setMinDuration(2 * 1000);
        mRecorder.setFocusMode(0);

        // Shapes the preview as 16:9 portrait in fill mode to match the 540 x 960 media size
        // above; the sizing itself waits for the first layout pass.
        reSizePreviewView(2, false, true);
    }

    // <editor-fold desc="相机属性">
    private AliyunIRecorder mRecorder = null;
    /**
     * Mirrors which camera the recorder uses; switchCamera flips it and getPictureRotation reads
     * it for front-camera mirroring, so it has to change together with every recorder switch.
     */
    private CameraType mCameraType = CameraType.BACK;

    private SurfaceView mSurfaceView = null;
    private OrientationDetector mOrientationDetector = null;

    /**
     * Returns null once the view has been detached.
     */
    public AliyunIRecorder getRecorder() {
        return mRecorder;
    }

    private ScaleGestureDetector scaleGestureDetector = null;
    /**
     * Zoom level handed to the recorder, kept between 0 and 1 across gestures and starting at 0.
     */
    private float mScaleFactor;
    /**
     * Scale factor seen at the previous callback of the current pinch, used to turn the detector's
     * running factor into per-event increments.
     */
    private float mLastScaleFactor;
    // </editor-fold>

    // <editor-fold desc="相机函数">
    /**
     * 初始化录制参数
     */
    public void initRecordConfig(JSONObject jsonObject) {
        // A null config leaves every constructor default in place.
        if (jsonObject == null) {
            return;
        }

        // 分辨率
        int resolutionMode = JsonUtil.getIntValue(jsonObject, "resolutionMode", 2);
        // 比例
        int ratioMode = JsonUtil.getIntValue(jsonObject, "ratioMode", 2);
        // 编码模式
        int videoCodecs = JsonUtil.getIntValue(jsonObject, "videoCodec", 0);
        // 横竖屏
        boolean landscape = jsonObject.getBooleanValue("landscape");

        int[] resolution = getResolution(resolutionMode, ratioMode);

        // 视频的设置(分辨率)
        MediaInfo mediaInfo = new MediaInfo();
        // getBooleanValue gives false for a missing key, so portrait is the default; landscape
        // swaps the sides, turning 540 x 960 into 960 x 540.
        if (landscape) {
            mediaInfo.setVideoWidth(resolution[1]);
            mediaInfo.setVideoHeight(resolution[0]);
        } else {
            mediaInfo.setVideoWidth(resolution[0]);
            mediaInfo.setVideoHeight(resolution[1]);
        }
        mediaInfo.setVideoCodec(VideoCodecs.getInstanceByValue(videoCodecs));
        mediaInfo.setCrf(25);
        mRecorder.setMediaInfo(mediaInfo);

        // 视频质量
        int videoQuality = JsonUtil.getIntValue(jsonObject, "videoQuality", 1);
        mRecorder.setVideoQuality(ASVConverter.convertToVideoQuality(videoQuality));

        // 关键帧间隔
        int gop = JsonUtil.getIntValue(jsonObject, "gop", 250);
        mRecorder.setGop(gop);

        // 视频时长
        int maxDuration = JsonUtil.getIntValue(jsonObject, "maxDuration", 30000);
        int minDuration = JsonUtil.getIntValue(jsonObject, "minDuration", 2000);
        // Both limits are in milliseconds, and the defaults equal the constructor's 30 s and 2 s.
        mRecorder.getClipManager().setMaxDuration(maxDuration);
        mRecorder.getClipManager().setMinDuration(minDuration);

        // fillMode only changes the preview in ratio mode 2; the recorded size does not depend on
        // it.
        boolean fillMode = JsonUtil.getBooleanValue(jsonObject, "fillMode", true);

        // Registers another one-shot resize with the new shape, which runs on the next global
        // layout.
        reSizePreviewView(ratioMode, landscape, fillMode);
    }

    /**
     * 前后摄像头切换
     */
    public int switchCamera() {
        // The tracked side is flipped alongside the recorder's own switch, and the recorder's
        // return value is passed back unchanged.
        mCameraType = mCameraType == CameraType.BACK ? CameraType.FRONT : CameraType.BACK;
        return mRecorder.switchCamera();
    }

    /**
     * 开始录制
     */
    public void startRecording() {
        // Each recording gets a new file named by the current time in milliseconds inside the
        // SDK's directory.
        String outputPath =
                Constants.SDCardConstants.getDir(getContext()) + System.currentTimeMillis() + ".mp4";
        mRecorder.setOutputPath(outputPath);
        // Rotation is read once, from the device orientation at the moment recording starts.
        mRecorder.setRotation(getPictureRotation(mCameraType));
        mRecorder.startRecording();
    }

    /**
     * 获取照片的旋转角度
     */
    public int getPictureRotation(CameraType cameraType) {
        // Orientation bands map to rotations: 45 to 134 gives 180, 135 to 224 gives 270, 225 to
        // 314 gives 0, and anything else, including 0 to 44 and 315 and above, keeps 90.
        int rotation = 90;
        int orientation = mOrientationDetector.getOrientation();
        if (orientation >= 45 && orientation < 135) {
            rotation = 180;
        }
        if (orientation >= 135 && orientation < 225) {
            rotation = 270;
        }
        if (orientation >= 225 && orientation < 315) {
            rotation = 0;
        }

        // The camera type's value serves as the Camera id, and the guard skips the lookup when no
        // camera has that id. A front camera mirrors the angle, so 90 becomes 270 and 270 becomes
        // 90, while 0 and 180 stay as they are.
        if (Camera.getNumberOfCameras() > cameraType.getType()) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraType.getType(), info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                if (rotation != 0) rotation = 360 - rotation;
            }
        }
        Log.d("MyOrientationDetector", "generated rotation ..." + rotation);
        return rotation;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The preview is stopped before the recorder is destroyed, and the fields are nulled so
        // the guards skip that work if detach happens again.
        mOrientationDetector.disable();
        if (mRecorder != null) {
            mRecorder.stopPreview();
            mRecorder.destroy();
            mRecorder = null;
        }
        if (mSurfaceView != null) {
            removeView(mSurfaceView);
            mSurfaceView = null;
        }
    }

    /**
     * Returns {short side, long side} using truncating integer math: mode 2 with ratio 0 gives 540
     * x 720, ratio 2 gives 540 x 960, and mode 1 with ratio 2 gives 480 x 853; any ratio mode
     * other than 0 and 2 gives a square.
     */
    private int[] getResolution(int resolutionMode, int ratioMode) {
        int[] resolution = new int[2];
        int shortSide = 0;
        // An unknown resolutionMode leaves shortSide at 0, so both sides come out as 0.
        int longSide = 0;

        // 分辨率
        switch (resolutionMode) {
            case 0:
                shortSide = 360;
                break;
            case 1:
                shortSide = 480;
                break;
            case 2:
                shortSide = 540;
                break;
            case 3:
                shortSide = 720;
                break;
        }

        switch (ratioMode) {
            case 0:
                longSide = shortSide * 4 / 3;
                break;
            case 2:
                longSide = shortSide * 16 / 9;
                break;
            default:
                longSide = shortSide;
                break;
        }

        resolution[0] = shortSide;
        resolution[1] = longSide;
        return resolution;
    }

    /**
     * Waits for this view's measured size, then gives the surface the requested aspect ratio,
     * centered, and in fill mode possibly larger than the view in one dimension.
     */
    private void reSizePreviewView(int ratioMode, boolean landscape, boolean fillMode) {
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed at once because the new layout params trigger another layout pass, which
                // would otherwise re-enter this listener.
                getViewTreeObserver().removeOnGlobalLayoutListener(this);

                int width = getMeasuredWidth();
                int height = getMeasuredHeight();

                // For 16:9 only one dimension is recomputed; the other keeps the view's measured
                // size.
                if (ratioMode == 2) {
                    if (landscape) {
                        if (fillMode) {
                            // A view wider than 16:9 grows the height, a taller one grows the
                            // width, so the preview covers the view.
                            if ((float) height / width <= 9f / 16) {
                                height = width * 9 / 16;
                            } else {
                                width = height * 16 / 9;
                            }
                        } else {
                            width = height * 16 / 9;
                        }
                    } else {
                        // Example for portrait fill: a 1080 x 2000 view has 2000/1080 of about
                        // 1.85, above 16/9, so width becomes 2000*9/16 = 1125; a 1080 x 1800 view
                        // instead gets height 1080*16/9 = 1920.
                        if (fillMode) {
                            // A view wider than 9:16 grows the height, a taller one grows the
                            // width, so the preview covers the view.
                            if ((float) height / width <= 16f / 9) {
                                height = width * 16 / 9;
                            } else {
                                width = height * 9 / 16;
                            }
                        } else {
                            // Without fill the height always follows the width, whether or not
                            // that fits the view.
                            height = width * 16 / 9;
                        }
                    }
                } else if (ratioMode == 0) {
                    // Ratio mode 0 fits 4:3 to the width in portrait and to the height in
                    // landscape with no fill choice; a ratio mode other than 0, 1 or 2 keeps the
                    // view's own size.
                    if (landscape) {
                        width = height * 4 / 3;
                    } else {
                        height = width * 4 / 3;
                    }
                } else if (ratioMode == 1) {
                    if (landscape) {
                        width = height;
                    } else {
                        height = width;
                    }
                }

                LayoutParams layoutParams = new LayoutParams(width, height);
                layoutParams.gravity = Gravity.CENTER;
                mSurfaceView.setLayoutParams(layoutParams);
            }
        });
    }
    // </editor-fold>

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Only multi-pointer events reach the scale detector, and returning true consumes every
        // touch, so single-finger touches do nothing here.
        if (view.equals(mSurfaceView)) {
            if (motionEvent.getPointerCount() >= 2) {
                scaleGestureDetector.onTouchEvent(motionEvent);
            }
        }
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
        // Because onScale returns false, Android's detector keeps measuring from the span where
        // the gesture began, so getScaleFactor is a running ratio and only its change since the
        // last callback is added. Example: begin at 1.0, then 1.3 adds 0.3 and 1.5 adds 0.2,
        // giving zoom 0.5.
        float currentScaleFactor = scaleGestureDetector.getScaleFactor();
        float scaleFactor = currentScaleFactor - mLastScaleFactor;
        mScaleFactor += scaleFactor;
        mLastScaleFactor = currentScaleFactor;
        // Clamping the sum means pinching past either end has no further effect, and reversing
        // direction responds at once.
        if (mScaleFactor < 0) {
            mScaleFactor = 0;
        }
        if (mScaleFactor > 1) {
            mScaleFactor = 1;
        }
        mRecorder.setZoom(mScaleFactor);
        return false;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
        // Records the starting factor so the first onScale adds only this gesture's change, on top
        // of the zoom left by earlier pinches.
        mLastScaleFactor = scaleGestureDetector.getScaleFactor();
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
    }
}
