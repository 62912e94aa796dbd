/* Replacement of the Aliyun VOD upload service (not served by any registry): works locally, the "service" being a folder under the app's files dir. */
package com.alibaba.sdk.android.vod.upload;

import com.alibaba.sdk.android.vod.upload.session.VodSessionCreateInfo;

public interface VODSVideoUploadClient {
    void init();

    void uploadWithVideoAndImg(VodSessionCreateInfo info, VODSVideoUploadCallback callback);

    void refreshSTSToken(String accessKeyId, String accessKeySecret, String securityToken, String expriedTime);

    void pause();

    void resume();

    void cancel();

    void setAppVersion(String appVersion);

    void setRegion(String region);

    void setRecordUploadProgressEnabled(boolean enabled);

    void release();
}
