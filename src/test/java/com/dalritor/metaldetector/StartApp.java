/*
 * Runs the app as a phone would, driven by system properties. adswitch picks the switch value
 * StandInServer answers, readings lists one magnetometer reading per second, and seconds sets how
 * long the simulated clock runs. After the run it prints the readout and the banner frame's view
 * tree, and saves a picture of the whole screen as a PNG under target.
 */
package com.dalritor.metaldetector;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import standin.StandInServer;

/**
 * The start: the phone's part. Robolectric creates App from the manifest; this starts the launcher
 * activity with a magnetometer and accelerometer, feeds them readings, runs the main looper and shows
 * what the main screen holds. Run:
 * mvn -q test -Dtest=StartApp -Dadswitch=1 -Dreadings="30,40,0;60,10,0" -Dseconds=15
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @BeforeClass
    public static void servers() throws Exception {
        StandInServer.start();
        // The switch value is set once for the whole class and defaults to 1.
        StandInServer.setAdSwitch(System.getProperty("adswitch", "1"));
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor magnet = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        Sensor gravity = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(magnet);
        shadowOf(sensors).addSensor(gravity);
        // a phone's network has a type name (Robolectric's has none) and the phone-state permission is granted
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ReflectionHelpers.setField(((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo(), "mTypeName", "WIFI");
        // Every MediaPlayer gets a 300 ms clip that prepares with no delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));

        // Resolves the launcher activity from the manifest's launch intent. A package without one
        // gives null here, and the next line then throws; asSubclass throws if the class is not an
        // Activity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("App: " + app.getClass().getName() + ", launcher: " + launcher.getName()
                + ", ad switch: " + System.getProperty("adswitch", "1"));
        // The launch intent is passed along, so the activity starts with the intent a launcher
        // would give it.
        Activity main = Robolectric.buildActivity(launcher, launch).setup().get();
        // The dialog shows only when no consent is stored. Clicking agree lets the rest of the run
        // see the main screen.
        Dialog privacy = ShadowDialog.getLatestDialog();
        if (privacy != null && privacy.isShowing()) {
            privacy.findViewById(R.id.privacy_popup_dialog_agree).performClick();
            System.out.println("Privacy dialog shown on first start: clicked \"agree\"");
        }

        // seconds defaults to 15, which gives 15000 ms walked in 100 ms steps, 150 steps in all.
        long ms = Long.parseLong(System.getProperty("seconds", "15")) * 1000;
        // Readings are split on semicolons, and each needs three comma-separated numbers or the
        // parsing below throws.
        String[] readings = System.getProperty("readings", "30,40,0").split(";");
        for (long t = 0; t < ms; t += 100) {
            int r = (int) (t / 1000);
            // Reading r is sent at the start of second r. With "30,40,0;60,10,0" the first goes at
            // 0 ms and the second at 1000 ms, and later seconds send nothing. Readings beyond the
            // run's length are never sent.
            if (t % 1000 == 0 && r < readings.length) {
                String[] v = readings[r].split(",");
                float[] values = {Float.parseFloat(v[0]), Float.parseFloat(v[1]), Float.parseFloat(v[2])};
                // One accelerometer event of 9.81 along z, then 50 magnetometer events, so that
                // one of them is the 50th that reaches the screen.
                shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(gravity, new float[]{0, 0, 9.81f}).build(), gravity);
                for (int i = 0; i < 50; i++) {
                    shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnet, values).build(), magnet);
                }
                System.out.println("Magnetometer: 50 events of " + readings[r]);
            }
            // 10 ms of real time lets background network answers arrive before the looper clock
            // moves 100 ms and runs them.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        System.out.println("Readout shows: " + main.findViewById(R.id.emfMagnitude).getContentDescription());
        System.out.println("Banner frame holds: " + describe(main.findViewById(R.id.express_banner)));

        View decor = main.getWindow().getDecorView();
        // createBitmap needs a laid-out decor view of nonzero width and height. The NATIVE
        // graphics mode makes draw produce real pixels for the 360×640 dp xhdpi screen set in
        // @Config.
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shot));
        // The PNG is written at full quality and overwrites the previous run's file; mkdirs
        // creates target when it is absent.
        File png = new File("target/start-main.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /** a view as class names with the texts it shows */
    private static String describe(View v) {
        // TextViews, buttons included, print as their quoted text rather than a class name.
        if (v instanceof TextView) return '"' + String.valueOf(((TextView) v).getText()) + '"';
        StringBuilder s = new StringBuilder(v.getClass().getSimpleName());
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            s.append('[');
            // Children are joined by commas in order. For example, a FrameLayout holding an
            // ImageView and a TextView showing Go prints FrameLayout[ImageView, "Go"].
            for (int i = 0; i < g.getChildCount(); i++) s.append(i > 0 ? ", " : "").append(describe(g.getChildAt(i)));
            s.append(']');
        }
        return s.toString();
    }
}
