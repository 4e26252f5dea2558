package com.github.belterex.mjpeg;

/**
 * How MjpegSurfaceView fits a frame into the surface.
 */
public enum DisplayMode {
    /**
     * Scaled to the largest size that fits the surface, aspect ratio kept, centred.
     */
    BEST_FIT
}
