/*
 * Drives the plug-in end to end under Robolectric and prints what each step answers. It starts the
 * plug-in through Host, reads a JSON array of calls from the file named by the calls property,
 * fills in sample paths, and invokes each @UniJSMethod by reflection on a module or component.
 * Targets are made once per registered name and kept in made. After each module call it plays a
 * user who agrees, granting permission requests and running any activity started for a result,
 * then lets 10 ms pass. At the end it opens the sign-in and pay entry pages and prints whether
 * they finish, then tears down the activity and tells each module it made.
 */
package com.velrotor.asvsnap;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;
import com.aliyun.svideo.base.Constants;
import com.milarex.app.wxapi.WXEntryActivity;
import com.milarex.app.wxapi.WXPayEntryActivity;
import com.taobao.weex.bridge.JSCallback;

import io.dcloud.feature.uniapp.UniSDKEngine;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The start: does the uni-app host's part under Robolectric. Starts the plug-in, then runs the calls file
 * (-Dcalls=..., default example/calls.json) the way a page script would, answering like a user who says yes.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {
    /** A 1x1 PNG, the example's image. */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Targets by registered name, in the order first called; a name used again gets the same
     * instance, so state left by earlier calls carries over.
     */
    private final Map<String, Object> made = new LinkedHashMap<>();
    private Host host;
    /**
     * The last permission request already answered; the shadow keeps returning its latest request,
     * so this identity check stops the same request from being granted twice.
     */
    private ShadowActivity.PermissionsRequest answeredRequest;

    @Test
    public void run() throws Exception {
        // Building Host starts the plug-in and waits until the filter folders are set, so the
        // prints below see the registered names and folders.
        host = new Host();
        System.out.println("registered: " + UniSDKEngine.getRegistered().keySet());
        System.out.println("effectDirs: " + Arrays.toString(ASVSnapAppProxy.effectDirs));
        // A fresh install: all-files access off.
        setAllFilesAccess(AppOpsManager.MODE_IGNORED);

        // Read as UTF-8 from the calls system property, or the default path when it is unset.
        String calls = new String(Files.readAllBytes(Paths.get(System.getProperty("calls", "example/calls.json"))), "UTF-8");
        // Placeholders are replaced in the raw text before parsing, so the file may use them
        // inside strings; each element must be a JSON object or the cast fails.
        for (Object entry : JSON.parseArray(fill(calls))) {
            call((JSONObject) entry);
        }

        System.out.println("WeChat sign-in page finishing: "
                + Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
        // The pay page's result code is printed by name when it is RESULT_CANCELED, as a number
        // otherwise.
        Activity pay = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        System.out.println("WeChat pay page finishing: " + pay.isFinishing() + ", result "
                + (shadowOf(pay).getResultCode() == Activity.RESULT_CANCELED ? "RESULT_CANCELED" : shadowOf(pay).getResultCode()));

        // The activity is paused, stopped and destroyed first; only targets that are modules then
        // get onActivityDestroy, and components get no call here.
        host.controller.pause().stop().destroy();
        for (Object target : made.values()) {
            if (target instanceof UniModule) {
                ((UniModule) target).onActivityDestroy();
            }
        }
        System.out.println("activity destroyed");
    }

    /** The example's own inputs: a video-named file in the app's video folder and a small image. */
    private String fill(String calls) throws Exception {
        // The file goes into the app's video folder under a video name.
        File video = new File(Constants.SDCardConstants.getDir(app), "sample.mp4");
        // 64 KiB whose bytes run 0 to 255 and repeat, giving the file a known size and content.
        byte[] bytes = new byte[64 * 1024];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) i;
        }
        Files.write(video.toPath(), bytes);
        File image = new File(app.getFilesDir(), "sample.png");
        // The image file holds the decoded PNG constant, so {image} and {imageBase64} describe the
        // same picture.
        Files.write(image.toPath(), Base64.decode(PNG, Base64.DEFAULT));
        // Each placeholder is replaced wherever it occurs; {imageBase64} gets the bare Base64
        // text, with no data-URL prefix.
        return calls.replace("{video}", video.getAbsolutePath()).replace("{image}", image.getAbsolutePath())
                .replace("{imageBase64}", PNG).replace("{cache}", app.getCacheDir().getAbsolutePath());
    }

    private void call(JSONObject entry) throws Exception {
        // A wait entry only lets that many milliseconds pass on the main thread and calls nothing.
        if (entry.containsKey("wait")) {
            System.out.println("wait " + entry.getIntValue("wait") + " ms");
            Host.pass(entry.getIntValue("wait"));
            return;
        }
        // When an entry has both keys, module wins over component.
        String name = entry.containsKey("module") ? entry.getString("module") : entry.getString("component");
        Object target = made.containsKey(name) ? made.get(name) : make(name);
        made.put(name, target);
        // An entry without args counts as zero arguments, which steers find and leaves every
        // non-callback parameter null.
        JSONArray args = entry.containsKey("args") ? entry.getJSONArray("args") : new JSONArray();
        String label = name + "." + entry.getString("method");
        Method method = find(target.getClass(), entry.getString("method"), args.size());
        Object[] values = new Object[method.getParameterCount()];
        // Parameters are filled by position: any parameter that takes a callback gets a printer
        // labelled with the call, and the rest are cast by fastjson from the arg at the same
        // index, or from null past the end. For startCrop with args [{duration:3000}], the option
        // object becomes the first value and the callback slot gets the printer.
        for (int i = 0; i < values.length; i++) {
            Class<?> type = method.getParameterTypes()[i];
            values[i] = JSCallback.class.isAssignableFrom(type) ? printer(label)
                    : TypeUtils.cast(i < args.size() ? args.get(i) : null, type, ParserConfig.getGlobalInstance());
        }
        System.out.println("call " + label + " " + args);
        method.invoke(target, values);
        // Only modules get the user's answers; components are called without them.
        if (target instanceof UniModule) {
            answerUser((UniModule) target);
        }
        // 10 ms of main-thread time lets work posted by the call run before the next entry.
        Host.pass(10);
    }

    private Object make(String name) throws Exception {
        Class<?> type = UniSDKEngine.getRegistered().get(name);
        if (type == null) {
            throw new IllegalArgumentException("nothing registered as " + name);
        }
        // Registered module types are made through Host.module; any other type is treated as a
        // component and attached to the activity.
        return UniModule.class.isAssignableFrom(type) ? host.module(name) : host.component(name);
    }

    private static Method find(Class<?> type, String name, int argCount) {
        Method found = null;
        // The first method with the name and the annotation is kept as a fallback; a later one
        // replaces it only when its parameter count equals argCount. With overloads of 1 and 2
        // parameters and 2 args, the 2-parameter one wins in either order; with no count matching,
        // the first found stays.
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name) && method.isAnnotationPresent(UniJSMethod.class)
                    && (found == null || method.getParameterCount() == argCount)) {
                found = method;
            }
        }
        if (found == null) {
            throw new IllegalArgumentException("no @UniJSMethod " + name + " on " + type.getSimpleName());
        }
        return found;
    }

    private static UniJSCallback printer(String label) {
        return new UniJSCallback() {
            @Override
            public void invoke(Object data) {
                String text = JSON.toJSONString(data);
                // Long answers are cut: a 1500-character answer prints its first 600 characters,
                // then "... (1500 chars)".
                System.out.println("  answer " + label + ": "
                        + (text.length() > 600 ? text.substring(0, 600) + "... (" + text.length() + " chars)" : text));
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                // Keep-alive answers print the same way as one-off answers.
                invoke(data);
            }
        };
    }

    /** Grants what the module asks for, and runs what it starts for a result, until it asks for nothing more. */
    private void answerUser(UniModule module) {
        ShadowActivity shadow = shadowOf(host.activity);
        // Loops until no new permission request is waiting and no activity started for a result
        // remains, since answering one can start the next.
        while (true) {
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            if (request != null && request != answeredRequest) {
                answeredRequest = request;
                System.out.println("  user grants " + Arrays.toString(request.requestedPermissions));
                // Grants in the shadow application before reporting, so permission checks made
                // while handling the result see them granted.
                shadowOf(app).grantPermissions(request.requestedPermissions);
                int[] results = new int[request.requestedPermissions.length];
                Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
                module.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                // Goes round again to see whether the result led to another request.
                continue;
            }
            ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
            if (started == null) {
                return;
            }
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.intent.getAction())) {
                continue; // the system's permission dialog, answered above
            }
            // The all-files settings page is not run; its outcome is simulated by switching the
            // app-op on.
            if (Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION.equals(started.intent.getAction())) {
                System.out.println("  user switches all-files access on");
                // The app-op is switched before onActivityResult, so a storage-manager check made
                // while handling the result sees access on.
                setAllFilesAccess(AppOpsManager.MODE_ALLOWED);
                module.onActivityResult(started.requestCode, Activity.RESULT_OK, null);
            } else {
                System.out.println("  runs " + started.intent.getComponent().getShortClassName());
                // The started screen is built from its own intent and set up; whatever result it
                // set by then goes back with the request code.
                Activity screen = Robolectric.buildActivity(activityClass(started), started.intent).setup().get();
                module.onActivityResult(started.requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(ShadowActivity.IntentForResult started) {
        try {
            // The class comes from the intent's component name; a name that cannot be loaded
            // becomes an IllegalStateException.
            return (Class<? extends Activity>) Class.forName(started.intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void setAllFilesAccess(int mode) {
        // Sets the app-op that decides all-files access for this app's uid and package.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), mode);
    }

}
