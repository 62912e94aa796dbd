/*
 * Exposes a script method that opens the video crop screen with options read from a JSON object,
 * then turns that screen's result into a success or cancel event for the script. The callback
 * given to startCrop is kept in a field until onActivityResult arrives with the matching request
 * code. A second startCrop before the first result replaces it.
 */
package com.velrotor.asvsnap.crop;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.svideo.snap.crop.AliyunVideoCropActivity;
import com.aliyun.svideosdk.common.struct.common.VideoDisplayMode;
import com.aliyun.svideosdk.common.struct.encoder.VideoCodecs;
import com.velrotor.asvsnap.common.ASVConverter;
import com.velrotor.asvsnap.util.CallbackUtil;
import com.velrotor.asvsnap.util.JsonUtil;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class ASVSnapCropModule extends UniModule {

    /**
     * Request code that lets onActivityResult tell this crop result apart from other activity
     * results.
     */
    private static final int REQUEST_CROP = 0x1d;

    private UniJSCallback mCropCallback = null;

    @UniJSMethod
    public void startCrop(JSONObject option,UniJSCallback callback) {
        // Does nothing, and never calls back, when no options are given or the host context is not
        // an Activity, because startActivityForResult needs an Activity.
        if (option != null && mWXSDKInstance.getContext() instanceof Activity) {
            Activity activity = (Activity) mWXSDKInstance.getContext();
            mCropCallback = callback;
            Intent cropIntent = new Intent(activity, AliyunVideoCropActivity.class);
            cropIntent.putExtra("video_path", option.getString("filePath"));
            cropIntent.putExtra("video_duration", option.getIntValue("duration"));
            // Each JsonUtil read passes a value alongside the key, such as 2 for ratio, 250 for
            // gop and 30 for frameRate; cropMode and videoCodec ints are turned into SDK enums
            // before they are put as extras.
            cropIntent.putExtra("video_ratio", JsonUtil.getIntValue(option, "ratio", 2));
            cropIntent.putExtra("crop_mode", VideoDisplayMode.valueOf(JsonUtil.getIntValue(option, "cropMode", 1)));
            // videoQuality goes through convertToVideoQuality, so a value of 1 becomes HD and an
            // out-of-range 9 becomes SD.
            cropIntent.putExtra("video_quality", ASVConverter.convertToVideoQuality(JsonUtil.getIntValue(option, "videoQuality", 1)));
            cropIntent.putExtra("video_gop", JsonUtil.getIntValue(option, "gop", 250));
            cropIntent.putExtra("video_framerate", JsonUtil.getIntValue(option, "frameRate", 30));
            cropIntent.putExtra("video_resolution", JsonUtil.getIntValue(option, "resolutionMode", 3));
            cropIntent.putExtra("action", JsonUtil.getIntValue(option, "cropAction", 0));
            cropIntent.putExtra("video_codec", VideoCodecs.getInstanceByValue(JsonUtil.getIntValue(option, "videoCodec",0)));
            // sSaveAlbum is a static flag on the crop activity. It is reset to false when the key
            // is missing, so it does not keep a value set by an earlier call.
            if (option.containsKey("saveAlbum")) {
                AliyunVideoCropActivity.sSaveAlbum = option.getBooleanValue("saveAlbum");
            } else {
                AliyunVideoCropActivity.sSaveAlbum = false;
            }
            activity.startActivityForResult(cropIntent, REQUEST_CROP);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CROP:
                // Success requires both RESULT_OK and intent data; the path, duration and start
                // time are copied into a JSON result, with 0 for a missing duration or start time.
                // Any other result code, or RESULT_OK without data, sends no event.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String outPath = data.getStringExtra("crop_path");
                    long duration = data.getLongExtra("duration", 0);
                    long startTime = data.getLongExtra("start_time",0);
                    JSONObject result = new JSONObject();
                    result.put("cropPath", outPath);
                    result.put("duration", duration);
                    result.put("startTime", startTime);
                    CallbackUtil.onCallback("onCropSuccess",result,mCropCallback);
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    CallbackUtil.onCallback("onCropCancel","",mCropCallback);
                }
                break;
            default:
                break;
        }
    }
}
