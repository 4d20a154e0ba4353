/*
 * Edits the free-text notes for one station, whose code arrives in the intent extra "stationcode".
 * onCreate builds a Station holding only that code, shows a header label and loads the existing
 * notes into the text field. Clear empties the field. Save hides the keyboard, strips quotes,
 * stores the text through saveNotes, reports RESULT_OK and finishes. Night mode recolours the
 * panels and heading and pads the buttons.
 */
package nl.belnotro.aeroweather.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import nl.belnotro.aeroweather.R;
import nl.belnotro.aeroweather.entity.Station;
import nl.belnotro.aeroweather.loaders.PreferenceLoader;

public class TabStationNotesEditActivity extends Activity implements
		View.OnClickListener {

	String stationCode = "";
	EditText notesEditText;
	Station station;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_station_notes);
		Intent intent = getIntent();
		stationCode = intent.getStringExtra("stationcode");
		notesEditText = (EditText) findViewById(R.id.NotesEditText);
		// This bare Station, carrying only the code from the extra, is also the object used later
		// for getNotes and saveNotes.
		station = new Station();
		station.Code = stationCode;
		ArrayList<Station> _list = station.getStationsWithNameOrCode(stationCode);
		// The header shows the matched station's Code only when the lookup returns exactly one
		// station. Zero or several matches fall back to the raw extra.
		if (_list.size() == 1) {
			((TextView) findViewById(R.id.edit_station_notes_header_label))
					.setText(_list.get(0).Code);
		} else {
			((TextView) findViewById(R.id.edit_station_notes_header_label))
					.setText(stationCode);
		}
		findViewById(R.id.station_notes_clear_button)
				.setOnClickListener(this);
		findViewById(R.id.station_notes_save_button).setOnClickListener(this);
		notesEditText.setText(station.getNotes());
		if (PreferenceLoader.getInstance().isNightMode()) {
			RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.edit_station_notes_screen_header_panel);
			mainLayout.setBackgroundResource(R.color.title_bg_color_night);
			mainLayout = (RelativeLayout) findViewById(R.id.edit_station_notes_screen_bottom_panel);
			mainLayout.setBackgroundResource(R.color.title_bg_color_night);

			((TextView) findViewById(R.id.edit_station_notes_notes_heading_label))
					.setTextColor(Color.WHITE);
			findViewById(R.id.station_notes_clear_button).setPadding(10, 0, 10,
					0);
			findViewById(R.id.station_notes_save_button).setPadding(10, 0, 10,
					0);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.station_notes_clear_button:
			// Clearing only empties the field. Nothing is stored until save is pressed.
			notesEditText.setText("");
			break;

		case R.id.station_notes_save_button:
			// Hiding the keyboard is wrapped so that a failure there cannot stop the notes from
			// being saved.
			try {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(notesEditText.getWindowToken(),
						InputMethodManager.RESULT_UNCHANGED_SHOWN);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// Single and double quotes are removed before trimming. For example, "Check 'RWY'
			// \"09\"  " becomes "Check RWY 09".
			String notes = notesEditText.getText().toString()
					.replaceAll("'", "").replaceAll("\"", "").trim();
			if (notes.endsWith("\n")) {
				notes = notes.substring(0, notes.length() - 1);
			}
			station.saveNotes(notes);
			// RESULT_OK tells the caller that the notes were saved; the clear button never sets a
			// result.
			setResult(RESULT_OK);
			finish();
			break;
		}

	}

}
