package nl.belnotro.aeroweather.parsing.time;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import nl.belnotro.aeroweather.entity.Station;
import nl.belnotro.aeroweather.parsing.metar.TimeHelper;

/**
 * Station clocks, summer time and sun times. Summer time uses the rule codes of TimeHelper and,
 * as there, is judged by the current date. Local times are returned as Dates whose wall clock in
 * the device's zone shows the station's time, the same way metar issue times are built.
 */
public class TimeCalculator {

	private static final long ONE_HOUR = 60 * 60 * 1000L;
	private static final double J2000 = 2451545.0;
	private static final double ZENITH_SUNRISE = -0.833; // sun's upper limb with refraction
	private static final double ZENITH_CIVIL = -6.0;
	private static final double ZENITH_NAUTICAL = -12.0;

	/**
	 * Adds one hour to d, in place, when the summer time rule currently applies.
	 *
	 * @return whether the rule currently applies
	 */
	public static boolean adjustSummertime(Date d, int summerTimeType, boolean debug) {
		Calendar now = Calendar.getInstance();
		long before = now.getTimeInMillis();
		TimeHelper.adjustSummertime(now, false, summerTimeType);
		boolean observed = now.getTimeInMillis() != before;
		if (observed) {
			d.setTime(d.getTime() + ONE_HOUR);
		}
		return observed;
	}

	/**
	 * Same in-place adjustment as adjustSummertime; returns the HTML text of the summer time period,
	 * e.g. "29.3.2015 - 25.10.2015,&lt;br&gt;currently observed", or "no Summertime".
	 */
	public static String getSummertimeAdjustment(Date d, int summerTimeType) {
		Calendar now = Calendar.getInstance();
		long before = now.getTimeInMillis();
		String text = (String) TimeHelper.adjustSummertime(now, true, summerTimeType);
		if (now.getTimeInMillis() != before) {
			d.setTime(d.getTime() + ONE_HOUR);
		}
		return text;
	}

	/**
	 * Station time for the moment now: UTC plus the offset in hours, plus one hour while summer
	 * time applies.
	 */
	public static Date convertToLocalTime(Date now, int summerTimeType, double timeDifferenceInHours) {
		Date d = new Date();
		// getTimezoneOffset is positive west of UTC, so adding it makes the device-zone wall
		// clock read UTC.
		d.setTime(now.getTime() + now.getTimezoneOffset() * 60 * 1000L + Math.round(timeDifferenceInHours * ONE_HOUR));
		adjustSummertime(d, summerTimeType, false);
		return d;
	}

	/** "HH:mm" of convertToLocalTime. */
	public static String convertToLocalTimeString(Date now, int summerTimeType, double timeDifferenceInHours) {
		return new SimpleDateFormat("HH:mm").format(convertToLocalTime(now, summerTimeType, timeDifferenceInHours));
	}

	/** Current UTC time as "HH:mm". */
	public static String getUTCTimeString() {
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date());
	}

	/**
	 * "HH:mm" of a station standard time shown on the device's wall clock, moved back by the
	 * station's offset to UTC.
	 */
	public static String convertToUTCTimeString(Station station, Date localTime) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(localTime);
		calendar.add(Calendar.MINUTE, (int) -Math.round(station.TimeDifferenceInHours * 60));
		return new SimpleDateFormat("HH:mm").format(calendar.getTime());
	}

	/**
	 * Whole minutes as hours and minutes, e.g. 330 gives 05:30.
	 */
	public static Time convertTime(double minutes) {
		long total = Math.round(minutes);
		return new Time((int) (total / 60), (int) (total % 60));
	}

	public static Time sunriseTime(int julianDay, LatitudeLongitude location, double timeDifferenceInHours, boolean dst) {
		return sunTime(julianDay, location, timeDifferenceInHours, dst, ZENITH_SUNRISE, true);
	}

	public static Time sunsetTime(int julianDay, LatitudeLongitude location, double timeDifferenceInHours, boolean dst) {
		return sunTime(julianDay, location, timeDifferenceInHours, dst, ZENITH_SUNRISE, false);
	}

	public static Time morningCivilTwilightTime(int julianDay, LatitudeLongitude location, double timeDifferenceInHours, boolean dst) {
		return sunTime(julianDay, location, timeDifferenceInHours, dst, ZENITH_CIVIL, true);
	}

	public static Time eveningCivilTwilightTime(int julianDay, LatitudeLongitude location, double timeDifferenceInHours, boolean dst) {
		return sunTime(julianDay, location, timeDifferenceInHours, dst, ZENITH_CIVIL, false);
	}

	public static Time morningNauticalTwilightTime(int julianDay, LatitudeLongitude location, double timeDifferenceInHours, boolean dst) {
		return sunTime(julianDay, location, timeDifferenceInHours, dst, ZENITH_NAUTICAL, true);
	}

	public static Time eveningNauticalTwilightTime(int julianDay, LatitudeLongitude location, double timeDifferenceInHours, boolean dst) {
		return sunTime(julianDay, location, timeDifferenceInHours, dst, ZENITH_NAUTICAL, false);
	}

	/**
	 * Time at which the sun's centre passes the given altitude, in the station's standard time
	 * (plus one hour if dst), within 00:00-23:59. Uses the sunrise equation on the day that
	 * julianDay (a Julian date cut to a whole number) falls in. Where the sun stays below the
	 * altitude all day both times are solar noon; where it stays above, solar midnight.
	 */
	private static Time sunTime(int julianDay, LatitudeLongitude location, double timeDifferenceInHours, boolean dst,
			double altitude, boolean morning) {
		double latitude = Math.toRadians(location.getLatitude());
		double longitude = location.getLongitude(); // east positive

		// Mean solar noon, in days since J2000.
		double n = julianDay - J2000;
		double meanNoon = n - longitude / 360.0;
		// Solar mean anomaly, equation of the centre and ecliptic longitude.
		double m = Math.toRadians((357.5291 + 0.98560028 * meanNoon) % 360.0);
		double c = 1.9148 * Math.sin(m) + 0.0200 * Math.sin(2 * m) + 0.0003 * Math.sin(3 * m);
		double lambda = Math.toRadians((Math.toDegrees(m) + c + 180.0 + 102.9372) % 360.0);
		// Solar transit in days since J2000.
		double transit = meanNoon + 0.0053 * Math.sin(m) - 0.0069 * Math.sin(2 * lambda);
		double sinDeclination = Math.sin(lambda) * Math.sin(Math.toRadians(23.4397));
		double cosDeclination = Math.cos(Math.asin(sinDeclination));
		double cosHourAngle = (Math.sin(Math.toRadians(altitude)) - Math.sin(latitude) * sinDeclination)
				/ (Math.cos(latitude) * cosDeclination);
		if (cosHourAngle > 1.0)
			cosHourAngle = 1.0;
		if (cosHourAngle < -1.0)
			cosHourAngle = -1.0;
		double hourAngle = Math.toDegrees(Math.acos(cosHourAngle)) / 360.0;
		double event = morning ? transit - hourAngle : transit + hourAngle;

		// J2000 is at 12:00 UTC, so the day fraction of event + 0.5 is the UTC time of day.
		double utcMinutes = (event + 0.5 - Math.floor(event + 0.5)) * 24 * 60;
		long minutes = Math.round(utcMinutes + timeDifferenceInHours * 60 + (dst ? 60 : 0));
		minutes = ((minutes % 1440) + 1440) % 1440;
		return new Time((int) (minutes / 60), (int) (minutes % 60));
	}
}
