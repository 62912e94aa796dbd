/*
 * Gives uni-app JavaScript two permission checks and a video crop flow. startCrop stores the JS
 * callback and opens AliyunVideoCropActivity in one of two ways: on an existing file, using Intent
 * extras, or through an AliyunSnapVideoParam built from the options. Both ways use the
 * REQUEST_CROP code. onActivityResult matches that code and reports success or cancel through the
 * stored callback. Permission and activity results are also passed to the shared PermissionUtil
 * instance, so its pending listeners can finish.
 */
package com.velrotor.asvsnap;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.svideo.snap.crop.AliyunVideoCropActivity;
import com.aliyun.svideosdk.common.struct.common.AliyunSnapVideoParam;
import com.aliyun.svideosdk.common.struct.common.VideoDisplayMode;
import com.aliyun.svideosdk.common.struct.encoder.VideoCodecs;
import com.velrotor.asvsnap.common.ASVConverter;
import com.velrotor.asvsnap.util.CallbackUtil;
import com.velrotor.asvsnap.util.JsonUtil;
import com.velrotor.asvsnap.util.PermissionUtil;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class ASVSnapModule extends UniModule {
    /**
     * Both crop launch paths use this code, and onActivityResult acts only on it.
     */
    private static final int REQUEST_CROP = 28;
    /**
     * Only the latest startCrop callback is kept; a second call before a result arrives replaces
     * the first.
     */
    private UniJSCallback mCropCallback = null;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Without this forwarding, the listeners given to PermissionUtil below would never receive
        // the user's answer.
        PermissionUtil.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 检查权限
     */
    @UniJSMethod
    public void checkPermissions(final UniJSCallback jsCallback) {
        // If the host context is not an Activity, nothing is requested and jsCallback is never
        // called.
        if (mWXSDKInstance.getContext() instanceof Activity) {
            final Activity activity = (Activity) mWXSDKInstance.getContext();
            PermissionUtil.getInstance().requestFilePermission(activity, new PermissionUtil.OnPermissionListener() {
                @Override
                public void onCompleted(boolean allGranted, String deniedPermission) {
                    if (allGranted) {
                        // The general permission request starts only after file access is granted;
                        // the callback gets 0 when everything is granted, otherwise -1 with the
                        // denied permission name.
                        PermissionUtil.getInstance().requestPermissions(activity, new PermissionUtil.OnPermissionListener() {
                            @Override
                            public void onCompleted(boolean allGranted, String deniedPermission) {
                                CallbackUtil.onCallback(allGranted ? 0 : -1, deniedPermission, jsCallback);
                            }
                        });
                    } else {
                        //文件读写权限被拒绝
                        CallbackUtil.onCallback(-1, deniedPermission, jsCallback);
                    }
                }
            });
        }
    }

    /**
     * 申请文件读写权限
     */
    @UniJSMethod
    public void checkFilePermission(UniJSCallback jsCallback) {
        if (mWXSDKInstance.getContext() instanceof Activity) {
            final Activity context = (Activity) mWXSDKInstance.getContext();
            PermissionUtil.getInstance().requestFilePermission(context, new PermissionUtil.OnPermissionListener() {
                @Override
                public void onCompleted(boolean allGranted, String deniedPermission) {
                    // Reports 0 when granted and -1 otherwise, passing along whichever permission
                    // was denied.
                    CallbackUtil.onCallback(allGranted ? 0 : -1, deniedPermission, jsCallback);
                }
            });
        }
    }


    /**
     * 启动剪裁模式
     *
     * @param option 启动剪裁配置项
     */
    @UniJSMethod
    public void startCrop(JSONObject option, UniJSCallback cb) {
        // Returns without calling cb and without storing it, so no crop result will be reported
        // for this call.
        if (null == option || !(mWXSDKInstance.getContext() instanceof Activity)) {
            return;
        }
        Activity context = (Activity) mWXSDKInstance.getContext();
        this.mCropCallback = cb;
        // sSaveAlbum is static and shared, so it is reset to false when the key is missing; this
        // keeps an earlier call's value from carrying over.
        if (option.containsKey("saveAlbum")) {
            AliyunVideoCropActivity.sSaveAlbum = option.getBooleanValue("saveAlbum");
        } else {
            AliyunVideoCropActivity.sSaveAlbum = false;
        }
        // The presence of filePath alone chooses the direct crop of an existing file over the
        // builder path below.
        if (option.containsKey("filePath")) {
            Intent intent = new Intent(context, AliyunVideoCropActivity.class);
            intent.putExtra("video_path", option.getString("filePath"));
            // fastjson getIntValue yields 0 when duration is missing.
            intent.putExtra("video_duration", option.getIntValue("duration"));
            // Each setting is read through JsonUtil.getIntValue, with the third argument as the
            // fallback value. For example, an option without gop or frameRate sends 250 and 30.
            intent.putExtra("video_ratio", JsonUtil.getIntValue(option, "ratio", 2));
            intent.putExtra("crop_mode", VideoDisplayMode.valueOf(JsonUtil.getIntValue(option, "cropMode", 1)));
            intent.putExtra("video_quality", ASVConverter.convertToVideoQuality(JsonUtil.getIntValue(option, "videoQuality", 1)));
            intent.putExtra("video_gop", JsonUtil.getIntValue(option, "gop", 250));
            intent.putExtra("video_framerate", JsonUtil.getIntValue(option, "frameRate", 30));
            intent.putExtra("video_resolution", JsonUtil.getIntValue(option, "resolutionMode", 3));
            intent.putExtra("action", JsonUtil.getIntValue(option, "cropAction", 0));
            // This branch reads the codec from the key videoCodec, while the builder branch reads
            // videoCodecs.
            intent.putExtra("video_codec", VideoCodecs.getInstanceByValue(JsonUtil.getIntValue(option, "videoCodec", 0)));
            context.startActivityForResult(intent, REQUEST_CROP);
        } else {
            // Only keys that are present are applied, and the rest keep the builder's defaults.
            // The exceptions are needClip and sortMode, forced to false and 0, and the filter
            // list.
            AliyunSnapVideoParam.Builder builder = new AliyunSnapVideoParam.Builder();
            if (option.containsKey("resolutionMode")) {
                builder.setResolutionMode(option.getIntValue("resolutionMode"));
            }
            if (option.containsKey("ratioMode")) {
                builder.setRatioMode(option.getIntValue("ratioMode"));
            }
            if (option.containsKey("needRecord")) {
                builder.setNeedRecord(option.getBooleanValue("needRecord"));
            }
            if (option.containsKey("videoQuality")) {
                builder.setVideoQuality(ASVConverter.convertToVideoQuality(option.getIntValue("videoQuality")));
            }
            if (option.containsKey("gop")) {
                builder.setGop(option.getIntValue("gop"));
            }
            if (option.containsKey("frameRate")) {
                builder.setFrameRate(option.getIntValue("frameRate"));
            }
            if (option.containsKey("videoBitrate")) {
                builder.setVideoBitrate(option.getIntValue("videoBitrate"));
            }
            if (option.containsKey("minVideoDuration")) {
                builder.setMinVideoDuration(option.getIntValue("minVideoDuration"));
            }
            if (option.containsKey("maxVideoDuration")) {
                builder.setMaxVideoDuration(option.getIntValue("maxVideoDuration"));
            }
            if (option.containsKey("minCropDuration")) {
                builder.setMinCropDuration(option.getIntValue("minCropDuration"));
            }
            if (option.containsKey("cropMode")) {
                builder.setCropMode(VideoDisplayMode.valueOf(option.getIntValue("cropMode")));
            }
            if (option.containsKey("recordMode")) {
                builder.setRecordMode(option.getIntValue("recordMode"));
            }
            // If filterList is present but null or empty, no filter list is set. If the key is
            // absent, effectDirs is used, which is null until the asset copy has finished.
            if (option.containsKey("filterList")) {
                JSONArray filterList = option.getJSONArray("filterList");
                if (null != filterList && filterList.size() > 0) {
                    // toArray into a String array needs every element to be a string; any other
                    // element type makes the copy throw ArrayStoreException.
                    builder.setFilterList(filterList.toArray(new String[0]));
                }
            } else {
                builder.setFilterList(ASVSnapAppProxy.effectDirs);
            }
            if (option.containsKey("beautyLevel")) {
                builder.setBeautyLevel(option.getIntValue("beautyLevel"));
            }
            if (option.containsKey("beautyStatus")) {
                builder.setBeautyStatus(option.getBooleanValue("beautyStatus"));
            }
            if (option.containsKey("cameraType")) {
                builder.setCameraType(ASVConverter.convertCameraType(option.getIntValue("cameraType")));
            }
            if (option.containsKey("flashType")) {
                // Unlike cameraType, flashType is read as a string before conversion.
                builder.setFlashType(ASVConverter.convertFlashType(option.getString("flashType")));
            }
            if (option.containsKey("needClip")) {
                builder.setNeedClip(option.getBooleanValue("needClip"));
            } else {
                builder.setNeedClip(false);
            }
            if (option.containsKey("minDuration")) {
                builder.setMinDuration(option.getIntValue("minDuration"));
            }
            if (option.containsKey("maxDuration")) {
                builder.setMaxDuration(option.getIntValue("maxDuration"));
            }
            if (option.containsKey("sortMode")) {
                builder.setSortMode(option.getIntValue("sortMode"));
            } else {
                builder.setSortMode(0);
            }
            if (option.containsKey("cropUseGPU")) {
                builder.setCropUseGPU(option.getBooleanValue("cropUseGPU"));
            }
            if (option.containsKey("videoCodecs")) {
                builder.setVideoCodec(VideoCodecs.getInstanceByValue(option.getIntValue("videoCodecs")));
            }
            // Uses the same request code as the file path branch, so both report through
            // onActivityResult.
            AliyunVideoCropActivity.startCropForResult(context, REQUEST_CROP, builder.build());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result goes to PermissionUtil first, whatever its request code.
        PermissionUtil.getInstance().onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CROP) {
            // RESULT_OK with no data, or any result code other than OK or CANCELED, produces no
            // callback.
            if (resultCode == Activity.RESULT_OK && null != data) {
                String cropPath = data.getStringExtra("crop_path");
                // Missing duration or start_time extras are reported as 0.
                long duration = data.getLongExtra("duration", 0);
                long startTime = data.getLongExtra("start_time", 0);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("cropPath", cropPath);
                jsonObject.put("duration", duration);
                jsonObject.put("startTime", startTime);
                CallbackUtil.onCallback("onCropSuccess", jsonObject, mCropCallback);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                CallbackUtil.onCallback("onCropCancel", "", mCropCallback);
            }
        }
    }
}
