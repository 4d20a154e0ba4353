package nl.belnotro.aeroweather.parsing;

import java.util.Date;

/** Converts to local time, sunrise and sunset. */
public class TimeConverter {
	
	// constants
	private double cRad = 0.0174532925199433; // degrees to radians
	private double cArad = 57.2957795130823; // radians to degrees
	/**
	 * Zenith of 90 degrees 50 minutes, a little below the horizon. It is used in the cosh formula
	 * below.
	 */
	private double zenith = (90.8333333333 );
	
	/** Initialize time representation in correct format including timezone and summertime. */
	public Date convertToLocalTime(Date date, Presets presets) {
		
		Date d = new Date();
		
		// calculate local time based on date
		long timezone_int = Integer.valueOf(presets.timezone).intValue();
		// Treats the digits after the decimal point as minutes. A delta of 0.30 gives 0.30 / 6 *
		// 10 = 0.5 hours. The long cast then drops anything below a whole hour.
		double timezone_delta = Double.valueOf(presets.timezone).doubleValue()-Integer.valueOf(presets.timezone).intValue();
		double timezone_rest = timezone_delta / 6.0 * 10.0;
		timezone_int = timezone_int + (long)timezone_rest;
	    long time_diff = timezone_int*60*60*1000;
		// getTimezoneOffset is in minutes and is positive west of UTC. Adding it makes the
		// device-zone fields read UTC wall time, and time_diff then moves that to the preset zone.
		d.setTime(date.getTime()+date.getTimezoneOffset()*60*1000+time_diff);
		
		// summertime adjustment based on date
		adjustSummertime(d, presets, false);
		
		return d;
	}


	/** method with summertime support, takes a string (HH:MM) as input */
	public String convertUTCtoLocal(String timestring, Presets presets) {
		
		// Starts from now, so the date and seconds are today's. Only hours and minutes are
		// replaced.
		Date d = new Date();
		
		// parse time
		d.setHours((int) Math.floor(Double.valueOf(timestring.substring(0,2)).doubleValue()));
		// timestring needs at least five characters, with the hour at 0-1 and the minute at 3-4. A
		// shorter string makes substring throw.
		d.setMinutes((int) Math.floor(Double.valueOf(timestring.substring(3,5)).doubleValue()));

		// calculate local time based on date
		long timezone_int = Integer.valueOf(presets.timezone).intValue();
		double timezone_delta = Double.valueOf(presets.timezone).doubleValue()-Integer.valueOf(presets.timezone).intValue();
		double timezone_rest = timezone_delta / 6.0 * 10.0;
		timezone_int = timezone_int + (long)timezone_rest;
		
		// Date arithmetic carries past midnight. With timezone 2, "23:30" becomes "01:30".
		d.setTime(d.getTime()+timezone_int*60*60*1000);
		
		// summertime adjustment based on date
		adjustSummertime(d, presets, false);
		
		// get time strings
		int hour = d.getHours();
		int minute = d.getMinutes();
		// Pads to two digits, so 9:05 gives "09:05".
		String retString = ((hour < 10 ? "0" + hour: hour) + ":" + (minute < 10 ? "0" + minute: minute));
		
		return retString;
	}
	
