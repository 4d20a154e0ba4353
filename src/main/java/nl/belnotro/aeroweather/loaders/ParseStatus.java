package nl.belnotro.aeroweather.loaders;

/**
 * Outcome states for a weather-data parse, from success to server and other failures.
 */
public enum ParseStatus {
    successful,notloaded,error,serverdown,othererror
}
