package in.tallatix.air_call;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import com.appbrain.AppBrain;

/**
 * Main screen that turns CallDetectService on and off and opens the rating page and Settings. The
 * on/off state is stored under "air_call" in the "Tallatix" preferences, which the widget also
 * writes.
 */
public class MainActivity extends Activity {

	
	Button turn;
	Button rate;
	Button set;
	boolean state;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		
		SharedPreferences sett = getSharedPreferences("Tallatix", Context.MODE_PRIVATE);
   		SharedPreferences.Editor editor = sett.edit();
   		state=sett.getBoolean("air_call",false);
   		// Keeps the in-memory flag equal to the stored one, so the first tap flips the saved
   		// state.
   		detectEnabled=state;
   		AppBrain.initApp(this);
   		//initalize widgets
   		turn=(Button) findViewById(R.id.button1);
   		rate=(Button) findViewById(R.id.settings);
   		set=(Button) findViewById(R.id.sett);
   		
   		
   		// Restarts the service if it was left on. Starting a service that is already running does
   		// not create a second instance. When the state is off, the button keeps its layout text.
   		if(state){
   			turn.setText(getString(R.string.turn_off));
   			Intent intent = new Intent(this, CallDetectService.class);
			startService(intent);
   		}
   		
   		
   		//onclick listeners
		turn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setDetectEnabled(!detectEnabled);
				
			}
		});
		
		rate.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent goToMarket = new Intent(Intent.ACTION_VIEW)
			     .setData(Uri.parse("market://details?id=in.tallatix.air_call"));
				startActivity(goToMarket);
				
			}
		});
		
		set.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MainActivity.this, Settings.class);
				startActivity(i);
				
			}
		});
		
		
	}
	@Override
	public void onBackPressed() {
	    AppBrain.getAds().showInterstitial(this);
	    finish();
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	private boolean detectEnabled;
	
	//starts or stops the detection service and stores the state
	private void setDetectEnabled(final boolean enable) {
		detectEnabled = enable;

		SharedPreferences sett = getSharedPreferences("Tallatix", Context.MODE_PRIVATE);
   		SharedPreferences.Editor editor = sett.edit();

		Intent intent = new Intent(this, CallDetectService.class);
		// The service, the label and the stored flag change together, so this screen and the
		// widget read the same state next time.
		if (enable) {

			startService(intent);
			turn.setText(getString(R.string.turn_off));
			editor.putBoolean("air_call", true);
	   		editor.commit();
		} else {
			stopService(intent);
			turn.setText(getString(R.string.turn_on));
			editor.putBoolean("air_call", false);
	   		editor.commit();
		}
	}

}
