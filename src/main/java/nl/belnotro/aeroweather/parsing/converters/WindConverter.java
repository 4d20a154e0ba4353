/*
 * Converts wind speeds between units by way of metres per second. The first switch divides by the
 * source unit's factor per m/s, and the second multiplies by the target unit's factor.
 * getCurrentMetricWindValue takes a speed in knots and formats it in the unit set in preferences.
 */
package nl.belnotro.aeroweather.parsing.converters;

import android.util.Log;

import nl.belnotro.aeroweather.loaders.PreferenceLoader;

public class WindConverter {
    public enum WindConvertTypes {
        METER_PER_SECOND, KM_PER_HOUR, KNOTS, MILES_PER_HOUR, FEET_PER_SECOND, METER_PER_MINUTE, FEET_PER_MINUTE
    }

    private static String LOG_TAG = "WindConverter : ";
    /**
     * Each factor is how much of that unit makes one metre per second, which is why dividing
     * converts to m/s and multiplying converts back.
     */
    private static final double FEET_PER_SEC = 3.2808;
    private static final double FEET_PER_MIN = 196.85;
    private static final double MILES_PER_HR = 2.2369;
    private static final double KM_PER_HR = 3.6;
    private static final double MET_PER_MIN = 60.00;
    private static final double KNOTS = 1.9438;
    private static final int decimalPalces = 2;

    /**
     * The result is always rounded to a whole number. Example: 10 knots to KM_PER_HOUR is 10 /
     * 1.9438 = 5.1446 m/s, times 3.6 = 18.52, returned as "19".
     */
    public static String convertWindSpeed(WindConvertTypes fromUnit, WindConvertTypes toUnit, double windSpeed, int decimalPlaces) {
        double result = windSpeed;
        switch (fromUnit) {
            case FEET_PER_MINUTE:
                result = result / FEET_PER_MIN;
                break;
            case FEET_PER_SECOND:
                result = result / FEET_PER_SEC;
                break;
            case KM_PER_HOUR:
                result = result / KM_PER_HR;
                break;
            case KNOTS:
                result = result / KNOTS;
                break;
            case METER_PER_MINUTE:
                result = result / MET_PER_MIN;
                break;
            case METER_PER_SECOND:
                break;
            case MILES_PER_HOUR:
                result = result / MILES_PER_HR;
                break;
        }

        // Logs the intermediate value in m/s.
        Log.v(LOG_TAG, "" + result);
        switch (toUnit) {
            case FEET_PER_MINUTE:
                result = result * FEET_PER_MIN;
                break;
            case FEET_PER_SECOND:
                result = result * FEET_PER_SEC;
                break;
            case KM_PER_HOUR:
                result = result * KM_PER_HR;
                break;
            case KNOTS:
                result = result * KNOTS;
                break;
            case METER_PER_MINUTE:
                result = result * MET_PER_MIN;
                break;
            case METER_PER_SECOND:
                break;
            case MILES_PER_HOUR:
                result = result * MILES_PER_HR;
                break;
        }
        return String.valueOf(Math.round(result));
    }

    public static String convertWindSpeed(WindConvertTypes fromUnit, WindConvertTypes toUnit, double windSpeed) {
        return convertWindSpeed(fromUnit, toUnit, windSpeed, decimalPalces);
    }

    /**
     * This overload takes the speed in metres per second.
     */
    public static String convertWindSpeed(double windSpeed, WindConvertTypes toUnit) {
        return convertWindSpeed(WindConvertTypes.METER_PER_SECOND, toUnit, windSpeed);
    }

    public static String getCurrentMetricWindValue(double windSpeed) {
        String unit = PreferenceLoader.getInstance().getWindUnit();
        String windDoubleValue = "";
        if ("kts".equals(unit)) {
            // Exactly 1 knot uses the singular label "kt"; speeds in knots are only rounded, not
            // converted.
            if (windSpeed == 1)
                unit = "kt";
            windDoubleValue += String.valueOf(Math.round(windSpeed));
        } else if ("m/s".equals(unit)) {
            windDoubleValue = convertWindSpeed(WindConvertTypes.KNOTS, WindConvertTypes.METER_PER_SECOND, windSpeed);
        } else if ("km/h".equals(unit)) {
            windDoubleValue = convertWindSpeed(WindConvertTypes.KNOTS, WindConvertTypes.KM_PER_HOUR, windSpeed);
        } else if ("mph".equals(unit)) {
            // Example: 10 kts becomes 5.1446 m/s, times 2.2369 = 11.51, shown as "12 mph".
            windDoubleValue = convertWindSpeed(WindConvertTypes.KNOTS, WindConvertTypes.MILES_PER_HOUR, windSpeed);
        }
        // An unrecognised unit gives an empty number followed by the unit.
        return windDoubleValue + " " + unit;
    }
}
