/*
 * Shows one camera's live stream full screen in landscape and lets the user pan it and save
 * snapshots. The camera is loaded from the Database by the "id" intent extra, and a ViewLoader
 * wraps the stream view and supplies the CameraStream that snapshots read from. The loader is
 * resumed and paused with the activity lifecycle. The direction buttons go through control to
 * move, which sends one authenticated HTTP GET to the camera on a background AsyncTask.
 * toggleControls shows the direction panel only for models listed in
 * AppConfig.MOVE_SUPPORTING_CAMERAS.
 */
package com.dalderel.plugs.activity;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.github.belterex.mjpeg.CameraStream;
import com.github.belterex.mjpeg.Model.Camera;
import com.dalderel.plugs.AppConfig;
import com.dalderel.plugs.R;
import com.dalderel.plugs.helper.Database;
import com.dalderel.plugs.helper.ViewLoader;
import com.dalderel.plugs.utils.Logr;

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

public class FullScreenActivity extends AppCompatActivity {

    /**
     * Taken from the ViewLoader in onCreate; takeShot reads its current frame.
     */
    private CameraStream cameraStream;
    Camera camera;
    private FrameLayout streamView;
    private ViewLoader viewLoader;
    private ProgressBar progressBar;
    /**
     * Starts false in onCreate and is flipped only by toggleControls, so it mirrors whether
     * controlLayout is currently VISIBLE.
     */
    boolean controlIsVisible;
    FrameLayout controlLayout;
    /**
     * Holds only the most recently started move request, so onDestroy can cancel at most that one.
     */
    private AsyncTask<Void,Void,Boolean> moveTask;
    /**
     * Milliseconds, applied to the connect wait, the socket read wait and the connection-manager
     * wait of every move request.
     */
    public static final int TIMEOUT = 30000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_screen);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        Bundle extras = getIntent().getExtras();
        // Bundle.getInt returns 0 when the "id" key is absent.
        int cameraId = extras.getInt("id");
        streamView = (FrameLayout) findViewById(R.id.full_camera_screen);
        // The progress bar is looked up inside the stream layout, not the whole activity.
        progressBar = (ProgressBar) streamView.findViewById(R.id.loading);
        controlIsVisible = false;
        camera = Database.getCameraById(cameraId,FullScreenActivity.this);
        // The loader must be built before the stream is read, because the CameraStream comes from
        // it.
        viewLoader = new ViewLoader(camera, streamView);
        cameraStream = viewLoader.getCameraStream();
        controlLayout = (FrameLayout) findViewById(R.id.controlLayout);
    }

    public void toggleControls(View v){
        // Unsupported models only get a toast; the panel and controlIsVisible stay unchanged.
        if(!AppConfig.MOVE_SUPPORTING_CAMERAS.contains(camera.getModelName())){
            Toast.makeText(getApplicationContext(), "Sorry controlling is not supported", Toast.LENGTH_LONG).show();
        }
        else{
            if(controlIsVisible){
                controlLayout.setVisibility(View.GONE);
                controlIsVisible = false;
            }
            else{
                controlLayout.setVisibility(View.VISIBLE);
                controlIsVisible = true;
            }
        }
    }

    public void control(View v){
        // Maps each button id to a direction string; any other view id sends nothing.
        switch (v.getId()){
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

    public void takeShot(View v){
        // The name joins day, 12-hour hour, minute and second with no separators, e.g. the 5th at
        // 3:07:09 gives "plugs_snapshot5379.png".
        Calendar c = Calendar.getInstance();
        int second = c.get(Calendar.SECOND);
        int hour = c.get(Calendar.HOUR);
        int min = c.get(Calendar.MINUTE);
        int day = c.get(Calendar.DAY_OF_MONTH);
        String filename = "plugs_snapshot"+day+hour+min+second+".png";
        try {
            Bitmap bt = cameraStream.getFrame();
            // getFrame can return null, for example before any frame has arrived, and this is
            // reported as a save error.
            if(bt!=null){
                MediaStore.Images.Media.insertImage(getContentResolver(), bt, filename, "screenshot");
                Toast.makeText(this, "A snapshot has been saved to your gallery", Toast.LENGTH_LONG).show();
            }
            else{
                Toast.makeText(this,"Error saving the frame",Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(this,"Sorry problem in saving to your gallery",Toast.LENGTH_LONG).show();
            Logr.stackTrack(e);
        }
    }

    @Override
    protected void onResume() {
        // The spinner is shown on every resume, before the loader restarts the stream.
        progressBar.setVisibility(View.VISIBLE);
        this.viewLoader.resumeViewLoader();
        super.onResume();
    }
    @Override
    protected void onPause() {
        // Stops stream loading while the activity is not visible; onResume restarts it.
        this.viewLoader.pauseViewLoader();
        super.onPause();
    }
    @Override
    protected void onDestroy() {
        if(moveTask!=null){
            // Passing true interrupts the background thread if the request is still running.
            moveTask.cancel(true);
        }
        super.onDestroy();
    }

    public void move(String direction) {
        // Every call builds a new task and overwrites moveTask, so earlier requests are no longer
        // tracked.
        moveTask = new AsyncTask<Void,Void,Boolean>(){
            @Override
            protected Boolean doInBackground(Void... params) {
                String url = "";
                // This one model name uses the preset endpoint and passes the direction word
                // through unchanged.
                if (camera.getModelName().equalsIgnoreCase("DCS 2103/2130")) {
                    url = (camera.getIp().startsWith("http://") ? camera.getIp() : ("http://" + camera.getIp()))
                            + (camera.getPort() == null ? "" : (":" + camera.getPort()))
                            + "/cgi-bin/eptzpreset.cgi?action=goto"
                            + "&direction=" + direction;
                } else {
                    // Other models get a relative offset of 5 steps on one axis, and any direction
                    // other than up, down or right is treated as left.
                    String dir;
                    if (direction.equalsIgnoreCase("up")) {
                        dir = "posX=0&posY=5";
                    } else if (direction.equalsIgnoreCase("down")) {
                        dir = "posX=0&posY=-5";
                    } else if (direction.equalsIgnoreCase("right")) {
                        dir = "posX=5&posY=0";
                    } else {
                        dir = "posX=-5&posY=0";
                    }

                    url = (camera.getIp().startsWith("http://") ? camera.getIp() : ("http://" + camera.getIp()))
                            + (camera.getPort() == null ? "" : (":" + camera.getPort()))
                            + "/cgi/ptdc.cgi?"
                            + "command=set_relative_pos&"
                            + dir;
                }
                // The camera's stored username and password are offered for any host and port that
                // asks for authentication.
                CredentialsProvider credProvider = new BasicCredentialsProvider();
                credProvider.setCredentials(
                        new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT),
                        new UsernamePasswordCredentials(camera.getUsername(), camera.getPassword()));
                // A new client is created for each move, and the finally block shuts it down
                // whether the request succeeds, fails or throws.
                DefaultHttpClient httpClient = new DefaultHttpClient();
                httpClient.setCredentialsProvider(credProvider);
                HttpParams httpParams = httpClient.getParams();
                HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT);
                HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT);
                ConnManagerParams.setTimeout(httpParams, TIMEOUT);
                HttpGet httpGet = new HttpGet(url);
                boolean result;
                try {
                    HttpResponse response = httpClient.execute(httpGet);
                    // Only HTTP 200 counts as success; redirects and other 2xx codes return false.
                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        result = true;
                    } else {
                        result = false;
                    }
                } catch (Exception e) {
                    Logr.stackTrack(e);
                    result = false;
                } finally {
                    httpClient.getConnectionManager().shutdown();
                }
                return result;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // Every false result, whether a non-200 status or an exception, shows the invalid
                // username or password message.
                if(!result){
                    Toast.makeText(FullScreenActivity.this,R.string.msg_err_invalid_username_or_password,Toast.LENGTH_LONG).show();
                }
            }
        };
        moveTask.execute();

    }
}
