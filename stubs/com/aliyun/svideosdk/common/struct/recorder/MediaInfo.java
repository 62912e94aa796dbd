/* Stand-in of the Aliyun short-video SDK (not served by any registry): only what this plug-in calls. */
package com.aliyun.svideosdk.common.struct.recorder;

import com.aliyun.svideosdk.common.struct.encoder.VideoCodecs;

/** Output video settings; a bean that fastjson fills by name. */
public class MediaInfo {
    private int videoWidth;
    private int videoHeight;
    private VideoCodecs videoCodec = VideoCodecs.H264_HARDWARE;
    private int crf;
    private int fps = 30;

    public int getVideoWidth() { return videoWidth; }
    public void setVideoWidth(int videoWidth) { this.videoWidth = videoWidth; }
    public int getVideoHeight() { return videoHeight; }
    public void setVideoHeight(int videoHeight) { this.videoHeight = videoHeight; }
    public VideoCodecs getVideoCodec() { return videoCodec; }
    public void setVideoCodec(VideoCodecs videoCodec) { this.videoCodec = videoCodec; }
    public int getCrf() { return crf; }
    public void setCrf(int crf) { this.crf = crf; }
    public int getFps() { return fps; }
    public void setFps(int fps) { this.fps = fps; }
}
