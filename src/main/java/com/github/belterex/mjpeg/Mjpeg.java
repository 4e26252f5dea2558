/*
 * Opens an MJPEG URL over OkHttp and returns the stream through RxJava. The configuration calls
 * change a shared builder and flag and return this, so they have to come before OkHttpOpen. The
 * request itself runs only when the returned Observable is subscribed: it builds a client from the
 * builder on an I/O thread, checks the status, and hands the response body to a new
 * MjpegInputStream, which is delivered on the main thread.
 */
package com.github.belterex.mjpeg;

import com.burgstaller.okhttp.AuthenticationCacheInterceptor;
import com.burgstaller.okhttp.CachingAuthenticatorDecorator;
import com.burgstaller.okhttp.DispatchingAuthenticator;
import com.burgstaller.okhttp.basic.BasicAuthenticator;
import com.burgstaller.okhttp.digest.CachingAuthenticator;
import com.burgstaller.okhttp.digest.Credentials;
import com.burgstaller.okhttp.digest.DigestAuthenticator;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Opens an MJPEG stream over OkHttp. The connection is made on an I/O thread and the stream, or
 * the failure, is delivered on the main thread.
 */
public class Mjpeg {

    /**
     * Shared by every OkHttpOpen call. Each call builds its client from the builder's state at the
     * moment the callable runs, not at the moment OkHttpOpen was called.
     */
    private final OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
    /**
     * Read inside the callable, so a sendConnectionCloseHeader call made after OkHttpOpen still
     * applies if the Observable has not yet been subscribed.
     */
    private boolean sendConnectionClose;

    public static Mjpeg newInstance() {
        return new Mjpeg();
    }

    /**
     * Answers basic and digest challenges with these credentials; empty ones are not offered.
     */
    public Mjpeg OkHttpMultiAuthenticator(String username, String password) {
        // Both values must be non-empty. Otherwise no authenticator is set, and a 401 reply comes
        // back as an unsuccessful response and reaches the subscriber as an HTTP error.
        if (username != null && !username.isEmpty() && password != null && !password.isEmpty()) {
            Credentials credentials = new Credentials(username, password);
            // The decorator and the interceptor are given the same map, so they share the cached
            // authenticators.
            Map<String, CachingAuthenticator> authCache = new ConcurrentHashMap<>();
            // The scheme named in the server's challenge selects the digest or the basic
            // authenticator.
            DispatchingAuthenticator authenticator = new DispatchingAuthenticator.Builder()
                    .with("digest", new DigestAuthenticator(credentials))
                    .with("basic", new BasicAuthenticator(credentials))
                    .build();
            clientBuilder.authenticator(new CachingAuthenticatorDecorator(authenticator, authCache))
                    .addInterceptor(new AuthenticationCacheInterceptor(authCache));
        }
        return this;
    }

    public Mjpeg sendConnectionCloseHeader() {
        sendConnectionClose = true;
        return this;
    }

    /**
     * A refused connection or an HTTP error status reaches the subscriber's error callback as an
     * IOException.
     */
    public Observable<MjpegInputStream> OkHttpOpen(final String url) {
        // fromCallable waits until subscription before making the request and turns a thrown
        // IOException into onError. The subscribeOn and observeOn calls below move the blocking
        // call off the main thread and move delivery back onto it.
        return Observable.fromCallable(new Callable<MjpegInputStream>() {
            @Override
            public MjpegInputStream call() throws IOException {
                Request.Builder request = new Request.Builder().url(url);
                if (sendConnectionClose) {
                    request.addHeader("Connection", "close");
                }
                Response response = clientBuilder.build().newCall(request.build()).execute();
                // Failed responses are closed here because no stream will take them over. The
                // status code is still read from the response for the error message.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("HTTP " + response.code() + " from " + url);
                }
                // On success the body stays open. From here the returned MjpegInputStream owns it,
                // and MjpegSurfaceView closes it when playback ends.
                return new MjpegInputStream(response.body().byteStream());
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
