/*
 * Runs as a started service that answers or ends a ringing call when something comes near the
 * proximity sensor and then goes away. onCreate subscribes to call-state changes. Each ring resets
 * the wave state, may show the positioned toast and registers for sensor events. Any other state
 * unregisters the sensor. onSensorChanged turns each near-then-far pair into take_wave, which
 * vibrates and then answers or ends the call as the stored flags choose. onDestroy drops both
 * listeners.
 */
package in.tallatix.air_call;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.IBinder;
import android.os.Vibrator;
import android.telecom.TelecomManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

/**
 * Answers a ringing call when a hand is waved over the proximity sensor. It listens to the call
 * state while it runs, and to the sensor only while a call rings. Its options are the ones Settings
 * stores in the "Tallatix" preferences, read with the same defaults.
 */
public class CallDetectService extends Service implements SensorEventListener {

	TelephonyManager tm;
	SensorManager sensorManager;
	Sensor proximity;
	SharedPreferences sett;
	/**
	 * True until the first sensor event of the current ring has been handled; only pocket mode
	 * reads it.
	 */
	boolean first_reading;
	/**
	 * Set by a near reading and cleared by the far reading that fires a wave, so each wave acts
	 * once.
	 */
	boolean near;

	PhoneStateListener call_listener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			if (state == TelephonyManager.CALL_STATE_RINGING) {
				if (sett.getBoolean("air_call_msg", true)) {
					show_message();
				}
				// Reset before registering, so a wave half-seen during an earlier ring cannot
				// finish on this one.
				first_reading = true;
				near = false;
				sensorManager.registerListener(CallDetectService.this, proximity, SensorManager.SENSOR_DELAY_NORMAL);
			} else {
				// Idle and off-hook both release the sensor, so it is only polled while a call
				// rings.
				sensorManager.unregisterListener(CallDetectService.this);
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		sett = getSharedPreferences("Tallatix", Context.MODE_PRIVATE);
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		proximity = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		tm.listen(call_listener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	@Override
	public void onDestroy() {
		tm.listen(call_listener, PhoneStateListener.LISTEN_NONE);
		sensorManager.unregisterListener(this);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// A wave is a near reading and then a far one. In pocket mode a first reading that is
		// near means the phone is in a pocket, so taking it out is no wave.
		if (event.values[0] < proximity.getMaximumRange()) {
			// With a maximum range of 5, a reading of 0 is near and 5 is far; a first reading of 0
			// in pocket mode leaves near false, so the 5 that follows fires nothing.
			near = !(first_reading && sett.getBoolean("air_call_pocket", false));
		} else if (near) {
			near = false;
			take_wave();
		}
		first_reading = false;
	}

	void take_wave() {
		if (sett.getBoolean("air_call_vibrate", true)) {
			((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(100);
		}
		TelecomManager telecom = (TelecomManager) getSystemService(TELECOM_SERVICE);
		if (sett.getBoolean("air_call_reject", false)) {
			telecom.endCall();
		} else {
			telecom.acceptRingingCall();
			if (sett.getBoolean("air_call_speaker", false)) {
				((AudioManager) getSystemService(AUDIO_SERVICE)).setSpeakerphoneOn(true);
			}
		}
	}

	// Gravity codes are the ones Settings stores: 1 for top, 2 for center and 3 for bottom.
	void show_message() {
		View layout = LayoutInflater.from(this).inflate(R.layout.toast, null);
		int gravity = Gravity.TOP;
		switch (sett.getInt("toast_gravity", 1)) {
		case 2: gravity = Gravity.CENTER; break;
		case 3: gravity = Gravity.BOTTOM; break;
		}
		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(gravity, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
	}
}
