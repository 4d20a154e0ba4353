/*
 * Renders stations as list rows for picking them into the weather group given by
 * pickedWeatherGroupId. Each row is inflated once, its views are cached in a ViewHolder kept as
 * the view's tag, and it is then filled from the Station returned by getItem. In multi-select
 * mode, which is on unless setMultiSelectMode turns it off, each row checks whether its station
 * already belongs to the group and shows either an added label or a checkbox that reflects
 * isSelected; otherwise the checkbox is removed from the layout. Night mode darkens the row
 * background and whitens its texts.
 */
package nl.belnotro.aeroweather.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import nl.belnotro.aeroweather.R;
import nl.belnotro.aeroweather.entity.Station;
import nl.belnotro.aeroweather.entity.StationWeather;
import nl.belnotro.aeroweather.loaders.PreferenceLoader;

/**
 * 
 * An Array adapter for listing the station items
 */
public class StationListAdapter extends ArrayAdapter<Station> {

	ArrayList<Station> items;
	/**
	 * The group that the already-added check runs against; it is fixed for the life of the
	 * adapter.
	 */
	int groupId;

	/**
	 * Read on every getView, so rows already on screen change only when they are drawn again.
	 */
	private boolean isMultiSelectMode = true;

	public StationListAdapter(Context context, int textViewResourceId,
			ArrayList<Station> items, int pickedWeatherGroupId) {
		super(context, textViewResourceId, items);
		this.items = items;
		this.groupId = pickedWeatherGroupId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (convertView == null) {

			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.station_row_item, parent,
					false);
			holder = new ViewHolder();
			holder.codeView = (TextView) convertView
					.findViewById(R.id.station_list_code_text);
			holder.iatacode = (TextView) convertView
					.findViewById(R.id.station_list_iata_code_text);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.station_list_name_text);
			holder.countryCodeView = (TextView) convertView
					.findViewById(R.id.station_list_country_name_text);
			holder.stationSelectedImage = (ImageView) convertView
					.findViewById(R.id.station_selectImage);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Station rowStation = getItem(position);

		// The holder, being the row's tag, also carries the station it currently shows.
		holder.point = rowStation;

		holder.codeView.setText(rowStation.Code);
		holder.iatacode.setText(rowStation.iata);
		if (isMultiSelectMode) {

			// A new StationWeather is made for each row drawn and asked about this station's
			// PrimaryKey within this adapter's groupId.
			StationWeather weather = new StationWeather();
			boolean isAddedToTheList = weather.isStationAlreadyAdded(
					rowStation.PrimaryKey, groupId);

			// A station already in the group shows the added label in place of its country and
			// hides the checkbox while still keeping its space in the layout.
			if (isAddedToTheList) {
				holder.countryCodeView.setText(R.string.station_added_label);
				holder.stationSelectedImage.setVisibility(View.INVISIBLE);
			} else {
				
				holder.stationSelectedImage.setVisibility(View.VISIBLE);
				holder.countryCodeView.setText(rowStation.getCountryName());
				
				// set background or reset on selection/cancelling the selection
				if (rowStation.isSelected) {
					holder.stationSelectedImage
							.setImageResource(R.drawable.checkbox_checked);
					// A selected row's view is disabled and an unselected one is enabled again;
					// both cases are needed because a recycled view carries its enabled state
					// over.
					convertView.setEnabled(false);

				} else {
					holder.stationSelectedImage
							.setImageResource(R.drawable.checkbox_unchecked);
					convertView.setEnabled(true);
				}
			}
		} else {
			// GONE rather than INVISIBLE, so with multi-select off the checkbox takes no room in
			// the row.
			holder.stationSelectedImage.setVisibility(View.GONE);
			holder.countryCodeView.setText(rowStation.getCountryName());
		}
		holder.nameView.setText(rowStation.Name);

		// Only night mode sets these colours; a row drawn in day mode keeps whatever the layout or
		// an earlier bind left on it.
		if (PreferenceLoader.getInstance().isNightMode()) {
			RelativeLayout rLayout = (RelativeLayout) convertView
					.findViewById(R.id.station_row_item_container_layout);
			rLayout.setBackgroundColor(0xff1d1d1d);
			holder.codeView.setTextColor(Color.WHITE);
			holder.iatacode.setTextColor(Color.WHITE);
			holder.countryCodeView.setTextColor(Color.WHITE);
			holder.nameView.setTextColor(Color.WHITE);
		}

		return convertView;
	}

	public void setMultiSelectMode(boolean isMultiselectMode) {
		this.isMultiSelectMode = isMultiselectMode;
	}

	public static class ViewHolder {
		public TextView countryCodeView;

		TextView codeView;
		TextView iatacode;
		TextView nameView;
		ImageView stationSelectedImage;
		/**
		 * The station last bound to this row, replaced on every getView call.
		 */
		Station point;
	}

}
