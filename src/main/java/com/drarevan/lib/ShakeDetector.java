package com.drarevan.lib;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Listens to the accelerometer and reports shakes; the count rises while shakes follow one
 * another closely and starts again after a pause.
 */
public class ShakeDetector implements SensorEventListener {

	/** Acceleration, in multiples of gravity, that counts as a shake. */
	private static final float SHAKE_THRESHOLD_GRAVITY = 2.7f;
	/** Readings this close after a shake belong to that same shake. */
	private static final long SHAKE_SLOP_TIME_MS = 500;
	/** A pause this long starts the count again. */
	private static final long SHAKE_COUNT_RESET_TIME_MS = 3000;

	public interface OnShakeListener {
		public void onShake(int shakeCount);
	}

	private SensorManager sensorManager;
	private OnShakeListener listener;
	private long shakeTimestamp;
	private int shakeCount;

	public ShakeDetector(Context context, OnShakeListener listener) {
		this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		this.listener = listener;
	}

	public void registerShakeListener() {
		Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
	}

	public void unregisterShakeListener() {
		sensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float gX = event.values[0] / SensorManager.GRAVITY_EARTH;
		float gY = event.values[1] / SensorManager.GRAVITY_EARTH;
		float gZ = event.values[2] / SensorManager.GRAVITY_EARTH;
		double gForce = Math.sqrt(gX * gX + gY * gY + gZ * gZ);

		if (gForce > SHAKE_THRESHOLD_GRAVITY) {
			long now = System.currentTimeMillis();
			if (shakeTimestamp + SHAKE_SLOP_TIME_MS > now) {
				return;
			}
			if (shakeTimestamp + SHAKE_COUNT_RESET_TIME_MS < now) {
				shakeCount = 0;
			}
			shakeTimestamp = now;
			shakeCount++;
			listener.onShake(shakeCount);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// Shakes are told by the acceleration alone, whatever the accuracy.
	}
}
