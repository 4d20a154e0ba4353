package nl.belnotro.aeroweather.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import nl.belnotro.aeroweather.R;
import nl.belnotro.aeroweather.entity.Station;
import nl.belnotro.aeroweather.listeners.DropListener;
import nl.belnotro.aeroweather.listeners.RemoveListener;
import nl.belnotro.aeroweather.loaders.PreferenceLoader;

/**
 * List Adapter for the Removable, draggable List
 *
 */
public final class DragNDropAdapter extends BaseAdapter implements
		RemoveListener, DropListener {

	/**
	 * Id Array of the Template of each list row
	 */
	private int[] mIds;

	/**
	 * Resource Array of the Layout Template of each list row
	 */
	private int[] mLayouts;

	/**
	 * Inflater
	 */
	private LayoutInflater mInflater;

	/**
	 * Content List where the content is stored for this adapter
	 */
	private ArrayList<Station> mContent;

	/**
	 * Default Constructor with the default Row Template
	 *
	 * @param pContext
	 * @param pListItemStrings
	 */
	public DragNDropAdapter(Context pContext, ArrayList<Station> pListItemStrings) {
		// Uses a single platform row layout whose only text view fills the station name.
		init(pContext, new int[] { android.R.layout.simple_list_item_1 },
				new int[] { android.R.id.text1 }, pListItemStrings);
	}

	/***
	 * Constructor where the row tempate is set
	 *
	 * @param pContext
	 * @param pRowTemplateIds
	 *            Layout resources of the row template
	 * @param pRowTemplateViews
	 *            Ids of the Elements in the RowTemplateLayout that should be
	 *            filled with data
	 * @param aList
	 */
	public DragNDropAdapter(Context pContext, int[] pRowTemplateIds,
			int[] pRowTemplateViews, ArrayList<Station> aList) {
		init(pContext, pRowTemplateIds, pRowTemplateViews, aList);
	}

	/**
	 * Keeps the caller's list by reference, so onRemove and onDrop change that same list. Only the
	 * first entry of each array is ever read.
	 */
	private void init(Context pContext, int[] pRowTemplateIds,
			int[] pRowTemplateViews, ArrayList<Station> pListItemStrings) {
		mInflater = LayoutInflater.from(pContext);
		// The views array becomes mIds and the layouts array becomes mLayouts, so constructor
		// arguments map across by meaning, not by name.
		mIds = pRowTemplateViews;
		mLayouts = pRowTemplateIds;
		mContent = pListItemStrings;
	}

	public int getCount() {
		return mContent.size();
	}

	public ArrayList<Station> getStationList() {
		return mContent;
	}

	/**
	 * Returns the station's Name, not the Station itself.
	 */
	public String getItem(int pPosition) {
		return mContent.get(pPosition).Name;
	}

	/**
	 * The id is the position, so ids shift after every remove or drop.
	 */
	public long getItemId(int pPosition) {
		return pPosition;
	}

	static class ViewHolder {
		TextView stationname;
		TextView icaocode;
		TextView iatacode;
		TextView countryname;
	}

	public View getView(int pPosition, View pConvertView, ViewGroup pParent) {

		ViewHolder holder;
		if (pConvertView == null) {

			// With no parent passed, the row root's layout parameters from XML are not applied.
			pConvertView = mInflater.inflate(mLayouts[0], null);
			holder = new ViewHolder();
			// Only the name view's id comes from mIds. A row layout without the fixed code id below
			// only gets the name filled; otherwise it must contain all three fixed ids.
			holder.stationname = (TextView) pConvertView
					.findViewById(mIds[0]);
			holder.icaocode = (TextView) pConvertView
					.findViewById(R.id.order_station_list_code_text);
			holder.iatacode = (TextView) pConvertView
					.findViewById(R.id.order_station_list_iata_code_text);
			holder.countryname = (TextView) pConvertView
					.findViewById(R.id.order_station_list_country_name_text);
			pConvertView.setTag(holder);

		} else {
			holder = (ViewHolder) pConvertView.getTag();
		}
		holder.stationname.setText(mContent.get(pPosition)
				.Name);
		if (holder.icaocode == null)
			return pConvertView;
		holder.icaocode.setText(mContent.get(pPosition).Code);
		holder.iatacode.setText(mContent.get(pPosition).iata);
		// CountryCode must not be null. An empty code clears the country view.
		if (!mContent.get(pPosition).CountryCode.equals(""))
			holder.countryname.setText(mContent.get(pPosition)
					.getCountryName());
		else
			holder.countryname.setText("");

		if (PreferenceLoader.getInstance().isNightMode()) {
			((RelativeLayout) pConvertView
					.findViewById(R.id.order_station_row_item_container_layout))
					.setBackgroundColor(-14869219);
			holder.stationname.setTextColor(Color.WHITE);
			holder.iatacode.setTextColor(Color.WHITE);

			holder.icaocode.setTextColor(Color.WHITE);

			holder.countryname.setTextColor(Color.WHITE);

		}
		return pConvertView;
	}

	/**
	 * On Remove Callback
	 */
	public void onRemove(int pPosition) {
		// Positions outside 0..size-1 are ignored.
		if (pPosition >= 0 && pPosition < mContent.size()) {
			mContent.remove(pPosition);
		}
	}

	/**
	 * On Drop Callback. Move the row
	 */
	public void onDrop(int pFrom, int pTo) {
		// Removal comes before insertion, so pTo indexes the shortened list. For example, [A,B,C]
		// with from 0 and to 2 gives [B,C,A]. pTo may range from 0 to the original size minus 1.
		Station temp = mContent.get(pFrom);
		mContent.remove(pFrom);
		mContent.add(pTo, temp);
	}

}
