/*
 * Each test starts StandInServer and makes every MediaPlayer report a 300 ms clip that prepares
 * with no delay. Screens are then built with startMain or with steps of the test's own. The
 * sensors that addSensors registers are the ones feed sends on, so sensors must be added before
 * feeding. Time moves two ways: waitUntil sleeps real time so background answers arrive and then
 * runs the main looper, while advance moves the looper's simulated clock without sleeping.
 */
package com.dalritor.metaldetector;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.dalritor.metaldetector.activity.MainActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Starts the server stand-in before Robolectric creates App, and drives the phone's sensors and clock. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static final String SWITCH_URL = "http://docs.example/game/ysxy/adswitch.json";
    /**
     * Set by addSensors; feed sends on magnet, so it stays null until addSensors has run.
     */
    Sensor magnet, gravity;

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    @Before
    public void phone() throws Exception {
        StandInServer.start();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    void addSensors() {
        SensorManager sm = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sm).addSensor(magnet = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        shadowOf(sm).addSensor(gravity = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }

    static void consent() {
        // commit writes synchronously, so the flag is stored before the activity built next reads
        // it.
        app().getSharedPreferences("data", Context.MODE_PRIVATE).edit().putBoolean("isAllowed", true).commit();
    }

    /** consent given, a phone with sensors, the switch answering value */
    ActivityController<MainActivity> startMain(String adSwitch) {
        // All three steps come before setup(), which runs onCreate through onResume. Without
        // consent the screen shows the privacy dialog, and without sensors it shows an alert.
        consent();
        addSensors();
        StandInServer.setAdSwitch(adSwitch);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** n magnetometer events with these values; Compass passes every 50th on */
    void feed(int n, float x, float y, float z) {
        SensorManager sm = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
        for (int i = 0; i < n; i++) {
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnet, new float[]{x, y, z}).build(), magnet);
        }
        // One idle after the whole batch runs whatever the listener posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int switchRequests() {
        return StandInServer.requested(SWITCH_URL).size();
    }

    /** lets background answers arrive and the main looper run them, until cond holds (fails after 5 s) */
    static void waitUntil(BooleanSupplier cond) throws InterruptedException {
        // At most 500 rounds of 10 ms give the 5 s limit. The condition is checked before each
        // round, so one that already holds costs no sleep.
        for (int i = 0; i < 500 && !cond.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!cond.getAsBoolean()) throw new AssertionError("condition not met in 5 s");
    }

    static void advance(long ms) {
        // Moves the simulated clock by ms and runs each task falling due within it, with no real
        // sleep.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
