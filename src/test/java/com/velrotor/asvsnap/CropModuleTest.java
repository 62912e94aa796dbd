/*
 * Checks the module registered as ASV-Crop through a Host, collecting its answers in one Answers
 * list. The permission tests drive the all-files app-op and feed results back by hand, checking
 * that file access is settled before camera and microphone. The crop tests run whatever screen the
 * module started for a result, hand its result back as the host would, and check the answer's
 * type, duration and the cropped file's content.
 */
package com.velrotor.asvsnap;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.provider.Settings;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.svideo.base.Constants;
import com.aliyun.svideo.snap.crop.AliyunVideoCropActivity;
import com.aliyun.svideosdk.common.struct.common.AliyunSnapVideoParam;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CropModuleTest {
    /**
     * Order matters: the assertions compare this array with the permissions actually requested.
     */
    private static final String[] CAMERA_AND_MICROPHONE = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    private final Application app = RuntimeEnvironment.getApplication();
    private Host host;
    private ASVSnapModule module;
    /**
     * One Answers per test, so answer() is the latest reply from any call in that test.
     */
    private final Host.Answers answers = new Host.Answers();

    @Before
    public void setUp() throws Exception {
        host = new Host();
        // A fresh module per test, built by its registered name.
        module = host.module("ASV-Crop");
    }

    private void allFilesAccess(int mode) {
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), mode);
    }

    private JSONObject answer() {
        return (JSONObject) answers.last();
    }

    /** Runs what the module started for a result, and hands the result back as the host does. */
    private ShadowActivity.IntentForResult runCropScreen() {
        // Takes the activity the module started for a result, runs it as a crop screen, and
        // returns the request so tests can inspect its extras.
        ShadowActivity.IntentForResult started = shadowOf(host.activity).getNextStartedActivityForResult();
        Activity screen = Robolectric.buildActivity(AliyunVideoCropActivity.class, started.intent).setup().get();
        module.onActivityResult(started.requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return started;
    }

    private static File video(File dir, String name, String content) throws Exception {
        // The file's text stands in for video content, so the crop result can be traced back to
        // its source file.
        File file = new File(dir, name);
        Files.write(file.toPath(), content.getBytes("UTF-8"));
        return file;
    }

    @Test
    public void checkPermissionsAsksForAllFilesAccessThenCameraAndMicrophone() {
        // Access off, so checkPermissions must first open the settings page.
        allFilesAccess(AppOpsManager.MODE_IGNORED);
        module.checkPermissions(answers);
        ShadowActivity.IntentForResult settings = shadowOf(host.activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.intent.getAction());
        // Access is switched on before the result comes back, as a user would do on the settings
        // page.
        allFilesAccess(AppOpsManager.MODE_ALLOWED);
        module.onActivityResult(settings.requestCode, Activity.RESULT_OK, null);
        // Camera and microphone are asked for only after the file result, so this request exists
        // only if the chain moved on.
        ShadowActivity.PermissionsRequest request = shadowOf(host.activity).getLastRequestedPermission();
        assertArrayEquals(CAMERA_AND_MICROPHONE, request.requestedPermissions);
        module.onRequestPermissionsResult(request.requestCode, CAMERA_AND_MICROPHONE, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});
        // Code 0 reports that every step was granted.
        assertEquals(0, answer().getIntValue("code"));
    }

    @Test
    public void whatIsGrantedAnswersAtOnce() {
        // Camera and microphone granted, with the all-files app-op left as set up, so neither call
        // should open anything.
        shadowOf(app).grantPermissions(CAMERA_AND_MICROPHONE);
        module.checkFilePermission(answers);
        module.checkPermissions(answers);
        // Both calls answer code 0 at once; a null message does not appear in the answer text.
        assertEquals("[{\"code\":0}, {\"code\":0}]", answers.toString());
        assertNull(shadowOf(host.activity).getNextStartedActivityForResult());
        assertNull(shadowOf(host.activity).getLastRequestedPermission());
    }

    @Test
    public void aRefusalNamesThePermissionAndOtherResultsAreIgnored() {
        allFilesAccess(AppOpsManager.MODE_IGNORED);
        module.checkFilePermission(answers);
        int requestCode = shadowOf(host.activity).getNextStartedActivityForResult().requestCode;
        // A result under another code leaves the parked request waiting, so nothing is answered
        // yet.
        module.onActivityResult(requestCode + 1, Activity.RESULT_OK, null);
        assertTrue(answers.all.isEmpty());
        // Cancelled with access still off: the answer is -1, naming the all-files permission.
        module.onActivityResult(requestCode, Activity.RESULT_CANCELED, null);
        assertEquals(-1, answer().getIntValue("code"));
        assertEquals(Manifest.permission.MANAGE_EXTERNAL_STORAGE, answer().getString("message"));

        allFilesAccess(AppOpsManager.MODE_ALLOWED);
        // Access on now, so checkPermissions goes straight to the camera and microphone request.
        module.checkPermissions(answers);
        requestCode = shadowOf(host.activity).getLastRequestedPermission().requestCode;
        // Only the microphone is refused, so it is the permission named.
        module.onRequestPermissionsResult(requestCode, CAMERA_AND_MICROPHONE, new int[]{PERMISSION_GRANTED, PERMISSION_DENIED});
        assertEquals(-1, answer().getIntValue("code"));
        assertEquals(Manifest.permission.RECORD_AUDIO, answer().getString("message"));
    }

    @Test
    public void startCropWithAFileAnswersTheCroppedVideo() throws Exception {
        File video = video(app.getFilesDir(), "in.mp4", "frames");
        // With filePath set, the crop screen runs on that file, and the 3000 ms duration is
        // expected back.
        module.startCrop(JSON.parseObject("{filePath:'" + video + "',duration:3000}"), answers);
        runCropScreen();
        assertEquals("onCropSuccess", answer().getString("type"));
        JSONObject data = answer().getJSONObject("data");
        assertEquals(3000, data.getIntValue("duration"));
        // The cropped file holds the same text as the input.
        assertEquals("frames", new String(Files.readAllBytes(new File(data.getString("cropPath")).toPath()), "UTF-8"));
    }

    @Test
    public void startCropWithoutAFilePicksAVideoWithTheOptions() throws Exception {
        File dir = new File(Constants.SDCardConstants.getDir(app));
        // old.mp4 is dated 1000 ms after the epoch and new.mp4 gets the current time, so only the
        // newer file should be picked.
        video(dir, "old.mp4", "old").setLastModified(1000);
        video(dir, "new.mp4", "new");
        // Without filePath, the module picks a video from the video folder and passes these
        // options to the crop screen.
        module.startCrop(JSON.parseObject("{maxVideoDuration:8000,cameraType:1,flashType:'auto',needRecord:true}"), answers);
        ShadowActivity.IntentForResult started = runCropScreen();
        AliyunSnapVideoParam param = (AliyunSnapVideoParam) started.intent.getSerializableExtra(AliyunVideoCropActivity.EXTRA_PARAM);
        // With no filterList given, the screen gets the filter folders made at start.
        assertArrayEquals(ASVSnapAppProxy.effectDirs, param.getFilterList());
        assertTrue(param.isNeedRecord());
        JSONObject data = answer().getJSONObject("data");
        // The answered duration comes from maxVideoDuration.
        assertEquals(8000, data.getIntValue("duration"));
        assertEquals("new", new String(Files.readAllBytes(new File(data.getString("cropPath")).toPath()), "UTF-8"));

        // A filterList option replaces the default folders.
        module.startCrop(JSON.parseObject("{filterList:['a','b']}"), answers);
        started = runCropScreen();
        param = (AliyunSnapVideoParam) started.intent.getSerializableExtra(AliyunVideoCropActivity.EXTRA_PARAM);
        assertArrayEquals(new String[]{"a", "b"}, param.getFilterList());
    }

    @Test
    public void aNullOptionStartsNothingAndAFailedCropAnswersCancel() {
        // Null options start no screen.
        module.startCrop(null, answers);
        assertNull(shadowOf(host.activity).getNextStartedActivityForResult());
        // A missing file still starts the screen, and its failure answers a cancel.
        module.startCrop(JSON.parseObject("{filePath:'/no/such.mp4'}"), answers);
        runCropScreen();
        // One answer in all, which also shows the null-options call answered nothing.
        assertEquals(1, answers.all.size());
        assertEquals("onCropCancel", answer().getString("type"));
    }
}
