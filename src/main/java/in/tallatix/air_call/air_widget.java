/*
 * Draws the home-screen widget and handles its taps, keeping both icons in step with the speaker
 * and service flags that MainActivity and Settings also use. onUpdate builds a full layout for
 * each widget id, with the current icons and click targets. The toggle buttons broadcast back to
 * this class with action strings that onReceive checks. onReceive flips the matching flag, starts
 * or stops CallDetectService for the power toggle, and pushes the new icon to every instance.
 * Other broadcasts go to the superclass, which routes update broadcasts to onUpdate.
 */
package in.tallatix.air_call;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.RemoteViews;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;

/**
 * Home-screen widget. One button opens Settings. Two buttons broadcast back here to toggle the
 * speaker and service flags stored in "Tallatix".
 */
public class air_widget extends AppWidgetProvider {
 
      DateFormat df = new SimpleDateFormat("hh:mm:ss");
      int isOn=0;
      RemoteViews views;
      Context ctx;

      @Override
      public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
            final int N= appWidgetIds.length;

            Log.i("ExampleWidget", "Updating widgets " + Arrays.asList(appWidgetIds));

            SharedPreferences sett=context.getSharedPreferences("Tallatix",Context.MODE_PRIVATE);
            for (int i = 0; i < N; i++) {
                  int appWidgetId = appWidgetIds[i];
                  Intent intent = new Intent(context, Settings.class);
                  // Tapping R.id.button opens Settings. Because the request code and flags are
                  // both 0, each pass gets the same PendingIntent.
                  PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

                  views = new RemoteViews(context.getPackageName(), R.layout.widget1); 
                  // Icons are chosen from the stored flags on every update, so a redraw shows
                  // state written from any screen. A missing key counts as off.
                  views.setImageViewResource(R.id.turned, sett.getBoolean("air_call", false) ? R.drawable.power_c : R.drawable.power);
                  views.setImageViewResource(R.id.spk, sett.getBoolean("air_call_speaker", false) ? R.drawable.spk_c : R.drawable.spk);
                  views.setOnClickPendingIntent(R.id.button, pendingIntent);

                  Intent powerIntent = new Intent(context, air_widget.class);
                  powerIntent.setAction("btn_click");
                  // Both broadcasts use request code 0, but their different actions keep them as
                  // separate PendingIntents, so each button reaches its own branch in onReceive.
                  PendingIntent powerPendingIntent = PendingIntent.getBroadcast(context, 0, powerIntent, 0);
                  views.setOnClickPendingIntent(R.id.turned, powerPendingIntent);
                  Intent speakerIntent = new Intent(context, air_widget.class);
                  speakerIntent.setAction("btn_click_spk");
                  PendingIntent speakerPendingIntent = PendingIntent.getBroadcast(context, 0, speakerIntent, 0);
                  views.setOnClickPendingIntent(R.id.spk, speakerPendingIntent);

                  appWidgetManager.updateAppWidget(appWidgetId, views);
            }
      }

      @Override
      public void onReceive(final Context context, final Intent intent) {
    	   RemoteViews rv=new RemoteViews(context.getPackageName(),
                   R.layout.widget1);
    	  
  	SharedPreferences sett=context.getSharedPreferences("Tallatix",Context.MODE_PRIVATE);
  	final SharedPreferences.Editor editor= sett.edit();
  	// Speaker toggle: a stored false, or a missing key, shows spk_c and saves true. A stored true
  	// shows spk and saves false.
  	if(intent.getAction().equals("btn_click_spk")){
  		if(sett.getBoolean("air_call_speaker", false)==false){
  			rv.setImageViewResource(R.id.spk, R.drawable.spk_c);
  	    	AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
  	    	// A partial update keeps each widget's click handlers and other icon; it reaches every
  	    	// instance of the widget, not only the tapped one.
  	    	appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(new ComponentName(context, air_widget.class)), rv);
  	    	editor.putBoolean("air_call_speaker", true);
  			editor.commit();
  		}
  		else{
  			rv.setImageViewResource(R.id.spk, R.drawable.spk);
  	    	AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
  	    	appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(new ComponentName(context, air_widget.class)), rv);
  	    	editor.putBoolean("air_call_speaker", false);
	    	editor.commit();
  		}
  	}
    	if(intent.getAction().equals("btn_click")){
    		Intent serviceIntent = new Intent(context, CallDetectService.class);
    		// Power toggle: a false or missing flag starts CallDetectService and saves true. A
    		// true flag stops the service and saves false, and the power icon is updated on all
    		// instances to match.
    		Boolean state=sett.getBoolean("air_call", false);
    		if(state==false){
    			context.startService(serviceIntent);
    			editor.putBoolean("air_call", true);
    			editor.commit();
    			rv.setImageViewResource(R.id.turned, R.drawable.power_c);
    	    	AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
    	    	appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(new ComponentName(context, air_widget.class)), rv);
    		}	
    		else{
    			context.stopService(serviceIntent);
    			editor.putBoolean("air_call", false);
    			editor.commit();
    			Log.e("!", "off");
    			rv.setImageViewResource(R.id.turned, R.drawable.power);
    	    	AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
    	    	appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(new ComponentName(context, air_widget.class)), rv);
    		}
    		
          	Log.e("!", intent.getAction()+isOn);
    	}
    	// Passing the intent on lets AppWidgetProvider dispatch the standard widget broadcasts,
    	// such as updates to onUpdate. It ignores the two custom actions.
    	super.onReceive(context, intent);
      }

}
