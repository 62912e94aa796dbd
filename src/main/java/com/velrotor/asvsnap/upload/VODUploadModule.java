/*
 * Exposes an Aliyun VOD file-upload client to uni-app JavaScript for an image or a video file,
 * using an upload address and auth supplied by the caller. Both upload methods lazily create one
 * shared client, initialize it with a fresh listener tied to the caller's JS callback, add the
 * file with a fixed title, description and category, and start it. The address and auth are
 * attached only when the SDK reports that the file has started. Events reach JS as {type, data} on
 * the UI thread, and a cover URL learned from a successful video upload is carried into the next
 * video upload.
 */
package com.velrotor.asvsnap.upload;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.vod.upload.VODUploadCallback;
import com.alibaba.sdk.android.vod.upload.VODUploadClient;
import com.alibaba.sdk.android.vod.upload.VODUploadClientImpl;
import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo;
import com.alibaba.sdk.android.vod.upload.model.VodInfo;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class VODUploadModule extends UniModule {
    /**
     * Created on the first upload and reused; each upload call initializes it again with a new
     * listener.
     */
    private VODUploadClient mVODUploadClient = null;
    /**
     * Cover URL read from the last successful video upload's VodInfo; null until then, and image
     * uploads never change it.
     */
    private String mCoverUrl = null;

    @UniJSMethod()
    public void uploadImageWithVod(String filePath, String uploadAddress, String uploadAuth, UniJSCallback jsCallback){
        // Only created once, but later calls still go through init below.
        if(mVODUploadClient == null){
            mVODUploadClient = new VODUploadClientImpl(mUniSDKInstance.getContext());
        }
        // A new listener is passed on every call, each capturing this call's jsCallback,
        // uploadAuth and uploadAddress.
        mVODUploadClient.init(new VODUploadCallback() {
            @Override
            public void onUploadSucceed(UploadFileInfo uploadFileInfo) {
                onCallback("onUploadSucceed",  JSON.toJSON(uploadFileInfo), jsCallback);
            }

            @Override
            public void onUploadFailed(UploadFileInfo uploadFileInfo, String code, String message) {
                JSONObject data = new JSONObject();
                data.put("uploadFileInfo", JSON.toJSON(uploadFileInfo));
                data.put("code", code);
                data.put("message", message);
                onCallback("onUploadFailed",  data, jsCallback);
            }

            @Override
            public void onUploadProgress(UploadFileInfo uploadFileInfo, long uploadedSize, long totalSize) {
                JSONObject data = new JSONObject();
                data.put("uploadFileInfo", JSON.toJSON(uploadFileInfo));
                data.put("uploadedSize", uploadedSize);
                data.put("totalSize", totalSize);
                onKeepAliveCallback("onUploadProgress",  data, jsCallback);
            }

            @Override
            public void onUploadTokenExpired() {
                onKeepAliveCallback("onUploadTokenExpired",  null, jsCallback);
            }

            @Override
            public void onUploadRetry(String code, String message) {
                JSONObject data = new JSONObject();
                data.put("code", code);
                data.put("message", message);
                onKeepAliveCallback("onUploadRetry",  data, jsCallback);
            }

            @Override
            public void onUploadRetryResume() {
                onKeepAliveCallback("onUploadRetryResume",  null, jsCallback);
            }

            @Override
            public void onUploadStarted(UploadFileInfo uploadFileInfo) {
                // Auth and address are bound to the file when it starts, using the values captured
                // from this call.
                mVODUploadClient.setUploadAuthAndAddress(uploadFileInfo, uploadAuth, uploadAddress);
                onKeepAliveCallback("onUploadStarted",  JSON.toJSON(uploadFileInfo), jsCallback);
            }
        });
        VodInfo vodInfo = new VodInfo();
        // Title, description and category id are fixed here; the JS side cannot set them.
        vodInfo.setTitle("defaultTitle");
        vodInfo.setDesc("defaultDesc");
        vodInfo.setCateId(19);
        mVODUploadClient.addFile(filePath, vodInfo);
        mVODUploadClient.start();
    }

    @UniJSMethod()
    public void uploadVideoWithVod(String filePath, String uploadAddress, String uploadAuth, UniJSCallback jsCallback){
        if(mVODUploadClient == null){
            mVODUploadClient = new VODUploadClientImpl(mUniSDKInstance.getContext());
        }
        mVODUploadClient.init(new VODUploadCallback() {
            @Override
            public void onUploadSucceed(UploadFileInfo uploadFileInfo) {
                // Null checks guard the cover lookup; the stored URL becomes the cover of the next
                // uploadVideoWithVod call, not of this one.
                if(uploadFileInfo != null && uploadFileInfo.getVodInfo() != null){
                    mCoverUrl = uploadFileInfo.getVodInfo().getCoverUrl();
                }
                onCallback("onUploadSucceed",  JSON.toJSON(uploadFileInfo), jsCallback);
            }

            @Override
            public void onUploadFailed(UploadFileInfo uploadFileInfo, String code, String message) {
                JSONObject data = new JSONObject();
                data.put("uploadFileInfo", JSON.toJSON(uploadFileInfo));
                data.put("code", code);
                data.put("message", message);
                onCallback("onUploadFailed",  data, jsCallback);
            }

            @Override
            public void onUploadProgress(UploadFileInfo uploadFileInfo, long uploadedSize, long totalSize) {
                JSONObject data = new JSONObject();
                data.put("uploadFileInfo", JSON.toJSON(uploadFileInfo));
                data.put("uploadedSize", uploadedSize);
                data.put("totalSize", totalSize);
                onKeepAliveCallback("onUploadProgress",  data, jsCallback);
            }

            @Override
            public void onUploadTokenExpired() {
                onKeepAliveCallback("onUploadTokenExpired",  null, jsCallback);
            }

            @Override
            public void onUploadRetry(String code, String message) {
                JSONObject data = new JSONObject();
                data.put("code", code);
                data.put("message", message);
                onKeepAliveCallback("onUploadRetry",  data, jsCallback);
            }

            @Override
            public void onUploadRetryResume() {
                onKeepAliveCallback("onUploadRetryResume",  null, jsCallback);
            }

            @Override
            public void onUploadStarted(UploadFileInfo uploadFileInfo) {
                mVODUploadClient.setUploadAuthAndAddress(uploadFileInfo, uploadAuth, uploadAddress);
                onKeepAliveCallback("onUploadStarted",  JSON.toJSON(uploadFileInfo), jsCallback);
            }
        });
        VodInfo vodInfo = new VodInfo();
        vodInfo.setTitle("defaultTitle");
        vodInfo.setDesc("defaultDesc");
        // Uses the cover kept from an earlier successful video upload, or null if there has been
        // none.
        vodInfo.setCoverUrl(mCoverUrl);
        vodInfo.setCateId(19);
        mVODUploadClient.addFile(filePath, vodInfo);
        mVODUploadClient.start();
    }

    @UniJSMethod()
    public void resumeWithAuth(String uploadAuth){
        // Hands fresh upload auth to an upload that is held by onUploadTokenExpired.
        if(mVODUploadClient != null){
            mVODUploadClient.resumeWithAuth(uploadAuth);
        }
    }

    private void onCallback(final String type, final Object data, final UniJSCallback jsCallback){
        // Events are posted to the UI thread and only when the context is an Activity; with any
        // other context they are dropped without notice.
        if (jsCallback != null && mUniSDKInstance.getContext() instanceof Activity) {
            ((Activity)mUniSDKInstance.getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JSONObject result = new JSONObject();
                    result.put("type", type);
                    if (data != null) {
                        result.put("data", data);
                    }
                    jsCallback.invoke(result);
                }
            });
        }
    }

    /**
     * Same as onCallback but uses invokeAndKeepAlive, so the callback stays usable for later
     * events such as progress and retries.
     */
    private void onKeepAliveCallback(final String type, final Object data, final UniJSCallback jsCallback){
        if (jsCallback != null && mUniSDKInstance.getContext() instanceof Activity) {
            ((Activity)mUniSDKInstance.getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JSONObject result = new JSONObject();
                    result.put("type", type);
                    if (data != null) {
                        result.put("data", data);
                    }
                    jsCallback.invokeAndKeepAlive(result);
                }
            });
        }
    }
}
