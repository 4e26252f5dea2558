/*
 * Plays one source at a time through a single background thread. setSource and setCameraStream
 * stop any current playback before starting a new thread. stopPlayback clears the thread field and
 * interrupts the thread, and the loop checks that field on every pass, so an old thread stops
 * drawing even while a newer one runs. Each pass obtains a bitmap, skips it if it is null or
 * unchanged, stores it in frame, updates the frames-per-second count and draws it according to
 * displayMode.
 */
package com.github.belterex.mjpeg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Draws camera frames on its own thread: MJPEG frames from an MjpegInputStream, or the still
 * JPEGs that a CameraStream polls. Frames are drawn whenever the surface can be locked; the last
 * one is kept as the frame on screen.
 */
public class MjpegSurfaceView extends SurfaceView {

    /**
     * Milliseconds between two looks at a CameraStream's frame.
     */
    private static final long STILL_FRAME_DELAY = 100;

    /**
     * Kept only so stopPlayback can pause it. The drawing thread uses its own captured reference
     * instead.
     */
    private CameraStream cameraStream;
    /**
     * Only BEST_FIT scales; any other value, null included, draws frames at their own size.
     */
    private DisplayMode displayMode;
    /**
     * Controls only whether the counter text is drawn; the frames are counted either way.
     */
    private boolean showFps;
    /**
     * The drawing thread; a thread that is no longer this one ends.
     */
    private volatile Thread thread;
    /**
     * Written by the drawing thread and read through getFrame from other threads, which is why it
     * is volatile.
     */
    private volatile Bitmap frame;
    private final Paint fpsPaint = new Paint();

    public MjpegSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        fpsPaint.setColor(Color.WHITE);
        // The size is in pixels. The counter's baseline at y 48 keeps 32-pixel text clear of the
        // top edge.
        fpsPaint.setTextSize(32);
    }

    public void setSource(MjpegInputStream source) {
        // Stopping first ends any previous thread and pauses any CameraStream that was playing.
        stopPlayback();
        startPlayback(source, null);
    }

    /**
     * Plays still JPEGs: starts the stream's polling and draws each new frame it gets.
     */
    public void setCameraStream(CameraStream cameraStream) {
        stopPlayback();
        // Stored before playback starts so a later stopPlayback can find it and pause it.
        this.cameraStream = cameraStream;
        cameraStream.loadWithJPG();
        startPlayback(null, cameraStream);
    }

    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
    }

    public void showFps(boolean show) {
        showFps = show;
    }

    /**
     * Stops whichever source plays: the drawing thread ends and closes the MJPEG stream after the
     * read it is in, and the still polling is paused.
     */
    public void stopPlayback() {
        // Clearing the field makes the loop's thread == this test fail, and the interrupt wakes a
        // thread that is sleeping. A thread blocked reading the MJPEG stream is not woken this
        // way, so it ends only after its current read returns.
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
        if (cameraStream != null) {
            cameraStream.pause();
            cameraStream = null;
        }
    }

    /**
     * Package-private, so other classes in this package can read the last drawn frame from any
     * thread.
     */
    Bitmap getFrame() {
        return frame;
    }

    /**
     * Draws the frames of in, or when it is null, those that still polls.
     */
    private void startPlayback(final MjpegInputStream in, final CameraStream still) {
        // in and still are captured as finals, so each thread keeps its own source even after the
        // fields are reassigned.
        thread = new Thread("MjpegSurfaceView") {
            @Override
            public void run() {
                // second marks the start of the current one-second window. fps holds the count
                // from the last finished window and stays empty until one full second has passed.
                long second = System.currentTimeMillis();
                int frames = 0;
                String fps = "";
                try {
                    // Ends as soon as stopPlayback or a newer startPlayback replaces the field.
                    while (thread == this) {
                        Bitmap next;
                        if (in != null) {
                            next = in.readMjpegFrame();
                        } else {
                            // Sleeping here lets an interrupt from stopPlayback throw
                            // InterruptedException, which leaves the loop at once.
                            Thread.sleep(STILL_FRAME_DELAY);
                            next = still.frame;
                        }
                        // next == frame compares identity, so a poller still holding the same
                        // bitmap is neither redrawn nor counted again. The thread check is
                        // repeated because a blocking read may have lasted past a stop.
                        if (next == null || next == frame || thread != this) {
                            continue;
                        }
                        frame = next;
                        frames++;
                        // The count is taken after frames++, so it includes the frame that closes
                        // the window. For example, 25 frames within a window that reaches 1000 ms
                        // set fps to "25 fps", which is then shown until the next window closes.
                        if (System.currentTimeMillis() - second >= 1000) {
                            fps = frames + " fps";
                            frames = 0;
                            second = System.currentTimeMillis();
                        }
                        draw(next, fps);
                    }
                } catch (IOException | InterruptedException e) {
                    // IOException covers the EOFException raised when the stream finishes or is
                    // closed. Both that and an interrupt end playback without rethrowing.
                    Log.d("MjpegSurfaceView", "playback ended: " + e);
                } finally {
                    // Runs on every way out of the loop, so the MJPEG stream is closed by the
                    // thread that reads it. For still playback in is null, and nothing is closed.
                    closeQuietly(in);
                }
            }
        };
        thread.start();
    }

    private static void closeQuietly(MjpegInputStream in) {
        try {
            if (in != null) {
                in.close();
            }
        } catch (IOException e) {
            Log.w("MjpegSurfaceView", "closing the stream", e);
        }
    }

    private void draw(Bitmap bitmap, String fps) {
        SurfaceHolder holder = getHolder();
        // Called from the drawing thread rather than the UI thread, which SurfaceView's holder
        // allows.
        Canvas canvas = holder.lockCanvas();
        if (canvas == null) {
            // no surface yet, or no longer
            return;
        }
        try {
            // Clearing to black removes the previous frame wherever a smaller or letterboxed frame
            // does not cover it.
            canvas.drawColor(Color.BLACK);
            canvas.drawBitmap(bitmap, null, destination(bitmap, canvas.getWidth(), canvas.getHeight()), null);
            if (showFps) {
                canvas.drawText(fps, 16, 48, fpsPaint);
            }
        } finally {
            // Always unlocked, even if drawing throws, so the surface does not stay locked.
            holder.unlockCanvasAndPost(canvas);
        }
    }

    /**
     * BEST_FIT scales the frame to the largest size that fits, centred; otherwise it keeps its own
     * size at the top left.
     */
    private Rect destination(Bitmap bitmap, int width, int height) {
        if (displayMode != DisplayMode.BEST_FIT) {
            return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
        // Example: a 640x480 frame on a 1080x1920 canvas gives scale min(1.6875, 4.0) = 1.6875.
        // The frame becomes 1080x810, drawn at left 0 and top (1920 - 810) / 2 = 555.
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        int w = Math.round(bitmap.getWidth() * scale);
        int h = Math.round(bitmap.getHeight() * scale);
        int left = (width - w) / 2;
        int top = (height - h) / 2;
        return new Rect(left, top, left + w, top + h);
    }
}
