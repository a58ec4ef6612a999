/*
 * Loads five on/off call options and a toast position from the "Tallatix" preferences into check
 * boxes and a radio group, then writes all of them back in one commit from the Save listener. Each
 * other control's click listener restyles the Save button to show there are unsaved changes, and
 * Save sets it back to "Saved" after committing. The position is stored as an int: 1 for Top, 2
 * for Center and 3 for Bottom. The int is chosen from the label of the checked radio button.
 */
package in.tallatix.air_call;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * Edits the call options in the "Tallatix" preferences. Nothing is stored until Save is tapped.
 */
public class Settings extends Activity {

	CheckBox speak, vib, msg,pocket;
	CheckBox reject;
	Button save;
	RadioGroup rg;
	RadioButton rb, rb_i;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_settings);
		
		//initialize widgets
		speak = (CheckBox) findViewById(R.id.checkBox1);
		vib = (CheckBox) findViewById(R.id.checkBox2);
		msg = (CheckBox) findViewById(R.id.checkBox3);
		pocket=(CheckBox) findViewById(R.id.checkBox4);
		reject=(CheckBox) findViewById(R.id.checkBox5);
		save = (Button) findViewById(R.id.save);
		rg=(RadioGroup) findViewById(R.id.radio_gravity);

		//get data from preferences
		SharedPreferences sett = getSharedPreferences("Tallatix",
				Context.MODE_PRIVATE);
		// A single editor is created here and captured by the Save listener, so every Save tap
		// reuses it and commits all six values together.
		final SharedPreferences.Editor editor = sett.edit();
		// These are the defaults when a key is absent: speaker, pocket and reject are off, and
		// vibrate and message are on.
		speak.setChecked(sett.getBoolean("air_call_speaker", false));
		vib.setChecked(sett.getBoolean("air_call_vibrate", true));
		msg.setChecked(sett.getBoolean("air_call_msg", true));
		pocket.setChecked(sett.getBoolean("air_call_pocket", false));
		reject.setChecked(sett.getBoolean("air_call_reject", false));
		// toast_gravity defaults to 1, so with no saved value the Top button is checked. A stored
		// 2 checks Center and a stored 3 checks Bottom.
		int r_sel=sett.getInt("toast_gravity", 1);
		switch(r_sel){
		case 1: rb_i=(RadioButton) findViewById(R.id.r_top); break;
		case 2: rb_i=(RadioButton) findViewById(R.id.r_center); break;
		case 3: rb_i=(RadioButton) findViewById(R.id.r_bottom); break;
		}
		rb_i.setChecked(true);
		
		//add onclick listeners
		
		speak.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Marks changes as pending by replacing the "Saved" label and btn_clicked drawable
				// that the Save listener sets. Every control below uses the same two calls.
				save.setBackgroundResource(R.drawable.btn);
				save.setText("Save Changes");
			}

		});
		reject.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				save.setBackgroundResource(R.drawable.btn);
				save.setText("Save Changes");
			}

		});
		// Gives each of the three position buttons its own copy of the same restyling listener, so
		// changing the position also marks the screen as unsaved.
		for (int id : new int[] { R.id.r_top, R.id.r_center, R.id.r_bottom }) findViewById(id).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				save.setBackgroundResource(R.drawable.btn);
				save.setText("Save Changes");
			}

		});
		vib.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				save.setBackgroundResource(R.drawable.btn);
				save.setText("Save Changes");
			}

		});
		msg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				save.setBackgroundResource(R.drawable.btn);
				save.setText("Save Changes");
			}

		});
		pocket.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				save.setBackgroundResource(R.drawable.btn);
				save.setText("Save Changes");
			}

		});

		save.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each if/else writes the box's current state, so after Save the stored flag
				// matches the box.
				if (speak.isChecked()) {
					editor.putBoolean("air_call_speaker", true);
				}
				else{editor.putBoolean("air_call_speaker", false);}
				if (vib.isChecked()) {
					editor.putBoolean("air_call_vibrate", true);
				}
				else{editor.putBoolean("air_call_vibrate", false);}
				if (msg.isChecked()) {
					editor.putBoolean("air_call_msg", true);
				}
				else{editor.putBoolean("air_call_msg", false);}	
				if (pocket.isChecked()) {
					editor.putBoolean("air_call_pocket", true);
				}
				else{editor.putBoolean("air_call_pocket", false);}
				if (reject.isChecked()) {
					editor.putBoolean("air_call_reject", true);
				}
				else{editor.putBoolean("air_call_reject", false);}
				
				// Maps the checked button's label to the stored int. rg_s starts at 1, so a label
				// matching none of the three stores Top. For example, with Center checked only the
				// second test matches, and 2 is saved.
				int selectedId=rg.getCheckedRadioButtonId();
				int rg_s=1;
					  
				rb=(RadioButton) findViewById(selectedId);
			    if(rb.getText().equals("Top"))rg_s=1;
			    if(rb.getText().equals("Center"))rg_s=2;
			    if(rb.getText().equals("Bottom"))rg_s=3;
				editor.putInt("toast_gravity", rg_s);
				// commit writes to storage synchronously before the button switches to "Saved".
				editor.commit();
				save.setText("Saved");
				save.setBackgroundResource(R.drawable.btn_clicked);
                    
				  }
			

		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.settings, menu);
		return true;
	}

}
