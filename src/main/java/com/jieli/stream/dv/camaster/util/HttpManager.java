/*
 * One shared OkHttpClient serves every fetch. Requests are plain GETs, and callbacks run off the
 * main thread, so callers must not touch views from them.
 */
package com.jieli.stream.dv.camaster.util;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class HttpManager {
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Fetches the url on OkHttp's threads; the returned call can be cancelled.
     */
    public static Call downloadFile(String url, Callback callback) {
        Call call = client.newCall(new Request.Builder().url(url).build());
        call.enqueue(callback);
        return call;
    }
}
