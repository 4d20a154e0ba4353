/*
 * Lists two-letter weather descriptor codes as enum constants, in declared order.
 */
package nl.belnotro.aeroweather.parsing;

/* Technical WeatherDescriptor codes. */
public enum WeatherDescriptorEnum {
	MI, BC, PR, DR, BL, SH, TS, FZ, DZ, RA, SN, SG, IC, PL, GR, GS, FG, BR, FU, VA, DU, SA, HZ, PO, SQ, FC, SS, DS, CB;
}
