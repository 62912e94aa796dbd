/* Replacement of the Aliyun VOD upload service (not served by any registry): works locally, the "service" being a folder under the app's files dir. */
package com.alibaba.sdk.android.vod.upload.model;

/** One queued file and where it went. */
public class UploadFileInfo {
    public enum UploadStatus { INIT, UPLOADING, SUCCESS, FAILURE }

    private String filePath;
    private VodInfo vodInfo;
    private UploadStatus status = UploadStatus.INIT;
    private String bucket;
    private String object;

    public String getFilePath() { return filePath; }
    public void setFilePath(String filePath) { this.filePath = filePath; }
    public VodInfo getVodInfo() { return vodInfo; }
    public void setVodInfo(VodInfo vodInfo) { this.vodInfo = vodInfo; }
    public UploadStatus getStatus() { return status; }
    public void setStatus(UploadStatus status) { this.status = status; }
    public String getBucket() { return bucket; }
    public void setBucket(String bucket) { this.bucket = bucket; }
    public String getObject() { return object; }
    public void setObject(String object) { this.object = object; }
}
