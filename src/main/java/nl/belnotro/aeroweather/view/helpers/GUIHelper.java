/*
 * Maps status codes given as strings to background drawables on a view and makes that view
 * visible. Both methods compare with the literal first, so a null code matches nothing instead of
 * throwing.
 */
package nl.belnotro.aeroweather.view.helpers;

import android.view.View;

import nl.belnotro.aeroweather.R;

public class GUIHelper 
{

	
	/**
	 * LIFR, IFR, MVFR, VFR, VMC and IMC each get their own drawable; any other value, null
	 * included, leaves the view's background and visibility as they were, so a reused view keeps
	 * its previous image.
	 */
	public static void setFlightRuleImage(View iv, String flightrule) 
	{
		if ("LIFR".equals(flightrule)) {
			iv.setBackgroundResource(R.drawable.mm_lifr);
			iv.setVisibility(View.VISIBLE);
		} else if ("IFR".equals(flightrule)) {
			iv.setBackgroundResource(R.drawable.mm_ifr);
			iv.setVisibility(View.VISIBLE);
		} else if ("MVFR".equals(flightrule)) {
			iv.setBackgroundResource(R.drawable.mm_mvfr);
			iv.setVisibility(View.VISIBLE);
		} else if ("VFR".equals(flightrule)) {
			iv.setBackgroundResource(R.drawable.mm_vfr);
			iv.setVisibility(View.VISIBLE);
		} else if ("VMC".equals(flightrule)) {
			iv.setBackgroundResource(R.drawable.mm_vmc);
			iv.setVisibility(View.VISIBLE);
		} else if ("IMC".equals(flightrule)) {
			iv.setBackgroundResource(R.drawable.mm_imc);
			iv.setVisibility(View.VISIBLE);
		}
	}
	
	  
	/**
	 * Unlike the flight-rule method, an unknown or null colour hides the view with INVISIBLE,
	 * which still keeps its layout space.
	 */
	public static void setMILColorCode(View iv,String milbiteColor)
	{
		if("BLU".equals(milbiteColor))
		{
			iv.setBackgroundResource(R.drawable.blue);
			iv.setVisibility(View.VISIBLE);
		}
		else if("WHT".equals(milbiteColor))
		{
			iv.setBackgroundResource(R.drawable.white);
			iv.setVisibility(View.VISIBLE);
		}
		else if("GRN".equals(milbiteColor))
		{
			iv.setBackgroundResource(R.drawable.green);
			iv.setVisibility(View.VISIBLE);
		}
		else if("YLO".equals(milbiteColor))
		{
			iv.setBackgroundResource(R.drawable.yellow);
			iv.setVisibility(View.VISIBLE);
		}
		else if("AMB".equals(milbiteColor))
		{
			iv.setBackgroundResource(R.drawable.amber);
			iv.setVisibility(View.VISIBLE);
		}
		else if("RED".equals(milbiteColor))
		{
			iv.setBackgroundResource(R.drawable.red);
			iv.setVisibility(View.VISIBLE);
		}
		else 
		{
		
			iv.setVisibility(View.INVISIBLE);
			
		}
	}
}
