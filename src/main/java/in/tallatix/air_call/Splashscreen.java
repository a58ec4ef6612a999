/*
 * Shows a splash layout, then after 4000 ms a message to its own handler finishes this activity
 * and starts MainActivity.
 */
package in.tallatix.air_call;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

public class Splashscreen extends Activity {
	
	private Handler mHandler;

	private final int END_SPLASH = 1; 

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The no-title feature has to be requested before setContentView, so it comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		
		mHandler = new Handler(new Handler.Callback() {
	    	    @Override
	    	    public boolean handleMessage(Message msg) {
	    	        // Only END_SPLASH triggers the switch. Returning false lets the Handler's
	    	        // default handling run as well.
	    	        if (msg.what == END_SPLASH) {
	    	        	Splashscreen.this.finish();
	                    Intent i = new Intent(Splashscreen.this, MainActivity.class);
	                    startActivity(i);
	    	        }
	    	        return false;
	    	    }
	    	});
	    	mHandler.sendEmptyMessageDelayed(END_SPLASH, 4000);

	}

}
