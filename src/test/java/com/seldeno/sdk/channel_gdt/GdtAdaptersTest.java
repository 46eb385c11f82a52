/*
 * Exercises the gdt adapters for native, banner, splash and interstitial rations, and the
 * hand-over to the next ration when a position id is empty. The shared base builds each view from
 * its rations and records listener callbacks in events. Each test waits for "present" or "noad"
 * before it compares that list, so the asserted order is the full sequence for one load.
 */
package com.seldeno.sdk.channel_gdt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.seldeno.sdk.AdNetworkTestBase;
import com.seldeno.sdk.ads.nativ.NativeADView;
import com.seldeno.sdk.ads.splash.SplashView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import standin.AdNetworkStandIn;

public class GdtAdaptersTest extends AdNetworkTestBase {

    @Test
    public void nativeFillPutsTheAdIntoTheViewAndReachesTheApp() throws Exception {
        NativeADView view = nativeView(ration(5103, 3, "gdt", "gdt_native_pos"));
        waitUntil(() -> events.contains("present"));
        assertEquals(Arrays.asList("receive", "present"), events);
        assertNotNull(find(view, "GDT native ad (stand-in)"));
    }

    @Test
    public void emptyPosIdHandsOnToTheNextRationThenNoAd() throws Exception {
        // Both rations have an empty position id. The gdt ration fails and hands on to the csj
        // ration, which fails too. The app hears a single "noad", and nextRation is left on the
        // csj ration.
        NativeADView view = nativeView(ration(5103, 3, "gdt", ""), ration(141003, 3, "csj", ""));
        waitUntil(() -> events.contains("noad"));
        assertEquals(Arrays.asList("noad"), events);
        assertEquals("csj", view.nextRation.getChannel_name());
    }

    @Test
    public void splashPresentsTicksThenDismisses() throws Exception {
        SplashView view = splashView(ration(5102, 2, "gdt", "gdt_splash_pos"));
        waitUntil(() -> events.contains("present"));
        assertNotNull(find(view, "GDT splash ad (stand-in)"));
        advance(AdNetworkStandIn.SHOW_MS);
        // Unlike the csj and ks splashes, this splash reports three ticks during SHOW_MS before
        // "dismissed".
        assertEquals(Arrays.asList("present", "tick", "tick", "tick", "dismissed"), events);
    }

    @Test
    public void splashClickedReportsDismissedOnlyWhenTheHostComesBack() throws Exception {
        SplashView view = splashView(ration(5102, 2, "gdt", "gdt_splash_pos"));
        waitUntil(() -> events.contains("present"));
        find(view, "GDT splash ad (stand-in)").performClick();
        // Pausing the host right after the click holds the dismiss back. It is sent only when the
        // host resumes, as the checks before and after resume() show.
        host.pause();
        advance(AdNetworkStandIn.SHOW_MS);
        assertTrue(events.contains("click"));
        assertFalse(events.contains("dismissed"));
        host.resume();
        assertTrue(events.contains("dismissed"));
    }

    @Test
    public void bannerFillsTheView() throws Exception {
        NativeADView view = nativeView(ration(5101, 1, "gdt", "gdt_banner_pos"));
        waitUntil(() -> events.contains("present"));
        assertEquals(Arrays.asList("receive", "present"), events);
        assertNotNull(find(view, "GDT banner ad (stand-in)"));
    }

    @Test
    public void bannerExposureAfterItsViewIsGoneIsDropped() {
        GdtBannerAdapter banner = new GdtBannerAdapter();
        // With no view to report to, the exposure callback must be dropped. The test passes as
        // long as onADExposure returns without throwing.
        banner.setParameter(null, null); // the soft reference to the view already cleared
        banner.onADExposure();
    }

    @Test
    public void interstitialShowsThenReportsClose() throws Exception {
        NativeADView view = nativeView(ration(5104, 4, "gdt", "gdt_interstitial_pos"));
        waitUntil(() -> events.contains("present"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.dismiss();
        // advance(0) has to run before the close appears in events and isClosed() turns true.
        advance(0);
        assertEquals(Arrays.asList("receive", "present", "close"), events);
        assertTrue(view.isClosed());
    }
}
