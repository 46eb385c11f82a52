/*
 * Wraps the SDK's shared OkHttp client. HttpExecutor builds requests with the configured
 * User-Agent and runs them synchronously (get) or enqueued (send). pullConfig and the one-argument
 * getBitmap block, so they must run off the main thread. The ImageView overload moves that work to
 * a cached thread pool and posts the result through a main-looper Handler. storeInfo keeps outcome
 * counters in shared preferences.
 */
package com.seldeno.sdk.comm.managers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.seldeno.sdk.comm.constants.MethodName;
import com.seldeno.sdk.comm.net.NetHelper;
import com.seldeno.sdk.comm.util.LogUtil;
import com.seldeno.sdk.comm.util.SharedPrefsUtil;
import com.seldeno.sdk.comm.view.BaseAdView;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** HTTP helper of the SDK: config and stats pulls, tracking pings, images, and the ad request. */
public class ReqManager {
    private static ReqManager instance;
    /**
     * Static, so a User-Agent set through getExecutor() applies to every request from any
     * ReqManager call.
     */
    private static final HttpExecutor executor = new HttpExecutor();
    private final Context context;
    private final ExecutorService imageLoader = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ReqManager(Context context) {
        this.context = context;
    }

    /**
     * Lazily creates one instance holding the application context, so the singleton does not
     * retain the activity that first calls it. Contexts passed later are ignored.
     */
    public static ReqManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ReqManager.class) {
                if (instance == null)
                    instance = new ReqManager(context.getApplicationContext());
            }
        }
        return instance;
    }

    public static HttpExecutor getExecutor() {
        return executor;
    }

    /** Synchronous GET; the body, or null on failure. */
    public String pullConfig(String url) {
        return executor.get(url, MethodName.GET, null);
    }

    /** Synchronous; null on failure. */
    public Bitmap getBitmap(String url) {
        try (Response response = NetHelper.getClient().newCall(executor.request(url, MethodName.GET, null)).execute()) {
            // A non-2xx status gives null, and decodeStream also returns null for data that is not
            // a decodable image. The try-with-resources closes the response after decoding.
            return response.isSuccessful() ? BitmapFactory.decodeStream(response.body().byteStream()) : null;
        } catch (IOException e) {
            LogUtil.e("getBitmap failed " + url + " : " + e);
            return null;
        }
    }

    /** Loads off the main thread and sets the image on the main thread. */
    public void getBitmap(final String url, final ImageView target) {
        imageLoader.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = getBitmap(url);
                // A failed load leaves the ImageView unchanged.
                if (bitmap != null) {
                    // setImageBitmap must run on the main thread, hence the post.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            target.setImageBitmap(bitmap);
                        }
                    });
                }
            }
        });
    }

    /** Counts the outcomes ("suc"/"fail") of each network type per ad slot, under "<slot>_<adtype>_<status>". */
    public void storeInfo(BaseAdView adView, int adtype, String status) {
        // For example, slot key "home", adtype 3 and status "suc" give "home_3_suc".
        String key = adView.key + "_" + adtype + "_" + status;
        // Defaults to 0, so the first outcome stores 1.
        int count = (Integer) SharedPrefsUtil.getSharedValue(context, key, 0) + 1;
        SharedPrefsUtil.putSharedValue(context, key, count);
    }

    /** Requests carrying the User-Agent set by setUA; POST bodies are JSON. */
    public static final class HttpExecutor {
        private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        /**
         * volatile so a value set on one thread is seen by requests built on others. While null,
         * OkHttp sends its default User-Agent.
         */
        private volatile String ua;

        public void setUA(String ua) {
            this.ua = ua;
        }

        Request request(String url, MethodName method, String body) {
            Request.Builder builder = new Request.Builder().url(url);
            if (ua != null) {
                builder.header("User-Agent", ua);
            }
            // Any method value other than POST falls through to the builder's default GET.
            if (method == MethodName.POST) {
                builder.post(RequestBody.create(JSON, body));
            }
            return builder.build();
        }

        /** Synchronous; the response body, or null on failure. */
        public String get(String url, MethodName method, String body) {
            try (Response response = NetHelper.getClient().newCall(request(url, method, body)).execute()) {
                // The body is read while the response is open; the try closes the response
                // afterwards.
                return response.isSuccessful() ? response.body().string() : null;
            } catch (IOException e) {
                // Only an IOException is logged; a non-2xx status returns null silently.
                LogUtil.e(method + " " + url + " failed: " + e);
                return null;
            }
        }

        /** Asynchronous, fire-and-forget. */
        public void send(final String url, MethodName method, String body) {
            NetHelper.getClient().newCall(request(url, method, body)).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LogUtil.e("send " + url + " failed: " + e);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // Closed at once to release the connection; the status and body are ignored.
                    response.close();
                }
            });
        }
    }
}
