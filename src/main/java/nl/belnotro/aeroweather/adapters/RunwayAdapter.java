/*
 * Renders each runway as a list row. A row layout is inflated only for a new view, and its ten
 * child views are cached in a ViewHolder stored as the view's tag. Each call then fills the
 * length, both end designators and the wind component texts and arrows from the Runway at that
 * position. The length unit comes from the PreferenceLoader built in the constructor, while the
 * text colours follow night mode as read from PreferenceLoader.getInstance(). Every row reports
 * itself disabled.
 */
package nl.belnotro.aeroweather.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import nl.belnotro.aeroweather.R;
import nl.belnotro.aeroweather.entity.Runway;
import nl.belnotro.aeroweather.loaders.PreferenceLoader;

/**
 * This is the custom adapter to create our runway listview
 * It reads the runwayadapterview.xml to layout the view
 * 
 * It holds 6 textviews and 4 image views and puts the data
 * from the runway object to the views
 *
 */
public class RunwayAdapter extends ArrayAdapter<Runway> {
	
	/**
	 * The same list handed to the superclass constructor; getView indexes it directly by the row
	 * position it is asked to draw.
	 */
	private ArrayList<Runway> items;
	private PreferenceLoader preferenceLoader;

	/**
	 * If you make an instance of this class dont forget to pass
	 * the right arguments: runwayadapterview xml as layout and a list of runway objects
	 * Othersaide the adapter wont work
	 * 
	 */
	public RunwayAdapter(Context context, int textViewResourceId,ArrayList<Runway> items) {
		super(context, textViewResourceId, items);
		this.items = items;

		// Created once per adapter and queried on every getView call for the runway length unit.
		this.preferenceLoader = new PreferenceLoader(context);

	}


	/**
	 *
	 * Override the getView method to populate the views
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		
		//If you create a new instance of RunwayAdapterview you also need a new ViewHolder
		if (convertView == null) {
			// Only a fresh row inflates the layout and looks up its children; a recycled row
			// reuses the holder from its tag, so every text, image and visibility below must be
			// set again for each row, since the view may still show an earlier runway.
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.runwayadapterview, parent, false);
			holder = new ViewHolder();
			
			holder.length = (TextView) convertView.findViewById(R.id.runwaylength);
			holder.direction = (TextView) convertView.findViewById(R.id.runwayname1);
			holder.direction2 = (TextView) convertView.findViewById(R.id.runwayname2);
			holder.headwind = (TextView) convertView.findViewById(R.id.headwindtext);
			holder.tailwind = (TextView) convertView.findViewById(R.id.tailwindtext);
			holder.crosswind = (TextView) convertView.findViewById(R.id.crosswindtext);
			
			holder.crosswindimageviewleft = (ImageView) convertView.findViewById(R.id.crosswindimage);
			holder.crosswindimageviewright = (ImageView) convertView.findViewById(R.id.crosswindimage2);
			holder.headwindimageview = (ImageView) convertView.findViewById(R.id.headwindimageview);
			holder.tailwindimageview = (ImageView) convertView.findViewById(R.id.tailwindimageview);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		/*
		 * Fill the views with the runway data
		 */

		String unit = preferenceLoader.getRunwayUnit();

		System.out.println("runway prefer : " + unit);

		// Length is held in feet: "meter" or "m" shows metres only, "feet" or "ft" shows feet
		// only, and any other setting shows both, e.g. 3000 ft gives 3000 * 0.3048 = 914.4,
		// rounded to "3000 ft / 914 m".
		if (unit.equals("meter") ||  (unit.equals("m"))) {

			holder.length.setText(Math.round(items.get(position).length * 0.3048f)+" m");

		} else if (unit.equals("feet") ||  (unit.equals("ft"))) {

			holder.length.setText(items.get(position).length +" ft");

		} else {

			holder.length.setText(""+ items.get(position).length + " ft / "+ Math.round(items.get(position).length * 0.3048f)+" m");
		}
		
