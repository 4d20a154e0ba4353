/*
 * Pairs an image URL with its time string; both start null.
 */
package nl.belnotro.aeroweather.entity;

public class RadarImage {

public String imageUrl;
public String imageTime;
}
