/*
 * Watches the device's default proximity sensor and calls the owner's onClose callback when
 * something is near. onResume and onPause should bracket the owner's own lifecycle, so that the
 * listener is registered only while the owner is in front.
 */
package com.galnetra.tools;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Reports through IOnSensor.onClose when the proximity sensor is covered.
 */
public class PlaySensor implements SensorEventListener {
	private SensorManager manager;
	private Sensor sensor;
	private IOnSensor onSensor;

	public interface IOnSensor {
		void onClose();
	}

	public PlaySensor(Context context, IOnSensor onSensor) {
		this.onSensor = onSensor;
		manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		sensor = manager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
	}

	public void onPause() {
		manager.unregisterListener(this);
	}

	public void onResume() {
		manager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// A reading equal to the maximum range means far; anything smaller counts as covered.
		if (event.values[0] < event.sensor.getMaximumRange())
			onSensor.onClose();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
