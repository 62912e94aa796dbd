/*
 * Checks what starting the plug-in leaves behind: which module and component classes are
 * registered under which names, and the filter folders made from the bundled assets. It also opens
 * the sign-in and pay entry pages and checks that each closes at once, the pay page with
 * RESULT_CANCELED.
 */
package com.velrotor.asvsnap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.milarex.app.wxapi.WXEntryActivity;
import com.milarex.app.wxapi.WXPayEntryActivity;
import com.velrotor.asvsnap.recorder.AliSVideoRecorderComponent;
import com.velrotor.asvsnap.upload.VODSVideoUploadModule;
import com.velrotor.asvsnap.upload.VODUploadModule;

import io.dcloud.feature.uniapp.UniSDKEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PluginStartTest {

    @Test
    public void startRegistersTheNamesAndCopiesTheFilters() {
        // Building Host starts the plug-in and waits until the filter folders are set.
        new Host();
        Map<String, Class<?>> registered = UniSDKEngine.getRegistered();
        assertEquals(VODUploadModule.class, registered.get("VOD-Upload"));
        assertEquals(VODSVideoUploadModule.class, registered.get("VOD-SVideoUpload"));
        assertEquals(ASVSnapModule.class, registered.get("ASV-Crop"));
        assertEquals(AliSVideoRecorderComponent.class, registered.get("asv_recorder_view"));

        String[] dirs = ASVSnapAppProxy.effectDirs;
        // 29 entries are expected, the first of them null.
        assertEquals(29, dirs.length);
        assertNull(dirs[0]);
        for (int i = 1; i < dirs.length; i++) {
            // Every other entry must be a folder holding a config.json file.
            assertTrue(dirs[i], new File(dirs[i], "config.json").isFile());
        }
    }

    @Test
    public void weChatSignInPageCloses() {
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
    }

    @Test
    public void weChatPayPageAnswersUnpaid() {
        Activity page = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());
    }
}