	/** Add one hour to the given date if summertime currently applies.
	 * @return true when the DST is switched on, otherwise false
	 **/
	public boolean adjustSummertime(Date to_adjust, Presets presets, boolean debug) {
		
		Date d = new Date();
		Date starts_at = null;
		Date ends_at = null;
		int curr_year = 0; // year at the start of the summer time period - could be last year or this year, depending on country
		int curr_year_for_end = 0; // year at the end of the summer time period - could be one year later than the year of this start
		
		// calculate dates relevant to this year and next year
		curr_year = d.getYear();
		curr_year_for_end = d.getYear();
		
		// For periods that span the new year: from January to May the period began last year,
		// otherwise it ends next year. In February 2010, curr_year is 109 and curr_year_for_end is
		// 110.
		if (d.getMonth() < 5)
			curr_year--;
		else
			curr_year_for_end++;
		
		switch (presets.summertime) {
			
			// last Sunday of March until last Sunday of October
			case 1:
				
				int first_sunday = calculateLastWeekdayOfMonth(d.getYear(), 2, 0);
				starts_at = new Date(d.getYear(),2,first_sunday);
		
				int last_sunday = calculateLastWeekdayOfMonth(d.getYear(), 9, 0);
				ends_at = new Date(d.getYear(),9,last_sunday);
		
				// Boundaries are local midnight of the start and end days. The start day counts
				// from just after midnight, and the whole end day falls outside.
				if (d.getTime() > starts_at.getTime() && d.getTime() < ends_at.getTime()) {
					to_adjust.setTime(to_adjust.getTime() + 3600*1000L);
					return true;
				}
				break;
		
			// This preset has no summertime.
			case 0:
			return false;
			
			// second Sunday of March until first Sunday of November
			case 3:
				int second_sunday_in_march = calculateNWeekdayOfMonth(d.getYear(), 2, 0, 2);
				starts_at = new Date(d.getYear(),2,second_sunday_in_march);
				
				// first sunday of november
				second_sunday_in_march = calculateNWeekdayOfMonth(d.getYear(), 10, 0, 1);
				ends_at = new Date(d.getYear(),10,second_sunday_in_march);
				
			if (d.getTime() > starts_at.getTime() && d.getTime() < ends_at.getTime()) {
				to_adjust.setTime(to_adjust.getTime() + 3600*1000L);
				return true;
			}
			else
				return false;
				
			// second Sunday of March until first Sunday of November
			case 4:
				
				second_sunday_in_march = calculateNWeekdayOfMonth(d.getYear(), 2, 0, 2);
				starts_at = new Date(d.getYear(),2,second_sunday_in_march);
				
				// first sunday of november
				second_sunday_in_march = calculateNWeekdayOfMonth(d.getYear(), 10, 0, 1);
				ends_at = new Date(d.getYear(),10,second_sunday_in_march);
				
			if (d.getTime() > starts_at.getTime() && d.getTime() < ends_at.getTime()) {
				to_adjust.setTime(to_adjust.getTime() + 3600*1000L);
				return true;
			}
			else {
				return false;
			}
				
			// Falls out of the switch and ends in the final return false.
			case 5:
				
			break;
			
			case 6: // second Sunday of October until second Sunday of March
				
			// The second Sunday of October.
			first_sunday = calculateNWeekdayOfMonth(curr_year, 9, 0, 2);
			starts_at = new Date(curr_year,9,first_sunday);
			
			// march of following year
			last_sunday = calculateNWeekdayOfMonth(curr_year_for_end, 2, 0, 2);
			ends_at = new Date(curr_year_for_end,2,last_sunday);
			
			if (d.getTime() > starts_at.getTime() && d.getTime() < ends_at.getTime()) {
				to_adjust.setTime(to_adjust.getTime() + 3600*1000L);
				return true;
			}
			else
				return false;
		
			// fixed dates from October until February of the following year
			case 7:
			
				if(curr_year == 2008 - 1900) {
					starts_at = new Date(curr_year,9,21);
					ends_at = new Date(curr_year_for_end,1,16);
				}
				else
					if(curr_year == 2009 - 1900) {
						starts_at = new Date(curr_year,9,19);
						ends_at = new Date(curr_year_for_end,1,14);
					}
					else {			
						starts_at = new Date(curr_year,9,21);
						ends_at = new Date(curr_year_for_end,1,16);
					}
				if (d.getTime() > starts_at.getTime() && d.getTime() < ends_at.getTime()) {
					to_adjust.setTime(to_adjust.getTime() + 3600*1000L);
					return true;
				}
				else
					return false;
				
			case 8: // first Sunday of October until first Sunday of April
			
				first_sunday = calculateNWeekdayOfMonth(curr_year, 9, 0, 1);
				starts_at = new Date(curr_year,9,first_sunday);
				
				// april of following year
				second_sunday_in_march = calculateNWeekdayOfMonth(curr_year_for_end, 3, 0, 1);
				ends_at = new Date(curr_year_for_end,3,second_sunday_in_march);
				
			if (d.getTime() > starts_at.getTime() && d.getTime() < ends_at.getTime()) {
				to_adjust.setTime(to_adjust.getTime() + 3600*1000L);
				return true;
			}
			else
				return false;
			
			case 9: // last Sunday of October until last Sunday of March
				
				// The last Sunday of October of the starting year.
				last_sunday = calculateLastWeekdayOfMonth(curr_year, 9, 0);
				starts_at = new Date(curr_year,9,last_sunday);
				
				// march of following year
				int first_sunday_in_march = calculateLastWeekdayOfMonth(curr_year_for_end, 2, 0);
				ends_at = new Date(curr_year_for_end,2,first_sunday_in_march);
				
			if (d.getTime() > starts_at.getTime() && d.getTime() < ends_at.getTime()) {
				to_adjust.setTime(to_adjust.getTime() + 3600*1000L);
				return true;
			}
			else
				return false;
				
			case 10: // last Sunday of September until first Sunday of April
				
				// Month 8 is September, so this is the last Sunday of September.
				int last_sunday_in_august = calculateLastWeekdayOfMonth(curr_year, 8, 0);
				starts_at = new Date(curr_year,8,last_sunday_in_august);
				
				// april of following year
				int second_sunday_in_november = calculateNWeekdayOfMonth(curr_year_for_end, 3, 0, 1);
				ends_at = new Date(curr_year_for_end,3,second_sunday_in_november);
				
			if (d.getTime() > starts_at.getTime() && d.getTime() < ends_at.getTime()) {
				to_adjust.setTime(to_adjust.getTime() + 3600*1000L);
				return true;
			}
			else
				return false;
		
			case 11: // 22 March until 22 September
				starts_at = new Date(d.getYear(),2,22);
				ends_at = new Date(d.getYear(),8,22);
				
			if (d.getTime() > starts_at.getTime() && d.getTime() < ends_at.getTime()) {
				to_adjust.setTime(to_adjust.getTime() + 3600*1000L);
				return true;
			}
			else
				return false;
		
			case 12: // fixed dates per year
			
				int cur_year = d.getYear();
				
				switch (cur_year) {
					
					case 2008 - 1900:
						starts_at = new Date(d.getYear(),2,28);
						ends_at = new Date(d.getYear(),9,5);
					break;
					
					case 2009 - 1900:
						starts_at = new Date(d.getYear(),2,27);
						ends_at = new Date(d.getYear(),9,27);
					break;
		
					default:
						starts_at = new Date(d.getYear(),2,31);
						ends_at = new Date(d.getYear(),9,1);
					}
						if (d.getTime() > starts_at.getTime() && d.getTime() < ends_at.getTime()) {
							to_adjust.setTime(to_adjust.getTime() + 3600*1000L);
							return true;
						}
			
					else
						return false;
				
				case 13: // last Friday of April until last Thursday of September
				
					first_sunday = calculateLastWeekdayOfMonth(d.getYear(), 3, 5);
					starts_at = new Date(d.getYear(),3,first_sunday);
					
					last_sunday = calculateLastWeekdayOfMonth(d.getYear(), 8, 4);
					ends_at = new Date(d.getYear(),8,last_sunday);
					
				if (d.getTime() > starts_at.getTime() && d.getTime() < ends_at.getTime()) {
					to_adjust.setTime(to_adjust.getTime() + 3600*1000L);
					return true;
				}
				else
					return false;
				
				// Falls out of the switch and ends in the final return false.
				case 14:
				break;
				
				// second Sunday of March until second Sunday of October
				case 15:
				
					first_sunday = calculateNWeekdayOfMonth(d.getYear(), 2, 0, 2);
					starts_at = new Date(d.getYear(),2,first_sunday);
					
					last_sunday = calculateNWeekdayOfMonth(d.getYear(), 9, 0, 2);
					ends_at = new Date(d.getYear(),9,last_sunday);
					
				if (d.getTime() > starts_at.getTime() && d.getTime() < ends_at.getTime()) {
					to_adjust.setTime(to_adjust.getTime() + 3600*1000L);
					return true;
				}
				else
					return false;
		
				case 16: // 1 April until 30 September
					
					starts_at = new Date(d.getYear(),3,1);
					ends_at = new Date(d.getYear(),8,30);
					
				if (d.getTime() > starts_at.getTime() && d.getTime() < ends_at.getTime()) {
					to_adjust.setTime(to_adjust.getTime() + 3600*1000L);
					return true;
				}
				else
					return false;
				
				case 17: // first Sunday of September until first Sunday of April
				
					first_sunday = calculateNWeekdayOfMonth(curr_year, 8, 0, 1);
					starts_at = new Date(curr_year,8,first_sunday);
					
					// april of following year
					second_sunday_in_november = calculateNWeekdayOfMonth(curr_year_for_end, 3, 0, 1);
					ends_at = new Date(curr_year_for_end,3,second_sunday_in_november);
					
				if (d.getTime() > starts_at.getTime() && d.getTime() < ends_at.getTime()) {
					to_adjust.setTime(to_adjust.getTime() + 3600*1000L);
					return true;
				}
				else
					return false;
				
				case 18: // last Thursday of March until last Friday of September
					// Weekday 4 is Thursday and 5 is Friday.
					starts_at = new Date(d.getYear(),2,calculateLastWeekdayOfMonth(d.getYear(), 2, 4));
					ends_at = new Date(d.getYear(),8,calculateLastWeekdayOfMonth(d.getYear(), 8, 5));
		
					if (d.getTime() > starts_at.getTime() && d.getTime() < ends_at.getTime()) {
						to_adjust.setTime(to_adjust.getTime() + 3600*1000L);
						return true;
					}
					else
						return false;
				
				case 19: // first Sunday of September until third Sunday of April
				
					first_sunday = calculateNWeekdayOfMonth(curr_year, 8, 0, 1);
					starts_at = new Date(curr_year,8,first_sunday);
				
					// april of following year
					second_sunday_in_march = calculateNWeekdayOfMonth(curr_year_for_end, 3, 0, 3);
					ends_at = new Date(curr_year_for_end,3,second_sunday_in_march);
					
				if (d.getTime() > starts_at.getTime() && d.getTime() < ends_at.getTime()) {
					to_adjust.setTime(to_adjust.getTime() + 3600*1000L);
					return true;
				}
				else
					return false;
				
				case 20: // third Sunday of October until second Sunday of March
				
					first_sunday = calculateNWeekdayOfMonth(curr_year, 9, 0, 3);
					starts_at = new Date(curr_year,9,first_sunday);
				
					// march of following year
					second_sunday_in_march = calculateNWeekdayOfMonth(curr_year_for_end, 2, 0, 2);
					ends_at = new Date(curr_year_for_end,2,second_sunday_in_march);
				if (d.getTime() > starts_at.getTime() && d.getTime() < ends_at.getTime()) {
					to_adjust.setTime(to_adjust.getTime() + 3600*1000L);
					return true;
				}
				else
					return false;
					
				case 21: // first Sunday of April until last Sunday of October
				
					int second_sunday = calculateNWeekdayOfMonth(d.getYear(), 3, 0, 1);
					starts_at = new Date(d.getYear(),3,second_sunday);
				
					last_sunday = calculateLastWeekdayOfMonth(d.getYear(), 9, 0);
					ends_at = new Date(d.getYear(),9,last_sunday);
									
					if (d.getTime() > starts_at.getTime() && d.getTime() < ends_at.getTime()) {
						to_adjust.setTime(to_adjust.getTime() + 3600*1000L);
						return true;
					}
					else
						return false;
				
				case 22: // third Sunday of October until third Sunday of March
				
					first_sunday = calculateNWeekdayOfMonth(curr_year, 9, 0, 3);
					starts_at = new Date(curr_year,9,first_sunday);
				
					// march of following year
					second_sunday_in_march = calculateNWeekdayOfMonth(curr_year_for_end, 2, 0, 3);
					ends_at = new Date(curr_year_for_end,2,second_sunday_in_march);
								
					if (d.getTime() > starts_at.getTime() && d.getTime() < ends_at.getTime()) {
						to_adjust.setTime(to_adjust.getTime() + 3600*1000L);
						return true;
					}
					else
						return false;
		}
		
		if (debug && starts_at != null) {
			// date fields in the order of the configured date format
			if (AeroweatherConverter.metricFormat >= 3) {
				starts_at.getDate();
				starts_at.getMonth();
				starts_at.getYear();
				ends_at.getDate();
				ends_at.getMonth();
				ends_at.getYear();
			}
			else {
				starts_at.getMonth();
				starts_at.getDate();
				starts_at.getYear();
				ends_at.getMonth();
				ends_at.getDate();
				ends_at.getYear();
			}
		}
		
		return false;
	}
	
