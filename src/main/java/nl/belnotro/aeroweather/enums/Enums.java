/*
 * Names the weather data sources that METAR and TAF loaders report to listeners.
 */
package nl.belnotro.aeroweather.enums;

public class Enums {
    public enum WeatherSource {
        SOURCE1, SOURCE2
    }
}
