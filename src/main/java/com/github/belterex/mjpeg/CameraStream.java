/*
 * Polls a camera's still-JPEG URL on a background thread, keeping a loading spinner on screen
 * until a frame arrives and switching to a retry icon after repeated failures. play() starts a
 * thread that, each round, runs getDP on a fresh executor, waits up to 30 seconds, keeps the last
 * decoded bitmap in frame and posts a message with arg1 = 0 to the handler. A message with arg1 =
 * 1 means the attempts ran out. attemptsCount is shared by the polling thread and getDP. The loop
 * flag, cleared by pause() or by the give-up message, stops both loops.
 */
package com.github.belterex.mjpeg;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableRow;

import com.dalderel.plugs.R;
import com.github.belterex.mjpeg.Model.Camera;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import okhttp3.Credentials;

public class CameraStream {

    private MjpegSurfaceView cameraSurfaceView;

    private ImageView imgView;

    private Thread thread;

    /**
     * Written by the polling thread and read by getFrame and updateFrame; it stays null until the
     * first decoded image, and a failed round leaves the previous image in place.
     */
    public Bitmap frame;

    /**
     * Checked by the polling loop, by getDP's retry loop, and by the handler before it calls
     * updateFrame.
     */
    private boolean loop = true;
    private View view;
    private int width;
    private int height;
    private ProgressBar progressBar;
    private ImageView retryView;