		// Runways without isadded get no wind figures: only their two designators, "--" as
		// crosswind and all four arrows hidden.
		if(items.get(position).isadded){
			
				holder.direction.setText(""+items.get(position).direction);
				holder.direction2.setText(""+items.get(position).direction2);

			// Variable wind has no single direction, so the head and tail texts are blanked, "var"
			// is shown as crosswind and every arrow is hidden.
			if (items.get(position).isvariablewind) {
				holder.headwind.setText("");
				holder.tailwind.setText("");
				holder.crosswind.setText("var");

				holder.crosswindimageviewleft.setVisibility(View.INVISIBLE);
				holder.crosswindimageviewright.setVisibility(View.INVISIBLE);
				holder.headwindimageview.setVisibility(View.INVISIBLE);
				holder.tailwindimageview.setVisibility(View.INVISIBLE);

			} else {

				// Head and tail texts both show the absolute value of the same signed component,
				// e.g. -8.6 gives "9" plus the wind unit in each; only the arrows and colours
				// below show which one applies.
				holder.headwind.setText(""+ Math.round(Math.abs(items.get(position).headortailwind)) +" "+ items.get(position).windunit);
				holder.tailwind.setText(""+ Math.round(Math.abs(items.get(position).headortailwind)) +" "+ items.get(position).windunit);
				
				holder.crosswind.setText(""+ Math.round(Math.abs(items.get(position).crosswind))+" "+items.get(position).windunit );

				// Set back to visible because a recycled row may have been hidden by an earlier
				// variable-wind or plain runway.
				holder.crosswindimageviewleft.setVisibility(View.VISIBLE);
				holder.crosswindimageviewright.setVisibility(View.VISIBLE);
				holder.headwindimageview.setVisibility(View.VISIBLE);
				holder.tailwindimageview.setVisibility(View.VISIBLE);

				// The int cast truncates towards zero, so a crosswind of -0.7 counts as 0 and
				// takes the else branch; only values of -1 or below swap the two arrow drawables.
				if ((int) items.get(position).crosswind < 0) {
					holder.crosswindimageviewleft.setBackgroundResource(R.drawable.crosswindarrowright);
					holder.crosswindimageviewright.setBackgroundResource(R.drawable.crosswindarrow);
				} else {
					holder.crosswindimageviewleft.setBackgroundResource(R.drawable.crosswindarrow);
					holder.crosswindimageviewright.setBackgroundResource(R.drawable.crosswindarrowright);
				}
				
				// A negative component, truncated the same way, makes the arrow drawables and the
				// two text colours trade places between the head and tail views.
				if((int) items.get(position).headortailwind < 0){
					holder.headwindimageview.setBackgroundResource(R.drawable.tailwinduparrow);
					holder.tailwindimageview.setBackgroundResource(R.drawable.headwinddown_arrow);
					
					holder.headwind.setTextColor(0xffae0904);
					holder.tailwind.setTextColor(0xff008b19);
					
				} else {
					holder.headwindimageview.setBackgroundResource(R.drawable.headwinddown_arrow);
					holder.tailwindimageview.setBackgroundResource(R.drawable.tailwinduparrow);

					holder.headwind.setTextColor(0xff008b19);
					holder.tailwind.setTextColor(0xffae0904);
				}
			}
		
		} else {
			// A plain - old - view
			
			holder.direction.setText(""+items.get(position).direction);
			holder.direction2.setText(""+items.get(position).direction2);

			holder.headwind.setText("");
			holder.tailwind.setText("");
			holder.crosswind.setText("--" );

			holder.crosswindimageviewleft.setVisibility(View.INVISIBLE);
			holder.crosswindimageviewright.setVisibility(View.INVISIBLE);
			holder.headwindimageview.setVisibility(View.INVISIBLE);
			holder.tailwindimageview.setVisibility(View.INVISIBLE);
		}
		
		
		// Both branches set all three colours, so a recycled row never keeps the other mode's
		// colours.
		if (PreferenceLoader.getInstance().isNightMode()) {
			holder.length.setTextColor(Color.WHITE);
			holder.direction.setTextColor(Color.WHITE);
			holder.direction2.setTextColor(Color.WHITE);

		} else {
			holder.length.setTextColor(Color.BLACK);
			holder.direction.setTextColor(Color.BLACK);
			holder.direction2.setTextColor(Color.BLACK);
		}
		return convertView;
	}

	/**
	 * Together with isEnabled returning false for every position, this marks all rows as disabled,
	 * so the list treats none of them as selectable.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	/**
	 * This class is the placeholder for the layout with the textviews and imageviews
	 *
	 */
	private static class ViewHolder {

		/**
		 * Lookups cached from the inflated row, so findViewById runs only when a row is first
		 * created, not on each rebind.
		 */
		TextView length;
		TextView direction;
		TextView direction2;
		TextView headwind;
		TextView tailwind;
		TextView crosswind;
		ImageView crosswindimageviewleft;
		ImageView crosswindimageviewright;
		ImageView headwindimageview;
		ImageView tailwindimageview;
	}
}
