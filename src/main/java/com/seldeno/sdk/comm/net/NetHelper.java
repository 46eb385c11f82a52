/*
 * Builds plain GET requests and hands out one OkHttpClient, created when the class loads and
 * shared by every caller.
 */
package com.seldeno.sdk.comm.net;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/** The SDK's one OkHttp client. */
public final class NetHelper {
    private static final OkHttpClient client = new OkHttpClient();

    public static OkHttpClient getClient() {
        return client;
    }

    public static Request buildMyRequest(String url) {
        return new Request.Builder().url(url).build();
    }
}
