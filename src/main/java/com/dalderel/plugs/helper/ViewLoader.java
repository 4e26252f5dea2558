/*
 * Shows one camera's feed and drives its pan/tilt control. MJPEG video is streamed into a surface
 * view. When that stream fails with an I/O error, the view switches to still frames from a
 * CameraStream. The constructor looks the surface view up inside the given view and builds the
 * CameraStream, so that view must contain the camera surface. resumeViewLoader restarts streaming
 * and pauseViewLoader stops it. Button ids are turned into direction strings, and each move sends
 * one authenticated HTTP GET on a background task.
 */
package com.dalderel.plugs.helper;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.github.belterex.mjpeg.CameraStream;
import com.github.belterex.mjpeg.DisplayMode;
import com.github.belterex.mjpeg.Mjpeg;
import com.github.belterex.mjpeg.MjpegInputStream;
import com.github.belterex.mjpeg.MjpegSurfaceView;
import com.github.belterex.mjpeg.Model.Camera;
import com.dalderel.plugs.AppConfig;
import com.dalderel.plugs.R;
import com.dalderel.plugs.utils.Logr;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import rx.functions.Action1;

public class ViewLoader {

    /**
     * Milliseconds, used in move for the connect timeout, the socket read timeout and the
     * connection-manager wait.
     */
    public static final int TIMEOUT = 30000;
    FrameLayout controlLayout;
    /**
     * Starts false, so the first toggle on a supported model shows the controls.
     */
    boolean controlIsVisible;
    private Camera camera;
    private View view;
    private MjpegSurfaceView cameraSurfaceView;

    private CameraStream cameraStream;

    /**
     * Holds the most recent move request, and each call to move replaces it.
     */
    private AsyncTask<Void, Void, Boolean> moveTask;

    public ViewLoader(Camera camera, View view) {
        this.camera = camera;
        this.view = view;

        this.cameraSurfaceView = (MjpegSurfaceView) view.findViewById(R.id.camera_surfaceView);
        this.cameraStream = new CameraStream(camera, view);
    }

    public CameraStream getCameraStream() {
        return cameraStream;
    }

    public void loadMJPEG() {
        try {
            String mjpegAddress = "http://" + camera.getIp() + (camera.getPort().equals("") ? "" : ":" + camera.getPort()) + camera.getVideoExtension();
            final URL mMjpegUrl = new URL(mjpegAddress);

            // The stream is opened with the camera's credentials and a Connection: close header.
            // The first callback receives the open stream and the second receives any failure.
            Mjpeg.newInstance()
                    .OkHttpMultiAuthenticator(camera.getUsername(), camera.getPassword())
                    .sendConnectionCloseHeader()
                    .OkHttpOpen(mMjpegUrl.toString())
                    .subscribe(new Action1<MjpegInputStream>() {
                        @Override
                        public void call(MjpegInputStream inputStream) {
                            // Hides the loading indicator, then hands the stream to the surface
                            // view, scaled to best fit and with a frame-rate overlay.
                            view.findViewById(R.id.loading).setVisibility(View.GONE);
                            cameraSurfaceView.setSource(inputStream);
                            cameraSurfaceView.setDisplayMode(DisplayMode.BEST_FIT);
                            cameraSurfaceView.showFps(true);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // Playback is stopped first. Only IOExceptions switch to still-image
                            // mode, and other failures are just logged.
                            cameraSurfaceView.stopPlayback();
                            if (throwable instanceof IOException) {
                                loadJPG();
                            }
                            Log.e(ViewLoader.this.getClass().getSimpleName(), "mjpeg error", throwable);

                        }
                    });


        } catch (MalformedURLException e) {
            // Nothing is subscribed here, so the loading indicator keeps its current visibility.
            e.printStackTrace();
        }


    }

    /**
     * Still-image mode replaces the MJPEG input with the CameraStream of the same camera and view.
     */
    public void loadJPG() {
        this.cameraSurfaceView.setDisplayMode(DisplayMode.BEST_FIT);
        this.cameraSurfaceView.setCameraStream(cameraStream);

    }

    public void toggleControls(View v) {

        // For models outside the move-supporting list, the call changes nothing.
        if (AppConfig.MOVE_SUPPORTING_CAMERAS.contains(camera.getModelName())) {
            if (controlIsVisible) {
                this.controlLayout.setVisibility(View.GONE);
                this.controlIsVisible = false;
            } else {
                this.controlLayout.setVisibility(View.VISIBLE);
                this.controlIsVisible = true;
            }
        }

    }

