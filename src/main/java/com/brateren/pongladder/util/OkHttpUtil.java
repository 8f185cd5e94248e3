/*
 * Builders for JSON GET and POST requests. All of them go through enqueue, so they share CLIENT,
 * its connection pool and the host-rewriting interceptor. The static block adds that interceptor
 * right after CLIENT is created, before any call can run. OkHttp then applies it to every request
 * before sending.
 */
package com.brateren.pongladder.util;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * All HTTP calls go through one shared OkHttpClient and run asynchronously; each method returns
 * the Call so it can be cancelled. A token is sent as "Authorization: Token <token>". When the
 * system property pongladder.server is set (e.g. http://127.0.0.1:8080), every request's scheme,
 * host and port are replaced by it.
 */
public class OkHttpUtil {

    /**
     * Content type of every POST body. RequestBody.create encodes the string as UTF-8 to match the
     * declared charset.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static final OkHttpClient CLIENT = new OkHttpClient();

    static {
        // Added as an application interceptor, so it sees each call's request once, before any
        // retry or redirect handling.
        CLIENT.interceptors().add(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request _request = chain.request();
                // Read on every request, so setting or clearing the property takes effect on the
                // next call without rebuilding the client.
                String _server = System.getProperty("pongladder.server");
                // HttpUrl.parse gives null for a value that is not an http or https URL, which
                // leaves requests unchanged. A value without a port yields the scheme's default,
                // e.g. 80 for http.
                HttpUrl _base = _server == null ? null : HttpUrl.parse(_server);
                if (_base != null) {
                    // Path, query and fragment of the original URL are kept; only scheme, host and
                    // port are replaced.
                    HttpUrl _url = _request.httpUrl().newBuilder()
                            .scheme(_base.scheme()).host(_base.host()).port(_base.port()).build();
                    _request = _request.newBuilder().url(_url).build();
                }
                return chain.proceed(_request);
            }
        });
    }

    /**
     * Returns the shared instance itself, so any change made to it affects every request sent from
     * here.
     */
    public static OkHttpClient getClient() {
        return CLIENT;
    }

    public static Call getJson(String url, Callback callback) {
        // Request.Builder.url throws IllegalArgumentException when the string is not a valid http
        // or https URL; that happens here, before anything is queued.
        return enqueue(new Request.Builder().url(url).build(), callback);
    }

    public static Call getJsonWithToken(String url, String token, Callback callback) {
        // String concatenation turns a null token into the header value "Token null".
        return enqueue(new Request.Builder().url(url).header("Authorization", "Token " + token).build(), callback);
    }

    public static Call postJson(String url, String json, Callback callback) {
        return enqueue(new Request.Builder().url(url).post(RequestBody.create(JSON, json)).build(), callback);
    }

    /**
     * Note the order: the token comes first.
     */
    public static Call postJsonWithToken(String token, String url, String json, Callback callback) {
        return enqueue(new Request.Builder().url(url).header("Authorization", "Token " + token)
                .post(RequestBody.create(JSON, json)).build(), callback);
    }

    private static Call enqueue(Request request, Callback callback) {
        Call _call = CLIENT.newCall(request);
        // enqueue returns at once. The callback runs later on an OkHttp worker thread, not on the
        // main thread.
        _call.enqueue(callback);
        return _call;
    }
}
