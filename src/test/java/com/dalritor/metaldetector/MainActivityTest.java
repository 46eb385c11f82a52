/*
 * Drives MainActivity through the base class helpers: consent dialog, readout, beep and vibration,
 * sound icon, the ad-switch polling that fills the banner frame, and the back-press exit. Readings
 * go in through feed in batches of 50, because only every 50th reaches the screen. Ad behaviour is
 * steered by the value StandInServer answers for the switch: "x" fails and leaves the banner
 * empty, "1" puts one view in it, and "2" puts a NativeADView in it.
 */
package com.dalritor.metaldetector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.dalritor.metaldetector.activity.GoodByeActivity;
import com.dalritor.metaldetector.activity.MainActivity;
import com.dalritor.metaldetector.utils.UserUtils;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.seldeno.sdk.ads.nativ.NativeADView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

public class MainActivityTest extends AppTestBase {

    @Test
    public void appStartSetsUpSettingsAndSdksAndOpensMainScreen() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        // Both settings are true on a fresh start.
        assertTrue(UserUtils.getSwitchSound() && UserUtils.getSwitchShake());
        UserUtils.setSwitchShake(false);
        // The setter writes through to the settings preferences under switch_shake. The read uses
        // a true default, so only a stored false passes.
        assertFalse(app().getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("switch_shake", true));
        // App's start leaves a log line beginning with init under the TCAgent tag, which ShadowLog
        // keeps.
        assertTrue(ShadowLog.getLogsForTag("TCAgent").stream().anyMatch(log -> log.msg.startsWith("init")));
        assertNotNull(TTAdSdk.getAdManager());
        MainActivity main = startMain("0").get();
        assertFalse(main.isFinishing());
        assertNotNull(main.findViewById(R.id.line_char));
    }

    @Test
    public void firstStartAsksConsentAndAgreeIsRemembered() {
        // There is no consent() here, so the privacy dialog shows on the first setup.
        addSensors();
        Robolectric.buildActivity(MainActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView content = dialog.findViewById(R.id.privacy_popup_dialog_content);
        Spanned text = (Spanned) content.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        // The spans are clicked in text order, and getNextStartedActivity hands back started
        // intents first in, first out. So the first intent is the agreement page and the second is
        // the policy.
        for (ClickableSpan link : links) link.onClick(content);
        Intent agreement = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent policy = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("http://docs.example/game/ysxy/hjlryhxy.html", String.valueOf(agreement.getData()));
        assertEquals("http://docs.example/game/ysxy/hjlryyszc.html", String.valueOf(policy.getData()));

        dialog.findViewById(R.id.privacy_popup_dialog_agree).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(app().getSharedPreferences("data", Context.MODE_PRIVATE).getBoolean("isAllowed", false));
        // A second start after agreeing shows no new dialog: the latest dialog is still the first
        // one.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void disagreeStoresFalseAndCloses() {
        addSensors();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.privacy_popup_dialog_disagree).performClick();
        // The read uses a true default, so only a stored false passes.
        assertFalse(app().getSharedPreferences("data", Context.MODE_PRIVATE).getBoolean("isAllowed", true));
        assertTrue(main.isFinishing());
    }

    @Test
    public void everyFiftiethReadingShowsItsMagnitude() {
        MainActivity main = startMain("0").get();
        // 49 events leave the readout at its initial 0, since none of them is a 50th.
        feed(49, 30.4f, -40.6f, 0.2f);
        assertEquals("0", main.findViewById(R.id.emfMagnitude).getContentDescription());
        // The 50th event passes. The readout shows 50.8 cut to a whole number, 50, and not rounded
        // up to 51.
        feed(1, 30.4f, -40.6f, 0.2f);
        // rounded (30, -41, 0): 50.8
        assertEquals("50", main.findViewById(R.id.emfMagnitude).getContentDescription());
        // The progress bar also gets the cut value, 50.
        assertEquals(50f, ((RoundCornerProgressBar) main.findViewById(R.id.progress_value)).getProgress(), 0f);
        // 50.8 / 270 × 100 = 18.8, which shows as 19%.
        assertEquals(Math.round(50.8f / 270 * 100) + "%", main.findViewById(R.id.dash_sector).getContentDescription());
        ILineDataSet line = ((LineChart) main.findViewById(R.id.line_char)).getLineData().getDataSetByIndex(0);
        // After one passed reading the chart holds two entries, and the reading is the second one,
        // kept unrounded.
        assertEquals(2, line.getEntryCount());
        assertEquals(50.8f, line.getEntryForIndex(1).getY(), 0.01f);
    }

    @Test
    public void aboveFiftyNineBeepsAndVibratesAsTheSwitchesSay() {
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        MainActivity main = startMain("0").get();
        Vibrator vibrator = (Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE);
        // Magnitude exactly 59 starts neither sound nor vibration.
        feed(50, 59f, 0f, 0f);
        assertTrue(players.isEmpty());
        assertFalse(shadowOf(vibrator).isVibrating());
        // (60, 10, 0) has magnitude √3700 ≈ 60.8, so one player starts and the phone vibrates for
        // 500 ms.
        feed(50, 60f, 10f, 0f);
        assertEquals(1, players.size());
        assertTrue(players.get(0).isPlaying());
        assertEquals(500, shadowOf(vibrator).getMilliseconds());
        // A simulated second lets the 500 ms vibration and the 300 ms clip end. The next check
        // then sees what the switches decide, not a beep still running.
        advance(1000);
        UserUtils.setSwitchSound(false);
        UserUtils.setSwitchShake(false);
        feed(50, 60f, 10f, 0f);
        assertEquals(1, players.size());
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void soundIconFlipsTheStoredSettingAndMutingStopsTheBeep() {
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        MainActivity main = startMain("0").get();
        ImageView icon = main.findViewById(R.id.iv_sound);
        assertEquals(R.mipmap.sound_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // Magnitude 100 starts a beep, so players.get(0) exists for the mute check.
        feed(50, 100f, 0f, 0f);
        icon.performClick();
        assertFalse(UserUtils.getSwitchSound());
        assertEquals(R.mipmap.mute_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // Muting releases the running player, leaving it in END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        icon.performClick();
        assertTrue(UserUtils.getSwitchSound());
        assertEquals(R.mipmap.sound_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void phoneWithoutSensorsGetsOneAlert() {
        // Consent is stored but no sensors are added, so the screen shows an alert about the
        // missing magnetometer.
        consent();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("你的设备不支持磁传感器!", shadowOf(alert).getMessage().toString());
        // Pausing and resuming must not show the alert again; one dialog stays the total.
        main.pause().resume();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void adSwitchErrorLeavesBannerEmptyAndPollingBringsPangleBanner() throws Exception {
        MainActivity main = startMain("x").get();
        FrameLayout banner = main.findViewById(R.id.express_banner);
        // The first switch request fails on "x" and leaves the banner empty.
        waitUntil(() -> switchRequests() == 1);
        assertEquals(0, banner.getChildCount());
        StandInServer.setAdSwitch("1");
        // Each poll moves the clock 1 s so the next switch request comes due; that request is now
        // answered with "1".
        waitUntil(() -> {
            advance(1000);
            return banner.getChildCount() == 1;
        });
        int asked = switchRequests();
        // A simulated minute plus 200 ms of real time would let any further request reach
        // StandInServer. The count stays where it was.
        advance(60_000);
        Thread.sleep(200);
        assertEquals("an ad shows: no more polling", asked, switchRequests());
    }

    @Test
    public void aDestroyedMainScreenStopsPolling() throws Exception {
        ActivityController<MainActivity> main = startMain("x");
        waitUntil(() -> switchRequests() == 1);
        // The screen is destroyed after the first failed request, so the next simulated minute
        // brings no further request.
        main.pause().stop().destroy();
        advance(60_000);
        Thread.sleep(200);
        assertEquals(1, switchRequests());
    }

    @Test
    public void dislikingThePangleBannerClearsItAndPollingResumes() throws Exception {
        MainActivity main = startMain("1").get();
        FrameLayout banner = main.findViewById(R.id.express_banner);
        waitUntil(() -> banner.getChildCount() == 1);
        // The banner child tagged close opens a list dialog, and its first item clears the banner.
        banner.findViewWithTag("close").performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(0, banner.getChildCount());
        int asked = switchRequests();
        // 30 s of clock after the clear bring a new switch request.
        advance(30_000);
        waitUntil(() -> switchRequests() > asked);
    }

    @Test
    public void adSwitchTwoShowsTheSdkNativeView() throws Exception {
        MainActivity main = startMain("2").get();
        FrameLayout banner = main.findViewById(R.id.express_banner);
        waitUntil(() -> banner.getChildCount() == 1);
        assertTrue(banner.getChildAt(0) instanceof NativeADView);
    }

    @Test
    public void backTwiceWithinTwoSecondsOpensGoodbye() {
        MainActivity main = startMain("0").get();
        // The first press only shows a toast and starts nothing.
        main.onBackPressed();
        assertEquals("再次返回退出程序", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        // The second press, at the same clock time, starts GoodByeActivity and finishes the main
        // screen.
        main.onBackPressed();
        assertEquals(GoodByeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
