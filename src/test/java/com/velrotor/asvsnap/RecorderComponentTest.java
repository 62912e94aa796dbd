/*
 * Drives AliSVideoRecorderComponent under Robolectric through a Host that builds it as
 * "asv_recorder_view", and checks what each setting and control leaves in a recorded part. The
 * helper record starts a part, moves the shadow clock forward by the wanted length and stops. It
 * then parses the newest file from getVideoPathList as UTF-8 JSON, so most tests read fields such
 * as width, codec or zoom from that JSON. Callback events collect in events, and lastEvent reads
 * the latest one. Answers to queries go into separate Host.Answers passed to the getter methods,
 * and ASVConverter's mappings are checked directly at the end.
 */
package com.velrotor.asvsnap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.svideosdk.common.struct.common.VideoQuality;
import com.aliyun.svideosdk.common.struct.recorder.CameraType;
import com.aliyun.svideosdk.common.struct.recorder.FlashType;
import com.velrotor.asvsnap.common.ASVConverter;
import com.velrotor.asvsnap.recorder.AliSVideoRecorderComponent;
import com.velrotor.asvsnap.recorder.AliSVideoRecorderView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecorderComponentTest {
    /**
     * Base64 PNG data URI, used as the bitmap field of the image JSON given to addImage and to
     * ASVConverter.convertToEffectImage.
     */
    static final String PNG = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==";

    private Host host;
    private AliSVideoRecorderComponent recorder;
    /**
     * JUnit makes a new test instance for each test method, so this list starts empty in every
     * test and events.all.get(0) is the first event that test caused.
     */
    private final Host.Answers events = new Host.Answers();

    @Before
    public void setUp() throws Exception {
        // The shadow accelerometer is added before the Host and component are built, so
        // getDefaultSensor(TYPE_ACCELEROMETER) finds one and the rotation test can send readings
        // to its listeners.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
        host = new Host();
        recorder = host.component("asv_recorder_view");
        recorder.setRecordCallBack(events);
    }

    /** Records one part of the given length and answers what the camera recorded in it. */
    private JSONObject record(long millis) throws Exception {
        recorder.startRecording();
        // The part's length comes from the shadow clock, not real time: record(1500) yields
        // onProgress 1500 and clipDuration 1500 in recordingFlowReportsItsEvents.
        ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
        recorder.stopRecording();
        Host.Answers paths = new Host.Answers();
        recorder.getVideoPathList(paths);
        // The last path in the list is the part just stopped; earlier parts of the same test come
        // before it.
        List<?> list = (List<?>) paths.last();
        return JSON.parseObject(new String(Files.readAllBytes(Paths.get((String) list.get(list.size() - 1))), "UTF-8"));
    }

    /** Waits for the background save of a recording or picture into MediaStore. */
    private static boolean inMediaStore(Uri collection) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // The query is the condition given to Host.waitFor, and try-with-resources closes each
        // cursor after it is read; any row at all in the collection counts as saved.
        return Host.waitFor(() -> {
            try (Cursor rows = resolver.query(collection, null, null, null, null)) {
                return rows.getCount() > 0;
            }
        });
    }

    private JSONObject lastEvent() {
        return (JSONObject) events.last();
    }

    @Test
    public void initRecordConfigSetsUpTheRecording() throws Exception {
        assertTrue(recorder.getHostView().isAttachedToWindow());
        // Worked case: resolutionMode 3 with ratioMode 0 gives 720x960, videoQuality 0 gives SSD,
        // videoCodec 1 gives H264_SOFT_OPENH264, and a 5000 ms part reaches maxDuration, so the
        // last event is onMaxDuration.
        recorder.initRecordConfig(JSON.parseObject("{resolutionMode:3,ratioMode:0,videoQuality:0,gop:100,videoCodec:1,maxDuration:5000}"));
        JSONObject part = record(5000);
        assertEquals(720, part.getIntValue("width"));
        assertEquals(960, part.getIntValue("height"));
        assertEquals("SSD", part.getString("quality"));
        assertEquals(100, part.getIntValue("gop"));
        assertEquals("H264_SOFT_OPENH264", part.getString("codec"));
        assertEquals("onMaxDuration", lastEvent().getString("type"));
    }

    @Test
    public void resolutionFollowsResolutionAndRatioModes() throws Exception {
        // Read from the pairs, resolutionMode 0 to 3 sets the short side to 360, 480, 540 or 720,
        // and ratioMode 0, 1 and 2 set 3:4, 1:1 and 9:16. Landscape swaps the sides and an unknown
        // mode gives 0x0. The last case runs on the same recorder after the others and still gives
        // 540x960, so omitted keys return to defaults instead of keeping earlier values.
        String[][] cases = {
                {"{resolutionMode:0,ratioMode:0}", "360x480"},
                {"{resolutionMode:1,ratioMode:2}", "480x853"},
                {"{resolutionMode:2,ratioMode:1}", "540x540"},
                {"{resolutionMode:3,ratioMode:2,landscape:true}", "1280x720"},
                {"{resolutionMode:9}", "0x0"},
                {"{}", "540x960"},
        };
        for (String[] c : cases) {
            recorder.initRecordConfig(JSON.parseObject(c[0]));
            JSONObject part = record(100);
            assertEquals(c[0], c[1], part.getIntValue("width") + "x" + part.getIntValue("height"));
        }
    }

    @Test
    public void fillModePreviewCoversTheView() {
        AliSVideoRecorderView view = recorder.getHostView();
        // Each case gives the config, the view width, the view height and the expected preview
        // size. A 1280x720 output in a 1080x720 view scales by max(1080/1280, 720/720) = 1. The
        // default 540x960 in a 1080x2000 view scales by max(2, 2.083), giving 1125x2000, so the
        // preview overflows one side rather than leaving bars.
        String[][] cases = {{"{landscape:true}", "1080", "720", "1280x720"}, {"{}", "1080", "2000", "1125x2000"}};
        for (String[] c : cases) {
            recorder.initRecordConfig(JSON.parseObject(c[0]));
            view.measure(View.MeasureSpec.makeMeasureSpec(Integer.parseInt(c[1]), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(Integer.parseInt(c[2]), View.MeasureSpec.EXACTLY));
            // Dispatched by hand so that any OnGlobalLayoutListener on the view runs after this
            // measure and can size the preview child.
            view.getViewTreeObserver().dispatchOnGlobalLayout();
            ViewGroup.LayoutParams preview = view.getChildAt(0).getLayoutParams();
            assertEquals(c[0], c[3], preview.width + "x" + preview.height);
        }
    }

    @Test
    public void settingsReachTheRecording() throws Exception {
        // videoCodec 2 is expected as H264_SOFT_FFMPEG, and setVideoQuality(3) as LD, matching
        // index 3 of the table in converterMappingsAndFallBacks.
        recorder.setMediaInfo(JSON.parseObject("{videoWidth:640,videoHeight:360,videoCodec:2}"));
        recorder.setVideoQuality(3);
        recorder.setVideoBitrate(1000);
        recorder.setGop(50);
        recorder.setMute(true);
        recorder.setBeautyStatus(true);
        recorder.setBeautyLevel(40);
        recorder.setZoom(0.3f);
        JSONObject part = record(100);
        assertEquals("640x360 H264_SOFT_FFMPEG LD 1000 50 true 40 0.3",
                part.getIntValue("width") + "x" + part.getIntValue("height") + " " + part.getString("codec") + " "
                        + part.getString("quality") + " " + part.getIntValue("bitrate") + " " + part.getIntValue("gop") + " "
                        + part.getBooleanValue("mute") + " " + part.getIntValue("beauty") + " " + part.getFloatValue("zoom"));
    }

    @Test
    public void cameraControls() throws Exception {
        recorder.startPreview();
        assertTrue(events.toString().contains("onInitReady") && events.toString().contains("onDrawReady"));
        Host.Answers answers = new Host.Answers();
        recorder.switchCamera(answers);
        recorder.setLight("torch", answers);
        recorder.switchCamera(answers);
        recorder.setLight("torch", answers);
        // The answers come in call order. The first switch answers 1 and torch is then refused
        // with false. The second switch answers 0 and torch is accepted with true, and the part
        // below records BACK and TORCH.
        assertEquals("[1, false, 0, true]", answers.toString());

        View surface = ((AliSVideoRecorderView) recorder.getHostView()).getChildAt(0);
        // The second finger moves from (300,300) to (900,900) while the first stays at the origin,
        // spreading the fingers threefold; the part is expected to record zoom 0.5.
        pinch(surface, 300, 600, 900);
        JSONObject part = record(100);
        assertEquals("BACK TORCH 0.5", part.getString("camera") + " " + part.getString("flash") + " " + part.getFloatValue("zoom"));
    }

    /** Two fingers: the second lands at (x, x) of the first value, then moves through the others. */
    private static void pinch(View view, float... spans) {
        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        // PointerProperties start with id 0, so the second pointer needs id 1 to be told apart
        // from the first.
        ids[1].id = 1;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        for (int i = 0; i < spans.length; i++) {
            MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            at[1].x = spans[i];
            at[1].y = spans[i];
            // The first step is ACTION_POINTER_DOWN with pointer index 1 packed above
            // ACTION_POINTER_INDEX_SHIFT, which tells the view which pointer went down; later
            // steps are ACTION_MOVE.
            int action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
            // Event times step 10 ms apart from t, and the first pointer keeps zeroed coordinates.
            // The trailing arguments are meta state 0, button state 0, precision 1 on each axis,
            // and device id, edge flags, source and flags all 0.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * (i + 1), action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }

    @Test
    public void aRecordingAfterTheDeviceTurnsGetsThatRotation() throws Exception {
        // Before any sensor reading a part is expected at rotation 90; a reading with gravity
        // along the negative x axis turns the next part to 180.
        assertEquals(90, record(100).getIntValue("rotation"));
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[]{-9.8f, 0, 0}).build());
        assertEquals(180, record(100).getIntValue("rotation"));
    }

    @Test
    public void recordingFlowReportsItsEvents() throws Exception {
        record(1500);
        JSONObject progress = (JSONObject) events.all.get(0);
        JSONObject complete = (JSONObject) events.all.get(1);
        assertEquals("onProgress 1500", progress.get("type") + " " + progress.get("data"));
        assertEquals("onComplete {\"validClip\":true,\"clipDuration\":1500}", complete.get("type") + " " + complete.get("data"));
        // A started and then cancelled part comes before a 1000 ms part. After finishRecording the
        // output file is expected to hold two lines, matching the two completed parts, and the
        // part count is back to 0.
        recorder.startRecording();
        recorder.cancelRecording();
        record(1000);
        recorder.finishRecording();
        String output = lastEvent().getString("data");
        assertEquals("onFinish", lastEvent().getString("type"));
        assertEquals(2, Files.readAllLines(Paths.get(output)).size());
        Host.Answers count = new Host.Answers();
        recorder.getPartCount(count);
        assertEquals(0, count.last());
        assertTrue(inMediaStore(MediaStore.Video.Media.EXTERNAL_CONTENT_URI));
    }

    @Test
    public void finishingWithoutEnoughRecordedIsAnError() throws Exception {
        // With nothing recorded, finishRecording reports data -1; with a 3000 ms minimum and only
        // 1000 ms recorded it reports onError with -3.
        recorder.finishRecording();
        assertEquals(-1, lastEvent().getIntValue("data"));
        recorder.setMinDuration(3000);
        record(1000);
        recorder.finishRecording();
        assertEquals("onError", lastEvent().getString("type"));
        assertEquals(-3, lastEvent().getIntValue("data"));
    }

    @Test
    public void clipManagement() throws Exception {
        record(100);
        record(200);
        record(300);
        Host.Answers answers = new Host.Answers();
        recorder.getPartCount(answers);
        recorder.getDuration(answers);
        recorder.getVideoPathList(answers);
        String first = (String) ((List<?>) answers.last()).get(0);
        recorder.deletePart(0);
        assertFalse(new File(first).exists());
        recorder.getDuration(answers);
        recorder.deleteLastPart();
        recorder.getDuration(answers);
        recorder.deleteAllPart();
        recorder.getPartCount(answers);
        // Index 2 holds the path list, so removing it leaves only numbers. There are 3 parts
        // totalling 100+200+300 = 600. The total is 500 after deleting the first part and 200
        // after deleting the last (300), and the count is 0 after deleteAllPart.
        answers.all.remove(2);
        assertEquals("[3, 600, 500, 200, 0]", answers.toString());
    }

    @Test
    public void filtersAndImagesReachTheRecording() throws Exception {
        recorder.applyFilter(ASVSnapAppProxy.effectDirs[1]);
        recorder.applyAnimationFilter(ASVSnapAppProxy.effectDirs[2]);
        recorder.addImage(JSON.parseObject("{bitmap:'" + PNG + "',x:0.1}"));
        JSONObject part = record(100);
        assertEquals(ASVSnapAppProxy.effectDirs[1], part.getString("filter"));
        assertEquals(ASVSnapAppProxy.effectDirs[2], part.getString("animationFilter"));
        assertEquals(1, part.getIntValue("images"));
        recorder.removeFilter();
        recorder.removeAnimationFilter();
        recorder.removeImage();
        part = record(100);
        assertNull(part.get("filter"));
        assertNull(part.get("animationFilter"));
        assertEquals(0, part.getIntValue("images"));
    }

    @Test
    public void photos() throws Exception {
        recorder.setMediaInfo(JSON.parseObject("{videoWidth:64,videoHeight:48}"));
        recorder.takePicture(false);
        assertEquals("onPictureBack", lastEvent().getString("type"));
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(lastEvent().getString("data"), size);
        assertEquals("64x48", size.outWidth + "x" + size.outHeight);
        assertTrue(inMediaStore(MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
        // takePhoto answers with Base64 data instead of a file path; 0xFF 0xD8 is the
        // start-of-image marker every JPEG begins with.
        recorder.takePhoto(false);
        byte[] jpeg = Base64.decode(lastEvent().getString("data"), Base64.DEFAULT);
        assertEquals("onPictureDataBack", lastEvent().getString("type"));
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
    }

    @Test
    public void converterMappingsAndFallBacks() {
        // Index 6 is past the six named qualities at 0 to 5 and is expected to fall back to SD.
        VideoQuality[] qualities = {VideoQuality.SSD, VideoQuality.HD, VideoQuality.SD, VideoQuality.LD, VideoQuality.PD, VideoQuality.EPD, VideoQuality.SD};
        for (int i = 0; i < qualities.length; i++) {
            assertEquals(qualities[i], ASVConverter.convertToVideoQuality(i));
        }
        assertEquals(CameraType.FRONT, ASVConverter.convertCameraType(1));
        assertEquals(CameraType.BACK, ASVConverter.convertCameraType(2));
        // Flash names match regardless of case, and an unknown name or null gives OFF.
        assertEquals(FlashType.TORCH, ASVConverter.convertFlashType("Torch"));
        assertEquals(FlashType.AUTO, ASVConverter.convertFlashType("auto"));
        assertEquals(FlashType.ON, ASVConverter.convertFlashType("ON"));
        assertEquals(FlashType.OFF, ASVConverter.convertFlashType("blink"));
        assertEquals(FlashType.OFF, ASVConverter.convertFlashType(null));
        // Image JSON without a bitmap converts to null; with one, fields such as height pass
        // through unchanged.
        assertNull(ASVConverter.convertToEffectImage(JSON.parseObject("{x:0.1}")));
        assertNotNull(ASVConverter.convertToEffectImage(JSON.parseObject("{bitmap:'" + PNG + "',x:0.1,height:0.2}")).bitmap);
        assertEquals(0.2f, ASVConverter.convertToEffectImage(JSON.parseObject("{bitmap:'" + PNG + "',x:0.1,height:0.2}")).height, 0);
    }
}
