/*
 * Exposes an Aliyun short-video upload client to uni-app JavaScript, forwarding each SDK event to
 * one JS callback as an object with a type and optional data. init creates and initializes the
 * client once, and every other method does nothing until then. uploadWithVideoAndImg converts the
 * JS argument into a session description through fastjson. Success and failure answer with a
 * one-shot invoke, while progress, token-expiry and retry events use the keep-alive form so the
 * same callback keeps receiving them. Pause, resume, cancel, token refresh and settings calls all
 * act on that one client, which is released when the activity is destroyed.
 */
package com.velrotor.asvsnap.upload;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.vod.upload.VODSVideoUploadCallback;
import com.alibaba.sdk.android.vod.upload.VODSVideoUploadClient;
import com.alibaba.sdk.android.vod.upload.VODSVideoUploadClientImpl;
import com.alibaba.sdk.android.vod.upload.session.VodSessionCreateInfo;
import com.taobao.weex.bridge.JSCallback;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class VODSVideoUploadModule extends UniModule {
    /**
     * Null until init runs; each JS-exposed method checks it instead of failing.
     */
    private VODSVideoUploadClient vodsVideoUploadClient = null;

    @UniJSMethod()
    public void init(){
        // Repeat calls keep the existing client, so creation and init happen once per module
        // instance.
        if(vodsVideoUploadClient == null){
            vodsVideoUploadClient = new VODSVideoUploadClientImpl(mUniSDKInstance.getContext());
            vodsVideoUploadClient.init();
        }
    }

    @UniJSMethod()
    public void uploadWithVideoAndImg(JSONObject jsonObject, UniJSCallback jsCallback){
        if(vodsVideoUploadClient != null){
            // fastjson fills VodSessionCreateInfo by matching the JS object's keys to its property
            // names, so unmatched keys are not carried over.
            vodsVideoUploadClient.uploadWithVideoAndImg(JSON.toJavaObject(jsonObject, VodSessionCreateInfo.class), new VODSVideoUploadCallback() {
                @Override
                public void onUploadSucceed(String videoId, String imageUrl) {
                    JSONObject data = new JSONObject();
                    data.put("videoId", videoId);
                    data.put("imageUrl", imageUrl);
                    // Success and failure end the upload, so they use the one-shot invoke rather
                    // than the keep-alive form.
                    onCallback("onUploadSucceed",  data, jsCallback);
                }

                @Override
                public void onUploadFailed(String code, String message) {
                    JSONObject data = new JSONObject();
                    data.put("code", code);
                    data.put("message", message);
                    onCallback("onUploadFailed",  data, jsCallback);
                }

                @Override
                public void onUploadProgress(long uploadedSize, long totalSize) {
                    JSONObject data = new JSONObject();
                    data.put("uploadedSize", uploadedSize);
                    data.put("totalSize", totalSize);
                    onKeepAliveCallback("onUploadProgress",  data, jsCallback);
                }

                @Override
                public void onSTSTokenExpried() {
                    // Carries no data; refreshSTSToken is the method that hands new credentials to
                    // this client.
                    onKeepAliveCallback("onSTSTokenExpried",  null, jsCallback);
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
            });
        }
    }

    @UniJSMethod()
    public void refreshSTSToken(String accessKeyId, String accessKeySecret, String securityToken, String expriedTime){
        if(vodsVideoUploadClient != null){
            vodsVideoUploadClient.refreshSTSToken(accessKeyId, accessKeySecret, securityToken, expriedTime);
        }
    }

    @UniJSMethod()
    public void cancel(){
        if(vodsVideoUploadClient != null){
            vodsVideoUploadClient.cancel();
        }
    }

    @UniJSMethod()
    public void resume(){
        if(vodsVideoUploadClient != null){
            vodsVideoUploadClient.resume();
        }
    }

    @UniJSMethod()
    public void pause(){
        if(vodsVideoUploadClient != null){
            vodsVideoUploadClient.pause();
        }
    }

    @UniJSMethod()
    public void setAppVersion(String appVersion){
        if(vodsVideoUploadClient != null){
            vodsVideoUploadClient.setAppVersion(appVersion);
        }
    }

    @UniJSMethod()
    public void setRegion(String region){
        if(vodsVideoUploadClient != null){
            vodsVideoUploadClient.setRegion(region);
        }
    }

    @UniJSMethod()
    public void setRecordUploadProgressEnabled(boolean enabled){
        if(vodsVideoUploadClient != null){
            vodsVideoUploadClient.setRecordUploadProgressEnabled(enabled);
        }
    }

    /**
     * Releases the client together with the host activity.
     */
    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        if(vodsVideoUploadClient != null){
            vodsVideoUploadClient.release();
        }
    }

    /**
     * Builds {type, data}, leaving data out when null, and calls the JS callback directly without
     * switching threads; onKeepAliveCallback differs only in using invokeAndKeepAlive.
     */
    private void onCallback(String type,  Object data, JSCallback jsCallback){
        if (jsCallback != null) {
            JSONObject result = new JSONObject();
            result.put("type", type);
            if (data != null) {
                result.put("data", data);
            }
            jsCallback.invoke(result);
        }
    }

    private void onKeepAliveCallback(String type,  Object data, JSCallback jsCallback){
        if (jsCallback != null) {
            JSONObject result = new JSONObject();
            result.put("type", type);
            if (data != null) {
                result.put("data", data);
            }
            jsCallback.invokeAndKeepAlive(result);
        }
    }

}
