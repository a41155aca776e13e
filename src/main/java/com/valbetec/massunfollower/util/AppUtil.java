/*
 * Reads an AppBrain remote setting by key, returning the caller's default whenever the lookup
 * yields null.
 */
package com.valbetec.massunfollower.util;

import com.appbrain.AppBrain;

public class AppUtil {

    public AppUtil() {

    }

    public static String returnFromAppbrain(String key, String defVal) {
        if (AppBrain.getSettings().get(key) != null) {
            return AppBrain.getSettings().get(key);
        } else {
            return defVal;
        }
    }
}