    public void control(View v) {
        // Only the four arrow ids trigger a move, and any other id is ignored.
        switch (v.getId()) {
            case R.id.up:
                move("up");
                break;
            case R.id.left:
                move("left");
                break;
            case R.id.right:
                move("right");
                break;
            case R.id.down:
                move("down");
                break;


        }

    }

    public void takeShot(View v) {

        Calendar c = Calendar.getInstance();
        int s = c.get(Calendar.SECOND);
        int h = c.get(Calendar.HOUR);
        int m = c.get(Calendar.MINUTE);
        int day = c.get(Calendar.DAY_OF_MONTH);
        // Example: day 7 at 3:05:09 gives "plugs_snapshot7359.png". HOUR is the 12-hour field and
        // no value is zero-padded.
        String filename = "plugs_snapshot" + day + h + m + s + ".png";

        try {
            // A null frame is only logged, and any thrown exception goes to Logr.
            Bitmap frame = cameraStream.getFrame();
            if (frame == null)
                Log.d("Error", "Error saving the frame");
        } catch (Exception e) {
            Logr.stackTrack(e);
        }


    }

    public void move(final String direction) {


        moveTask = new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {


                String url = "";
                // This model uses a preset "goto" URL that carries the direction name. Other
                // models get a relative step of 5 units on one axis.
                if (camera.getModelName().equalsIgnoreCase("DCS 2103/2130")) {
                    url = (camera.getIp().startsWith("http://") ? "" : "http://") + camera.getIp() + (camera.getPort() == null ? "" : ":" + camera.getPort()) + "/cgi-bin/eptzpreset.cgi?action=goto"
                            + "&direction=" + direction;
                } else {
                    String d = "";
                    // Any direction other than up, down or right falls through to the left step,
                    // posX=-5.
                    if (direction.equalsIgnoreCase("up"))
                        d = "posX=0&posY=5";
                    else if (direction.equalsIgnoreCase("down"))
                        d = "posX=0&posY=-5";
                    else if (direction.equalsIgnoreCase("right"))
                        d = "posX=5&posY=0";
                    else
                        d = "posX=-5&posY=0";

                    url = (camera.getIp().startsWith("http://") ? "" : "http://") + camera.getIp() + (camera.getPort() == null ? "" : ":" + camera.getPort()) + "/cgi/ptdc.cgi?command=set_relative_pos&" + d;

                }

                CredentialsProvider credProvider = new BasicCredentialsProvider();
                // The credentials apply to any host and realm.
                credProvider.setCredentials(AuthScope.ANY,
                        new UsernamePasswordCredentials(camera.getUsername(), camera.getPassword()));

                // A new client is made for each request. The finally block shuts down its
                // connection manager whether the call succeeds or throws.
                DefaultHttpClient httpClient = new DefaultHttpClient();
                httpClient.setCredentialsProvider(credProvider);

                HttpParams httpParams = httpClient.getParams();
                //Set timeout for request (ms)
                HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT);

                //Set timeout for response (ms)
                HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT);

                //Set timeout for connection manager,
                ConnManagerParams.setTimeout(httpParams, TIMEOUT);

                //HTTP request
                HttpGet httpGet = new HttpGet(url);
                boolean result = false;
                try {

                    // Only status 200 counts as success, and an exception leaves result false.
                    HttpResponse response = httpClient.execute(httpGet);
                    //Check whether the response's status is 200
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {//if status is 200
                        result = true;
                    } else {//if there is other status
                        result = false;

                    }

                } catch (Exception e) {
                    Logr.stackTrack(e);
                } finally {
                    httpClient.getConnectionManager().shutdown();
                }


                return result;

            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                if (!result) {

                }
            }
        };
        // doInBackground runs off the UI thread, and onPostExecute then receives its result on the
        // UI thread.
        moveTask.execute();


    }


    public void resumeViewLoader() {
        // Opens a fresh MJPEG connection each time, replacing the surface view's source on
        // success.
        loadMJPEG();
    }


    public void pauseViewLoader() {
        // Called when the screen pauses, and stops the surface view's playback.
        cameraSurfaceView.stopPlayback();
    }


}
