/*
 * Turns orientation-sensor readings into heading callbacks for subclasses. Listening starts when
 * the map reports it has loaded, and in this class it stops only through setListening(false). Each
 * accepted reading updates lastBearing and is passed on to onHeadingChanged.
 */
package com.melravex.bicycle.map;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.amap.api.maps.AMap;

/**
 * 通过罗盘传感器获取用户朝向
 */
public abstract class CompassSensor implements AMap.OnMapLoadedListener {
    private SensorManager sensorManager;
    private Sensor compassSensor;
    //上一次罗盘朝向
    private float lastBearing;

    public CompassSensor(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Stays null on devices without this sensor, which makes setListening a no-op.
        compassSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
    }

    public void setListening(boolean listening) {
        if (compassSensor == null) {
            return;
        }
        if (listening) {
            sensorManager.registerListener(sensorListener, compassSensor, SensorManager.SENSOR_DELAY_GAME);
        } else {
            sensorManager.unregisterListener(sensorListener);
        }
    }

    private SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            float bearing = event.values[0];
            // A reading passes only with accuracy above 1 (medium or high) and a change of more
            // than half a degree from the last accepted one. lastBearing starts at 0, so a first
            // reading of 0.3 is dropped.
            if (event.accuracy > 1 && Math.abs(lastBearing - bearing) > 0.5) {
                lastBearing = bearing;
                // Mirrors the clockwise azimuth, so 90 is reported as 270.
                onHeadingChanged(360 - bearing);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public abstract void onHeadingChanged(float bearing);

    @Override
    public void onMapLoaded() {
        setListening(true);
    }
}
