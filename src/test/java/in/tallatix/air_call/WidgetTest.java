/*
 * Checks the home-screen widget's buttons through Robolectric's AppWidgetManager shadow, with
 * partial updates applied so that icon swaps show up. Each test gets a fresh widget from its field
 * initialiser and taps a view. It then lets the main looper run the resulting work and reads the
 * widget's current views, its icons, the started or stopped service and the stored flags.
 */
package in.tallatix.air_call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTest.PartlyUpdatingWidgetManager.class)
public class WidgetTest {

	/** Robolectric's AppWidgetManager drops partial updates: this one applies them to the widgets' views. */
	@Implements(AppWidgetManager.class)
	public static class PartlyUpdatingWidgetManager extends ShadowAppWidgetManager {
		@Implementation
		protected void partiallyUpdateAppWidget(int[] appWidgetIds, RemoteViews views) {
			for (int appWidgetId : appWidgetIds) {
				// reapply writes only the actions in views onto the existing view, so icons set by
				// earlier updates stay.
				views.reapply(RuntimeEnvironment.getApplication(), getViewFor(appWidgetId));
			}
		}
	}

	Application context = RuntimeEnvironment.getApplication();
	SharedPreferences sett = context.getSharedPreferences("Tallatix", Context.MODE_PRIVATE);
	AppWidgetManager manager = AppWidgetManager.getInstance(context);

	int create() {
		// As a home screen does, a full update draws the widget anew from its layout.
		shadowOf(manager).setAlwaysRecreateViewsDuringUpdate(true);
		return shadowOf(manager).createWidget(air_widget.class, R.layout.widget1);
	}

	/**
	 * Created when JUnit builds the test instance, before any test body writes preferences;
	 * newWidgetShowsStoredFlags therefore creates a second widget after storing its flags.
	 */
	int id = create();

	View tap(int view) {
		// Idling runs what the click queued on the main looper.
		shadowOf(manager).getViewFor(id).findViewById(view).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Looks the view up again, because a full update may have replaced the widget's views.
		return shadowOf(manager).getViewFor(id).findViewById(view);
	}

	/**
	 * Returns the drawable resource id the ImageView's current image was created from.
	 */
	int shown(View image) {
		return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void settingsButtonOpensSettings() {
		tap(R.id.button);
		assertEquals(Settings.class.getName(), shadowOf(context).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void powerButtonTogglesServiceBothWays() {
		// The first tap turns the service on from the default of off, so the icon becomes power_c.
		assertEquals(R.drawable.power_c, shown(tap(R.id.turned)));
		assertEquals(CallDetectService.class.getName(), shadowOf(context).getNextStartedService().getComponent().getClassName());
		assertTrue(sett.getBoolean("air_call", false));
		assertEquals(R.drawable.power, shown(tap(R.id.turned)));
		assertEquals(CallDetectService.class.getName(), shadowOf(context).getNextStoppedService().getComponent().getClassName());
		assertFalse(sett.getBoolean("air_call", true));
	}

	@Test
	public void speakerButtonTogglesSpeakerBothWays() {
		assertEquals(R.drawable.spk_c, shown(tap(R.id.spk)));
		assertTrue(sett.getBoolean("air_call_speaker", false));
		// Checks that the power update leaves the speaker icon as the earlier tap set it.
		assertEquals("the power button still works", R.drawable.power_c, shown(tap(R.id.turned)));
		assertEquals("and the speaker keeps its icon", R.drawable.spk_c, shown(shadowOf(manager).getViewFor(id).findViewById(R.id.spk)));
		assertEquals(R.drawable.spk, shown(tap(R.id.spk)));
		assertFalse(sett.getBoolean("air_call_speaker", true));
	}

	@Test
	public void newWidgetShowsStoredFlags() {
		sett.edit().putBoolean("air_call", true).putBoolean("air_call_speaker", true).commit();
		int stored = create();
		assertEquals(R.drawable.power_c, shown(shadowOf(manager).getViewFor(stored).findViewById(R.id.turned)));
		assertEquals(R.drawable.spk_c, shown(shadowOf(manager).getViewFor(stored).findViewById(R.id.spk)));
	}
}
