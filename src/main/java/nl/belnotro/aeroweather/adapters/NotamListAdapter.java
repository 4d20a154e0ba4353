/*
 * Shows NOTAMs in one of two row forms and lets the user mark each one as cleared by tapping it.
 * With showNotamReport set, a row shows a heading of ICAO code and NOTAM id, the text, a
 * description title and from and to lines; otherwise it shows only the NOTAM text. A tap flips the
 * item's ischecked flag, recolours the heading, adjusts clearedCount and passes the new count to
 * the hosting NotamsScreenActivity. The count lives in the adapter, not in the items, so callers
 * use clearClearedCount and setClearedCount to keep it in step with the flags.
 */
package nl.belnotro.aeroweather.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import nl.belnotro.aeroweather.R;
import nl.belnotro.aeroweather.activity.NotamsScreenActivity;
import nl.belnotro.aeroweather.entity.Notam;
import nl.belnotro.aeroweather.loaders.PreferenceLoader;

public class NotamListAdapter extends ArrayAdapter<Notam> {
	private ArrayList<Notam> items;
	private Context mContext;
	/**
	 * Running total of items marked cleared; it changes by one per tap and is never recomputed
	 * from the items.
	 */
	private int clearedCount = 0;
	PreferenceLoader preferenceLoader;
	Filter filter;

	private LayoutInflater inflater;
	public boolean showNotamReport = false;

	private static class ViewHolder {
		TextView heading;
		TextView raw;
		TextView raw_detail;
		TextView raw_fronDate;
		TextView raw_toDate;
		TextView report;
		View divider;
	}

	public NotamListAdapter(Context context, int resourceId,
			ArrayList<Notam> items) {
		super(context, resourceId, items);
		this.items = items;
		this.inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		this.mContext = context;
		// A separate PreferenceLoader built from this context, not the shared getInstance used
		// elsewhere in these adapters.
		preferenceLoader = new PreferenceLoader(mContext);
	}

	@Override
	public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
		ViewHolder viewHolder;

		if (pConvertView == null) {
			pConvertView = inflater.inflate(R.layout.notam_list_item, pParent, false);
			viewHolder = new ViewHolder();
			viewHolder.heading = (TextView) pConvertView
					.findViewById(R.id.notam_item_heading);
			viewHolder.raw = (TextView) pConvertView
					.findViewById(R.id.notam_raw_text_check);
			viewHolder.raw_detail = (TextView) pConvertView
					.findViewById(R.id.notam_raw_textdesc);
			viewHolder.raw_fronDate = (TextView) pConvertView
					.findViewById(R.id.notam_raw_fromDate);
			viewHolder.raw_toDate = (TextView) pConvertView
					.findViewById(R.id.notam_raw_toDate);

			viewHolder.divider = pConvertView.findViewById(R.id.divider);
			pConvertView.setTag(viewHolder);
		} else
			viewHolder = (ViewHolder) pConvertView.getTag();

		// The heading colour follows ischecked on every bind: green when cleared, white otherwise.
		if (items.get(pPosition).ischecked)
			viewHolder.heading.setTextColor(Color.GREEN);
		else
			viewHolder.heading.setTextColor(Color.WHITE);
		if (preferenceLoader.isNightMode()) {
			viewHolder.heading
					.setBackgroundColor(-15198681);
			viewHolder.raw.setTextColor(Color.WHITE);
			viewHolder.raw_detail.setTextColor(Color.WHITE);
			viewHolder.raw_fronDate.setTextColor(Color.WHITE);
			viewHolder.raw_toDate.setTextColor(Color.WHITE);
		} else {
			viewHolder.heading.setBackgroundColor(-6115144);
			viewHolder.raw.setTextColor(Color.BLACK);
			viewHolder.raw_detail.setTextColor(Color.BLACK);
			viewHolder.raw_fronDate.setTextColor(Color.BLACK);
			viewHolder.raw_toDate.setTextColor(Color.BLACK);
		}

		// Each branch sets the visibility of every view it uses, because a recycled row may come
		// from the other form.
		if (showNotamReport) {

			viewHolder.raw_detail.setVisibility(View.GONE);
			viewHolder.divider.setVisibility(View.GONE);
			viewHolder.heading.setVisibility(View.VISIBLE);
			viewHolder.raw.setVisibility(View.VISIBLE);
			viewHolder.raw_toDate.setVisibility(View.VISIBLE);

			String description_title = items.get(pPosition)
					.getDescription_title();

			String text = items.get(pPosition).text;
			// The from line, which displays endTimeString, is hidden when that field is null.
			if (items.get(pPosition).endTimeString == null)
				viewHolder.raw_fronDate.setVisibility(View.GONE);
			else
				viewHolder.raw_fronDate.setVisibility(View.VISIBLE);

			String from = "From : "
					+ items.get(pPosition).endTimeString;
			String to = "To : "
					+ items.get(pPosition).startTimeString;
			description_title.concat(text);
			Log.d("String ", "getView: String " + description_title + " " + text);
			viewHolder.raw.setText(text);
			viewHolder.raw_detail.setText(description_title);
			viewHolder.raw_fronDate.setText(from);
			viewHolder.raw_toDate.setText(to);
			viewHolder.heading.setText((items.get(pPosition).ICAO) + " "
					+ items.get(pPosition).notamId);
		} else {
			viewHolder.raw_detail.setVisibility(View.VISIBLE);
			viewHolder.heading.setVisibility(View.GONE);
			viewHolder.raw.setVisibility(View.GONE);
			viewHolder.raw_fronDate.setVisibility(View.GONE);
			viewHolder.raw_toDate.setVisibility(View.GONE);
			String description_title = items.get(pPosition).text;
			viewHolder.raw_detail.setText(description_title);
			viewHolder.divider.setVisibility(View.VISIBLE);

		}

		// The position is stored under a resource-id key so it does not replace the ViewHolder
		// tag; the click listener reads it back to find the item.
		pConvertView.setTag(R.string.notams_source, pPosition);

		pConvertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v1) {
				v1.startAnimation(AnimationUtils.loadAnimation(mContext,
						R.anim.animation_slide1));
				int position = (Integer) v1
						.getTag(R.string.notams_source);

				// Flips the cleared mark. For example, with two items cleared, tapping an
				// uncleared one sets its flag, turns its heading green and reports 3 to
				// NotamsScreenActivity, which means mContext must be that activity.
				if (items.get(position).ischecked) {
					items.get(position).ischecked = false;
					// Assumes the row root is a RelativeLayout whose first child is the heading
					// TextView; the colour is set directly so the tap shows without rebinding.
					TextView tv = (TextView) ((RelativeLayout) v1)
							.getChildAt(0);
					tv.setTextColor(Color.WHITE);
					clearedCount--;
				} else {
					items.get(position).ischecked = true;
					TextView tv = (TextView) ((RelativeLayout) v1)
							.getChildAt(0);
					tv.setTextColor(Color.GREEN);
					clearedCount++;
				}

				((NotamsScreenActivity) mContext).updateCleared(clearedCount);
			}
		});

		return pConvertView;
	}

	@Override
	public Filter getFilter() {
		return super.getFilter();
	}

	/**
	 * Resets only the counter and leaves every item's ischecked flag as it is.
	 */
	public void clearClearedCount() {
		this.clearedCount = 0;
	}

	public void setClearedCount(int clearedCount) {
		this.clearedCount = clearedCount;
	}

}
