/*
 * Drives the service under Robolectric. Each test starts the service, sets the shadow phone to
 * ringing and feeds proximity events. It then checks the recorded answer and end counts, the
 * speaker, vibration, toast and sensor registration. Preferences written before start() are what
 * the service sees, since it reads them at each ring and each wave.
 */
package in.tallatix.air_call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Vibrator;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowTelecomManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CallDetectServiceTest.RecordingTelecomManager.class)
public class CallDetectServiceTest {

	/** Robolectric's TelecomManager records neither answer nor end: this one counts them. */
	@Implements(TelecomManager.class)
	public static class RecordingTelecomManager extends ShadowTelecomManager {
		/**
		 * These are static, so they outlive each test instance; setUp sets them back to zero
		 * before every test.
		 */
		static int accepted, ended;

		@Implementation
		protected void acceptRingingCall() {
			accepted++;
		}

		@Implementation
		public boolean endCall() {
			ended++;
			return true;
		}
	}

	Context context = RuntimeEnvironment.getApplication();
	SharedPreferences.Editor sett = context.getSharedPreferences("Tallatix", Context.MODE_PRIVATE).edit();
	SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	TelephonyManager phone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
	ServiceController<CallDetectService> controller;

	@Before
	public void setUp() {
		RecordingTelecomManager.accepted = 0;
		RecordingTelecomManager.ended = 0;
		// A maximum range of 5 makes read(0) near and read(5) far, since the service compares with
		// a strict less-than.
		shadowOf(proximity).setMaximumRange(5);
		shadowOf(sensors).addSensor(proximity);
	}

	CallDetectService start() {
		controller = Robolectric.buildService(CallDetectService.class).create().startCommand(0, 1);
		return controller.get();
	}

	void ring() {
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
	}

	void read(float distance) {
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(proximity).setValues(new float[] { distance }).build());
	}

	/**
	 * One near reading and then one far reading: the pair the service counts as a single wave.
	 */
	void wave() {
		read(0);
		read(5);
	}

	/**
	 * Speaker is switched on here, while vibration and the message keep their default of true.
	 */
	@Test
	public void waveAnswersRingingCallWithSpeakerAndVibration() {
		sett.putBoolean("air_call_speaker", true).commit();
		start();
		ring();
		wave();
		assertEquals(1, RecordingTelecomManager.accepted);
		assertEquals(0, RecordingTelecomManager.ended);
		assertTrue(((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn());
		// 100 is the number of milliseconds take_wave asks the vibrator for.
		assertEquals(100, shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		TextView message = ShadowToast.getLatestToast().getView().findViewById(R.id.tv9);
		assertEquals(context.getString(R.string.how_to), message.getText().toString());
	}

	@Test
	public void rejectEndsCallWithoutSpeakerOrVibration() {
		sett.putBoolean("air_call_reject", true).putBoolean("air_call_speaker", true)
				.putBoolean("air_call_vibrate", false).commit();
		start();
		ring();
		wave();
		assertEquals(1, RecordingTelecomManager.ended);
		assertEquals(0, RecordingTelecomManager.accepted);
		// Reject takes the endCall branch, so the stored speaker flag is never applied.
		assertFalse(((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn());
		assertFalse(shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
	}

	@Test
	public void pocketModeIgnoresTakingPhoneOut() {
		sett.putBoolean("air_call_pocket", true).commit();
		start();
		ring();
		// The first wave's near reading is the ring's first reading, so pocket mode treats it as
		// the phone leaving a pocket and nothing is answered.
		wave();
		assertEquals(0, RecordingTelecomManager.accepted);
		// first_reading is now false, so the same pair counts as a wave.
		wave();
		assertEquals(1, RecordingTelecomManager.accepted);
	}

	@Test
	public void messageShowsAtStoredPositionOrNotAtAll() {
		start();
		int[] gravities = { Gravity.TOP, Gravity.CENTER, Gravity.BOTTOM };
		// Codes 1 to 3 map to gravities[code - 1]; for example, code 3 expects BOTTOM.
		for (int code = 1; code <= 3; code++) {
			sett.putInt("toast_gravity", code).commit();
			ring();
			assertEquals(gravities[code - 1], ShadowToast.getLatestToast().getGravity());
			// Ending the ring releases the sensor, so the next ring starts afresh.
			shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
		}
		// Clears earlier toasts so that the count below covers only the silenced ring.
		ShadowToast.reset();
		sett.putBoolean("air_call_msg", false).commit();
		ring();
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void sensorIsReleasedWhenRingingEnds() {
		CallDetectService service = start();
		ring();
		assertTrue(shadowOf(sensors).hasListener(service, proximity));
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, null);
		// Off-hook is not ringing, so no sensor listener of any kind remains.
		assertFalse(shadowOf(sensors).hasListener(service));
	}

	@Test
	public void stoppedServiceHearsNothing() {
		CallDetectService service = start();
		ring();
		controller.destroy();
		assertFalse(shadowOf(sensors).hasListener(service));
		// After destroy the call listener is removed, so this ring registers nothing and the wave
		// reaches no listener.
		ring();
		wave();
		assertFalse(shadowOf(sensors).hasListener(service));
		assertEquals(0, RecordingTelecomManager.accepted);
	}
}
