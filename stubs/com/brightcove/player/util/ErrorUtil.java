// Stand-in for the Brightcove Player SDK, not served by any registry: plain, only the members this project uses.
package com.brightcove.player.util;

import java.util.HashMap;
import java.util.Map;

public final class ErrorUtil {
    private static final Map<String, String> MESSAGES = new HashMap<>();

    static {
        MESSAGES.put("videoRequired", "A video is required");
        MESSAGES.put("sourceNotFound", "No playable source was found for the video");
    }

    private ErrorUtil() {
    }

    /** The message for the key, or the key itself when unknown. */
    public static String getMessage(String key) {
        String message = MESSAGES.get(key);
        return message != null ? message : key;
    }
}
