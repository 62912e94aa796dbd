/*
 * Stand-in of the Aliyun short-video SDK's crop screen (a video processor, not rebuilt): the chosen
 * video is copied whole as the crop result.
 */
package com.aliyun.svideo.snap.crop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.aliyun.svideo.base.Constants;
import com.aliyun.svideo.common.utils.UriUtils;
import com.aliyun.svideosdk.common.struct.common.AliyunSnapVideoParam;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class AliyunVideoCropActivity extends Activity {
    public static final String EXTRA_PARAM = "snap_video_param";

    /** Whether the result is also put into MediaStore. */
    public static boolean sSaveAlbum = false;

    /** Opens the gallery picker, then the crop screen, with the given options. */
    public static void startCropForResult(Activity activity, int requestCode, AliyunSnapVideoParam param) {
        Intent intent = new Intent(activity, AliyunVideoCropActivity.class);
        intent.putExtra(EXTRA_PARAM, param);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String dir = Constants.SDCardConstants.getDir(this);
        File source;
        long duration;
        if (intent.hasExtra("video_path")) {
            source = new File(String.valueOf(intent.getStringExtra("video_path")));
            duration = intent.getIntExtra("video_duration", 0);
        } else {
            // The gallery picker: the newest video in the folder that recordings land in.
            AliyunSnapVideoParam param = (AliyunSnapVideoParam) intent.getSerializableExtra(EXTRA_PARAM);
            source = newestVideo(new File(dir));
            duration = param == null ? 0 : param.getMaxVideoDuration();
        }
        if (source == null || !source.isFile()) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        File out = new File(dir, "crop_" + System.currentTimeMillis() + ".mp4");
        try {
            // The source is copied whole instead of cropped, so crop mode and the duration limits
            // have no effect here. start_time is always 0, and duration is video_duration or the
            // param's maximum rather than the clip's own length.
            Files.copy(source.toPath(), out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            e.printStackTrace();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        if (sSaveAlbum) {
            UriUtils.saveVideoToMediaStore(this, out.getAbsolutePath());
        }
        Intent data = new Intent();
        data.putExtra("crop_path", out.getAbsolutePath());
        data.putExtra("duration", duration);
        data.putExtra("start_time", 0L);
        setResult(RESULT_OK, data);
        finish();
    }

    private static File newestVideo(File dir) {
        File newest = null;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && file.getName().endsWith(".mp4")
                        && (newest == null || file.lastModified() > newest.lastModified())) {
                    newest = file;
                }
            }
        }
        return newest;
    }
}
