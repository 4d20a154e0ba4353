/*
 * Lets the user rename a group and pick its sort order, starting from a Group passed in the
 * launching intent under the "group" extra. onCreate fills the name field and spinner from that
 * group, darkens the header and bottom panels in night mode, and wires the save button. Tapping
 * save cleans the typed name, writes the name and the spinner position back onto the same Group
 * object, calls save on it and closes the screen. Pressing Enter in the name field only hides the
 * keyboard.
 */
package nl.belnotro.aeroweather.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import nl.belnotro.aeroweather.R;
import nl.belnotro.aeroweather.entity.Group;
import nl.belnotro.aeroweather.loaders.PreferenceLoader;

public class TabEditGroup extends Activity implements View.OnKeyListener {
	TextView saveButton;
	EditText groupnameEditText;
	Group group;
	Spinner spinner;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tab_edit_group);
		groupnameEditText = (EditText) findViewById(R.id.edit_group_name_edit);
		spinner=(Spinner)findViewById(R.id.spinner1);
		saveButton = (TextView) findViewById(R.id.edit_group_ok_button);
		// The caller must supply a Group under "group". Without it, group is null and the lines
		// below fail.
		group = getIntent().getParcelableExtra("group");

		groupnameEditText.setText(group.name);
		groupnameEditText.setOnKeyListener(this);
		// The stored orderBy is used directly as a spinner index, so it must lie within the
		// spinner's item range.
		spinner.setSelection(group.orderBy);
		if (PreferenceLoader.getInstance().isNightMode()) {
			RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.edit_group_screen_header_panel);
			mainLayout.setBackgroundResource(R.color.title_bg_color_night);
			mainLayout = (RelativeLayout) findViewById(R.id.edit_group_screen_bottom_panel);
			mainLayout.setBackgroundResource(R.color.title_bg_color_night);
			saveButton.setPadding(10, 0, 10, 0);
		}
		saveButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(groupnameEditText.getWindowToken(),
						InputMethodManager.RESULT_UNCHANGED_SHOWN);
				// The cleanup trims the name, collapses runs of spaces and strips dots and both
				// quote kinds. For example, "  My  Group.'s " becomes "My  Group.'s", then "My
				// Group.'s", then "My Group's", then "My Groups".
				String nameof = groupnameEditText.getText().toString().trim()
						.replaceAll("[ ]+", " ").replace(".", "")
						.replaceAll("'", "").replaceAll("\"", "");
				// A name that is empty after cleaning keeps the old name, while the sort order
				// below is still taken and saved.
				if (!nameof.equals("")) {
					group.name = nameof;
				}
				group.orderBy=spinner.getSelectedItemPosition();
				group.save();
				finish();
			}
		});

	}

	public boolean onKey(View v, int keyCode, KeyEvent event) {

		if (KeyEvent.KEYCODE_ENTER == keyCode) {

			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(groupnameEditText.getWindowToken(),
					InputMethodManager.RESULT_UNCHANGED_SHOWN);
			// Consuming Enter on both key down and key up stops the field from handling the key
			// any further.
			return true;
		}
		return false;
	}

}
