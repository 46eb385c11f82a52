/*
 * Turns accelerometer and magnetometer readings into a compass heading and periodic field samples
 * for one CompassListener. start registers this object for both sensors at the fastest rate, and
 * stop unregisters it. Each event updates a low-pass filtered copy of its sensor's vector. Both
 * filtered vectors are then combined into a rotation matrix whose azimuth, in degrees, goes to the
 * listener. setListener should come before start, because start calls the listener when a sensor
 * is missing.
 */
package com.dalritor.metaldetector;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class Compass implements SensorEventListener {

    private final float[] inclinationMatrix = new float[9];
    private final float[] rotationMatrix = new float[9];
    private final SensorManager sensorManager;
    private final Sensor gravitySensor;
    private final Sensor magneticSensor;
    private CompassListener listener;

    public Compass(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        gravitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
    }

    public void start() {
        // Either sensor may be absent on a device; in that case the listener is told, and
        // registration is attempted for both anyway.
        if (magneticSensor == null || gravitySensor == null) {
            listener.noSensor();
        }
        sensorManager.registerListener(this, gravitySensor, SensorManager.SENSOR_DELAY_FASTEST);
        sensorManager.registerListener(this, magneticSensor, SensorManager.SENSOR_DELAY_FASTEST);
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }

    public void setListener(CompassListener listener) {
        this.listener = listener;
    }

    public interface CompassListener {
        void onNewAzimuth(float azimuth);

        void onNewMagnet(float[] magnets);

        void noSensor();
    }

    private final float[] mGeomagnetic = new float[3];
    private final float[] mGravity = new float[3];
    /**
     * Counts magnetic events since the last onNewMagnet call, and is reset to 0 each time the
     * listener is notified.
     */
    int magnetCount = 0;

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Each reading moves the filtered value 3% of the way toward it: from 0, a steady reading
        // of 50 gives 1.5 after one event and about 27 after 25.
        final float ALPHA = 0.97f;  // constant for our filter below
        // ALPHA Decides rapid change of azimuth when phone comes to horizontal state or not
        synchronized (this) {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {

                mGravity[0] = ALPHA * mGravity[0] + (1 - ALPHA) * event.values[0];
                mGravity[1] = ALPHA * mGravity[1] + (1 - ALPHA) * event.values[1];
                mGravity[2] = ALPHA * mGravity[2] + (1 - ALPHA) * event.values[2];
            }
            if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {

                mGeomagnetic[0] = ALPHA * mGeomagnetic[0] + (1 - ALPHA) * event.values[0];
                mGeomagnetic[1] = ALPHA * mGeomagnetic[1] + (1 - ALPHA) * event.values[1];
                mGeomagnetic[2] = ALPHA * mGeomagnetic[2] + (1 - ALPHA) * event.values[2];
                magnetCount++;
                /* We do not want to flood the main thread. so we run the onNewMagnet method only for every 50th magnet */
                if (listener != null && magnetCount % 50 == 0) {
                    listener.onNewMagnet(event.values);
                    magnetCount = 0;
                }
            }
            // Runs after an event from either sensor. getRotationMatrix returns false, and nothing
            // is reported, while the filtered vectors cannot yield an orientation, such as when
            // both are still zero.
            if (SensorManager.getRotationMatrix(rotationMatrix, inclinationMatrix, mGravity, mGeomagnetic)) {

                float[] orientation = new float[3];
                SensorManager.getOrientation(rotationMatrix, orientation);
                float azimuth = (float) Math.toDegrees(orientation[0]); // orientation
                // The orientation values are in radians and we want them in degrees
                azimuth = (azimuth + 360) % 360;
                if (listener != null) {
                    listener.onNewAzimuth(azimuth);
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }
}
