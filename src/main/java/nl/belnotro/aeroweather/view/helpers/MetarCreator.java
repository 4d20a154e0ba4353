/*
 * Fills a TableLayout with one two-column row per decoded METAR item: a grey caption cell and an
 * HTML-rendered data cell. The table is cleared first, so each call replaces the previous rows.
 * Text size and data colour are read from PreferenceLoader as each row is built, and getdp turns
 * dp values into pixels for cell widths.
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

import nl.belnotro.aeroweather.AeroweatherApplication;
import nl.belnotro.aeroweather.activity.TestClasss;
import nl.belnotro.aeroweather.entity.Metar;
import nl.belnotro.aeroweather.loaders.PreferenceLoader;
import nl.belnotro.aeroweather.parsing.metar.MetarItem;
import nl.belnotro.aeroweather.utils.CommonFunctions;

public class MetarCreator
{

	public static void createMetarDecodedView(Context ctx, TableLayout tbl,Metar metar)
	{		
		try
		{
			tbl.removeAllViews();
			// When TestClasss.istest is set, the metar's raw string is overwritten with
			// TestClasss.Metarraw; the rows themselves come only from MetarItems.
			if(TestClasss.istest)
			{
				metar.MetarRawString = TestClasss.Metarraw;
			}
			if (metar.MetarItems != null && metar.MetarItems.size() > 0) 
			{
				
				for (MetarItem item : metar.MetarItems)
				{
					addTableRow(ctx, tbl, item.caption,item.text );

				}
			}
		}
		catch(Exception Ex)
		{
			// A failure is only printed, so the table may keep the rows added before the
			// exception.
			Ex.printStackTrace();
		}
	}
	
	private static void addTableRow(Context ctx,TableLayout tbl,String sTitle,String sData)
	{
		TableRow tr = new TableRow(ctx);
	    tr.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
	    TextView t1 = new TextView(ctx);
	    t1.setText(sTitle);
	    t1.setPadding(0, 0, 5, 0);
	    t1.setSingleLine(false);
	    t1.setTextColor(Color.rgb(103,103,103));
	
	    try
	    {
	    	// A stored text size of 0 selects 14sp and any other value 16sp; if the preference
	    	// read throws, 14sp is used.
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
 		
	    TextView t2 = new TextView(ctx);
	    t2.setText(Html.fromHtml(sData));
	    
	   
		if(PreferenceLoader.getInstance().isNightMode())
			t2.setTextColor(Color.WHITE);
		else
			t2.setTextColor(Color.BLACK);
	   
	    try
	    {
	    	// On non-tablets the data cell is capped at 200dp so long text wraps; if the
	    	// application context is not an AeroweatherApplication the cast throws and no cap is
	    	// set.
	    	if(!((AeroweatherApplication) ctx.getApplicationContext()).isTablet)
	    		t2.setMaxWidth((int)(MetarCreator.getdp(200)));
	    }
	    catch (Exception e) 
	    {
	    	
	    }
	    t2.setMinimumWidth(MetarCreator.getdp(80));
	    
	    try
	    {
	    	if(PreferenceLoader.getInstance().getTextSize() == 0)
	    		t2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
	    	else
				t2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
	    }
	    catch (Exception e) 
	    {
	    	t2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
	    }
	    t2.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
		t2.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
		t2.setSingleLine(false);
		
	    tr.addView(t2);
	    
	    tbl.addView(tr,new TableLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
	}
	
	public static int getdp(int dp) 
	{
		float scale = CommonFunctions.getContext().getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 75dp at density 1.5 gives
		// 112.5 + 0.5 = 113 pixels.
		int pixels = (int) (dp * scale + 0.5f);

		return pixels;
	}
}
