/* Stand-in of the uni-app host runtime (not served by any registry): only what this plug-in calls. */
package io.dcloud.feature.uniapp;

import com.taobao.weex.common.WXException;

import io.dcloud.feature.uniapp.common.UniModule;
import io.dcloud.feature.uniapp.ui.component.UniComponent;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class UniSDKEngine {
    private static final Map<String, Class<?>> sRegistered = new LinkedHashMap<>();

    public static void registerUniModule(String name, Class<? extends UniModule> moduleClass) throws WXException {
        register(name, moduleClass);
    }

    public static void registerUniComponent(String name, Class<? extends UniComponent> componentClass) throws WXException {
        register(name, componentClass);
    }

    private static synchronized void register(String name, Class<?> type) throws WXException {
        if (name == null || name.isEmpty() || type == null) {
            throw new WXException("bad registration: " + name + " -> " + type);
        }
        sRegistered.put(name, type);
    }

    /** What the host looks its modules and components up in, by the names the scripts use. */
    public static synchronized Map<String, Class<?>> getRegistered() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(sRegistered));
    }
}
