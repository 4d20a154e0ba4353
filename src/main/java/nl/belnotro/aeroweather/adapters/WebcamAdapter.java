/*
 * Binds webcam entries into rows with a thumbnail, title, description, image age and distance from
 * the currently selected station. The thumbnail is handed to ImageLoader together with the row's
 * progress bar. Distance comes from DistanceCalculator using CommonFunctions.selectedStation, so a
 * station must be selected before the list is bound. The result is converted to kilometres or
 * miles per the distance-unit preference, or else shown in nautical miles.
 */
package nl.belnotro.aeroweather.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import nl.belnotro.aeroweather.R;
import nl.belnotro.aeroweather.entity.WebCam;
import nl.belnotro.aeroweather.loaders.PreferenceLoader;
import nl.belnotro.aeroweather.parsing.converters.DistanceConverter;
import nl.belnotro.aeroweather.utils.CommonFunctions;
import nl.belnotro.aeroweather.utils.DistanceCalculator;
import nl.belnotro.aeroweather.utils.ImageLoader;

public class WebcamAdapter extends ArrayAdapter<WebCam> {

	private Activity activity;
	private ArrayList<WebCam> webcamItems = new ArrayList<WebCam>();
	private ImageLoader imageLoader;
	private int greenColor;
	private int redColor;

	public WebcamAdapter(Activity activity, int textViewResourceId, ArrayList<WebCam> objects) {
		super(activity, textViewResourceId, objects);
		this.activity = activity;
		// Built on the application context rather than the activity.
		imageLoader = new ImageLoader(this.activity.getApplicationContext());
		this.webcamItems = objects;
		// Age colours are resolved once here instead of on each bind.
		greenColor = ContextCompat.getColor(getContext(), R.color.age_of_loading_color_green);
		redColor = ContextCompat.getColor(getContext(), R.color.age_of_loading_color_red);
	}

	// View lookup cache
	private static class ViewHolder {
		ImageView webcamImage;
		ProgressBar pb;
		TextView webcamHeading;
		TextView webcamDetail;
		TextView ageOfImage;
		TextView webcamDistance;
	}      

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View v;
		ViewHolder holder;

		if (convertView == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// if it doesn't exists, inflate it
			v = layoutInflater.inflate(R.layout.webcam_list_item, parent, false);
			holder = new ViewHolder();
			v.setTag(holder);
		} else {
			//if view already exists
			v = convertView;
			holder = (ViewHolder) v.getTag();
		}

		// The holder's views are looked up again on every bind, recycled rows included.
		holder.webcamImage = (ImageView) v.findViewById(R.id.webcamimageview);
		holder.webcamHeading = (TextView) v.findViewById(R.id.webcam_title_text);
		holder.webcamDetail = (TextView) v.findViewById(R.id.webcam_description_text);
		holder.ageOfImage = (TextView) v.findViewById(R.id.webcam_age_text);
		holder.webcamDistance = (TextView) v.findViewById(R.id.webcam_distance_text);
		holder.pb = (ProgressBar) v.findViewById(R.id.webcamprogress);

		// The row's progress bar is passed along with the image view.
		imageLoader.DisplayImage(webcamItems.get(position).webcamthumbimageurl, activity, holder.webcamImage, holder.pb);

		holder.webcamHeading.setText(webcamItems.get(position).title);
		holder.webcamDetail.setText(webcamItems.get(position).description);

		//set day and night mode
		if (PreferenceLoader.getInstance().isNightMode()) {
			v.setBackgroundColor(Color.BLACK);
			holder.webcamHeading.setTextColor(Color.WHITE);
		} else {
			v.setBackgroundColor(Color.WHITE);
			holder.webcamHeading.setTextColor(Color.BLACK);
		}
		// Ages are minutes: 75 shows "75 min" in red, 60 or less is green, and a negative age such
		// as -1 shows "0 minutes" in green.
		if (webcamItems.get(position).ageOfImage >= 0) {
			if (webcamItems.get(position).ageOfImage > 60)
				holder.ageOfImage.setTextColor(redColor);
			else{
				holder.ageOfImage.setTextColor(greenColor);
			}
			holder.ageOfImage.setText(webcamItems.get(position).ageOfImage + " min");
		} else {
			holder.ageOfImage.setTextColor(greenColor);
			holder.ageOfImage.setText("0 minutes");
		}

		// Treated as nautical miles, since the converters below start from nautical miles and the
		// fallback labels it NM.
		double distance=DistanceCalculator.calculateDistance(CommonFunctions.selectedStation.Latitude,CommonFunctions.selectedStation.Longitude, webcamItems.get(position).latitude, webcamItems.get(position).longitude);
		String unit=PreferenceLoader.getInstance().getDistanceUnit();

		// Only the exact strings "KM" and "MI" convert; any other value, including other casing,
		// falls through to NM.
		if(unit.equals("KM")){
			holder.webcamDistance.setText(String.valueOf(DistanceConverter.nauticalMileToKilometer(distance))+" "+unit);
		}else if(unit.equals("MI")){
			holder.webcamDistance.setText(String.valueOf(DistanceConverter.nauticalMileToMiles(distance))+" "+unit);
		}else{
			//default unit is NM.
			holder.webcamDistance.setText(String.valueOf(distance)+" NM");
		}

		return v;
	}

}
