package nl.belnotro.aeroweather.utils;

import java.util.Calendar;

import nl.belnotro.aeroweather.parsing.time.JulianDateConverter;

/**
 * Phase of the moon at the date and time held by a Calendar. The moon's elongation from the sun
 * is taken from the mean elongation with the main periodic terms (accurate to a few tenths of a
 * degree).
 */
public class MoonPhase {

	private static final double SYNODIC_MONTH = 29.530588853;

	private double phase;
	private double moonAge;

	public MoonPhase(Calendar c) {
		double t = (JulianDateConverter.dateToJulian(c) - 2451545.0) / 36525.0;

		// Mean elongation of the moon, mean anomalies of the sun and the moon, in degrees.
		double d = 297.8501921 + 445267.1114034 * t - 0.0018819 * t * t;
		double m = 357.5291092 + 35999.0502909 * t - 0.0001536 * t * t;
		double mMoon = 134.9633964 + 477198.8675055 * t + 0.0087414 * t * t;

		double elongation = d
				+ 6.289 * Math.sin(Math.toRadians(mMoon))
				- 2.100 * Math.sin(Math.toRadians(m))
				+ 1.274 * Math.sin(Math.toRadians(2 * d - mMoon))
				+ 0.658 * Math.sin(Math.toRadians(2 * d))
				+ 0.214 * Math.sin(Math.toRadians(2 * mMoon))
				+ 0.110 * Math.sin(Math.toRadians(d));
		elongation = ((elongation % 360.0) + 360.0) % 360.0;

		// Illuminated part in percent, negative after full moon (waning).
		phase = 100.0 * (1.0 - Math.cos(Math.toRadians(elongation))) / 2.0;
		if (elongation > 180.0)
			phase = -phase;
		moonAge = SYNODIC_MONTH * elongation / 360.0;
	}

	/**
	 * Illuminated part of the moon in percent; negative while waning.
	 */
	public double getPhase() {
		return phase;
	}

	/**
	 * Days since new moon, 0 to 29.53.
	 */
	public double getMoonAge() {
		return moonAge;
	}
}
