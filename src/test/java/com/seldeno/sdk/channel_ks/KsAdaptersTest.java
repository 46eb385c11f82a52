/*
 * Checks that the ks adapters put a feed ad into a native view and show a splash that closes after
 * AdNetworkStandIn.SHOW_MS. Here the position ids are numeric strings. Events are compared only
 * after "present" arrives.
 */
package com.seldeno.sdk.channel_ks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.seldeno.sdk.AdNetworkTestBase;
import com.seldeno.sdk.ads.nativ.NativeADView;
import com.seldeno.sdk.ads.splash.SplashView;

import org.junit.Test;

import java.util.Arrays;

import standin.AdNetworkStandIn;

public class KsAdaptersTest extends AdNetworkTestBase {

    @Test
    public void feedAdGoesIntoTheViewAndReachesTheApp() throws Exception {
        NativeADView view = nativeView(ration(161203, 3, "ks", "90003"));
        waitUntil(() -> events.contains("present"));
        assertEquals(Arrays.asList("receive", "present"), events);
        assertNotNull(find(view, "KS feed ad (stand-in)"));
    }

    @Test
    public void splashFragmentPresentsThenDismisses() throws Exception {
        SplashView view = splashView(ration(161202, 2, "ks", "90002"));
        waitUntil(() -> events.contains("present"));
        assertNotNull(find(view, "KS splash ad (stand-in)"));
        // The expected list has no ticks between "present" and "dismissed", unlike the gdt splash.
        advance(AdNetworkStandIn.SHOW_MS);
        assertEquals(Arrays.asList("present", "dismissed"), events);
    }
}
