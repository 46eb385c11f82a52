/*
 * Fetches the ad-source switch with one asynchronous GET through the shared client and reports it
 * through GetSettingsCallBack. Each request ends in either result or onError.
 */
package com.dalritor.metaldetector.utils;

import com.seldeno.sdk.comm.net.NetHelper;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Asks the app's host which banner/splash source to use: 1 Pangle, 2 the mediation SDK, anything
 * else none, through the SDK's shared client. The answer arrives on OkHttp's thread.
 */
public class AdUsing {
    private static final String SWITCH_URL = "http://docs.example/game/ysxy/adswitch.json";

    public interface GetSettingsCallBack {
        void result(int what);

        void onError(Exception e);
    }

    public static void getSwitch(final GetSettingsCallBack callBack) {
        NetHelper.getClient().newCall(NetHelper.buildMyRequest(SWITCH_URL)).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callBack.onError(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                int what;
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // A non-2xx status, an unreadable body, malformed JSON, or a missing or
                    // non-numeric "adswitch" all land in the catch and go to onError.
                    what = new JSONObject(response.body().string()).getInt("adswitch");
                } catch (Exception e) {
                    callBack.onError(e);
                    return;
                } finally {
                    // Closed in finally so the connection is released on both paths, before result
                    // is delivered.
                    response.close();
                }
                // Called outside the try, so an exception thrown by the caller's result handler is
                // not reported back as onError.
                callBack.result(what);
            }
        });
    }
}
