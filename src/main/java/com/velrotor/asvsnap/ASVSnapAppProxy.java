/*
 * Registers the uni-app modules and the recorder view component, sets up the short-video SDK and
 * its HTTP client at application start, then copies bundled assets in the background. When the
 * copy finishes, the main thread fills the static effectDirs array with filter folder paths, which
 * ASVSnapModule.startCrop uses as its default filter list. Until then, or when no filter folder
 * exists, effectDirs stays null.
 */
package com.velrotor.asvsnap;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;

import com.aliyun.common.httpfinal.QupaiHttpFinal;
import com.aliyun.common.utils.StorageUtils;
import com.aliyun.svideo.base.http.EffectService;
import com.aliyun.sys.AlivcSdkCore;
import com.taobao.weex.common.WXException;
import com.velrotor.asvsnap.common.SnapCommon;
import com.velrotor.asvsnap.recorder.AliSVideoRecorderComponent;
import com.velrotor.asvsnap.recorder.AliSVideoRecorderModule;
import com.velrotor.asvsnap.upload.VODSVideoUploadModule;
import com.velrotor.asvsnap.upload.VODUploadModule;

import io.dcloud.feature.uniapp.UniSDKEngine;
import io.dcloud.weex.AppHookProxy;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 实现自定义的AppHookProxy
 */
public class ASVSnapAppProxy implements AppHookProxy {

    /**
     * 滤镜文件夹路径
     */
    public static String[] effectDirs;

    @Override
    public void onCreate(Application mainApplication) {
        // Registration errors are caught inside registerModule, so a failure there does not stop
        // the SDK setup below.
        registerModule();
        QupaiHttpFinal.getInstance().initOkHttpFinal();

        AlivcSdkCore.register(mainApplication);
        // 设置SDK的log等级
        AlivcSdkCore.setLogLevel(AlivcSdkCore.AlivcLogLevel.AlivcLogWarn);
        // App name comes from resources and the package name from the application; the version
        // string and number are fixed literals.
        EffectService.setAppInfo(mainApplication.getResources().getString(R.string.app_name), mainApplication.getPackageName(), "1.0", 1L);
        copyAssets(mainApplication);
    }

    private static void copyAssets(Context context) {
        // THREAD_POOL_EXECUTOR lets this copy run alongside other AsyncTasks instead of queuing on
        // the default serial executor.
        new CopyAssetsTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    private static class CopyAssetsTask extends AsyncTask<Void, Void, Void> {
        /**
         * Held weakly so the task does not keep the context alive; both callbacks skip their work
         * once it has been cleared.
         */
        WeakReference<Context> weakReference;

        public CopyAssetsTask(Context context) {
            this.weakReference = new WeakReference<>(context);
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (weakReference != null) {
                Context context = weakReference.get();
                if (context != null) {
                    SnapCommon.copyAll(context);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (weakReference != null) {
                Context context = weakReference.get();
                if (context != null) {
                    initAssetPath(context);
                }
            }
        }
    }

    private static void initAssetPath(Context context) {

        // 滤镜素材所在的缓存目录
        String sdDir = StorageUtils.getCacheDirectory(context).getAbsolutePath() + File.separator + "AliyunDemo" + File.separator;
        File effectFile = new File(new File(sdDir), "filter");
        String[] list = effectFile.list();
        // File.list returns null when the folder is missing or not a directory; in that case, or
        // when it is empty, effectDirs keeps its earlier value.
        if (list == null || list.length == 0) {
            return;
        }
        String[] filterNames = new String[]{"柔柔", "优雅", "红润", "阳光", "海蓝", "炽黄",
                "浓烈", "闪耀", "朝阳", "经典", "粉桃", "雪梨",
                "鲜果", "麦茶", "灰白", "波普", "光圈", "海盐",
                "黑白", "胶片", "焦黄", "蓝调", "迷糊", "思念",
                "素描", "鱼眼", "马赛克", "模糊",};
        // One extra slot: the 28 names give an array of 29, with index 0 null and index 1 holding
        // the path for the first name. Paths are joined by name and are not checked against the
        // folder listing.
        effectDirs = new String[filterNames.length + 1];
        effectDirs[0] = null;
        for (int i = 0; i < filterNames.length; i++) {
            effectDirs[i + 1] = effectFile.getPath() + "/" + filterNames[i];
        }
    }

    /**
     * 此处配置所有的组件和模块
     */
    private void registerModule() {
        // One WXException ends the block, so registrations after the failing one are skipped.
        try {
            UniSDKEngine.registerUniModule("VOD-Upload", VODUploadModule.class);

            UniSDKEngine.registerUniModule("VOD-SVideoUpload", VODSVideoUploadModule.class);
            UniSDKEngine.registerUniModule("ASV-Crop", ASVSnapModule.class);
            UniSDKEngine.registerUniModule("ASV-Recorder", AliSVideoRecorderModule.class);
            UniSDKEngine.registerUniComponent("asv_recorder_view", AliSVideoRecorderComponent.class);
        } catch (WXException e) {
            e.printStackTrace();
        }
    }
}
