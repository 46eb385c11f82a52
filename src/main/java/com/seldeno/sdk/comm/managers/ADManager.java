/*
 * Wires the app into the SDK in steps. InitInApplication, called from the Application, fills the
 * adapter registry and starts loading the user agent. It also forwards each activity's resume,
 * pause and destroy to whatever UserAgentManager.ActivityCallback is set at that moment. init,
 * called from an activity, prepares device request data. The factory methods then create a view
 * for a slot key and attach a new AdConfigManager wrapping the app's listener.
 */
package com.seldeno.sdk.comm.managers;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.seldeno.sdk.ads.nativ.NativeADView;
import com.seldeno.sdk.ads.splash.ISplashAdListener;
import com.seldeno.sdk.ads.splash.SplashView;
import com.seldeno.sdk.comm.managers.plugin.DeviceRequestBuilder;
import com.seldeno.sdk.comm.pi.IAdListener;

/**
 * The SDK's facade: registers the adapters, builds the ad views and hands each a config manager
 * holding the app's listener, which loads the slot's config and starts the rotation.
 */
public class ADManager {
    private static ADManager instance;

    public static ADManager getInstance(Context context) {
        if (instance == null) {
            // Double-checked lazy creation: the outer check skips the lock once the instance
            // exists, and the inner check stops two racing threads from both constructing one.
            synchronized (ADManager.class) {
                if (instance == null)
                    instance = new ADManager();
            }
        }
        return instance;
    }

    public void InitInApplication(Application application) {
        // Called for its side effect: the first creation of the registry runs each adapter's
        // load().
        ChannelManager.getInstance(application);
        UserAgentManager.getInstance(application).loadUserAgent();
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                // The callback is read on every event rather than captured once, so a callback set
                // or cleared later takes effect at the next lifecycle event.
                UserAgentManager.ActivityCallback callback = UserAgentManager.getInstance(activity).callback;
                if (callback != null) {
                    callback.onResumed(activity);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                UserAgentManager.ActivityCallback callback = UserAgentManager.getInstance(activity).callback;
                if (callback != null) {
                    callback.onPaused(activity);
                }
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                UserAgentManager.ActivityCallback callback = UserAgentManager.getInstance(activity).callback;
                if (callback != null) {
                    callback.onDestroyed(activity);
                }
            }

            // The remaining lifecycle events need no forwarding.
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    /**
     * Sets up the device request data on the main thread (its first use creates a WebView for the
     * user agent), before any ad view requests from a background thread.
     */
    public ADManager init(Activity activity) {
        DeviceRequestBuilder.getInstance(activity.getApplicationContext());
        return this;
    }

    public NativeADView getNativeView(Activity activity, String posId, IAdListener listener) {
        NativeADView view = new NativeADView(activity, posId);
        // Each view gets its own new AdConfigManager, so rations and rotation state are not shared
        // between views.
        view.initManager(new AdConfigManager(listener));
        return view;
    }

    public SplashView getSplashAdView(Activity activity, String posId, ISplashAdListener listener) {
        SplashView view = new SplashView(activity, posId);
        view.initManager(new AdConfigManager(listener));
        return view;
    }
}
