/*
 * Lists stations near a location for adding to the group given by groupId, showing name, codes,
 * country, distance and a checkbox. Each bind asks StationWeather whether the station is already
 * in that group. Rows already in the group show a label in place of the country and hide the
 * checkbox. Other rows show the country and a checked or unchecked box taken from the station's
 * isSelected flag. Distance is held in nautical miles and converted to the unit chosen in
 * preferences.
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
import nl.belnotro.aeroweather.parsing.converters.DistanceConverter;

public class NearByStationListAdapter extends ArrayAdapter<Station> {

	/**
	 * The group the stations are offered for; it is used only to check whether a station already
	 * belongs to it.
	 */
	int groupId;

	public NearByStationListAdapter(Context context, int resourceId,
			ArrayList<Station> items, int groupId) {
		super(context, resourceId, items);
		this.groupId = groupId;
	}

	public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
		ViewHolder viewHolder;
		if (pConvertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			pConvertView = inflater.inflate(R.layout.nearby_station_item,
					pParent, false);

			viewHolder = new ViewHolder();
			viewHolder.nameView = (TextView) pConvertView
					.findViewById(R.id.nearby_station_name_text);
			viewHolder.codeView = (TextView) pConvertView
					.findViewById(R.id.nearby_station_code_text);
			viewHolder.iatacode = (TextView) pConvertView
					.findViewById(R.id.nearby_station_iata_code_text);
			viewHolder.countryCodeView = (TextView) pConvertView
					.findViewById(R.id.nearby_country_name_text);
			viewHolder.distanceView = (TextView) pConvertView
					.findViewById(R.id.nearby_distance_text);
			viewHolder.stationSelectedImage = (ImageView) pConvertView
					.findViewById(R.id.station_selectImage);
			pConvertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) pConvertView.getTag();
		}
		Station station = getItem(pPosition);
		viewHolder.station = station;
		viewHolder.nameView.setText(station.Name);
		viewHolder.codeView.setText(station.Code);
		viewHolder.iatacode.setText(station.iata);

		// A new StationWeather is made and queried for every bound row, so scrolling repeats the
		// lookup.
		StationWeather weather = new StationWeather();
		if (weather.isStationAlreadyAdded(station.PrimaryKey, groupId)) {
			viewHolder.countryCodeView.setText(R.string.station_added_label);
			viewHolder.stationSelectedImage.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.stationSelectedImage.setVisibility(View.VISIBLE);
			// CountryCode must not be null here; an empty code clears the view so a recycled row
			// does not keep another station's country.
			if (!station.CountryCode.equals(""))
				viewHolder.countryCodeView.setText(station.getCountryName());
			else
				viewHolder.countryCodeView.setText("");
			// A selected row is disabled and an unselected one re-enabled; the else branch matters
			// because rows are recycled.
			if (station.isSelected) {
				viewHolder.stationSelectedImage
						.setImageResource(R.drawable.checkbox_checked);
				pConvertView.setEnabled(false);
			} else {
				viewHolder.stationSelectedImage
						.setImageResource(R.drawable.checkbox_unchecked);
				pConvertView.setEnabled(true);
			}
		}
		String distanceUnit = PreferenceLoader.getInstance()
				.getDistanceUnit();
		// Only the exact strings "KM" and "MI" convert. Any other value, including a different
		// letter case, falls back to the raw nautical-mile value with "NM".
		if (distanceUnit.equals("KM")) {
			viewHolder.distanceView.setText(String.valueOf(DistanceConverter
					.nauticalMileToKilometer(station.distance))
					+ " "
					+ distanceUnit);
		} else if (distanceUnit.equals("MI")) {
			viewHolder.distanceView.setText(String.valueOf(DistanceConverter
					.nauticalMileToMiles(station.distance))
					+ " "
					+ distanceUnit);
		} else {
			viewHolder.distanceView.setText(String.valueOf(station.distance)
					+ " NM");
		}
		// Only the night branch sets colours, so in day mode rows keep the colours the layout
		// defines.
		if (PreferenceLoader.getInstance().isNightMode()) {
			((RelativeLayout) pConvertView
					.findViewById(R.id.nearbylistitemcontainerlayout))
					.setBackgroundColor(-14869219);
			viewHolder.nameView.setTextColor(Color.WHITE);
			viewHolder.iatacode.setTextColor(Color.WHITE);
			viewHolder.codeView.setTextColor(Color.WHITE);
			viewHolder.countryCodeView.setTextColor(Color.WHITE);
		}
		return pConvertView;
	}

	public static class ViewHolder {
		Station station;
		TextView nameView;
		TextView codeView;
		public TextView countryCodeView;
		ImageView stationSelectedImage;
		TextView distanceView;
		TextView iatacode;
	}
}
