package com.github.belterex.mjpeg.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class StringUtils {
    /**
     * URL-encode a username or password
     *
     * @return the original String parameter if the escape is failed
     */
    public static String escapeString(String originalString) {
        try {
            // UTF-8 is always supported in Java, so the unchanged-string fallback is not reached.
            originalString = URLEncoder.encode(originalString, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }

        return originalString;
    }
}
