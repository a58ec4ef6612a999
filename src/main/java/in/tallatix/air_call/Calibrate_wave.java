/*
 * Calibrates a wave gesture by timing three successive proximity-sensor changes. The activity
 * registers itself for proximity events when created and unregisters when destroyed. Each event
 * stamps a slot of times, appends a line to the log string shown in the text view, and advances
 * step. After the third event it derives a window of 200 ms either side of the first-to-third
 * interval.
 */
package in.tallatix.air_call;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.widget.TextView;

public class Calibrate_wave extends Activity implements SensorEventListener{

	private SensorManager sensorManager;
	TextView tv;
	/**
	 * Slots 1, 2 and 3 hold the millisecond stamps of the first three proximity events.
	 */
	long[] times=new long[5];
	/**
	 * Calibration moves from step 1 to step 2, step 3 and then to step 4. No case handles 4, so
	 * later proximity events are ignored.
	 */
	int step=1;
	/**
	 * Grows with every event, and each setText shows the whole history, not just the latest line.
	 */
	String log="";
	long time_diff_2_1=0;
	long min_total_time=0;
	long max_total_time=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calibrate_wave);
		tv=(TextView) findViewById(R.id.sns);
		start_sensor();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.calibrate_wave, menu);
		return true;
	}

	@Override
	public void onAccuracyChanged(Sensor arg0, int arg1) {
		
	}
	
	void start_sensor()
	{
		sensorManager=(SensorManager)getSystemService(SENSOR_SERVICE);
		// The listener is registered at normal delay, so events reach onSensorChanged from
		// creation onward.
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY), sensorManager.SENSOR_DELAY_NORMAL);

	}

	@Override
	protected void onDestroy() {
		// Unregistering before super stops further sensor callbacks once the views are torn down.
		sensorManager.unregisterListener(this);
		super.onDestroy();
	}
	
	@Override
	public void onSensorChanged(SensorEvent event) {
		if(event.sensor.getType()==Sensor.TYPE_PROXIMITY)
		{
			switch(step)
			{
				// The first proximity change records the start time, and the next event goes to
				// case 2.
				case 1:
					step=2;
					times[1]=System.currentTimeMillis();
					Log.i("Air Call", "Case 1 : Event.values[0]="+event.values[0]+" Time : "+times[1]);
					log+="\nCase 1 :  Time : "+times[1];
					tv.setText(log);
					break;
				case 2:
					times[2]=System.currentTimeMillis();
					Log.i("Air Call", "Case 2 : Event.values[0]="+event.values[0]+" Time : "+times[2]+" time[2]-time[1] ="+(times[2]-times[1]));
					log+="\nCase 2 : Time : "+times[2]+" time[2]-time[1] ="+(times[2]-times[1]);
					tv.setText(log);
					step=3;
					break;
				case 3:
					times[3]=System.currentTimeMillis();
					Log.i("Air Call", "Case 3 : Event.values[0]="+event.values[0]+" time[3]-time[1] ="+(times[3]-times[1]));
					log+="\nCase 3 : Times[3] = "+times[3];
					tv.setText(log);
					
					time_diff_2_1 = times[2]-times[1];
					log+="\n\n\ntime_diff_2_1 = "+time_diff_2_1;
					
					
					// With times[1]=1000 and times[3]=2500 the interval is 1500, giving min 1300
					// and max 1700.
					min_total_time = times[3]-times[1] - 200;
					max_total_time = times[3]-times[1] + 200;
					

					log+="\n\n\nmin_total_time = "+min_total_time;
					log+="\n\n\nmax_total_time = "+max_total_time;
					
					tv.setText(log);
					
					Log.i("Air Call", "Total Time : "+(times[3]-times[1]));
					// This equals times[3]-times[2], the gap between the second and third events.
					Log.i("Air Call", "Delay : "+(times[3]-times[1]-(times[2]-times[1])));
					step=4;
					break;
			}
		}
	}
}
