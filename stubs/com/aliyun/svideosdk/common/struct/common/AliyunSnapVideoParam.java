/* Stand-in of the Aliyun short-video SDK (not served by any registry): only what this plug-in calls. */
package com.aliyun.svideosdk.common.struct.common;

import com.aliyun.svideosdk.common.struct.encoder.VideoCodecs;
import com.aliyun.svideosdk.common.struct.recorder.CameraType;
import com.aliyun.svideosdk.common.struct.recorder.FlashType;

import java.io.Serializable;

/** The options of the pick-and-crop screen, handed to it in an Intent. */
public class AliyunSnapVideoParam implements Serializable {
    /**
     * Only maxVideoDuration, needRecord and filterList can be read back. The other options are
     * stored, but nothing in this stub reads them, so they have no effect here.
     */
    private int resolutionMode = 3;
    private int ratioMode = 2;
    private boolean needRecord = true;
    private VideoQuality videoQuality = VideoQuality.HD;
    private int gop = 250;
    private int frameRate = 30;
    private int videoBitrate;
    private int minVideoDuration = 2000;
    private int maxVideoDuration = 10000;
    private int minCropDuration = 2000;
    private VideoDisplayMode cropMode = VideoDisplayMode.FILL;
    private int recordMode;
    private String[] filterList;
    private int beautyLevel = 80;
    private boolean beautyStatus = true;
    private CameraType cameraType = CameraType.BACK;
    private FlashType flashType = FlashType.OFF;
    private boolean needClip = true;
    private int minDuration = 2000;
    private int maxDuration = 30000;
    private int sortMode;
    private boolean cropUseGPU;
    private VideoCodecs videoCodec = VideoCodecs.H264_HARDWARE;

    public int getMaxVideoDuration() {
        return maxVideoDuration;
    }

    public boolean isNeedRecord() {
        return needRecord;
    }

    public String[] getFilterList() {
        return filterList;
    }

    public static class Builder {
        private final AliyunSnapVideoParam mParam = new AliyunSnapVideoParam();

        public Builder setResolutionMode(int v) { mParam.resolutionMode = v; return this; }
        public Builder setRatioMode(int v) { mParam.ratioMode = v; return this; }
        public Builder setNeedRecord(boolean v) { mParam.needRecord = v; return this; }
        public Builder setVideoQuality(VideoQuality v) { mParam.videoQuality = v; return this; }
        public Builder setGop(int v) { mParam.gop = v; return this; }
        public Builder setFrameRate(int v) { mParam.frameRate = v; return this; }
        public Builder setVideoBitrate(int v) { mParam.videoBitrate = v; return this; }
        public Builder setMinVideoDuration(int v) { mParam.minVideoDuration = v; return this; }
        public Builder setMaxVideoDuration(int v) { mParam.maxVideoDuration = v; return this; }
        public Builder setMinCropDuration(int v) { mParam.minCropDuration = v; return this; }
        public Builder setCropMode(VideoDisplayMode v) { mParam.cropMode = v; return this; }
        public Builder setRecordMode(int v) { mParam.recordMode = v; return this; }
        public Builder setFilterList(String[] v) { mParam.filterList = v; return this; }
        public Builder setBeautyLevel(int v) { mParam.beautyLevel = v; return this; }
        public Builder setBeautyStatus(boolean v) { mParam.beautyStatus = v; return this; }
        public Builder setCameraType(CameraType v) { mParam.cameraType = v; return this; }
        public Builder setFlashType(FlashType v) { mParam.flashType = v; return this; }
        public Builder setNeedClip(boolean v) { mParam.needClip = v; return this; }
        public Builder setMinDuration(int v) { mParam.minDuration = v; return this; }
        public Builder setMaxDuration(int v) { mParam.maxDuration = v; return this; }
        public Builder setSortMode(int v) { mParam.sortMode = v; return this; }
        public Builder setCropUseGPU(boolean v) { mParam.cropUseGPU = v; return this; }
        public Builder setVideoCodec(VideoCodecs v) { mParam.videoCodec = v; return this; }

        /**
         * Returns the builder's single instance rather than a copy, so a setter called after build
         * changes the param already built.
         */
        public AliyunSnapVideoParam build() {
            return mParam;
        }
    }
}
