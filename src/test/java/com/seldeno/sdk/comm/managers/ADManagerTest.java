/*
 * Runs the SDK through ADManager as an app would, with StandInServer answering slot config, ad and
 * stats requests and recording each URL asked for. setUp starts the server, grants the phone-state
 * permission, names the active network, calls InitInApplication and builds an activity. Each test
 * then gets a view from ADManager.getInstance(activity).init(activity), sets it as content, and
 * collects listener callbacks in events. Tests replace slot answers with putSlot, built from the
 * ration and slot helpers, and waitUntil idles the main looper while background answers arrive.
 */
package com.seldeno.sdk.comm.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.seldeno.sdk.R;
import com.seldeno.sdk.ads.rewardvideo.ReWardVideoView;
import com.seldeno.sdk.ads.splash.ISplashAdListener;
import com.seldeno.sdk.comm.adapters.AdNetworkAdapter;
import com.seldeno.sdk.comm.adapters.NativeADAdapter;
import com.seldeno.sdk.comm.constants.AdMessage;
import com.seldeno.sdk.comm.managers.plugin.DebugManager;
import com.seldeno.sdk.comm.pi.IAdListener;
import com.seldeno.sdk.comm.pi.RewardVideoListener2;
import com.seldeno.sdk.comm.util.AndroidUtil;
import com.seldeno.sdk.comm.view.BannerAdView;
import com.seldeno.sdk.comm.view.BaseAdView;
import com.seldeno.sdk.comm.view.InterstitialAdView;
import com.seldeno.sdk.comm.view.NativeImageAdView;
import com.seldeno.sdk.comm.view.SplashAdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * The SDK as the app calls it: InitInApplication as App.onCreate does (on a plain Application, so
 * the app's other start-up stays out), then ADManager.getInstance(activity).init(activity).getXxxView.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ADManagerTest {
    /**
     * nativeView always requests this slot. putSlot on it changes what later requests for it
     * receive.
     */
    private static final String NATIVE = "YOUR_AD_ID";
    /**
     * The listeners in splashView and nativeView fill this list, as does the reward video proxy;
     * waitUntil conditions read it.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // a phone on Wi-Fi (Robolectric's default network has no type name, which DeviceInfo reads)
        ReflectionHelpers.setField(((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo(), "mTypeName", "WIFI");
        ADManager.getInstance(app).InitInApplication(app);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void setUpRegistersEveryAdapterLoadsUserAgentAndForwardsLifecycle() {
        // Exactly these 18 type ids must be registered, no more and no fewer; TreeSets make the
        // comparison ignore order.
        assertEquals(new TreeSet<>(Arrays.asList(6001, 6002, 6003, 6004, 6005, 5101, 5102, 5103, 5104, 5105,
                        141002, 141003, 141004, 141005, 161201, 161202, 161203, 161205)),
                new TreeSet<>(ChannelManager.getInstance(activity).channelClasses.keySet()));
        // Idling the main looper lets the user agent be loaded and stored under User_Agent.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(DebugManager.getString("User_Agent", "").length() > 0);

        UserAgentManager.getInstance(activity).callback = new UserAgentManager.ActivityCallback() {
            public void onResumed(Activity a) { events.add("resumed"); }
            public void onPaused(Activity a) { events.add("paused"); }
            public void onDestroyed(Activity a) { events.add("destroyed"); }
        };
        ActivityController<Activity> other = Robolectric.buildActivity(Activity.class).create().start();
        assertEquals(0, events.size());
        // Nothing is recorded for create and start. Of resume, pause, stop and destroy, only
        // resume, pause and destroy are forwarded, even for an activity that is not the one the
        // SDK was set up with.
        other.resume().pause().stop().destroy();
        // Cleared before asserting, so the singleton stops writing into this test's list.
        UserAgentManager.getInstance(activity).callback = null;
        assertEquals(Arrays.asList("resumed", "paused", "destroyed"), events);
    }

    @Test
    public void nativeAdFromOwnSourceReachesViewAndListener() throws Exception {
        BaseAdView view = nativeView();
        waitUntil(() -> events.contains("present"));

        assertEquals(Arrays.asList("receive", "present"), events);
        assertTrue(view.getChildAt(0) instanceof NativeImageAdView);
        // Stats URLs end in key=<slot>-<event>, for example key=YOUR_AD_ID-own-view.
        String stats = "?key=" + NATIVE + "-";
        waitUntil(() -> StandInServer.requested("http://sdktj.adnetwork.example/tj/sdk" + stats + "own-view").size() == 1);
        // Each stats event must be sent exactly once. total-req and own-req go to one host, while
        // own-res, own-view and own-click go to another.
        assertEquals(1, StandInServer.requested("http://stats.example/tj/sdk" + stats + "total-req").size());
        assertEquals(1, StandInServer.requested("http://stats.example/tj/sdk" + stats + "own-req").size());
        assertEquals(1, StandInServer.requested("http://sdktj.adnetwork.example/tj/sdk" + stats + "own-res").size());
        assertEquals(1, StandInServer.requested("http://track.ads.example/imp?slot=own_native").size());

        // The image is the first child of the NativeImageAdView; a down and an up at the same
        // point 50 ms apart make the tap.
        View image = ((NativeImageAdView) view.getChildAt(0)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        waitUntil(() -> events.contains("click"));
        waitUntil(() -> StandInServer.requested("http://sdktj.adnetwork.example/tj/sdk" + stats + "own-click").size() == 1);
    }

    @Test
    public void splashAdFromOwnSourcePresentsThenDismissesAfterItsCountdown() throws Exception {
        BaseAdView view = splashView("YOUR_SPLASH_POST_ID");
        waitUntil(() -> events.contains("present"));
        SplashAdView splash = (SplashAdView) view.getChildAt(0);
        // The splash's second child must be visible once it is presented.
        assertEquals(View.VISIBLE, splash.getChildAt(1).getVisibility());

        // Six seconds of looper time run out the splash countdown. The splash then reports
        // "dismissed" and leaves the view with no children.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        waitUntil(() -> events.contains("dismissed"));
        assertEquals(Arrays.asList("present", "dismissed"), events);
        assertEquals(0, view.getChildCount());
    }

    @Test
    public void slotConfigThatCannotBeFetchedIsAskedAgainThenNoAdReachesTheSplashListener() throws Exception {
        splashView("NO_SUCH_SLOT");
        waitUntil(() -> events.contains("noad"));
        assertEquals(Collections.singletonList("noad"), events);
        // The config for a slot that cannot be fetched is requested twice before the splash
        // listener gets a single "noad".
        assertEquals(2, StandInServer.requested("http://sdk.ads.example/sdk/config?key=NO_SUCH_SLOT").size());
    }

    @Test
    public void failingRationHandsOnToTheNext() throws Exception {
        // The first ration has an empty key1 and fails, so the second, own_b, loads. That takes
        // two ad requests, and own_b's creative is fetched once.
        StandInServer.putSlot(NATIVE, slot(ration(6003, "own", 0, ""), ration(6003, "own", 0, "own_b")));
        nativeView();
        waitUntil(() -> events.contains("present"));
        assertEquals(Arrays.asList("receive", "present"), events);
        assertEquals(2, adRequests());
        assertEquals(1, StandInServer.requested("http://cdn.ads.example/own_b_").size());
    }

    @Test
    public void requestTimeoutOnTheLastRationEndsTheRotationWithNoAd() throws Exception {
        StandInServer.putSlot(NATIVE, slot(ration(6003, "own", 0, "own_native")));
        StandInServer.setAdServerFail(true);
        nativeView();
        waitUntil(() -> events.contains("noad"));
        // With the ad server failing and only one ration, the rotation ends. Sleeping 500 ms and
        // idling again checks that no second event and no second request follow.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("noad"), events);
        assertEquals(1, adRequests());
    }

    @Test
    public void dailyImpressionLimitSkipsASpentRationAndResetsAfterADay() throws Exception {
        // own_a has a daily limit of 1. After two views (four events), each of own_a and own_b has
        // been fetched once, so the second view skipped the spent own_a.
        StandInServer.putSlot(NATIVE, slot(ration(6003, "own", 1, "own_a"), ration(6003, "own_b", 0, "own_b")));
        nativeView();
        waitUntil(() -> events.contains("present"));
        nativeView();
        waitUntil(() -> events.size() == 4);
        assertEquals(1, StandInServer.requested("http://cdn.ads.example/own_a_").size());
        assertEquals(1, StandInServer.requested("http://cdn.ads.example/own_b_").size());

        // The start time under own6003start (channel plus ad type) moves back 25 hours, so the
        // third view is past a day and fetches own_a again.
        activity.getSharedPreferences("share_times", Context.MODE_PRIVATE).edit()
                .putLong("own6003start", System.currentTimeMillis() - 25 * 3600 * 1000L).commit();
        nativeView();
        waitUntil(() -> events.size() == 6);
        assertEquals(2, StandInServer.requested("http://cdn.ads.example/own_a_").size());
    }

    @Test
    public void bannerAndInterstitialRationsShowTheirViews() throws Exception {
        StandInServer.putSlot(NATIVE, slot(ration(6001, "own", 0, "own_banner")));
        BaseAdView banner = nativeView();
        waitUntil(() -> events.contains("present"));
        assertTrue(banner.getChildAt(0) instanceof BannerAdView);

        events.clear();
        // A new slot answer before the next view switches it from banner to interstitial.
        StandInServer.putSlot(NATIVE, slot(ration(6004, "own", 0, "own_inter")));
        BaseAdView interstitial = nativeView();
        waitUntil(() -> events.contains("present"));
        assertTrue(interstitial.getChildAt(0) instanceof InterstitialAdView);
        assertEquals(1, StandInServer.requested("http://cdn.ads.example/own_inter_").size());
        assertFalse(events.contains("noad"));
        // the close reaches the app although the view leaves its parent
        interstitial.findViewById(R.id.dialog_close_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.contains("close"));
    }

    @Test
    public void failingSourceHandsOnToTheNextWhenTheAppGaveNoListener() throws Exception {
        // each source fails (own: no ad for an empty slot; networks: no code id), then an own ad fills
        ADManager manager = ADManager.getInstance(activity).init(activity);
        for (int type : new int[]{6001, 6003, 6004, 5101, 5103, 5104, 141003, 161203, 6002, 5102, 141002, 161202}) {
            // Types ending in 2 are splash slots, e.g. 5102 is a splash and 5103 a native. The own
            // fallback is then 6002 or 6003 to match.
            boolean splash = type % 10 == 2;
            StandInServer.start();
            // The network ration has an empty key1, and key2 "0" for types above 161200, so its
            // adapter fails. The own own_b ration behind it must then load.
            StandInServer.putSlot("NO_LISTENER", slot("{\"adtype\":" + type + ",\"serverAdType\":" + (splash ? 2 : 3)
                    + ",\"channel_name\":\"net\",\"key1\":\"\",\"key2\":\"" + (type > 161200 ? "0" : "") + "\"}",
                    ration(splash ? 6002 : 6003, "own", 0, "own_b")));
            // A null listener shows that the hand-on to the next ration does not depend on an app
            // listener.
            activity.setContentView(splash ? manager.getSplashAdView(activity, "NO_LISTENER", null)
                    : manager.getNativeView(activity, "NO_LISTENER", null));
            waitUntil(() -> !StandInServer.requested("http://cdn.ads.example/own_b_").isEmpty());
        }
    }

    @Test
    public void rewardVideoWhoseDownloadFailsReportsAFailedLoad() throws Exception {
        // a file where the video cache folder goes makes the download fail
        assertTrue(new File(AndroidUtil.isExistDir(activity, ""), "aggsdk_video").createNewFile());
        StandInServer.putSlot("REWARD", slot(ration(6005, "own", 0, "own_video")));
        // A dynamic proxy records each listener method name, so the test only waits for
        // onLoadFailed among whatever else is called.
        new ReWardVideoView(activity, "REWARD").initManager(new AdConfigManager((RewardVideoListener2) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{RewardVideoListener2.class}, (proxy, method, args) -> events.add(method.getName()))));
        waitUntil(() -> events.contains("onLoadFailed"));
    }

    @Test
    public void viewsShareOnePoolLeaveNoIdleThreadsCleanReplacedAdaptersAndCloseAlone() throws Exception {
        BaseAdView view = nativeView();
        // scheduler is static, and a second view must keep the same pool.
        ScheduledExecutorService pool = BaseAdView.scheduler;
        nativeView();
        assertSame(pool, BaseAdView.scheduler);

        List<AdNetworkAdapter> adapters = new ArrayList<>();
        List<AdNetworkAdapter> cleaned = new ArrayList<>();
        // Three adapters are set in turn, and only the first is cleaned, when the third replaces
        // the second.
        for (int i = 0; i < 3; i++) {
            adapters.add(new NativeADAdapter() {
                @Override public void clean() { cleaned.add(this); }
            });
            view.setAdapter(adapters.get(i));
        }
        // a replaced adapter is cleaned when the next one replaces its successor
        assertEquals(Collections.singletonList(adapters.get(0)), cleaned);

        FrameLayout host = new FrameLayout(activity);
        View other = new View(activity);
        host.addView(other);
        NativeImageAdView ad = new NativeImageAdView(activity, "own_native", new Hashtable<String, String>());
        host.addView(ad);
        // closeAd removes only the ad from its parent, leaving the sibling view in place.
        ad.closeAd();
        assertEquals(1, host.getChildCount());
        assertSame(other, host.getChildAt(0));
        ScheduledThreadPoolExecutor adPool = ReflectionHelpers.getField(ad, "scheduledExecutor");
        // The ad's own executor must complete work and then keep no threads, so the pool size
        // falls to 0.
        waitUntil(() -> adPool.getCompletedTaskCount() > 0 && adPool.getPoolSize() == 0);
    }

    private BaseAdView splashView(String posId) {
        // Records splash callbacks, with a "tick" for each onADTick.
        BaseAdView view = ADManager.getInstance(activity).init(activity).getSplashAdView(activity, posId, new ISplashAdListener() {
            public void onADPresent() { events.add("present"); }
            public void onADClicked() { events.add("click"); }
            public void onADDismissed() { events.add("dismissed"); }
            public void onNoAD(AdMessage m) { events.add("noad"); }
            public void onADTick(long l) { events.add("tick"); }
        });
        activity.setContentView(view);
        return view;
    }

    private BaseAdView nativeView() {
        BaseAdView view = ADManager.getInstance(activity).init(activity).getNativeView(activity, NATIVE, new IAdListener() {
            public void onADReceive() { events.add("receive"); }
            public void onADPresent() { events.add("present"); }
            public void onADClicked() { events.add("click"); }
            public void onADLeftApplication() { events.add("left"); }
            public void onADDismissed() { events.add("dismissed"); }
            public void onADClose() { events.add("close"); }
            public void onNoAD(AdMessage m) { events.add("noad"); }
        });
        activity.setContentView(view);
        return view;
    }

    private static int adRequests() {
        // Counts ad requests as those matching the ad endpoint minus those matching it with a
        // trailing slash, which leaves out config requests. For example, 3 matches minus 2 config
        // requests gives 1.
        return StandInServer.requested("http://sdk.ads.example/sdk").size() - StandInServer.requested("http://sdk.ads.example/sdk/").size();
    }

    private static String ration(int adtype, String channel, int limit, String key1) {
        // For example, ration(6003, "own", 1, "own_a") gives
        // {"adtype":6003,"serverAdType":3,"channel_name":"own","daily_imp_limit":1,"key1":"own_a"}.
        return "{\"adtype\":" + adtype + ",\"serverAdType\":3,\"channel_name\":\"" + channel
                + "\",\"daily_imp_limit\":" + limit + ",\"key1\":\"" + key1 + "\"}";
    }

    private static String slot(String... rations) {
        // Wraps the rations in a slot answer with a fixed adWidth of 640 and refreshInterval 15,
        // keeping their order, which sets the order of fallback.
        return "{\"adWidth\":640,\"extra\":{\"refreshInterval\":15},\"rations\":[" + String.join(",", rations) + "]}";
    }

    /** lets background answers arrive and the main looper run them, until cond holds (fails after 10 s) */
    private static void waitUntil(BooleanSupplier cond) throws InterruptedException {
        // Up to 1000 tries at 10 ms (about 10 s), idling the main looper each time; the final
        // assert fails if cond still does not hold.
        for (int i = 0; i < 1000 && !cond.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("condition not met in 10 s", cond.getAsBoolean());
    }
}
