package com.velrotor.asvsnap;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import io.dcloud.feature.uniapp.UniSDKEngine;
import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;
import io.dcloud.feature.uniapp.ui.component.UniComponent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The host's part (in the tests and the example): starts the plug-in and makes modules and components by their registered names. */
class Host {
    /**
     * setup() takes the activity through create, start and resume, so modules can start activities
     * for a result on it.
     */
    final ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
    final Activity activity = controller.get();
    /**
     * One instance shared by every module and component this host makes.
     */
    final UniSDKInstance instance = new UniSDKInstance(activity);

    Host() {
        // Gives Robolectric an external storage folder before the plug-in starts.
        ShadowEnvironment.addExternalDir("external");
        // effectDirs is static, so it is cleared first. The wait below then sees this start's
        // value, not one left by an earlier test.
        ASVSnapAppProxy.effectDirs = null;
        new ASVSnapAppProxy().onCreate(RuntimeEnvironment.getApplication());
        waitFor(() -> ASVSnapAppProxy.effectDirs != null);
    }

    @SuppressWarnings("unchecked")
    <T extends UniModule> T module(String name) throws Exception {
        // Needs a no-argument constructor. Both instance fields are set, since module code may
        // read either one.
        T module = (T) UniSDKEngine.getRegistered().get(name).getDeclaredConstructor().newInstance();
        module.mUniSDKInstance = instance;
        module.mWXSDKInstance = instance;
        return module;
    }

    @SuppressWarnings("unchecked")
    <T extends UniComponent<?>> T component(String name) throws Exception {
        // The first public constructor is called as (instance, null, null). The view is then shown
        // and the main looper idled so posted work runs.
        T component = (T) UniSDKEngine.getRegistered().get(name).getConstructors()[0].newInstance(instance, null, null);
        activity.setContentView(component.getHostView());
        shadowOf(Looper.getMainLooper()).idle();
        return component;
    }

    /** Runs the main thread until the condition holds (at most 10 s), and answers whether it holds. */
    static boolean waitFor(BooleanSupplier condition) {
        // 1000 steps of 10 ms give the 10 s limit.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            pass(10);
        }
        return condition.getAsBoolean();
    }

    /** Lets the given time pass on the main thread, with as much real time for the workers. */
    static void pass(long millis) {
        for (long passed = 0; passed < millis; passed += 10) {
            // The main-thread clock moves 10 ms while the thread sleeps 10 ms of real time for the
            // workers. A 25 ms pass takes 3 steps, so 30 ms in all.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt fails the test.
                throw new AssertionError(e);
            }
        }
    }

    /** A page's callback: keeps every answer. */
    static class Answers implements UniJSCallback {
        final List<Object> all = new ArrayList<>();

        /**
         * Synchronized because workers may answer on other threads while the test reads.
         */
        @Override
        public synchronized void invoke(Object data) {
            all.add(data);
        }

        @Override
        public synchronized void invokeAndKeepAlive(Object data) {
            all.add(data);
        }

        synchronized Object last() {
            return all.isEmpty() ? null : all.get(all.size() - 1);
        }

        /** Waits for an answer whose text holds the given piece, and returns the answers' text. */
        String await(String piece) {
            // The text is rebuilt on each check, so any answer holding the piece ends the wait,
            // not only the last one.
            waitFor(() -> toString().contains(piece));
            return toString();
        }

        @Override
        public synchronized String toString() {
            return all.toString();
        }
    }
}