	/** Returns the day of month of the last given weekday (0 = SUNDAY) in the month, or 0 if none is found. */
	public int calculateLastWeekdayOfMonth(int year, int month, int weekday) {
		
		// The Date constructor rolls month 12 over into January of the next year. Stepping back
		// one second then lands on the last day of the month. For year 110, month 1: 1 March 00:00
		// minus 1 s gives 28 February, so getDate is 28.
		Date lastDayOfMonth = new Date(year, month+1, 1, 0, 0, 0);
		lastDayOfMonth.setTime(lastDayOfMonth.getTime() - 1000);
		
		int lastSundayInMonth;
		// Any seven consecutive days hold every weekday, so 0 is returned only for a weekday
		// outside 0..6.
		for (lastSundayInMonth = lastDayOfMonth.getDate(); lastSundayInMonth > 0; lastSundayInMonth--) {
			
			lastDayOfMonth.setDate(lastSundayInMonth);
			if (lastDayOfMonth.getDay() == weekday) {
				break;
			}
		}
	
		return lastSundayInMonth;
	}
	
	/** calculate the day of month of the n-th occurrence of weekday in month. E.g. the 2nd Sunday in March 2006 = (106,2,0,2). 
	 * @param year year minus 1900, as returned by Date.getYear()
	 * @param month month 0..11
	 * @param weekday day as int in range 0..6, 0 = SUNDAY
	 * @param n week of month as int 1..4, where 1 is the first weekday
	 */
	public int calculateNWeekdayOfMonth(int year, int month, int weekday, int n) {
	
		Date i = new Date(year, month, 1, 0, 0, 0);
	
		int weekFound = 0;
		int in = 1;
		// If the loop ends without a break, in is 28. For n = 4 that is still right, because the
		// 4th occurrence can only be on day 28 once days 1..27 hold three.
		for (; in < 28; in++) {
			
			i.setDate(in);
			
			// we found the n.th occurrence specified in n
			if (i.getDay() == weekday && ++weekFound == n)
				break;
		}
	
		return in;
	}
	
