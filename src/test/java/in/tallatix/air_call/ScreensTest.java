/*
 * Exercises the app's screens under Robolectric against the same "Tallatix" preferences the
 * service reads. It covers the splash delay, the main screen's on/off button and links, the
 * settings form and the calibration screen's timing. Each test builds its activity, clicks views
 * or posts sensor events, and then reads back started intents, view states and stored values.
 */
package in.tallatix.air_call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	Context context = RuntimeEnvironment.getApplication();
	SharedPreferences sett = context.getSharedPreferences("Tallatix", Context.MODE_PRIVATE);

	/**
	 * Advances the main looper's clock by the given time and runs whatever became due, which is
	 * how delayed posts are reached.
	 */
	void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void splashOpensMainScreenAfterFourSeconds() {
		Activity splash = Robolectric.setupActivity(Splashscreen.class);
		// At 3.9 seconds nothing has started; the further 100 ms reach the 4-second mark, where
		// the main screen opens.
		idle(3900);
		assertNull(shadowOf(splash).getNextStartedActivity());
		idle(100);
		assertTrue(splash.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void mainButtonTurnsServiceOnAndOff() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		Button turn = main.findViewById(R.id.button1);
		assertEquals("Turn On", turn.getText().toString());
		turn.performClick();
		assertEquals(CallDetectService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
		assertEquals("Turn Off", turn.getText().toString());
		// The button's state is kept in the air_call flag as well as in its label.
		assertTrue(sett.getBoolean("air_call", false));
		turn.performClick();
		assertEquals(CallDetectService.class.getName(), shadowOf(main).getNextStoppedService().getComponent().getClassName());
		assertEquals("Turn On", turn.getText().toString());
		assertFalse(sett.getBoolean("air_call", true));
	}

	@Test
	public void storedOnRestartsServiceAndNextTapTurnsItOff() {
		// With air_call already true, opening the main screen starts the service by itself and
		// labels the button Turn Off.
		sett.edit().putBoolean("air_call", true).commit();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		Button turn = main.findViewById(R.id.button1);
		assertEquals("Turn Off", turn.getText().toString());
		assertEquals(CallDetectService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
		turn.performClick();
		assertFalse(sett.getBoolean("air_call", true));
	}

	@Test
	public void mainScreenOpensRatingPageAndSettingsAndBackFinishes() {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// The view with id settings opens the store page, while the one with id sett opens the
		// settings screen.
		main.findViewById(R.id.settings).performClick();
		Intent market = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=in.tallatix.air_call", market.getDataString());
		main.findViewById(R.id.sett).performClick();
		assertEquals(Settings.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	/**
	 * The two arrays pair up by index: BOXES[i] is the box for KEYS[i].
	 */
	static final int[] BOXES = { R.id.checkBox1, R.id.checkBox2, R.id.checkBox3, R.id.checkBox4, R.id.checkBox5 };
	static final String[] KEYS = { "air_call_speaker", "air_call_vibrate", "air_call_msg", "air_call_pocket", "air_call_reject" };

	/**
	 * Expects at least five flags, in the order of KEYS, and the id of the radio button that
	 * should be checked.
	 */
	void assertShown(Activity screen, int radio, boolean... boxes) {
		for (int i = 0; i < BOXES.length; i++) {
			assertEquals(KEYS[i], boxes[i], ((CheckBox) screen.findViewById(BOXES[i])).isChecked());
		}
		assertTrue(((RadioButton) screen.findViewById(radio)).isChecked());
	}

	@Test
	public void settingsShowDefaultsWhenNothingIsStored() {
		// Vibrate and message default to true and the rest to false, with the top position,
		// matching the defaults CallDetectService reads.
		assertShown(Robolectric.setupActivity(Settings.class), R.id.r_top, false, true, true, false, false);
	}

	@Test
	public void settingsShowStoredValuesAndSaveChanges() {
		boolean[] stored = { true, false, false, true, true };
		// Gravity code 3 should check r_bottom.
		SharedPreferences.Editor editor = sett.edit().putInt("toast_gravity", 3);
		for (int i = 0; i < KEYS.length; i++) {
			editor.putBoolean(KEYS[i], stored[i]);
		}
		editor.commit();
		Settings screen = Robolectric.setupActivity(Settings.class);
		assertShown(screen, R.id.r_bottom, stored);

		Button save = screen.findViewById(R.id.save);
		// Saving with nothing changed still marks the button Saved, with the clicked background.
		save.performClick();
		assertEquals("Saved", save.getText().toString());
		assertEquals(R.drawable.btn_clicked, shadowOf(save.getBackground()).getCreatedFromResId());
		screen.findViewById(R.id.checkBox1).performClick();
		screen.findViewById(R.id.checkBox2).performClick();
		screen.findViewById(R.id.r_center).performClick();
		// Any change in the form turns the button back to its unsaved label and background.
		assertEquals("Save Changes", save.getText().toString());
		assertEquals(R.drawable.btn, shadowOf(save.getBackground()).getCreatedFromResId());
		save.performClick();
		for (int i = 0; i < KEYS.length; i++) {
			// Only the first two flags were toggled: speaker goes from true to false, vibrate from
			// false to true, and the other three keep their stored values.
			assertEquals(KEYS[i], stored[i] != i < 2, sett.getBoolean(KEYS[i], false));
		}
		// r_center is stored as code 2.
		assertEquals(2, sett.getInt("toast_gravity", 0));
	}

	@Test
	public void calibrationMeasuresThreeReadingsInTurn() {
		SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
		shadowOf(sensors).addSensor(proximity);
		ActivityController<Calibrate_wave> controller = Robolectric.buildActivity(Calibrate_wave.class).setup();
		Calibrate_wave screen = controller.get();
		TextView sns = screen.findViewById(R.id.sns);
		String shown = "";
		// Readings alternate 0, 1, 0, 1. shown captures the text before each event, so after the
		// loop it holds what the third reading produced.
		for (int reading = 0; reading < 4; reading++) {
			shown = sns.getText().toString();
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(proximity).setValues(new float[] { reading % 2 }).build());
		}
		assertEquals("a fourth reading changes nothing", shown, sns.getText().toString());
		assertTrue(shown, screen.time_diff_2_1 >= 0 && shown.contains("time_diff_2_1 = " + screen.time_diff_2_1));
		// The window is the time from the second to the fourth timestamp, widened by 200 either
		// way; a total of 600 gives 400 to 800.
		long total = screen.times[3] - screen.times[1];
		assertEquals(total - 200, screen.min_total_time);
		assertEquals(total + 200, screen.max_total_time);
		assertTrue(shown, shown.contains("min_total_time = " + (total - 200)) && shown.contains("max_total_time = " + (total + 200)));
		controller.destroy();
		assertFalse("the closed screen lets the sensor go", shadowOf(sensors).hasListener(screen));
	}
}
