/*
 * Shows one camera as a tile with a live snapshot. The tile is inflated from a layout; a
 * background thread keeps fetching single images over HTTP and hands each one to the UI thread
 * through a Handler. play() starts the polling loop and pause() stops it through the shared loop
 * flag. The worker stores the latest image in frame, and the Handler copies it into the ImageView.
 * Failures are counted in attemptsCount, which both the loop and getDP use; at MAX_ATTEMPS the
 * spinner is swapped for a retry button that calls play() again.
 */
package com.dalderel.plugs.helper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.burgstaller.okhttp.AuthenticationCacheInterceptor;
import com.burgstaller.okhttp.CachingAuthenticatorDecorator;
import com.burgstaller.okhttp.DispatchingAuthenticator;
import com.burgstaller.okhttp.basic.BasicAuthenticator;
import com.burgstaller.okhttp.digest.CachingAuthenticator;
import com.burgstaller.okhttp.digest.Credentials;
import com.burgstaller.okhttp.digest.DigestAuthenticator;
import com.github.belterex.mjpeg.Model.Camera;
import com.dalderel.plugs.R;
import com.dalderel.plugs.activity.FullScreenActivity;
import com.dalderel.plugs.utils.Logr;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class CameraThumbnail {

    private ImageView imgView;
    public Bitmap frame;
    private TextView nameField;
    private Activity activity;
    private RelativeLayout view;
    private Camera camera;
    /**
     * Read by the worker thread, getDP and the Handler; play() sets it, while pause() and the
     * failure message clear it.
     */
    private boolean loop = false;
    private Thread thread;
    private ProgressBar progressBar;
    private ImageView retryView;
    private int width;
    private int height;

    // The number of attempts a thread will do before giving up
    private int attemptsCount = 0;
    /**
     * Checked with >= after increments from 0, so a run that only fails counts up to 5 and gives
     * up on the next failure.
     */
    protected final static int  MAX_ATTEMPS = 5;

    public CameraThumbnail(Activity currentActivity, Camera camera) {
        this.camera = camera;
        activity = currentActivity;
        loadView();
    }

    /**
     * Builds the whole view again from the layout, replacing any view that getView() returned
     * earlier, so callers must fetch getView() again after resize().
     */
    public void loadView(){
        view = (RelativeLayout)View.inflate(activity, R.layout.camera_thumbnail, null);
        imgView = view.findViewById(R.id.camera_stream_view);
        progressBar = view.findViewById(R.id.loading);
        retryView = view.findViewById(R.id.refresh);
        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBar.setVisibility(View.VISIBLE);
                retryView.setVisibility(View.GONE);
                play();
            }
        });
        imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, FullScreenActivity.class);
                // The full-screen screen gets only the camera id, under the key "id".
                intent.putExtra("id", camera.getId());
                activity.startActivity(intent);
            }
        });
        nameField = view.findViewById(R.id.camera_naming_field);
        nameField.setText(camera.getAlias());
        // Shows any frame already fetched, so re-inflating keeps the last picture instead of an
        // empty spinner.
        updateFrame();
    }

    public void updateFrame(){
        // The spinner stays until the first frame exists, then hides for good.
        if (frame != null){
            imgView.setImageBitmap(frame);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Created while this object is constructed, so it is bound to the Looper of the constructing
     * thread. arg1 0 means a new frame, and 1 means give up.
     */
    Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1){
                case 0:
                    // Frames that arrive after pause() are ignored.
                    if (loop) updateFrame();
                    break;
                case 1:
                    // Clearing the flag also ends the worker loop and getDP's retry loop.
                    loop = false;
                    progressBar.setVisibility(View.GONE);
                    retryView.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    /**
     * Resets the failure count and replaces thread. An older worker fails the thread == this check
     * at its next pass and exits, so only the newest thread keeps polling.
     */
    public synchronized void play(){
        loop = true;
        attemptsCount = 0;
        thread = new Thread()
        {
            @Override
            public void run() {
                Message msg;
                Bitmap tmpBitmap;
                while(loop && thread == this){

                    // The fetch runs on a pool thread so that future.get can bound it to 30
                    // seconds; a timeout lands in the catch like any other failure.
                    final ExecutorService executor = Executors.newCachedThreadPool();
                    final Callable<Bitmap> task = new Callable<Bitmap>() {
                        public Bitmap call() {
                            return getDP();
                        }
                    };

                    final Future<Bitmap> future = executor.submit(task);

                    try {
                        tmpBitmap = future.get(30, TimeUnit.SECONDS);
                        // A null result keeps the previous frame rather than blanking the image.
                        frame = (tmpBitmap  == null) ? frame : tmpBitmap;
                    } catch (Exception e) {
                        Logr.stackTrack(e);
                        if (attemptsCount >= MAX_ATTEMPS) {
                            msg = new Message();
                            msg.arg1 = 1;
                            handler.sendMessage(msg);
                            // Leaves the thread without sending the frame message.
                            break;
                        }else {
                            attemptsCount++;
                        }
                    } finally {
                        executor.shutdown();
                        // Interrupting the pool thread lets getDP's loop see isInterrupted() and
                        // stop retrying.
                        future.cancel(true);
                    }
                    // Sent even after a failed fetch, so the UI just repaints the previous frame.
                    msg = new Message();
                    msg.arg1 = 0;
                    handler.sendMessage(msg);
                }
            }
        };
        thread.start();
    }

    /**
     * Fetches and decodes one image, retrying in place until a bitmap decodes, loop is cleared or
     * the thread is interrupted. It returns null in every other case.
     */
    public Bitmap getDP() {
        Bitmap bm  = null;
        InputStream bis = null;
        try {
            while(loop && !Thread.currentThread().isInterrupted()){
                // The port part is left out when it is empty, and the image extension is appended
                // directly after host or port.
                URL url = new URL("http://" + camera.getIp() +
                        (camera.getPort().equals("") ? "" : (":" + camera.getPort())) +
                        camera.getImageExtension());
                // Credentials are built only when both username and password are non-empty;
                // otherwise null is passed to both authenticators.
                Credentials credentials = null;
                if (camera.getUsername() != null && !camera.getUsername().isEmpty() &&
                        camera.getPassword() != null && !camera.getPassword().isEmpty()) {
                    credentials = new Credentials(camera.getUsername(), camera.getPassword());
                }
                // The dispatcher picks digest or basic from the server's challenge. A new client
                // and cache are built on every pass, so cached authentication lasts only for this
                // request.
                final DigestAuthenticator digestAuthenticator = new DigestAuthenticator(credentials);
                final BasicAuthenticator basicAuthenticator = new BasicAuthenticator(credentials);
                final Map<String, CachingAuthenticator> authCache = new ConcurrentHashMap<>();
                final DispatchingAuthenticator authenticator = new DispatchingAuthenticator.Builder()
                        .with("digest", digestAuthenticator)
                        .with("basic", basicAuthenticator)
                        .build();

                final OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(10000, TimeUnit.MILLISECONDS)
                        .authenticator(new CachingAuthenticatorDecorator(authenticator, authCache))
                        .addInterceptor(new AuthenticationCacheInterceptor(authCache))
                        .build();

                final Request.Builder requestBuilder = new Request.Builder().url(url).get();
                // These headers ask for a fresh image on every poll and for the connection to be
                // closed afterwards.
                requestBuilder.addHeader("Cache-Control", "no-cache");
                requestBuilder.addHeader("Connection", "close");
                Request request = requestBuilder.build();

                bis = client.newCall(request).execute().body().byteStream();
                BufferedInputStream bfs = new BufferedInputStream(bis);
                // decodeStream yields null when the body is not a decodable image, which is
                // counted as a failure below.
                bm = BitmapFactory.decodeStream(bfs);
                bfs.close();
                bis.close();
                if (bm != null) {
                    // A success resets the count, so only consecutive failures lead to giving up.
                    attemptsCount = 0;
                    break;
                } else if (attemptsCount >= MAX_ATTEMPS) {
                    // Five null decodes in a row (count 0 to 5) end here; the catch then sees 5
                    // and sends the failure message.
                    throw new IOException("No image in " + url);
                } else {
                    ++attemptsCount;
                    continue;
                }
            }
        } catch (Exception e) {
            // Network or URL errors also end the retry loop; they either add one to the count or
            // report the final failure.
            if (attemptsCount >= MAX_ATTEMPS) {
                Message msg = new Message();
                msg.arg1 = 1;
                handler.sendMessage(msg);
            } else ++attemptsCount;
        }
        return bm;
    }

    /**
     * The running fetch is not interrupted; the worker stops at its next check of the flag.
     */
    public synchronized void pause(){
        loop = false;
    }

    public View getView() {
        return view;
    }

    public void resize(int Width) {
        this.loadView();
        width = Width;
        // Keeps a 4:3 tile, e.g. width 400 gives height 300.
        height = (int) (Width * 3.0 / 4.0);
        TableRow.LayoutParams tparams = new TableRow.LayoutParams(width, height);
        tparams.setMargins(1, 1, 1, 1);
        view.setLayoutParams(tparams);

        // Calculate margins around a centered thumbnail to show the frame only
        int marginWidth = (int) (width * 0.05);
        int marginHeight = (int) (height * 0.05);
        RelativeLayout.LayoutParams tParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        tParams.setMargins(marginWidth, marginHeight, marginWidth, marginHeight);
        imgView.setLayoutParams(tParams);
    }
}