	/** Calculates sunset or sunrise of a date and location. 
	 * @param locationY latitude, 48.0 would mean 48 degrees N
	 * @param locationX longitude, 9.0 would mean 9 degrees East
	 *
	 * returns standard time, summertime may be added*/
	public String calculateSunrise(Date datePar, double locationY, double locationX, boolean sunrise) {
	
		int month = datePar.getMonth()+1;
		int day = datePar.getDate();
		// This is year minus 1900. 1900 is divisible by 4, so year mod 4 below is the same as for
		// the full year.
		int year = datePar.getYear();
		
		// get day of year
		int daynum = (int) Math.floor((275 * month)/9) - (int) Math.floor((month + 9)/12)*(int) (1 + Math.floor((year-4*Math.floor(year/4)+2)/3)) + day-30;
		// The earth turns 15 degrees per hour, so 9 degrees East is 0.6 h.
		double longhour = locationX / 15.0;
		double t;
	
		if (sunrise)
			t = daynum+((6.0-longhour)/24);
		else
			t = daynum+((18.0-longhour)/24);
		
		// Sun's mean anomaly, then its true longitude l in degrees.
		double m = (0.9856*t)-3.289;
		double l = m+(1.916*Math.sin(m*cRad))+(0.020*Math.sin(2*m*cRad))+282.634;
	
		if (l < 0.0)
			l = l+360;
		
		// NOTE: L adjusted into the range [0,360]
		if (l > 360.0)
			l = l-360;
		
		double ra = cArad*Math.atan(0.91764*Math.tan(l*cRad));
		
		if (ra < 0.0)
			ra = ra + 360.0;
		
		// NOTE: RA adjusted into the range [0,360]
		if (ra > 360.0)
			ra = ra - 360.0;
	
		// atan only returns -90..90 degrees. This moves ra into the same quadrant as l, then
		// converts it to hours. With l = 200 and ra = 21, ra becomes 201 / 15 = 13.4 h.
		double lquadrant = ((int) Math.floor(l/90))*90;
		double ralquadrant = ((int) Math.floor(ra/90))*90;
		ra = (ra + (lquadrant-ralquadrant))/15.0;
	
		// Sine of the sun's declination, and below its cosine.
		double sindec = 0.39782*Math.sin(l*cRad);
		// cArad * cRad multiply to 1, so the cosine is taken of the asin result in radians.
		double cosdec = Math.cos(Math.asin(sindec)*cArad*cRad); 
		// Cosine of the local hour angle at the zenith distance above, for latitude locationY.
		double cosh = (Math.cos(zenith*cRad)-(sindec*Math.sin(locationY*cRad)))/(cosdec*Math.cos(locationY*cRad));
		
		// sun never rises
		if (cosh > 1.0)
			return "0";
		
		// sun never sets
		if (cosh < -1.0)
			return "0";
		
		// Rising lies in the morning half of the hour circle, hence 360 minus the angle.
		double h = 360-Math.acos(cosh)*cArad;
	
		if (!sunrise)
			h = Math.acos(cosh)*cArad;
	
		h=h/15;
		
		// Subtracting longhour gives UTC hours. The two checks below wrap it into 0..24.
		double localtime = h+ra-(0.06571*t)-6.622-longhour;
	
		if (localtime >= 24.0)
			localtime = localtime -24.0;
		
		if (localtime < 0.0)
			localtime = localtime +24.0;
		
		int hour = (int) Math.floor(localtime);
		// Minutes are truncated, not rounded.
		int minute = (int) Math.floor((localtime-hour)*60);
		
		// Overwrites the caller's datePar. The UTC time is first set as device wall time, then
		// shifted by the device offset.
		datePar.setHours(hour);
		datePar.setMinutes(minute);
		
		// correct for timezone
		datePar.setTime(datePar.getTime()-datePar.getTimezoneOffset() * 60*1000);
		
		// No zero padding, so 6:05 is returned as "6:5".
		return hour + ":" + minute;
	}
}