    /**
     * Count of consecutive failures, shared by both threads; it is reset by play() and by every
     * decoded image.
     */
    private int attemptsCount = 0;
    /**
     * With 5, getDP counts failures from 0 to 5, and the sixth consecutive failure finds the count
     * already at 5 and posts the give-up message.
     */
    protected static final int MAX_ATTEMPS = 5;


    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object, so
     * messages posted by the polling thread run there, normally the UI thread.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {

                case 0: {
                    // Guarded so that a round finishing after pause() or after giving up does not
                    // hide the spinner.
                    if (loop) updateFrame();
                    break;
                }

                case 1: {

                    // Stops polling; tapping the retry icon calls loadWithJPG, which starts
                    // polling again.
                    loop = false;
                    progressBar.setVisibility(View.GONE);
                    retryView.setVisibility(View.VISIBLE);

                    break;
                }

            }

        }
    };

    private Camera camera;


    public CameraStream(Camera camera, View view) {

        this.camera = camera;

        this.view = view;

        // Looks up the views now, so progressBar and retryView exist before play() or the handler
        // use them.
        loadView();
    }

    /**
     * Finds the surface, the spinner and the retry icon in the view; tapping the icon polls again.
     */
    public void loadView() {
        cameraSurfaceView = (MjpegSurfaceView) view.findViewById(R.id.camera_surfaceView);
        progressBar = (ProgressBar) view.findViewById(R.id.loading);
        retryView = (ImageView) view.findViewById(R.id.refresh);
        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadWithJPG();
            }
        });
    }


    public void updateFrame() {
        // Only hides the spinner once any frame exists; drawing the bitmap is not done here.
        if (frame != null)
            progressBar.setVisibility(View.GONE);

    }

    /**
     * Each call resets the attempt count and starts a new polling thread; the one it replaces
     * ends after its current round.
     */
    public synchronized void play() {

        loop = true;
        // Cleared before the new thread starts, so failures counted by an earlier run don't count
        // toward giving up.
        attemptsCount = 0;

        thread = new Thread() {
            public void run() {
                // Comparing with the field is what ends an older thread once a later play() has
                // replaced it.
                while (loop && thread == this) {

                    // A new executor each round, shut down in finally, so each round's getDP runs
                    // on its own worker thread.
                    ExecutorService exec = Executors.newCachedThreadPool();
                    Callable<Bitmap> task = new Callable<Bitmap>() {

                        public Bitmap call() {
                            return getDP();
                        }
                    };

                    Future<Bitmap> future = exec.submit(task);

                    try {
                        // A wait longer than 30 seconds throws TimeoutException, which the catch
                        // below counts as a failure.
                        Bitmap tmpBitmap = future.get(30, TimeUnit.SECONDS);

                        // A null result, from getDP giving up or stopping, keeps the previous
                        // frame.
                        frame = tmpBitmap != null ? tmpBitmap : frame;

                    } catch (Exception e) {

                        if (attemptsCount >= MAX_ATTEMPS) {
                            Message msg = new Message();
                            msg.arg1 = 1;
                            handler.sendMessage(msg);

                            break;
                        } else
                            attemptsCount++;
                    } finally {

                        exec.shutdown();
                        // cancel(true) interrupts the worker, so getDP's while loop ends at its
                        // next check.
                        future.cancel(true);

                    }
                    // Posted after every round, including rounds that returned null; the give-up
                    // break skips it.
                    Message msg = new Message();
                    msg.arg1 = 0;
                    handler.sendMessage(msg);
                }

            }
        };

        thread.start();

    }


    /**
     * Shows the spinner instead of the retry icon and starts polling still JPEGs.
     */
    public void loadWithJPG() {
        progressBar.setVisibility(View.VISIBLE);
        retryView.setVisibility(View.GONE);
        play();
    }

    public Bitmap getDP() {

        InputStream input = null;
        HttpURLConnection connection = null;

        Bitmap bitmap = null;

        try {

            // Keeps retrying inside one call until an image decodes, loop is cleared, the round is
            // cancelled, or the attempts run out, which the catch below reports.
            while (loop && !Thread.currentThread().isInterrupted()) {
                URL url = new URL("http://" + camera.getIp() + (camera.getPort().equals("") ? "" : (":" + camera.getPort())) + camera.getImageExtension());

                connection = (HttpURLConnection) url.openConnection();
                // Credentials are added only when both the username and the password are
                // non-empty.
                if (camera.getUsername() != null && !camera.getUsername().isEmpty() && camera.getPassword() != null && !camera.getPassword().isEmpty()) {
                    // Basic credentials sent with this connection only, so no other camera's
                    // request is answered with them.
                    connection.setRequestProperty("Authorization", Credentials.basic(camera.getUsername(), camera.getPassword()));
                }
                connection.setUseCaches(false);
                connection.setDoInput(true);
                // Asks the server to close the connection after this single request instead of
                // keeping it open.
                connection.setRequestProperty("Connection", "close");
                connection.setConnectTimeout(10000);
                // A stalled read ends too, since the round's cancel cannot interrupt it.
                connection.setReadTimeout(10000);
                connection.connect();

                // getResponseCode sends the request; a non-2xx status makes getInputStream below
                // throw an IOException, which is handled in the catch.
                Log.d("ReponseMscCode", "code " + connection.getResponseCode() + " msg " + connection.getResponseMessage());


                input = connection.getInputStream();
                BufferedInputStream bis = new BufferedInputStream(input);

                // decodeStream returns null when the bytes are not a decodable image, which leads
                // to the counting branch below.
                bitmap = BitmapFactory.decodeStream(bis);
                bis.close();
                input.close();

                if (bitmap != null) {
                    // A success clears the shared count, so later failures start again from zero.
                    attemptsCount = 0;
                    return bitmap;
                } else if (attemptsCount >= MAX_ATTEMPS)
                    throw new IOException("No image in " + url);
                else
                    attemptsCount++;

            }

        } catch (Exception e) {
            // In this path the failure is counted once and the method returns null without
            // retrying; the next polling round calls it again.
            if (connection != null)
                connection.disconnect();
            // The IOException thrown above arrives here with the count already at the limit, so it
            // posts the give-up message.
            if (attemptsCount >= MAX_ATTEMPS) {
                Message msg = new Message();
                msg.arg1 = 1;
                handler.sendMessage(msg);
            } else
                attemptsCount++;
        }

        // Reached when loop was cleared, when the thread was interrupted, or after the catch.
        return null;

    }


    public synchronized void pause() {
        // Only clears the flag; a round already running can still finish, and the handler then
        // skips updateFrame.
        loop = false;
    }

    public View getView() {
        return view;
    }

    public void resize(int w) {

        loadView();

        width = w;
        // Keeps a 4:3 shape, for example w = 400 gives a height of 300.
        height = (int) (w * 3.0 / 4.0);
        TableRow.LayoutParams tparams = new TableRow.LayoutParams(width, height);
        tparams.setMargins(1, 1, 1, 1);
        view.setLayoutParams(tparams);

        // An inset of 5 percent on each side, so a 400 by 300 tile gives 20 pixels left and right
        // and 15 pixels top and bottom.
        int marginWidth = (int) (width * 0.05);
        int marginHeight = (int) (height * 0.05);
        RelativeLayout.LayoutParams thumbnailDims = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        thumbnailDims.setMargins(marginWidth, marginHeight, marginWidth, marginHeight);

        imgView.setLayoutParams(thumbnailDims);

    }

    /**
     * The frame on screen: the last still JPEG, or before any, the surface's last MJPEG frame.
     */
    public Bitmap getFrame() {
        return frame != null ? frame : cameraSurfaceView.getFrame();
    }

}
