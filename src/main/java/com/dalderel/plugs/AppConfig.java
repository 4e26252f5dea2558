package com.dalderel.plugs;

import java.util.Arrays;
import java.util.List;

public class AppConfig {
    /**
     * camera device model numbers who support the move functionality
     */

    public final static List<String> MOVE_SUPPORTING_CAMERAS = Arrays.asList("DCS 2103/2130",
            "DCS 5020",
            "DCS 5211/5222L");
}
