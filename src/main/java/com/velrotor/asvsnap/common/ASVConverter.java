/*
 * Converts plain values received from script calls (ints, strings and a JSON object) into the
 * video SDK's enums and EffectImage. When an input matches no known case, each method falls back
 * to a fixed default. Every method is static and independent of the others.
 */
package com.velrotor.asvsnap.common;

import android.graphics.Bitmap;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.svideosdk.common.struct.common.VideoQuality;
import com.aliyun.svideosdk.common.struct.effect.EffectImage;
import com.aliyun.svideosdk.common.struct.recorder.CameraType;
import com.aliyun.svideosdk.common.struct.recorder.FlashType;
import com.velrotor.asvsnap.util.ConvertUtil;

public class ASVConverter {

    // JSON 方法参数转换 ============================================================================
    public static VideoQuality convertToVideoQuality(int quality) {
        // Codes 0 to 5 map in order to SSD, HD, SD, LD, PD and EPD. Any other code, such as 7 or
        // -1, gets SD, the same result as code 2.
        VideoQuality videoQuality;
        if (quality == 0) {
            videoQuality = VideoQuality.SSD;
        } else if (quality == 1) {
            videoQuality = VideoQuality.HD;
        } else if (quality == 2) {
            videoQuality = VideoQuality.SD;
        } else if (quality == 3) {
            videoQuality = VideoQuality.LD;
        } else if (quality == 4) {
            videoQuality = VideoQuality.PD;
        } else if (quality == 5) {
            videoQuality = VideoQuality.EPD;
        } else {
            videoQuality = VideoQuality.SD;
        }
        return videoQuality;
    }

    /**
     * Only 1 selects the front camera; 0, 2, -1 or any other value gives the back camera.
     */
    public static CameraType convertCameraType(int type) {
        return type == 1 ? CameraType.FRONT : CameraType.BACK;
    }

    /**
     * Matching ignores case, so "Torch" gives TORCH. A null or unknown string fails every
     * equalsIgnoreCase test and ends in OFF.
     */
    public static FlashType convertFlashType(String type) {
        FlashType flashType;
        if ("off".equalsIgnoreCase(type)) {
            flashType = FlashType.OFF;
        } else if ("on".equalsIgnoreCase(type)) {
            flashType = FlashType.ON;
        } else if ("auto".equalsIgnoreCase(type)) {
            flashType = FlashType.AUTO;
        } else if ("torch".equalsIgnoreCase(type)) {
            flashType = FlashType.TORCH;
        } else {
            flashType = FlashType.OFF;
        }
        return flashType;
    }

    /**
     * Returns null when the object is null or has no "bitmap" key. Otherwise it builds the image
     * from the converted bitmap string and overwrites x, y, width and height only for keys that
     * are present, so the EffectImage keeps its own values for the rest.
     */
    public static EffectImage convertToEffectImage(JSONObject jsonObject) {
        EffectImage img = null;
        if (jsonObject != null && jsonObject.containsKey("bitmap")) {
            Bitmap bitmap = ConvertUtil.convertToBitmap(jsonObject.getString("bitmap"));
            img = new EffectImage(bitmap);
            if (jsonObject.containsKey("x")) {
                img.x = jsonObject.getFloatValue("x");
            }
            if (jsonObject.containsKey("y")) {
                img.y = jsonObject.getFloatValue("y");
            }
            if (jsonObject.containsKey("width")) {
                img.width = jsonObject.getFloatValue("width");
            }
            if (jsonObject.containsKey("height")) {
                img.height = jsonObject.getFloatValue("height");
            }
        }
        return img;
    }

}
