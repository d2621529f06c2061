/*
 * Shares one accelerometer among many listeners through a single process-wide instance: the first
 * registration starts sensor updates and removing the last listener stops them. Each reading is
 * copied into a shared buffer that readers receive copies of, and its x and y decide the
 * orientation. Listeners hear the current value once when they register and afterwards only
 * changes. Until a reading leans clearly, the orientation stays at 1.
 */
package com.obbelix.bangbang.common;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows the accelerometer while listeners are registered and tells them the way the phone is
 * held: 1 upright, 2 turned left (controls turn 90 degrees), 3 turned right (-90 degrees).
 */
public class OrientationManager implements SensorEventListener {

    public interface OrientationListener {
        void onOrientationChanged(int orientation);
    }

    private static OrientationManager instance;

    private final SensorManager sensorManager;
    private final List<OrientationListener> listeners = new ArrayList<OrientationListener>();
    private final float[] values = new float[3];
    /**
     * Starts upright, so a listener that registers before any reading arrives hears 1.
     */
    private int orientation = 1;

    private OrientationManager(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public static synchronized OrientationManager getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, so the singleton does not hold on to the first
            // caller's Activity.
            instance = new OrientationManager(context.getApplicationContext());
        }
        return instance;
    }

    public void registerListener(OrientationListener listener) {
        // A listener already in the list is not added twice, so it hears each change only once.
        if (listener == null || listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
        // The sensor is started only when the list goes from empty to one; later listeners share
        // it. Without an accelerometer, listeners still get the initial value but never a change.
        if (listeners.size() == 1 && sensorManager != null) {
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (sensor != null) {
                sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }
        // Every new listener is told the current orientation at once, even when the sensor was
        // already running.
        listener.onOrientationChanged(orientation);
    }

    public void unregisterListener(OrientationListener listener) {
        // The sensor stops only when a listener was actually removed and none are left.
        if (listeners.remove(listener) && listeners.isEmpty() && sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    /** A copy of the last accelerometer reading (x, y, z). */
    public float[] getSensorValues() {
        // The sensor callback writes this buffer while other threads may read it, so both sides
        // lock it, and the clone keeps callers from changing the buffer.
        synchronized (values) {
            return values.clone();
        }
    }

    public float[] getOrientationValues() {
        return getSensorValues();
    }

    public float[] getLastSensorEventValue() {
        return getSensorValues();
    }

    public int getOrientation() {
        return orientation;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.values == null || event.values.length < 3) {
            return;
        }
        synchronized (values) {
            System.arraycopy(event.values, 0, values, 0, 3);
        }
        float x = event.values[0];
        float y = event.values[1];
        int newOrientation = orientation;
        // A clear lean only, so the controls do not flip back and forth near 45 degrees.
        if (Math.abs(y) > Math.abs(x) + 1.5f) {
            newOrientation = 1;
        } else if (Math.abs(x) > Math.abs(y) + 1.5f) {
            newOrientation = x > 0 ? 2 : 3;
        }
        if (newOrientation != orientation) {
            orientation = newOrientation;
            // The loop runs over a copy, so a listener can unregister inside its callback without
            // breaking the iteration.
            for (OrientationListener listener : new ArrayList<OrientationListener>(listeners)) {
                listener.onOrientationChanged(orientation);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
