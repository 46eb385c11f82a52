/*
 * Checks the csj adapters through the shared test base: a native ration fills the view with an
 * express ad, and a splash ration presents and then closes itself after AdNetworkStandIn.SHOW_MS.
 * Each test waits for "present" before it compares events, so the asserted order covers the whole
 * load.
 */
package com.seldeno.sdk.channel_csj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.seldeno.sdk.AdNetworkTestBase;
import com.seldeno.sdk.ads.nativ.NativeADView;
import com.seldeno.sdk.ads.splash.SplashView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import standin.AdNetworkStandIn;

public class CsjAdaptersTest extends AdNetworkTestBase {

    @Test
    public void expressAdRendersIntoTheViewAndReachesTheApp() throws Exception {
        NativeADView view = nativeView(ration(141003, 3, "csj", "csj_native_code"));
        waitUntil(() -> events.contains("present"));
        assertEquals(Arrays.asList("receive", "present"), events);
        assertNotNull(find(view, "CSJ express ad (stand-in)"));
    }

    @Test
    public void dislikeClosesTheView() throws Exception {
        NativeADView view = nativeView(ration(141003, 3, "csj", "csj_native_code"));
        waitUntil(() -> events.contains("present"));
        // Tapping the view tagged "close" opens an AlertDialog of reasons. Picking the first
        // reason is what empties the view and adds "close" after "present".
        view.findViewWithTag("close").performClick();
        AlertDialog reasons = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(reasons).clickOnItem(0);
        assertEquals(0, view.getChildCount());
        assertEquals(Arrays.asList("receive", "present", "close"), events);
    }

    @Test
    public void splashPresentsThenDismissesWhenItsTimeIsOver() throws Exception {
        SplashView view = splashView(ration(141002, 2, "csj", "csj_splash_code"));
        waitUntil(() -> events.contains("present"));
        assertNotNull(find(view, "CSJ splash ad (stand-in)"));
        // The splash list starts at "present" with no "receive", and "dismissed" is expected only
        // once SHOW_MS has been advanced.
        advance(AdNetworkStandIn.SHOW_MS);
        assertEquals(Arrays.asList("present", "dismissed"), events);
    }
}
