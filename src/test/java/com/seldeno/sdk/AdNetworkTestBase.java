/*
 * Each test gets a plain FragmentActivity whose content is one FrameLayout. The test puts slot
 * configs into StandInServer with slot and ration, then asks for a native or splash view the way
 * the app's two screens do. Every listener callback lands in events as a short word, so tests can
 * check which calls came and in what order. find, waitUntil and advance let a test look for texts
 * in the ad views and move real and simulated time.
 */
package com.seldeno.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.seldeno.sdk.ads.nativ.NativeADView;
import com.seldeno.sdk.ads.splash.ISplashAdListener;
import com.seldeno.sdk.ads.splash.SplashView;
import com.seldeno.sdk.comm.constants.AdMessage;
import com.seldeno.sdk.comm.managers.ADManager;
import com.seldeno.sdk.comm.pi.IAdListener;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** An activity asking ADManager for the app's native and splash slots, whose configs a test sets; the app's listener events are recorded. */
@RunWith(RobolectricTestRunner.class)
public abstract class AdNetworkTestBase {
    /**
     * Copy-on-write, so a test can read or iterate the list while callbacks add to it from another
     * thread, without a ConcurrentModificationException.
     */
    protected final List<String> events = new CopyOnWriteArrayList<>();
    protected ActivityController<FragmentActivity> host;
    protected FragmentActivity activity;
    protected FrameLayout container;

    @Before
    public void startHost() throws Exception {
        StandInServer.start();
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        activity = host.get();
        // The fresh FrameLayout replaces the activity's content and takes every ad view the
        // helpers add.
        container = new FrameLayout(activity);
        activity.setContentView(container);
    }

    /** A ration of the given network type; an empty key2 is an empty code/pos id. */
    protected static String ration(int adtype, int serverAdType, String channel, String key2) {
        // key1 is the channel followed by _app, and channel and key2 go into the JSON unescaped,
        // so they must hold no quotes or backslashes. For example, ration(1, 2, "net", "") gives
        // key1 net_app and an empty key2.
        return String.format("{\"adtype\":%d,\"serverAdType\":%d,\"channel_name\":\"%s\",\"daily_imp_limit\":0,"
                + "\"key1\":\"%s_app\",\"key2\":\"%s\",\"width\":640,\"height\":320}", adtype, serverAdType, channel, channel, key2);
    }

    protected static void slot(String key, String... rations) {
        // Every slot gets adWidth 640 and refreshInterval 15 around its rations; with no rations
        // the array is empty.
        StandInServer.putSlot(key, "{\"adWidth\":640,\"extra\":{\"refreshInterval\":15},\"rations\":[" + String.join(",", rations) + "]}");
    }

    /** The main screen's slot, as MainActivity asks for it. */
    protected NativeADView nativeView(String... rations) {
        // The slot is put before ADManager is asked, so the config it fetches already holds these
        // rations.
        slot("YOUR_AD_ID", rations);
        // Each callback adds one word to events. The splash listener below uses the same words for
        // present, click, dismissed and noad.
        NativeADView view = ADManager.getInstance(activity).init(activity).getNativeView(activity, "YOUR_AD_ID", new IAdListener() {
            @Override
            public void onADReceive() {
                events.add("receive");
            }

            @Override
            public void onADPresent() {
                events.add("present");
            }

            @Override
            public void onADClicked() {
                events.add("click");
            }

            @Override
            public void onADLeftApplication() {
                events.add("left");
            }

            @Override
            public void onADDismissed() {
                events.add("dismissed");
            }

            @Override
            public void onADClose() {
                events.add("close");
            }

            @Override
            public void onNoAD(AdMessage adMessage) {
                events.add("noad");
            }
        });
        container.addView(view);
        return view;
    }

    /** The goodbye screen's slot, as GoodByeActivity asks for it. */
    protected SplashView splashView(String... rations) {
        // Same order as nativeView: the config goes in first, then the request under the splash
        // key.
        slot("YOUR_SPLASH_POST_ID", rations);
        SplashView view = ADManager.getInstance(activity).init(activity).getSplashAdView(activity, "YOUR_SPLASH_POST_ID", new ISplashAdListener() {
            @Override
            public void onADPresent() {
                events.add("present");
            }

            @Override
            public void onADClicked() {
                events.add("click");
            }

            @Override
            public void onADDismissed() {
                events.add("dismissed");
            }

            @Override
            public void onNoAD(AdMessage adMessage) {
                events.add("noad");
            }

            @Override
            public void onADTick(long l) {
                // One word per onADTick call; the tick's value is not kept.
                events.add("tick");
            }
        });
        container.addView(view);
        return view;
    }

    /** The view under root showing this text, or null. */
    protected static View find(View root, String text) {
        // contentEquals compares characters, so styled or Spanned text matches too. The search
        // goes depth-first and returns the first match in child order.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when no TextView in the tree shows exactly this text.
        return null;
    }

    /** Lets background work (config fetch, rotation) run and the main looper deliver it, until cond holds; fails after 5 s. */
    protected static void waitUntil(BooleanSupplier cond) throws InterruptedException {
        // 500 rounds of 10 ms real sleep give the 5 s limit, and each round runs what background
        // threads posted to the main looper.
        for (int i = 0; i < 500 && !cond.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!cond.getAsBoolean()) throw new AssertionError("condition not met in 5 s");
    }

    protected static void advance(long ms) {
        // Moves the simulated clock by ms and runs each task due within it, with no real sleep.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
