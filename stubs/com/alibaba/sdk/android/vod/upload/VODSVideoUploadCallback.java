/* Replacement of the Aliyun VOD upload service (not served by any registry): works locally, the "service" being a folder under the app's files dir. */
package com.alibaba.sdk.android.vod.upload;

public interface VODSVideoUploadCallback {
    void onUploadSucceed(String videoId, String imageUrl);

    void onUploadFailed(String code, String message);

    void onUploadProgress(long uploadedSize, long totalSize);

    /** The upload waits until refreshSTSToken gives a time in the future. */
    void onSTSTokenExpried();

    void onUploadRetry(String code, String message);

    void onUploadRetryResume();
}
