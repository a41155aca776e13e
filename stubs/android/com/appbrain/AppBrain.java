package com.appbrain;

import java.util.Collections;
import java.util.Map;

/**
 * Stand-in for the AppBrain SDK, which isn't served here: no remote settings are fetched, so the
 * settings are empty.
 */
public class AppBrain {

    public static Map<String, String> getSettings() {
        return Collections.emptyMap();
    }
}
