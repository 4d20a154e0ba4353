/*
 * Binds a list of Notam entries into rows that show an ICAO-plus-id heading and either the raw
 * text or a composed report line, and lets the user tap a row to toggle its cleared mark. The tap
 * handler flips the item's ischecked flag, recolours the heading green or white, and moves a
 * running clearedCount up or down. When the adapter was built from a NotamsFragment, each new
 * count is passed to its updateCleared. The count is never recomputed from the flags, so
 * clearClearedCount and setClearedCount must keep it in step with them.
 */
package nl.belnotro.aeroweather.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import nl.belnotro.aeroweather.R;
import nl.belnotro.aeroweather.entity.Notam;
import nl.belnotro.aeroweather.fragments.NotamsFragment;
import nl.belnotro.aeroweather.loaders.PreferenceLoader;

public class TabNotamListAdapter extends ArrayAdapter<Notam> {

	private ArrayList<Notam> items;
	private LayoutInflater layoutInflater;
	private Context mContext;
	Filter filter;
	PreferenceLoader preferenceLoader;
	/**
	 * Number of notams currently marked as cleared.
	 */
	private int clearedCount = 0;
	//if true,show notam report only
	public boolean showNotamReport=false;
	NotamsFragment notamsFragment;
	public TabNotamListAdapter(Context context, int textViewResourceId, ArrayList<Notam> objects) {
		super(context, textViewResourceId, objects);
		this.items = objects;
		layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = context;
		preferenceLoader=new PreferenceLoader(mContext);
	}

	public TabNotamListAdapter(Fragment fragm, int textViewResourceId, ArrayList<Notam> objects) {
		super(fragm.getActivity(), textViewResourceId, objects);
		this.items = objects;
		layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = fragm.getActivity();
		// The cast throws ClassCastException for any other Fragment; the Context constructor
		// leaves this null, so taps then update only the count.
		notamsFragment=(NotamsFragment)fragm;
		preferenceLoader=new PreferenceLoader(mContext);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View v;
		ViewHolder holder;
		if (convertView == null) {
			v = layoutInflater.inflate(R.layout.tab_notam_list_item, parent, false);
			holder = new ViewHolder();
			holder.heading = (TextView) v.findViewById(R.id.notam_item_heading);
			holder.raw = (TextView) v.findViewById(R.id.notam_raw_text);
			v.setTag(holder);
		} else {
			v = convertView;
			holder = (ViewHolder) v.getTag();
		}

		// The colour is set on every bind because a recycled row keeps the colour of the item it
		// showed before.
		if (items.get(position).ischecked) {
			holder.heading.setTextColor(Color.GREEN);
		} else {
			holder.heading.setTextColor(Color.WHITE);
		}

		if (preferenceLoader.isNightMode()) {
			holder.raw.setBackgroundResource(R.drawable.curved_panel_background_night);
			holder.raw.setTextColor(Color.WHITE);
		} else {
			holder.raw.setTextColor(Color.BLACK);
			holder.raw.setBackgroundResource(R.drawable.curved_panel_background);
		}
		
		holder.heading.setText(items.get(position).ICAO + " " + items.get(position).notamId);
 		// In report mode the text is built from report, start and end times and CreatedTime;
 		// otherwise the notam's raw text is shown.
 		if(showNotamReport){
			// Pattern gives day, short month name, hours:minutes, then year.
			SimpleDateFormat format =new SimpleDateFormat("dd MMM HH:mm yyyy");
			//if estimated time , attach " ESTIMATED" to the text.
			String estimatedString=(items.get(position).isEstimatedTime)?" ESTIMATED":"";
			// With both times the text reads report, start UNTIL end, an optional ESTIMATED, then
			// CreatedTime; with only an end time, US notams get WIE UNTIL end and others drop the
			// times.
			if(items.get(position).endTime!=null){
			if(items.get(position).startTime!=null){
			holder.raw.setText(items.get(position).report+". "+ format.format(items.get(position).startTime) + " UNTIL " +
					  format.format(items.get(position).endTime)+estimatedString+". "+ items.get(position).CreatedTime);
			}else{
				//if the notam is a US-notam , add "WIE UNTIL"
				if(items.get(position).type.equals("US")){
					holder.raw.setText(items.get(position).report+". WIE UNTIL "+format.format(items.get(position).endTime)+". "+items.get(position).CreatedTime );
				}else{
				holder.raw.setText(items.get(position).report+". "+items.get(position).CreatedTime);
			}}
			}else{
				//add "WIE UNTIL UFN", if the notam is a US-notam and there is no end-time.
				if(items.get(position).type.equals("US")){
					holder.raw.setText(items.get(position).report+". WIE UNTIL UFN. "+items.get(position).CreatedTime );
				}else{
				// A non-US notam without a parsed endTime falls back to the unparsed
				// endTimeString, if it and startTime are present.
				if(items.get(position).startTime!=null && items.get(position).endTimeString!=null){
				  holder.raw.setText(items.get(position).report+". "+format.format(items.get(position).startTime) + " UNTIL " +
						  items.get(position).endTimeString+". "+items.get(position).CreatedTime);
				}else{
				   holder.raw.setText(items.get(position).report+". "+items.get(position).CreatedTime);
				}
           }		
			
			}
		}else{
		        holder.raw.setText(items.get(position).text);
		}

		PreferenceLoader.getInstance().isNightMode();

		// The position is stored on the view so the click handler reads the row's position at tap
		// time, not a captured one.
		v.setTag(R.string.notams_source, position);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Animation animation1 = AnimationUtils.loadAnimation(mContext, R.anim.animation_slide1);
				v.startAnimation(animation1);
				final int position = (Integer) v.getTag(R.string.notams_source);

				if (items.get(position).ischecked) {
					items.get(position).ischecked = false;
					((TextView) ((RelativeLayout) v).getChildAt(0)).setTextColor(Color.WHITE);
					clearedCount--;
				} else {
					items.get(position).ischecked = true;
					((TextView) ((RelativeLayout) v).getChildAt(0)).setTextColor(Color.GREEN);
					clearedCount++;
				}
				if(notamsFragment!=null){
					(notamsFragment).updateCleared(clearedCount);
				}
			}
		});
		return v;
	}

	@Override
	public android.widget.Filter getFilter() {
		return super.getFilter();
	}

	private static class ViewHolder {
		TextView heading;
		TextView raw;
		TextView report;
	}

	public void clearClearedCount() {
		clearedCount = 0;
	}
	
	public void setClearedCount(int clearedCount){
		this.clearedCount=clearedCount;
	}
		
}
