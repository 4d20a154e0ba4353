/*
 * Renders a station's TAF as table rows: header items become a single orange cell and other items
 * an indented HTML cell. createTafDecodedView clears the table and calls parseTafString on the
 * station's taf. It then adds rows from tafItems, or marks the taf as having no data and leaves
 * the table empty when the TAF is at least three days old, dated a day or more in the future, or
 * has no items. Errors are caught and printed.
 */
package nl.belnotro.aeroweather.view.helpers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.util.TypedValue;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;

import java.util.Calendar;
import java.util.TimeZone;

import nl.belnotro.aeroweather.R;
import nl.belnotro.aeroweather.entity.Station;
import nl.belnotro.aeroweather.loaders.PreferenceLoader;
import nl.belnotro.aeroweather.parsing.metar.TAFItem;
import nl.belnotro.aeroweather.utils.CommonFunctions;

public class TafCreator
{
 
	public static void createTafDecodedView(Context ctx, TableLayout tbl,Station station)
	{
		
		try
		{
			tbl.removeAllViews();
			station.taf.parseTafString(station);
			if(station.taf != null)
			{
				int taf_age_Days = 0;
				// With no issue time the age stays 0, so the items are still shown.
				if (station.taf.tafIssueTime != null)
				{
					// getTimeInMillis is epoch milliseconds, so the GMT zone does not change the
					// age; the difference is divided by 86400000 ms per day and truncated, e.g. 71
					// hours gives 2 days and 72 hours gives 3.
					Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
					long date_time_now = c.getTimeInMillis();
					long metar_time = station.taf.tafIssueTime.getTime();
					long milseconds_old = date_time_now - metar_time;
					taf_age_Days = (int) (milseconds_old / 86400000);
					
				}
				
				if (taf_age_Days >= 3 || taf_age_Days < 0) // Check if the age of the taf is more than three days and show NA
				{
					// The no-data issue text and the "--" raw string are written onto the taf
					// object itself, so they remain after this call returns.
					station.taf.issueTime = CommonFunctions.getStringResource(R.string.no_data_available);
					station.taf.rawString = "--";
				}
				else if (station.taf.tafItems != null && station.taf.tafItems.size() > 0) 
				{
					for (TAFItem item : station.taf.tafItems)
					{
						addTableRow(ctx, tbl, item);
						
					}
				} 
				else 
				{
					station.taf.issueTime = CommonFunctions.getStringResource(R.string.no_data_available);
					station.taf.rawString = "--";
				}

			}
		}
		catch(Exception Ex)
		{
			Ex.printStackTrace();
		}
	}

	private static void addTableRow(Context ctx, TableLayout tbl, TAFItem item) 
	{
        if(item.isHeader)
        {
        	// Caption and text are joined with no separator into one header cell.
        	addHeaderRow(ctx, tbl, item.caption+"" +
        		item.text);
        }
        else
        {
        	addTableRow(ctx, tbl,item.caption,item.text);
        }
	}
	
	private static void addHeaderRow(Context ctx,TableLayout tbl,String sTitle)
	{
		TableRow tr = new TableRow(ctx);
	    tr.setLayoutParams(new TableLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
	    TextView t1 = new TextView(ctx);
	    t1.setText(sTitle);
	    // The tag marks this cell as a header; data cells get an empty tag.
	    t1.setTag("header");
	    t1.setMinWidth(MetarCreator.getdp(75));
	    t1.setTextColor(Color.rgb(255, 160, 66));
	    try
	    {
	    	if(PreferenceLoader.getInstance().getTextSize() == 0)
	    		t1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			else
				t1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
	    }
	    catch(Exception e)
	    {
	    	t1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
	    }
	    t1.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
 		
	    t1.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
	    tr.addView(t1);
	    
	    tbl.addView(tr,new TableLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
	}
	
	private static void addTableRow(Context ctx,TableLayout tbl,String sTitle,String sData)
	{
		TableRow tr = new TableRow(ctx);
	    tr.setLayoutParams(new TableLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
 		
	    TextView t2 = new TextView(ctx);
	    t2.setText(Html.fromHtml(sData));
	    t2.setTag("");
		if(PreferenceLoader.getInstance().isNightMode())
			t2.setTextColor(Color.WHITE);
		else
			t2.setTextColor(Color.BLACK);
		// Indents data text 20 pixels relative to the headers; only sData is displayed, rendered
		// as HTML.
		t2.setPadding(20, 0, 0, 0);
		
	    try
	    {
	    	if(PreferenceLoader.getInstance().getTextSize() == 0)
	    		t2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			else
				t2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
	    }
	    catch(Exception e)
	    {
	    	t2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
	    }
	    
	    t2.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
		t2.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
	    tr.addView(t2);
	    
	    tbl.addView(tr,new TableLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
	}
	
	/**
	 * Same rounding as MetarCreator.getdp, which the header row uses for its 75dp minimum width.
	 */
	public static int getdp(int dp) 
	{
		float scale = CommonFunctions.getContext().getResources().getDisplayMetrics().density;
		int pixels = (int) (dp * scale + 0.5f);

		return pixels;
	}
}
