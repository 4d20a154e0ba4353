/*
 * Shows a list of setting option strings with a checkmark beside the row at selectedposition.
 * Night mode is read once in the constructor, so a later change shows only in a newly built
 * adapter. setSelectedPreference moves the mark but does not refresh the list itself.
 */
package nl.belnotro.aeroweather.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import nl.belnotro.aeroweather.R;
import nl.belnotro.aeroweather.loaders.PreferenceLoader;

public class TabSettingsListAdapter extends ArrayAdapter<String> {

	ArrayList<String> items;
	int selectedposition;
	Context context;
	/**
	 * Cached at construction; getView never re-reads the preference.
	 */
	private boolean isNighMode=false;
	public TabSettingsListAdapter(Context context, int textViewResourceId, ArrayList<String> objects, int selectedPreference) {
		super(context, textViewResourceId, objects);
		this.items = objects;
		this.context = context;
		this.selectedposition = selectedPreference;
		isNighMode=PreferenceLoader.getInstance().isNightMode();
	}

	// Setters
	public void setSelectedPreference(int selectedPreference) {
		// Takes effect on the next getView, so the list must be redrawn to show it.
		this.selectedposition = selectedPreference;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v;
		ViewHolder holder;
		if (convertView == null) {
			
				LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// if it doesn't exists, inflate it
				v = layoutInflater.inflate(R.layout.tab_settings_list_item, parent, false);
				holder = new ViewHolder();
				holder.settingsName = (TextView) v.findViewById(R.id.settings_item_text);
				holder.checkedImage = (ImageView) v.findViewById(R.id.settings_checkmark_View);
				v.setTag(holder);
			
		} else {
			//if view already exists
			v = convertView;
			holder = (ViewHolder) v.getTag();
		}
		// Reads from the list given to the constructor, the same list stored in items.
		String pref = getItem(position);

		if (isNighMode) {		
			holder.settingsName.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
		} else {
			holder.settingsName.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
		}
		holder.settingsName.setText(pref);

		// INVISIBLE rather than GONE keeps the checkmark's space, so text in marked and unmarked
		// rows lines up.
		if (position == selectedposition) {
			holder.checkedImage.setVisibility(View.VISIBLE);
		} else {
			holder.checkedImage.setVisibility(View.INVISIBLE);
		}

		return v;
	}
	

	// View lookup cache
	public static class ViewHolder {
		public TextView settingsName;
		public ImageView checkedImage;

	}

}
