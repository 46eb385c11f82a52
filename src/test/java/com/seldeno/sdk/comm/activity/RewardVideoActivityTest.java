/*
 * Starts RewardVideoActivity with an AdEntity and a small file in the video cache, and drives the
 * player by calling its prepared and completion listeners by hand through ShadowVideoView. A
 * TrackingServer records the impression, play-progress and click requests. The main looper is
 * moved forward with idleFor to run the countdown and the delayed close button. One test follows
 * playback to the end card and the leave dialog; the other checks that an end card whose logo
 * fails still shows with its close button.
 */
package com.seldeno.sdk.comm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.seldeno.sdk.R;
import com.seldeno.sdk.comm.TrackingServer;
import com.seldeno.sdk.comm.models.bean.AdEntity;
import com.seldeno.sdk.comm.util.AndroidUtil;
import com.seldeno.sdk.comm.view.AggRewardVideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Map;

/** RewardVideoActivity started as RewardVideoAdapter.showVideo starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RewardVideoActivityTest {
    /**
     * Track type 1 is expected when playback starts, and type 2 after a quarter has played. c_url
     * is the page the end card opens, and clkurls is pinged on that click.
     */
    private static final String AD = ("{'adct':1,'video':{'title':'Placeholder app','desc':'A reward video',"
            + "'c_url':'http://land.example/app','impurls':['http://stats.example/vimp'],'clkurls':['http://stats.example/vclick'],"
            + "'playtracksinfo':[{'tracktype':1,'urls':['http://stats.example/play?t=1']},"
            + "{'tracktype':2,'urls':['http://stats.example/play?t=2']}]}}").replace('\'', '"');
    private TrackingServer server;

    @Before
    public void setUp() throws Exception {
        server = new TrackingServer();
        // Robolectric gives each test new data dirs, while FileProvider keeps the first ones for the process
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private static RewardVideoActivity start(String ad) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The activity plays this file through a FileProvider content URI, which the first
        // assertion checks.
        File video = new File(AndroidUtil.isExistDir(app, "/aggsdk_video/cache"), "reward.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write("placeholder video".getBytes());
        }
        Intent intent = new Intent(app, RewardVideoActivity.class)
                .putExtra("agg_reward_video", new Gson().fromJson(ad, AdEntity.class))
                .putExtra("video_file_path", video.getPath());
        return Robolectric.buildActivity(RewardVideoActivity.class, intent).setup().get();
    }

    @Test
    public void playsWithCountdownProgressTracksEndCardAndCloseConfirmation() throws Exception {
        RewardVideoActivity activity = start(AD);

        ShadowVideoView player = shadowOf((AggRewardVideoView) activity.findViewById(R.id.videoview));
        assertTrue(player.getVideoURIString().startsWith("content://com.dalritor.metaldetector.AggFileProvider/"));
        assertEquals("Placeholder app", text(activity, R.id.text_title));
        // A duration of 10000 ms makes the countdown start at "10". onPrepared is called by hand
        // here, and it also sends the impression and track type 1.
        player.setDuration(10000);
        MediaPlayer mediaPlayer = new MediaPlayer();
        player.getOnPreparedListener().onPrepared(mediaPlayer);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.countdown).getVisibility());
        assertEquals("10", text(activity, R.id.countdown));
        server.await("GET http://stats.example/vimp");
        server.await("GET http://stats.example/play?t=1");

        // a quarter played: the next tick reports track 2 and counts down from 7
        ((AggRewardVideoView) activity.findViewById(R.id.videoview)).seekTo(2500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        server.await("GET http://stats.example/play?t=2");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("7", text(activity, R.id.countdown));

        // Completion replaces the playing UI with the end card, hiding the bottom bar and the
        // countdown.
        player.getOnCompletionListener().onCompletion(mediaPlayer);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.complete_container_bg).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.bottom_container).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.countdown).getVisibility());

        // the end card opens the ad's page
        activity.findViewById(R.id.complete_container).performClick();
        // The same click also sends the clkurls request, which is awaited below.
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://land.example/app", page.getStringExtra("agg_open_url"));
        server.await("GET http://stats.example/vclick");

        // the real close button shows after 3 s and asks before leaving
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        View close = activity.findViewById(R.id.close);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void endCardWhoseImageFailsStillShowsWithItsCloseButton() throws Exception {
        // Adds a logo URL to the video entry. The test expects the end card to appear even though
        // that image fails to load.
        RewardVideoActivity activity = start(AD.replace("\"video\":{", "\"video\":{\"logo\":\"http://localhost:1/end.png\","));
        shadowOf((AggRewardVideoView) activity.findViewById(R.id.videoview)).getOnCompletionListener().onCompletion(new MediaPlayer());
        View endCard = activity.findViewById(R.id.complete_container_bg);
        // Here the end card's visibility is polled for up to 5 s, idling the main looper, rather
        // than checked right after one idle as in the first test.
        for (int i = 0; i < 250 && endCard.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, endCard.getVisibility());
        // As in the first test, 3 s of looper time brings up the close button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.close).getVisibility());
    }

    private static String text(RewardVideoActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
