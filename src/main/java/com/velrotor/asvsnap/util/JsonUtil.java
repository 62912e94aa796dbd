package com.velrotor.asvsnap.util;

import com.alibaba.fastjson.JSONObject;

/**
 * Reads option values, with a default for a key that is absent.
 */
public class JsonUtil {

    /**
     * A key present with a null value is not absent: fastjson gives 0 or false for it, not the
     * default.
     */
    public static int getIntValue(JSONObject jsonObject, String key, int defaultValue) {
        return jsonObject.containsKey(key) ? jsonObject.getIntValue(key) : defaultValue;
    }

    /**
     * Same rule as getIntValue: a present key with a null value gives false, not the default.
     */
    public static boolean getBooleanValue(JSONObject jsonObject, String key, boolean defaultValue) {
        return jsonObject.containsKey(key) ? jsonObject.getBooleanValue(key) : defaultValue;
    }
}
