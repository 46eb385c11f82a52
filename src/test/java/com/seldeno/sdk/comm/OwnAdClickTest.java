/*
 * Drives a tap on an ad from the SDK's own server, from the ad request through click tracking to
 * what the tap opens: a web page, an apk download and install, or a deep link. setUp starts a
 * TrackingServer that all HTTP passes through, then grants the phone-state permission and sets up
 * a named Wi-Fi network before InitInApplication. clickAd loads one ad into an InterstitialAdView
 * and taps its image. Each test reads the results back from the request lines the server recorded
 * and from the activities the application started. It polls both, because downloads and tracking
 * run off the main thread.
 */
package com.seldeno.sdk.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import com.seldeno.sdk.R;
import com.seldeno.sdk.comm.activity.InstallActivity;
import com.seldeno.sdk.comm.activity.WebViewActivity;
import com.seldeno.sdk.comm.constants.AdMessage;
import com.seldeno.sdk.comm.managers.ADManager;
import com.seldeno.sdk.comm.pi.IAdListener;
import com.seldeno.sdk.comm.view.InterstitialAdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.Hashtable;
import java.util.Map;

/** A click on an own-server ad (InterstitialAdView, as InterstitialAdapter builds it, after the SDK's set-up). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OwnAdClickTest {
    /**
     * The click tracking URL carries macros that the SDK must replace with touch coordinates.
     * clickAd presses at (10,20) and lifts at (12,23), so the recorded request must contain
     * down=10,20&up=12,23.
     */
    private static final String CLICK_TRACK = "http://stats.example/click?down=__ABZCX__,__ABZCY__&up=__ABZMX__,__ABZMY__";
    private TrackingServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = new TrackingServer();
        // Robolectric gives each test new data dirs, while FileProvider keeps the first ones for the process
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        app = RuntimeEnvironment.getApplication();
        // as on a phone: the permission granted and an active network with a type name (Robolectric's has none)
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
        ADManager.getInstance(app).InitInApplication(app);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        // The apk test sets this property; clearing it here keeps later tests from inheriting it,
        // even when that test stops midway.
        System.clearProperty("robolectric.bindRealServices");
    }

    @Test
    public void landingPageAdReportsClickCoordinatesAndOpensWebView() throws Exception {
        // Click type 1 leads to a web page, and installed_urls is carried along in the intent
        // extras.
        clickAd(ad(1, "'clickurl':'http://land.example/page','installed_urls':['http://stats.example/installed']"));

        assertTrue(server.await("GET http://stats.example/click?").contains("down=10,20&up=12,23"));
        Intent intent = nextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://land.example/page", intent.getStringExtra("agg_open_url"));
        assertEquals("http://stats.example/installed", intent.getStringArrayExtra("agg_installed_urls")[0]);

        // Building WebViewActivity from the captured intent checks that it loads agg_open_url and
        // has password saving off.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals("http://land.example/page", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        assertFalse(((WebView) page.findViewById(R.id.webview)).getSettings().getSavePassword());
    }

    @Test
    public void apkAdDownloadsAsksForInstallPermissionAndPingsInstalledUrls() throws Exception {
        // Click type 2 fetches the apk itself; the download, install and installed URLs each
        // report one stage.
        clickAd(ad(2, "'clickurl':'http://dl.example/game.apk','download_urls':['http://stats.example/download'],"
                + "'install_urls':['http://stats.example/install'],'installed_urls':['http://stats.example/installed']"));
        // Each await checks only that the URL was requested at some point, not the order of the
        // requests.
        server.await("GET http://stats.example/download");
        server.await("GET http://dl.example/game.apk");
        server.await("GET http://stats.example/install");

        // installing unknown apps is not allowed yet: InstallActivity takes over
        Intent install = waitForStartedActivity();
        assertEquals(InstallActivity.class.getName(), install.getComponent().getClassName());
        // The apk is stored under aggsdk_down. Registering archive info for that path lets the
        // package manager report com.example.game for the file.
        String apkPath = install.getStringExtra("apk_path");
        assertTrue(apkPath.contains("/aggsdk_down/"));
        PackageInfo archive = new PackageInfo();
        archive.packageName = "com.example.game";
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apkPath, archive);

        System.setProperty("robolectric.bindRealServices", "true");
        InstallActivity installActivity = Robolectric.buildActivity(InstallActivity.class, install).setup().get();
        ShadowActivity installer = shadowOf(installActivity);
        // Without install permission, InstallActivity first opens the unknown-sources settings for
        // a result. The test then allows installs, returns RESULT_OK, and idles the main looper so
        // the activity can carry on.
        ShadowActivity.IntentForResult settings = installer.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.getAction());
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        installer.receiveResult(settings.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();

        // The install goes out as ACTION_VIEW on a FileProvider content URI with the apk MIME
        // type, and InstallActivity finishes after handing it off.
        Intent view = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/vnd.android.package-archive", view.getType());
        assertEquals("com.dalritor.metaldetector.AggFileProvider", view.getData().getAuthority());
        assertTrue(installActivity.isFinishing());

        // Only the package-added broadcast, once handled on the main looper, leads to the
        // installed_urls request.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
        shadowOf(Looper.getMainLooper()).idle();
        server.await("GET http://stats.example/installed");
    }

    @Test
    public void deepLinkAdOpensTheAppOnlyWhenInstalled() throws Exception {
        // The same JSON is clicked twice. Without the app installed, the click falls back to
        // WebViewActivity. After com.example.game is installed, the deep link opens with its macro
        // replaced by the down x (10) and pings deeplink_urls.
        String json = ad(3, "'clickurl':'http://land.example/page','app_package':'com.example.game',"
                + "'deeplink':'game://open?x=__ABZCX__','deeplink_urls':['http://stats.example/deeplink']");
        clickAd(json);
        assertEquals(WebViewActivity.class.getName(), nextStartedActivity().getComponent().getClassName());

        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = game.packageName;
        shadowOf(app.getPackageManager()).installPackage(game);
        clickAd(json);
        Intent intent = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("game://open?x=10", intent.getDataString());
        server.await("GET http://stats.example/deeplink");
    }

    /** A server answer with one own ad (admt 2: skip preflight) of the given click type; ' stands for ". */
    private static String ad(int adct, String fields) {
        // For example, ad(1, "'clickurl':'x'") gives
        // {"returncode":"200","ads":[{"admt":2,"adct":1,...,"clickurl":"x"}]}. Every apostrophe
        // turns into a quote, so fields cannot carry a literal apostrophe.
        return ("{'returncode':'200','ads':[{'admt':2,'adct':" + adct + ",'imgurl':'http://img.example/ad.png',"
                + "'thclkurl':['" + CLICK_TRACK + "']," + fields + "}]}").replace('\'', '"');
    }

    /** Shows the ad the server answers in an InterstitialAdView and taps its image at (10,20), lifting at (12,23). */
    private void clickAd(String json) throws InterruptedException {
        // This must be set before the view is built, because the dispatcher answers the ad POST
        // with whatever adJson holds when the request arrives.
        server.adJson = json;
        Activity activity = Robolectric.setupActivity(Activity.class);
        // init is called per activity, on top of the InitInApplication done in setUp.
        ADManager.getInstance(activity).init(activity);
        final boolean[] received = {false};
        InterstitialAdView adView = new InterstitialAdView(activity, "own_slot", new Hashtable<String, String>());
        adView.setAggAdListener(new IAdListener() {
            @Override public void onADReceive() { received[0] = true; }
            @Override public void onADPresent() { }
            @Override public void onADClicked() { }
            @Override public void onADLeftApplication() { }
            @Override public void onADDismissed() { }
            @Override public void onADClose() { }
            @Override public void onNoAD(AdMessage msg) { }
        });
        activity.setContentView(adView);
        // Polls up to 250 times at 20 ms (about 5 s), idling the main looper each round so an
        // answer from a background thread can reach onADReceive.
        for (int i = 0; i < 250 && !received[0]; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("ad received", received[0]);
        View image = adView.findViewById(R.id.content_image);
        // The down and up events are 80 ms apart at different points, so the down and up macros
        // receive distinct values.
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(0, 80, MotionEvent.ACTION_UP, 12, 23, 0));
        // Runs the click handling posted to the main looper before the test inspects requests or
        // activities.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextStartedActivity() {
        // getNextStartedActivity consumes the intent, so each call returns the next activity in
        // start order.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("an activity was started", intent);
        return intent;
    }

    /** The download finishes on OkHttp's thread, which starts the next activity. */
    private Intent waitForStartedActivity() throws InterruptedException {
        // Uses the same 5 s poll as clickAd. If nothing was started, the last call fails with "an
        // activity was started" rather than returning null.
        for (int i = 0; i < 250; i++) {
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return nextStartedActivity();
    }
}
