/*
 * Declares a public class in the map package that has no fields or methods.
 */
package nl.belnotro.aeroweather.map;

public class StationLocationOverlay
{
}
