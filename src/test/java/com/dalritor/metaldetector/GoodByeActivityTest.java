/*
 * Checks how GoodByeActivity closes for each switch answer, with the clock moved by hand. No
 * consent or sensors are set up, because start builds the screen directly.
 */
package com.dalritor.metaldetector;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.dalritor.metaldetector.activity.GoodByeActivity;
import com.seldeno.sdk.ads.splash.SplashView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

public class GoodByeActivityTest extends AppTestBase {

    private ActivityController<GoodByeActivity> start(String adSwitch) {
        StandInServer.setAdSwitch(adSwitch);
        return Robolectric.buildActivity(GoodByeActivity.class).setup();
    }

    /** runs the clock in 100 ms steps until the screen closes; fails after 15 s */
    private static void closesWithin15s(GoodByeActivity screen) {
        // 150 steps of 100 ms give 15 s of simulated time. The loop stops as soon as the screen
        // finishes.
        for (int i = 0; i < 150 && !screen.isFinishing(); i++) advance(100);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void switchOneShowsPangleSplashThenCloses() throws Exception {
        GoodByeActivity screen = start("1").get();
        ViewGroup container = screen.findViewById(R.id.good_bye_container);
        waitUntil(() -> container.getChildCount() == 1);
        assertFalse(screen.isFinishing());
        closesWithin15s(screen);
    }

    @Test
    public void switchTwoShowsTheSdkSplashThenCloses() throws Exception {
        GoodByeActivity screen = start("2").get();
        ViewGroup container = screen.findViewById(R.id.good_bye_container);
        waitUntil(() -> container.getChildCount() == 1);
        assertTrue(container.getChildAt(0) instanceof SplashView);
        // Each poll moves the clock 100 ms, so up to 500 polls cover 50 s of simulated time, while
        // the real sleeps let the splash's background work arrive.
        waitUntil(() -> {
            advance(100);
            return screen.isFinishing();
        });
    }

    @Test
    public void switchErrorClosesAfterOneSecond() throws Exception {
        GoodByeActivity screen = start("x").get();
        waitUntil(() -> switchRequests() == 1);
        // Real time for the failed answer to reach the main thread. The checks at 900 ms and at
        // 1100 ms of clock then bracket the one-second close.
        Thread.sleep(300);
        advance(900);
        assertFalse(screen.isFinishing());
        advance(200);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void leavingTheScreenClosesIt() {
        ActivityController<GoodByeActivity> screen = start("x");
        // Pausing, with no clock moved, is enough to finish the screen.
        screen.pause();
        assertTrue(screen.get().isFinishing());
    }
}
