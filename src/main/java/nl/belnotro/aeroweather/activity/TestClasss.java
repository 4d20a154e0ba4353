/*
 * Holds a sample raw METAR string, a sample raw TAF string, and a static test flag that defaults
 * to false.
 */
package nl.belnotro.aeroweather.activity;

public class TestClasss {
	public static String Metarraw="KPIT 131551Z 25006KT 2 1/2SM BR OVC005 M02/M03 A3020 RMK AO2 SLP249 T10221033";
	public static String tafraw="ENDY 120655Z 1207/1306 04004KT 0200 FG OVC002";
	public static boolean istest;
}
