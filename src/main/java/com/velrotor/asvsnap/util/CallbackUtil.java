package com.velrotor.asvsnap.util;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.bridge.JSCallback;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

/**
 * Builds the answers that page scripts receive. A null callback is skipped.
 */
public class CallbackUtil {

    /**
     * Answers {code, message} once.
     */
    public static void onCallback(int code, String message, UniJSCallback callback) {
        if (callback != null) {
            JSONObject result = new JSONObject();
            result.put("code", code);
            result.put("message", message);
            callback.invoke(result);
        }
    }

    /**
     * Answers {type, data} once; data is left out when null.
     */
    public static void onCallback(String type, Object data, UniJSCallback callback) {
        if (callback != null) {
            // invoke answers once; onKeepAliveCallback is for later events.
            callback.invoke(result(type, data));
        }
    }

    /**
     * Answers {type, data} and keeps the callback alive for later events.
     */
    public static void onKeepAliveCallback(String type, Object data, JSCallback callback) {
        if (callback != null) {
            callback.invokeAndKeepAlive(result(type, data));
        }
    }

    private static JSONObject result(String type, Object data) {
        JSONObject result = new JSONObject();
        result.put("type", type);
        // With null data the key is left out entirely, giving {"type":"x"} rather than a data of
        // null.
        if (data != null) {
            result.put("data", data);
        }
        return result;
    }
}
