/*
 * Checks the VOD-Upload and VOD-SVideoUpload modules that Host builds. Each test uploads a
 * generated cover and clip from the app's files dir and reads the uploaded bytes back from
 * files/vod. The helpers build auth and address strings as Base64 JSON, and sessions as plain
 * JSON. Each upload gets its own Host.Answers, whose await returns the answers so far as text once
 * the named event has arrived.
 */
package com.velrotor.asvsnap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.velrotor.asvsnap.upload.VODSVideoUploadModule;
import com.velrotor.asvsnap.upload.VODUploadModule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UploadModuleTest {
    /**
     * Dates far ahead of and far behind the clock, so expiry checks don't depend on when the tests
     * run.
     */
    private static final String FUTURE = "2099-01-01T00:00:00Z";
    private static final String PAST = "2001-01-01T00:00:00Z";

    private final Application app = RuntimeEnvironment.getApplication();
    private final File store = new File(app.getFilesDir(), "vod");
    private Host host;
    private File image;
    private File video;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        image = new File(app.getFilesDir(), "cover.png");
        // The cover is 100 zero bytes and the clip 50,000 bytes of 7; uploads only copy bytes, so
        // neither must be a real image or video, and together they make the 50100 checked later.
        Files.write(image.toPath(), new byte[100]);
        video = new File(app.getFilesDir(), "clip.mp4");
        byte[] frames = new byte[50_000];
        Arrays.fill(frames, (byte) 7);
        Files.write(video.toPath(), frames);
    }

    private static String base64(String json) {
        // Re-serialising through JSON.parseObject turns the single-quoted text into standard JSON,
        // and NO_WRAP keeps the Base64 on one line.
        return Base64.encodeToString(JSON.parseObject(json).toJSONString().getBytes(), Base64.NO_WRAP);
    }

    private static String auth(String expiration) {
        return base64("{AccessKeyId:'id',AccessKeySecret:'secret',SecurityToken:'token',Expiration:'" + expiration + "'}");
    }

    private static String address(String fileName) {
        return base64("{Bucket:'bucket',FileName:'" + fileName + "'}");
    }

    private static JSONObject session(String files, String expriedTime) {
        // files is spliced in as raw JSON members, so a session can leave out videoPath, as the
        // FileNotExist case does.
        return JSON.parseObject("{" + files + ",accessKeyId:'id',accessKeySecret:'secret',securityToken:'token',expriedTime:'" + expriedTime + "'}");
    }

    private String files() {
        return "imagePath:'" + image + "',videoPath:'" + video + "'";
    }

    @Test
    public void imageUploadStoresTheFile() throws Exception {
        VODUploadModule module = host.module("VOD-Upload");
        Host.Answers answers = new Host.Answers();
        module.uploadImageWithVod(image.getPath(), address("img/cover.png"), auth(FUTURE), answers);
        String all = answers.await("onUploadSucceed");
        assertTrue(all, all.contains("onUploadStarted") && all.contains("onUploadProgress"));
        assertArrayEquals(Files.readAllBytes(image.toPath()), Files.readAllBytes(new File(store, "bucket/img/cover.png").toPath()));
    }

    @Test
    public void videoUploadStoresTheFileWithItsInfo() throws Exception {
        VODUploadModule module = host.module("VOD-Upload");
        Host.Answers answers = new Host.Answers();
        module.uploadVideoWithVod(video.getPath(), address("v/clip.mp4"), auth(FUTURE), answers);
        answers.await("onUploadSucceed");
        JSONObject info = ((JSONObject) answers.last()).getJSONObject("data");
        assertEquals("defaultTitle", info.getJSONObject("vodInfo").getString("title"));
        // Neither title nor cateId is passed in, so these values are the module's defaults.
        assertEquals(19, info.getJSONObject("vodInfo").getIntValue("cateId"));
        assertArrayEquals(Files.readAllBytes(video.toPath()), Files.readAllBytes(new File(store, "bucket/v/clip.mp4").toPath()));
    }

    @Test
    public void uploadFailuresAndAnExpiredAuth() throws Exception {
        VODUploadModule module = host.module("VOD-Upload");
        Host.Answers badAuth = new Host.Answers();
        module.uploadImageWithVod(image.getPath(), address("a.png"), "not base64 json", badAuth);
        assertTrue(badAuth.await("onUploadFailed").contains("InvalidArgument"));
        Host.Answers missing = new Host.Answers();
        module.uploadImageWithVod("/no/such.png", address("a.png"), auth(FUTURE), missing);
        assertTrue(missing.await("onUploadFailed").contains("FileNotExist"));
        Host.Answers expired = new Host.Answers();
        module.uploadImageWithVod(image.getPath(), address("a.png"), auth(PAST), expired);
        expired.await("onUploadTokenExpired");
        // The pause gives a wrongly continuing upload time to write before the store is checked,
        // showing that the expired auth holds the copy.
        Thread.sleep(200);
        assertFalse(new File(store, "bucket/a.png").exists());
        module.resumeWithAuth(auth(FUTURE));
        // The held upload finishes on the same Answers once resumeWithAuth gives a future
        // expiration.
        expired.await("onUploadSucceed");
        assertTrue(new File(store, "bucket/a.png").exists());
    }

    @Test
    public void shortVideoUploadStoresImageAndVideo() throws Exception {
        VODSVideoUploadModule module = host.module("VOD-SVideoUpload");
        // init comes first because the client ignores uploads, with no callback at all, until its
        // own init has made a worker.
        module.init();
        module.setAppVersion("1.3.6");
        module.setRegion("cn-shanghai");
        module.setRecordUploadProgressEnabled(true);
        Host.Answers answers = new Host.Answers();
        module.uploadWithVideoAndImg(session(files(), FUTURE), answers);
        answers.await("onUploadSucceed");
        JSONObject data = ((JSONObject) answers.last()).getJSONObject("data");
        File stored = new File(store, "svideo/" + data.getString("videoId"));
        assertEquals(new File(stored, "cover.png").getPath(), data.getString("imageUrl"));
        assertArrayEquals(Files.readAllBytes(video.toPath()), Files.readAllBytes(new File(stored, "clip.mp4").toPath()));
        // 50100 is the 100-byte cover plus the 50,000-byte clip, the total reached once both files
        // are copied.
        assertTrue(answers.toString().contains("\"uploadedSize\":50100"));

        Host.Answers none = new Host.Answers();
        module.uploadWithVideoAndImg(session("imagePath:'" + image + "'", FUTURE), none);
        assertTrue(none.await("onUploadFailed").contains("FileNotExist"));
    }

    @Test
    public void shortVideoPauseResumeCancelAndRelease() throws Exception {
        VODSVideoUploadModule module = host.module("VOD-SVideoUpload");
        module.init();
        module.pause();
        Host.Answers held = new Host.Answers();
        module.uploadWithVideoAndImg(session(files(), FUTURE), held);
        // Paused before starting, the upload stops at its first progress step; 300 ms without
        // onUploadSucceed shows it waits for resume.
        Thread.sleep(300);
        assertFalse(held.toString().contains("onUploadSucceed"));
        module.resume();
        held.await("onUploadSucceed");

        module.pause();
        module.uploadWithVideoAndImg(session(files(), FUTURE), new Host.Answers());
        File uploads = new File(store, "svideo");
        // The paused second upload has already created its own folder beside the first one's;
        // cancelling it deletes that folder, leaving one.
        Host.waitFor(() -> uploads.list().length == 2);
        module.cancel();
        Host.waitFor(() -> uploads.list().length == 1);
        assertEquals(1, uploads.list().length);

        // After onActivityDestroy an upload is expected to produce no answers at all, not even a
        // failure.
        module.onActivityDestroy();
        Host.Answers released = new Host.Answers();
        module.uploadWithVideoAndImg(session(files(), FUTURE), released);
        Thread.sleep(300);
        assertTrue(released.all.isEmpty());
    }

    @Test
    public void shortVideoWaitsForAFreshTokenWhenExpired() throws Exception {
        VODSVideoUploadModule module = host.module("VOD-SVideoUpload");
        module.init();
        Host.Answers answers = new Host.Answers();
        module.uploadWithVideoAndImg(session(files(), PAST), answers);
        answers.await("onSTSTokenExpried");
        // A refresh still in the past keeps the upload waiting; only the later future one lets it
        // finish.
        module.refreshSTSToken("id", "secret", "token", PAST);
        Thread.sleep(200);
        assertFalse(answers.toString().contains("onUploadSucceed"));
        module.refreshSTSToken("id", "secret", "token", FUTURE);
        answers.await("onUploadSucceed");
    }
}
