/*
 * Converts a Calendar's date and time of day into a fractional Julian Date. It uses a closed-form
 * day count plus a fixed offset, then applies a half-day correction whose sign depends on the year
 * and month.
 */
package nl.belnotro.aeroweather.parsing.time;

import java.util.Calendar;

public class JulianDateConverter {
	
	

	public static double dateToJulian(Calendar date) {
		
		int year = date.get(Calendar.YEAR);
		int month = date.get(Calendar.MONTH) + 1; // calendar months are indexed by 0-11, Julian date algorithm want them indexed by 1-12
		int day = date.get(Calendar.DAY_OF_MONTH);
		int hour = date.get(Calendar.HOUR_OF_DAY);
		int minute = date.get(Calendar.MINUTE);
		int second = date.get(Calendar.SECOND);
		
		double julianDate = ((double) (367.0 * year))
				- Math.floor((7.0 * ((double) (year + Math.floor(((double) (month + 9) / 12.0))))) / 4.0)
				+ Math.floor(((double)(275 * month) / 9.0))
				+ (double) day
				+ ((double) (hour + ((double) (minute + ((double) second / 60.0)) / 60.0)) / 24.0) 
				+ 1721013.5;
		
		// step1 is positive from March 1900 onward (for example, 1900-03 gives 0.5) and negative
		// before it (1900-02 gives -0.5). It is never zero, so the division below is safe. step2
		// is therefore ±0.5, and the return adds either 0 or 1 day.
		double step1 = (100.0 * (double) year) + (double) month - 190002.5;
		double step2 = (double) 0.5 * step1 / Math.abs(step1);

		return (julianDate - step2 + 0.5);

	}
	
	

	
	
	
}
