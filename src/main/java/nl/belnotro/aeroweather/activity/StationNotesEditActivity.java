/*
 * Edits free-text notes for the station whose code comes in the "stationcode" intent extra.
 * onCreate builds a Station holding only that code, loads its existing notes into the text box,
 * and wires the clear and save buttons. Save cleans the text, stores it with saveNotes and
 * finishes. Night mode recolours both panels and pads the buttons.
 */
package nl.belnotro.aeroweather.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import nl.belnotro.aeroweather.R;
import nl.belnotro.aeroweather.entity.Station;
import nl.belnotro.aeroweather.loaders.PreferenceLoader;

/**
 * Class StationNotesEditActivity will handle user notes for a specific station
 *
 */
public class StationNotesEditActivity extends Activity implements View.OnClickListener {
	
	EditText notesEditText;
	Station station;
	String stationCode ="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.station_notes);
		
		Intent intent = getIntent();
		stationCode = intent.getStringExtra("stationcode");
		notesEditText = findViewById(R.id.NotesEditText);
		
		// Only Code is set on this Station before getNotes and saveNotes are called on it.
		station = new Station();
		station.Code = stationCode;
		
		View v = findViewById(R.id.station_notes_clear_button);
		v.setOnClickListener(this);
		
		v = findViewById(R.id.station_notes_save_button);
		v.setOnClickListener(this);
		
		TextView notesHeading = findViewById(R.id.edit_station_notes_header_label);
		notesHeading.setText(stationCode);
		
		notesEditText.setText(station.getNotes());

		if(PreferenceLoader.getInstance().isNightMode()){
			RelativeLayout relativeLayout = findViewById(R.id.edit_station_notes_screen_header_panel);
			relativeLayout.setBackgroundResource(R.color.title_bg_color_night);
			relativeLayout = findViewById(R.id.edit_station_notes_screen_bottom_panel);
			relativeLayout.setBackgroundResource(R.color.title_bg_color_night);
			findViewById(R.id.station_notes_clear_button).setPadding(10,0,10,0);
			findViewById(R.id.station_notes_save_button).setPadding(10,0,10,0);
		}
	}
	
	@Override
	public void onClick(View v) {

		switch(v.getId()) {

			// Clearing only empties the box; nothing is stored until save is pressed.
			case R.id.station_notes_clear_button:
				notesEditText.setText("");
				break;


			case R.id.station_notes_save_button:
				// All single and double quotes are removed before trimming, so `  it's "ok"` is
				// saved as `its ok`.
				String notesText = 
					notesEditText.getText().toString().replaceAll("'", "").replaceAll("\"", "");
				notesText = notesText.trim();
				if (notesText.endsWith("\n")) {
					notesText = notesText.substring(0, notesText.length() - 1);
				}
				station.saveNotes(notesText);
				finish();
				break;
		}
	}
}
